/*
 * Static Android helpers covering dp and sp to pixel conversion, color and state drawables for
 * buttons, a styled alert dialog, locale fallback, an airport lookup table parsed from JSON, AES
 * encryption of a string and camera-capture files. createCameraImageUri and getStoredFilePath
 * share a file path through GrabPrefs under currentCapturedProfilePicPathKey, so the capture URI
 * must be created before the stored path is read back. getFileUri turns files into FileProvider
 * content URIs for both. encrypt reads the static aesKey and aesIv fields, which must hold a valid
 * AES key and IV before use.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.os.ConfigurationCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.welsanix.sky.grabsdk.StyledTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtils {
  /**
   * The UTF-8 bytes of aesKey must be 16, 24 or 32 long and aesIv 16 bytes for CBC, otherwise
   * encrypt returns an empty string.
   */
  public static String aesKey = "";
  public static byte [] aesIv = new byte[]{};

  /**
   * Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 10 × 3 = 30 px.
   * dpToPxRounded rounds the same product to the nearest int, and pxToDp divides by the factor
   * instead.
   */
  public static float dpToPx(Context context, float dp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return dp * ((float)displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }
  public static int dpToPxRounded(Context context, float dp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return Math.round(dp * ((float)displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
  }

  public float pxToDp(Context context, float px) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return px / ((float)displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }

  /**
   * Uses the scaled density, so the result also follows the user's font-size setting.
   */
  public static float spToPx(Context context, float sp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
  }

  /**
   * Rebuilds a content URI for the path stored by createCameraImageUri; if GrabPrefs yields null
   * for it, new File throws NullPointerException.
   */
  public static Uri getStoredFileUri(Context context) {
    String filePath = getStoredFilePath(context);

    File storedFile = new File(filePath);
    return getFileUri(context, storedFile);
  }

  /**
   * Returns the manifest versionName, or an empty string for a null context or a failed package
   * lookup.
   */
  public static String getAppVersionName(Context context) {
    if (context == null) {
      return "";
    }
    String versionName = "";
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      versionName = info.versionName;
    } catch(PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  public static String getStoredFilePath(Context context) {
    SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
    String filePath = GrabPrefs.getString(prefs, GrabPrefs.currentCapturedProfilePicPathKey);
    return filePath;
  }

  /**
   * Fills the whole drawable with primaryColor, then paints a 3 dp strip at the bottom in
   * accentColor, e.g. 48 px tall bounds at 3x density get the accent from y 39 to 48. setAlpha and
   * setColorFilter are ignored and the drawable reports itself opaque.
   */
  public static Drawable createTwoToneDrawable(final int primaryColor, final int accentColor, final Context context) {
    return new Drawable() {
      @Override
      public void draw(Canvas canvas) {
        Paint paint = new Paint();
        float strokeWidth = ViewUtils.dpToPx(context, 3);
        paint.setColor(primaryColor);
        paint.setStyle(Paint.Style.FILL);
        final Rect bounds = getBounds();
        float width = bounds.width();
        float secondHalfY = bounds.height() - strokeWidth;
        canvas.drawRect(0, 0, width, bounds.height(), paint);
        paint.setColor(accentColor);
        canvas.drawRect(0, secondHalfY, width, bounds.height(), paint);
      }

      @Override
      public void setAlpha(int i) {
      }

      @Override
      public void setColorFilter(ColorFilter colorFilter) {
      }

      @Override
      public int getOpacity() {
        return PixelFormat.OPAQUE;
      }
    };
  }

  /**
   * Multiplies HSV value by 0.8, e.g. 1.0 becomes 0.8; HSVToColor returns an opaque color, so any
   * input alpha is dropped.
   */
  public static int darkenColor(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[2] *= 0.8f; // value component
    color = Color.HSVToColor(hsv);
    return color;
  }

  /**
   * Halves HSV saturation, e.g. 0.6 becomes 0.3; like darkenColor the result is opaque.
   */
  public static int reduceSaturation(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[1] *= 0.5f; // saturation component
    color = Color.HSVToColor(hsv);
    return color;
  }

  public static ColorStateList createColorStateList(int color) {
    int[][] states = new int[][] {
        new int[] {android.R.attr.state_active},
    };

    int[] colors = new int[] {
        color
    };

    return new ColorStateList(states, colors);
  }

  public static void logLongMessage(String message, String DEBUG_TAG) {
    if(message.length() > 4000) {
      int chunkCount = message.length() / 4000;     // integer division
      for(int i = 0; i <= chunkCount; i++) {
        int max = 4000 * (i + 1);
        if(max >= message.length()) {
          message.substring(i * 4000);
        } else {
          message.substring(i * 4000, max);
        }
      }
    }
  }

  /**
   * Falls back whenever the locale is null or has no country, first to the first configured
   * resource locale, then to Locale.US.
   */
  public static Locale getCurrentLocale(Context context) {
    Locale currentLocale = Locale.getDefault();

    if (currentLocale == null || StringUtils.isEmpty(currentLocale.getCountry())) {
      Configuration config = context.getResources().getConfiguration();
      currentLocale = ConfigurationCompat.getLocales(config).get(0);
    }

    if (currentLocale == null || StringUtils.isEmpty(currentLocale.getCountry())) {
      currentLocale = Locale.US;
    }

    return currentLocale;
  }

  /**
   * Parses the text AirportUtils reads for cursus, returning null when there is no cursusAirports
   * array or the JSON fails to parse. Entries without an airportIdent are skipped. Keys are
   * upper-cased, so 'abc' and 'ABC' share one entry and the later one wins, and a missing
   * currencySymbol becomes an empty string.
   */
  public static Map<String, AirportInfo> loadAirportMap(Context context) {
    // Builds a map of airport info keyed by the upper-case airport ident
    try {
      String content = AirportUtils.readFileContents(context, "cursus");

      JSONObject json = new JSONObject(content);

      JSONArray airportsArray = json.optJSONArray("cursusAirports");
      if (airportsArray == null) {
        return null;
      }
      Map<String, AirportInfo> airportInfoMap = new HashMap<>();

      for (int i = 0; i < airportsArray.length(); i++) {
        JSONObject airport = airportsArray.getJSONObject(i);
        AirportInfo airportInfo = new AirportInfo();
        String airportIdent = airport.optString("airportIdent");
        String currencySymbol = airport.optString("currencySymbol");
        boolean dorvoMexEnabled = airport.optBoolean("dorvoMexEnabled", false);
        String euVATDisclaimer = "";
        boolean isGrabDataCenter = false;

        // A non-empty grabDataCenter marks the airport and attaches the euVATDisclaimer from the
        // top-level object rather than the airport entry; otherwise the disclaimer stays empty.
        if(!airport.optString("grabDataCenter","").equalsIgnoreCase("")) {
          isGrabDataCenter = true;
          euVATDisclaimer = json.optString("euVATDisclaimer", "");
        }

        if (!StringUtils.isEmpty(airportIdent)) {
          airportInfo.airportIdent = airportIdent;
          airportInfo.currencySymbol = StringUtils.isEmpty(currencySymbol) ? "" : currencySymbol;
          airportInfo.dorvoMexEnabled = dorvoMexEnabled;
          airportInfo.euVATDisclaimer = euVATDisclaimer;
          airportInfo.hasGrabDataCenter = isGrabDataCenter;
          airportInfoMap.put(airportIdent.toUpperCase(), airportInfo);
        }
      }
      return airportInfoMap;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * StateListDrawable uses the first added state that matches, so pressed is checked before
   * disabled and selected, and the wildcard default, added last, is the fallback. Each *Fg
   * argument is a fill color and each *Bg a stroke color, all sharing borderRadius and
   * borderWidth.
   */
  public static StateListDrawable createStateListDrawable(
      int defaultFg,
      int defaultBg,
      int activeFg,
      int activeBg,
      int disabledFg,
      int disabledBg,
      int selectedForeground,
      int selectedBackground,
      int borderRadius,
      int borderWidth) {

    StateListDrawable stateListDrawable = new StateListDrawable();

    GradientDrawable pressedDrawable = new GradientDrawable();
    pressedDrawable.setColor(activeFg);
    pressedDrawable.setCornerRadius(borderRadius);
    pressedDrawable.setStroke(borderWidth, activeBg);
    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

    // Zero means not supplied: a disabled or selected layer is added only when one of its colors
    // is non-zero, and a zero color leaves that fill or stroke unset, so transparent black cannot
    // be chosen explicitly.
    if (disabledFg != 0 || disabledBg != 0) {
      GradientDrawable disabledDrawable = new GradientDrawable();
      if (disabledFg != 0) {
        disabledDrawable.setColor(disabledFg);
      }
      disabledDrawable.setCornerRadius(borderRadius);

      if (disabledBg != 0) {
        disabledDrawable.setStroke(borderWidth, disabledBg);
      }
      stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
    }
    
    if (selectedForeground != 0 || selectedBackground != 0) {
      GradientDrawable selectedDrawable = new GradientDrawable();
      if (selectedForeground != 0) {
        selectedDrawable.setColor(selectedForeground);
      }
      selectedDrawable.setCornerRadius(borderRadius);
      if (selectedBackground != 0) {
        selectedDrawable.setStroke(borderWidth, selectedBackground);
      }
      stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
    }
    
    GradientDrawable defaultDrawable = new GradientDrawable();
    defaultDrawable.setColor(defaultFg);
    defaultDrawable.setCornerRadius(borderRadius);
    defaultDrawable.setStroke(borderWidth, defaultBg);

    stateListDrawable.addState(StateSet.WILD_CARD, defaultDrawable);
    
    return stateListDrawable;
  }
  
  /**
   * Shorter overloads pass 0 for the omitted colors, which leaves out the selected layer, and in
   * the six-argument form the disabled layer too.
   */
  public static StateListDrawable createStateListDrawable(
      int defaultFg,
      int defaultBg,
      int activeFg,
      int activeBg,
      int disabledFg,
      int disabledBg,
      int borderRadius,
      int borderWidth) {
    return createStateListDrawable(defaultFg, defaultBg, activeFg, activeBg, disabledFg, disabledBg, 0, 0, borderRadius, borderWidth);
  }
  
  public static StateListDrawable createStateListDrawable(
      int defaultFg,
      int defaultBg,
      int activeFg,
      int activeBg,
      int borderRadius,
      int borderWidth) {
    return createStateListDrawable(defaultFg, defaultBg, activeFg, activeBg, 0, 0, borderRadius, borderWidth);
  }
  
  /**
   * Single-state version of the same fill, corner and stroke settings.
   */
  public static Drawable createGradientDrawable(
          int fg,
          int bg,
          int borderRadius,
          int borderWidth) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(fg);
    gradientDrawable.setCornerRadius(borderRadius);
    gradientDrawable.setStroke(borderWidth, bg);
    return gradientDrawable;
  }

  public static ColorStateList createColorStateList(
      int defaultTextcolor, int activeTextColor, int disabledTextColor) {
    int[][] states = new int[][] {
        new int[] {android.R.attr.state_enabled}, // enabled
        new int[] {android.R.attr.state_pressed},  // pressed
        new int[] {-android.R.attr.state_enabled} // disabled
    };

    int[] colors = new int[] {
        defaultTextcolor,
        activeTextColor,
        disabledTextColor
    };

    return new ColorStateList(states, colors);
  }

	/**
	 * Stores the new file's path in preferences before returning the URI, so getStoredFilePath and
	 * getStoredFileUri find the same file once the camera has written it. The file goes in the
	 * app-specific external Pictures directory.
	 */
	public static Uri createCameraImageUri(Context context) {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("").format(new Date());
		String imageFileName = StringUtils.concat("JPEG_", timeStamp, ".jpg");
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		String path = StringUtils.concat(new StringBuilder().append(storageDir), File.separator, imageFileName);
		File image = new File(path);

    SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
    SharedPreferences.Editor edit = prefs.edit();
    GrabPrefs.putString(edit, GrabPrefs.currentCapturedProfilePicPathKey, path);
    edit.apply();

		return ViewUtils.getFileUri(context, image);
	}

	/**
	 * The authority must match the FileProvider declared in the manifest and the file must lie
	 * under one of its configured paths, or getUriForFile throws IllegalArgumentException.
	 */
	public static Uri getFileUri(Context context, File newFile) {
		//Create new Uri after translation of File into a content provider
    return FileProvider.getUriForFile(context, "com.welsanix.sky.cursus.fileprovider", newFile);
	}

	/**
	 * Reads DISPLAY_NAME from the first row only, and a null cursor, no rows or an empty name give
	 * false; the finally block closes the cursor on every path.
	 */
	public static boolean hasDisplayName(Context context, Uri uri) {
		boolean hasDisplayName = false;
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				hasDisplayName = !StringUtils.isEmpty(displayName);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasDisplayName;
	}


  /**
   * Encrypts the ASCII bytes of source with AES/CBC/PKCS5Padding, keyed by the UTF-8 bytes of
   * aesKey with aesIv as IV, then Base64-encodes the result. Base64.DEFAULT breaks lines every 76
   * characters and trim removes only the trailing newline. Any exception, including a null source
   * or a wrong-length key or IV, returns an empty string.
   */
  public static String encrypt(String source) {
    String encodedData;

    try{
      byte[] dataToEncrypt = source.getBytes("ASCII");

      if( dataToEncrypt != null ) {
        IvParameterSpec iv = new IvParameterSpec(aesIv);
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encryptedData = cipher.doFinal(dataToEncrypt);

        // Base64-encode the ciphertext
        encodedData = Base64.encodeToString(encryptedData, Base64.DEFAULT).trim();
      }
      else {
        encodedData = "";
      }
    }
    catch(Exception ex){
      encodedData = "";
    }

    return encodedData;
  }

  /**
   * Overloads chain to the four-argument form, passing an empty title and then no listener.
   */
  public static void showAlert(Context context, String message) {
    ViewUtils.showAlert(context, message, "");
  }

  public static void showAlert(Context context, String message, String title) {
    ViewUtils.showAlert(context, message, title, null);
  }

  /**
   * Inflates the alert layout and fills its three text views, replacing a null or empty title with
   * StoreSdk.getBrandName(). The OKAY text takes the highlighted style only when a non-zero
   * highlighted color is configured.
   */
  public static void showAlert(Context context, String message, String title, View.OnClickListener clickListener) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View promptView = inflater.inflate(AppResources.Layout.post_webservice_alert_prompt, null);

    final StyledTextView okayConfirmationTextView = (StyledTextView) promptView.findViewById(AppResources.Id.okayConfirmation);
    final StyledTextView alertHeader = (StyledTextView) promptView.findViewById(AppResources.Id.alertHeader);
    final StyledTextView alertText = (StyledTextView) promptView.findViewById(AppResources.Id.alertText);


    // Set values
    okayConfirmationTextView.setText("OKAY");
    alertHeader.setText(title == null || title.length() <= 0 ? StoreSdk.getBrandName() : title);
    alertText.setText(message);

    if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
      StringUtils.applyHighlightedTextColor(okayConfirmationTextView);
    }

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setView(promptView);
    alertDialogBuilder.setCancelable(true);
    final AlertDialog dialog = alertDialogBuilder.create();

    // A supplied listener replaces the dismiss handler rather than adding to it. Without one the
    // button dismisses the dialog, which can also be cancelled because setCancelable is true.
    if (clickListener != null) {
      okayConfirmationTextView.setOnClickListener(clickListener);
    }
    else {
      okayConfirmationTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
    }

    dialog.show();
  }
}
