/*
 * Sends a conversion ping for one goal id. trackConversion puts the context and goal into a
 * ConversionRequest and runs ConversionSendTask on an AsyncTask worker thread. That task gathers
 * device, screen, network, locale, app and identifier fields into a key-sorted map, appends them
 * URL-encoded to CONVERSION_URL and sends the result through sendConversionPing. A per-goal flag
 * in SharedPreferences reports the goal as a first launch until a ping gets an HTTP 200 answer, so
 * a failed ping is reported as a first launch again next time. The most recent URL built is kept
 * in the static lastConversionUrl.
 */
package app.analytics;

import app.store.StoreSdk;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import com.android.volley.toolbox.RequestFuture;
import app.store.StatusStringRequest;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConversionTracker {

	/**
	 * Holds the context and goal id so trackConversion can hand them to the AsyncTask as one
	 * parameter.
	 */
	public static class ConversionRequest {
		public Context context;
		public String goalId;
	}

	/**
	 * Does all reading and sending off the main thread, and reports nothing back through its Void
	 * result.
	 */
	public static class ConversionSendTask extends AsyncTask<ConversionRequest, Void, Void> {

		@Override
		public Void doInBackground(ConversionRequest... params) {
			// Only the first request is read, so each execution reports exactly one goal.
			ConversionRequest request = params[0];

			// A null or empty goal id ends the task before any preference read or network call.
			if (TextUtils.isEmpty(request.goalId)) {
				return null;
			}

			// Any exception while gathering or sending is swallowed by the empty catch below, so
			// the first-launch flag stays set and the next call retries as a first launch.
			try {
				boolean firstLaunch;

				// TreeMap orders keys as strings, so the query always comes out alphabetically
				// (for example "aaid", "ate", "country", "density") whatever the insertion order.
				Map<String, String> conversionPingParams = new TreeMap<String, String>();

				// True until a successful ping has been saved for this goal id; it is sent as "1"
				// or "0".
				firstLaunch = readFirstLaunchFlag(request.context, request.goalId);
				conversionPingParams.put("firstlaunch", firstLaunch ? "1" : "0");

				conversionPingParams.put("density", getDensity(request.context));
				conversionPingParams.put("wpx", getScreenWidth(request.context));
				conversionPingParams.put("hpx", getScreenHeight(request.context));

				if (Build.MODEL != null) {
					conversionPingParams.put("dm", Build.MODEL);
				}

				if (Build.VERSION.RELEASE != null) {
					conversionPingParams.put("dv", "Android"
							+ Build.VERSION.RELEASE);
				}

				String advertisingId = null;
				// ate stays "true" unless an advertising ID exists and limit-ad-tracking is on.
				String ate = "true";

				AdvertisingIdClient.Info adInfo = null;
				// The advertising info is fetched only when Google Play services reports success;
				// the assignment inside the condition leaves adInfo null otherwise.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(request.context) == 0 && (adInfo = getAdvertisingInfo(request.context)) != null) {
					advertisingId = adInfo.getId();
					if (advertisingId != null && adInfo.isLimitAdTrackingEnabled()) {
						ate = "false";
					}
				}

				// Either aaid with ate is sent, or, as a fallback, the hashed Android ID as mmdid,
				// never both; if neither is available, no identifier field is sent.
				if (advertisingId != null) {
					conversionPingParams.put("aaid", advertisingId);
					conversionPingParams.put("ate", ate);
				} else {
					String mmdid = getAndroidIdHash(request.context);
					if (mmdid != null) {
						conversionPingParams.put("mmdid", mmdid);
					}
				}

				// Both codes come from the resource configuration, falling back to the telephony
				// operator string when the configuration holds 0.
				conversionPingParams.put("mcc",
						getMobileCountryCode(request.context));
				conversionPingParams.put("mnc",
						getMobileNetworkCode(request.context));

				Locale locale = Locale.getDefault();
				if (locale != null) {
					conversionPingParams.put("language", locale.getLanguage());
					conversionPingParams.put("country", locale.getCountry());
				}

				conversionPingParams.put("pkid", getPackageId(request.context));
				conversionPingParams.put("pknm", getAppLabel(request.context));

				conversionPingParams.put("manufacturer", Build.MANUFACTURER);

				String radioVersion = getRadioVersion(request.context);
				conversionPingParams.put("firmware", radioVersion);

				conversionPingParams.put("goalId", request.goalId);

				// CONVERSION_URL already ends in "?" and each parameter is appended with a leading
				// "&", so the query starts "?&".
				String conversionPingUrl = CONVERSION_URL;
				StringBuilder conversionPingUrlBuilder = new StringBuilder(
						conversionPingUrl);
				for (Map.Entry<String, String> entry : conversionPingParams
						.entrySet()) {
					// A null value, such as a missing app label or radio version, is left out.
					if (entry.getValue() == null) {
						continue;
					}
					conversionPingUrlBuilder
							.append(String.format("&%s=%s", entry.getKey(),
									URLEncoder.encode(entry.getValue(), "UTF-8")));
				}

				// The URL is stored before sending, so it is kept even when the send fails.
				lastConversionUrl = conversionPingUrlBuilder.toString();

				// Blocks this worker thread until the request finishes or its 10-second wait runs
				// out.
				boolean sentPing = sendConversionPing(lastConversionUrl);

				// The flag is cleared only after a 200 response, so later pings for this goal send
				// firstlaunch=0.
				if (sentPing && firstLaunch) {
					saveFirstLaunchFlag(request.context, request.goalId);
				}
			} catch (Exception e) {
			}

			return null;
		}

	}

	public static final String PREFS_NAME = "MillennialMediaConversionTracking";

	public static final String CONVERSION_URL = "https://cvt.mydas.mobi/handleConversion?";
	public static final String TRACKING_TAG = "MMConversionTracking";

	/**
	 * Written from the AsyncTask worker thread each time a ping URL is built.
	 */
	public static String lastConversionUrl;

	/**
	 * On API 14 and later this calls Build.getRadioVersion by reflection, and on API 8 to 13 it
	 * reads the static Build.RADIO field. Build.DISPLAY is used below API 8, or when the lookup
	 * throws, or when RADIO is not a String. A null from getRadioVersion is returned as is, and
	 * the ping then leaves out firmware.
	 */
	public static String getRadioVersion(Context context) {
		if (isIcsOrLater()) {
			try {
				Method getRadio = Build.class.getMethod("getRadioVersion");
				return (String) getRadio.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isFroyoOrLater()) {
			try {
				Field field = Build.class.getField("RADIO");
				Object o = field.get(null);
				if (o != null && o instanceof String) {
					return (String) o;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Build.DISPLAY;
	}

	/**
	 * The density float is turned into text, for example 2.0f becomes "2.0".
	 */
	public static String getDensity(Context context) {
		return Float.toString(getDisplayMetrics2(context).density);
	}

	/**
	 * On API 13 to 16, with an Activity context, the raw width comes from Display.getRawWidth by
	 * reflection. A null or empty result falls back to widthPixels from getDisplayMetrics2.
	 */
	public static String getScreenWidth(Context context) {
		if (isApiLevel13To16()) {
			String width = invokeDisplayGetter(context, "getRawWidth");
			if (!TextUtils.isEmpty(width)) {
				return width;
			}
		}

		DisplayMetrics metrics = getDisplayMetrics2(context);
		return formatWidth(metrics);
	}

	/**
	 * Same order as getScreenWidth, but with getRawHeight and heightPixels.
	 */
	public static String getScreenHeight(Context context) {
		if (isApiLevel13To16()) {
			String height = invokeDisplayGetter(context, "getRawHeight");
			if (!TextUtils.isEmpty(height)) {
				return height;
			}
		}

		DisplayMetrics metrics = getDisplayMetrics2(context);
		return formatHeight(metrics);
	}
	public static String formatHeight(DisplayMetrics metrics) {
		return Integer.toString(metrics.heightPixels);
	}

	public static String formatWidth(DisplayMetrics metrics) {
		return Integer.toString(metrics.widthPixels);
	}

	/**
	 * A configuration mnc of 0 falls back to the operator string, which holds the three-digit MCC
	 * followed by the MNC. For example, "123456" gives "456". An operator string shorter than 6
	 * characters, or a null one, gives "0".
	 */
	public static String getMobileNetworkCode(Context context) {
		Configuration config = getDeviceConfiguration(context);
		int mnc = config.mnc;
		if (mnc == 0) {
			String configuration = getNetworkOperator2(context);
			if (configuration != null && configuration.length() >= 6) {
				return configuration.substring(3);
			}
		}
		return String.valueOf(config.mnc);
	}

	/**
	 * Same fallback as getMobileNetworkCode, taking the first three characters instead: "123456"
	 * gives "123".
	 */
	public static String getMobileCountryCode(Context context) {
		Configuration config = getDeviceConfiguration(context);
		int mcc = config.mcc;
		if (mcc == 0) {
			String configuration = getNetworkOperator2(context);
			if (configuration != null && configuration.length() >= 6) {
				return configuration.substring(0, 3);
			}
		}
		return String.valueOf(config.mcc);
	}

	public static Configuration getDeviceConfiguration(Context context) {
		return context.getResources().getConfiguration();
	}

	public static String getNetworkOperator2(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNetworkOperator();
	}

	public static String getPackageId(Context context) {
		return context.getPackageName();
	}

	/**
	 * Returns null when the lookup throws, and the ping then leaves out pknm.
	 */
	public static String getAppLabel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String label = null;
		try {
			label = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(context.getPackageName(),
							0)).toString();
		} catch (Exception e) {
		}
		return label;
	}

	/**
	 * Builds "mmh_<MD5>_<SHA1>" from the hex digests of the Android ID.
	 *
	 * @return The computed android id hash, or null if it is unavailable.
	 */
	public static String getAndroidIdHash(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			return null;
		}

		StringBuilder mmdid = new StringBuilder();
		mmdid.append("mmh_");

		// Both digests hash the same bytes in the platform default charset; if either algorithm is
		// unavailable, the method returns null and the ping falls back to sending no identifier.
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			mmdid.append(toHex(md5.digest(androidId.getBytes())));
			mmdid.append("_");
			mmdid.append(toHex(sha1.digest(androidId.getBytes())));
		} catch (Exception e1) {
			return null;
		}

		return mmdid.toString();
	}

	/**
	 * Gives two uppercase hex digits per byte; %X formats a negative Byte as unsigned, so {0x0A,
	 * -1} gives "0AFF".
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			builder.append(String.format("%02X", bytes[i]));
		}
		return builder.toString();
	}

	/**
	 * Returns null when Play services throws one of the four caught exceptions; any other runtime
	 * exception reaches doInBackground's catch. The call blocks, so it runs only from the worker
	 * thread here.
	 */
	public static AdvertisingIdClient.Info getAdvertisingInfo(Context context) {
		AdvertisingIdClient.Info info = null;
		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException | GooglePlayServicesNotAvailableException | IllegalStateException | GooglePlayServicesRepairableException e) {
		}
		return info;
	}

	/**
	 * Calls a no-argument int getter on the default display by its method name. It returns null
	 * when the context is not an Activity or when the reflective call fails.
	 */
	public static String invokeDisplayGetter(Context context, String display) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			Display defaultDisplay = activity.getWindowManager()
					.getDefaultDisplay();
			try {
				Method getWidth = Display.class.getMethod(display);
				int theWidth = (Integer) getWidth.invoke(defaultDisplay);
				return String.valueOf(theWidth);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Parses the SDK string; true for API 13 through 16 inclusive.
	 */
	public static boolean isApiLevel13To16() {
		return Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB_MR2
				&& Integer.parseInt(android.os.Build.VERSION.SDK) <= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isIcsOrLater() {
		return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isJellyBeanMr1OrLater() {
		return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isFroyoOrLater() {
		return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * Copies the resource metrics so the shared Resources object is left untouched. On API 17 and
	 * later, getRealMetrics overwrites the copy with the full display size; if that call fails,
	 * the copy is kept.
	 */
	public static DisplayMetrics getDisplayMetrics2(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setTo(context.getResources().getDisplayMetrics());

		if (isJellyBeanMr1OrLater()) {
			try {
				Method getMetrics = Display.class
						.getMethod("getRealMetrics", DisplayMetrics.class);
				getMetrics.invoke(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), metrics);
			} catch (Exception e) {
			}
		}

		return metrics;
	}

	/**
	 * The key is "firstLaunch_" plus the goal id, and a missing key reads as true.
	 */
	public static boolean readFirstLaunchFlag(Context context, String goalId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		return prefs.getBoolean("firstLaunch_" + goalId, true);
	}

	/**
	 * commit() writes synchronously; it is called here from the worker thread.
	 */
	public static void saveFirstLaunchFlag(Context context, String goalId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firstLaunch_" + goalId, false);
		editor.commit();
	}

	/**
	 * Runs the request on a new single-thread executor and blocks the caller until the callable
	 * returns. It returns true only for status 200, and the finally block shuts the executor down
	 * on every path.
	 */
	public static boolean sendConversionPing(final String url) {
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		FutureTask<Boolean> futureTask = new FutureTask<Boolean>(
				new Callable<Boolean>() {

					@Override
					public Boolean call() {
						Boolean sendSuccess = false;
						RequestFuture<String> future = RequestFuture.newFuture();
						StatusStringRequest request = new StatusStringRequest(
								0, url, future, null);
						// Each request is queued through StoreSdk with a fresh random UUID string
						// as its tag.
						StoreSdk.instance.addRequest(request, UUID
								.randomUUID().toString());
						try {
							// This 10-second wait is the only time limit; futureTask.get() below
							// waits with no timeout of its own.
							future.get(10, TimeUnit.SECONDS);

							if (request.getStatusCode() == 200) {
								sendSuccess = true;
							}
						} catch (InterruptedException | ExecutionException | TimeoutException e) {
						}
						return sendSuccess;
					}

				});

		executorService.execute(futureTask);

		try {
			boolean result = futureTask.get();
			return result;
		} catch (Exception e) {
		} finally {
			executorService.shutdown();
		}
		return false;
	}

	/**
	 * Returns at once while the AsyncTask does the work; AsyncTask.execute must be invoked on the
	 * UI thread.
	 */
	public static void trackConversion(Context context, String goalId) {
		ConversionRequest request = new ConversionRequest();
		request.context = context;
		request.goalId = goalId;
		new ConversionSendTask().execute(new ConversionRequest[] { request });
	}
}
