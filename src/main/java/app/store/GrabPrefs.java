/*
 * Names the keys of one private SharedPreferences file and wraps reads and writes to it. Readers
 * open the file through getPreferences with a Context, or through getDefaultPreferences, and pass
 * the result to getString, getBoolean, getDouble or getDate. Writers pass an Editor to the put
 * helpers, which return that same editor for chaining and leave commit or apply to the caller.
 * Doubles are stored as a long holding their bits and dates as GMT text, so each value must be
 * read back with the getter that matches its setter.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GrabPrefs {
	/**
	 * Each constant is the key of one entry; every reader and writer of an entry must use the same
	 * constant to reach the same value.
	 */
	public static String wsProductionFlagKey = "wsProductionFlag";

	public static String showEulaLegalPromosCheckboxKey = "showEULegalPromosCheckbox";
	public static String showEulaLegalLocationCheckboxKey = "showEULegalLocationCheckbox";

	/**
	 * Name of the single file that every getPreferences call opens; values written under a
	 * different name would sit in a separate file.
	 */
	public static String preferencesFileName = "cursusCommonStore";

	public static String currentAirportIdentKey = "currAirportIdent";
	public static String currentAirportVersionKey = "currentAirportVersion";
	public static String currentStoreKey = "currStore";
	public static String currentItemKey = "currItem";

	public static String poiIdKey = "shared_pref_key_currPoiId";
	public static String poiProviderKey = "shared_pref_key_currPoiProvider";
	public static String waypointIdKey = "shared_pref_key_currWaypointId";

	public static String mostRecentLocationLatitudeKey = "mostRecentLocationLatitude";
	public static String mostRecentLocationLongitudeKey = "mostRecentLocationLongitude";
	public static String mostRecentLocationTimestampKey = "mostRecentLocationTimestamp";

	public static String shoppingCartKey = "shoppingCartKey";
	public static String geoFenceKey = "geoFenceKey";
	public static String firstTimeEntryKey = "firstTimeEntryKey";

	public static String pushTokenKey = "cursusPushToken";

	public static String poiDbKey = "shared_pref_key_poidb";
	public static String hasLoggedInKey = "shared_pref_key_hasLoggedIn";
	public static String appTitleVersionKey = "appTitleVersionKey";

	public static String airportMessageVersionsKey = "airportMessageVersions";

	/**
	 * Opens the same file as getPreferences, through the context from StoreSdk.
	 */
	public static SharedPreferences getDefaultPreferences() {

		return GrabPrefs.getPreferences(StoreSdk.getAppContext());
	}

	public static SharedPreferences getPreferences() {
		return getDefaultPreferences();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getString(SharedPreferences prefs, String key) {
		return GrabPrefs.getString(prefs, key, null);
	}

	/**
	 * Only queues the removal on the editor; the entry stays until the caller commits or applies
	 * that editor.
	 */
	public static void remove(SharedPreferences.Editor editor,
	                          String key) {
		editor.remove(key);
	}

	/**
	 * MODE_PRIVATE keeps the file private to this app; every call opens the file named by
	 * preferencesFileName.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the date as text in the pattern M/d/yyyy h:m:s a at GMT, keeping only whole seconds;
	 * a time of 14:05:09.750 is written as 2:5:9 PM and reads back as 14:05:09.000.
	 */
	public static SharedPreferences.Editor putDate(SharedPreferences.Editor editor,
	                                               String key, Date value) {
		// Stays empty if formatting throws (a null value does), so an empty string is still
		// written, and getDate later returns null for it.
		String dateStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"M/d/yyyy h:m:s a");
			// A fixed GMT zone makes the text independent of the device's zone; getDate uses the
			// same zone, so round trips are exact to the second.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			dateStr = format.format(value);
		} catch (Exception e) {
			// do nothing
		}
		return editor.putString(key, dateStr);
	}

	public static SharedPreferences.Editor putDouble(SharedPreferences.Editor editor,
	                                                 String key, double value) {
		// SharedPreferences has no double type, so the double's exact 64 bits go into a long
		// entry; 0.1 comes back as exactly 0.1, which a float entry could not keep.
		return editor.putLong(key, Double.doubleToRawLongBits(value));
	}

	public static SharedPreferences.Editor putString(SharedPreferences.Editor editor,
	                                                 String key, String value) {
		return editor.putString(key, value);
	}

	public static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, String value) {
		return putString(editor, key, value);
	}

	public static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, boolean value) {
		return putBoolean(editor, key, value);
	}

	public static SharedPreferences.Editor putBoolean(SharedPreferences.Editor editor,
	                                                  String key, boolean value) {
		return editor.putBoolean(key, value);
	}

	public static double getDouble(SharedPreferences prefs, String key,
	                               double defaultValue) {
		// The default is turned into bits before the lookup and back afterwards, so an absent key
		// yields defaultValue unchanged.
		return Double.longBitsToDouble(prefs.getLong(key,
				Double.doubleToLongBits((defaultValue))));
	}

	public static String getString(SharedPreferences prefs, String key,
	                               String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public static boolean getBoolean(SharedPreferences prefs, String key,
	                                 boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Returns null when the key is absent, when the text is empty or does not match the pattern,
	 * or when anything else throws.
	 */
	public static Date getDate(SharedPreferences prefs, String key) {

		Date dateVal = null;
		try {
			String dateStr = prefs.getString(key, null);
			if (dateStr != null) {
				// Pattern and zone must match putDate exactly, or parsing fails and the method
				// returns null.
				SimpleDateFormat format = new SimpleDateFormat(
						"M/d/yyyy h:m:s a");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				dateVal = format.parse(dateStr);
			}
		} catch (Exception e) {
			// do nothing
		}

		return dateVal;
	}

	public static String wsUseStageKey = "wsUseStage";

	public static String privacyPolicyUrlKey = "privacyPolicyURL";
	public static String eulaUrlKey = "eulaURL";
	public static String paymentMessageKey = "paymentMessage";
	public static String showEulaLegalKey = "showEULegal";

	public static String wsProductionFlagOverrideKey = "wsProductionFlagOverride";

	public static String cachedGrabUserFirstNameKey = "cachedGrabUserFirstName";
	public static String cachedGrabUserLastNameKey = "cachedGrabUserLastName";
	public static String cachedGrabUserEmailKey = "cachedGrabUserEmail";
	public static String cachedGrabUserPhoneKey = "cachedGrabUserPhone";
	public static String cachedGrabUserPhoneCountryKey = "cachedGrabUserPhoneCountry";

	public static String grabStartActivityClassNameKey = "grabStartActivityClassName";

	public static String grabCacheFeaturedItemKey = "grabCacheFeaturedItem";
	public static String currentAirportCurrencySymbolKey = "currentAirportCurrencySymbolKey";
	public static String grabForceLogoutKey = "grabForceLogout";

	public static String currentCapturedProfilePicPathKey = "currentCapturedProfilePicPath";

	public static String buyAgainOrderDictionaryKey = "buyAgainOrderDictionary";
	
	public static String refreshHomeActivityOnResumeKey = "refreshHomeActivityOnResume";
	
	public static String openSnackbarForOrderIdKey = "openSnackbarForOrderID";
	
	public static String currentLocationFilterKey = "currentLocationFilter";
	public static String currentCuisineFilterKey = "currentCuisineFilter";
	public static String currentFilterAirportKey = "currentFilterAirport";
	
	public static String sslPinningFlagKey = "sslPinningFlag";

	public static String grabProdBaseUrlKey = "grabPRODBaseURL";
	public static String grabProdImageUrlKey = "grabPRODImageURL";

	public static String grabStageBaseUrlKey = "grabSTAGEBaseURL";
	public static String grabStageImageUrlKey = "grabSTAGEImageURL";

	public static String expenseBaseUrlKey = "expenseBaseURL";

	public static String grabClientTimeoutKey = "grabClientTimeout";
	public static String grabClientLongTimeoutKey = "grabClientLONGTimeout";

	public static String grabPartnerNameKey = "grabPartnerName";

	/** The session a partner starts (StoreSdk.startSession...): gate, its provider, session code, terminal. */
	public static String GATE = "sessionGate";
	public static String GATE_PROVIDER = "sessionGateProvider";
	public static String SESSION_CODE = "sessionCode";
	public static String PREVIOUS_SESSION = "previousSession";
	public static String PREVIOUS_SELECTION = "previousSelection";
	public static String AIRPORT_INDEX = "sessionAirportIndex";
	public static String TERMINAL = "sessionTerminal";
	public static String TERMINAL_AIRPORT = "sessionTerminalAirport";
}
