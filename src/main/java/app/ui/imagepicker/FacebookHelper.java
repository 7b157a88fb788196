/*
 * Static helpers built on the stored user profile that UserSession reads. They turn bitmaps into
 * Base64 JPEG text and back, read the stored Facebook ID, check that the session values are
 * present, and log out. logout clears the TokenManager tokens and the Facebook SDK login, then
 * returns UserSession.logout's result. Failures in the first two steps are swallowed, so the
 * session logout always runs.
 */
package app.ui.imagepicker;

import app.store.StringUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import app.store.AirportUtils;
import app.store.TokenManager;
import app.security.UserSession;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper
  extends UserSession
{
  /**
   * Graph API picture URL; %s takes the user's Facebook ID.
   */
  public static final String PICTURE_URL_FORMAT = "https://graph.facebook.com/%s/picture?type=large";
  
  public static Bitmap decodeBitmap(String encoded)
  {
    Bitmap bitmap = null;
    if (encoded != null)
    {
      try
      {
        // Empty text leaves the result null, as does any decode failure caught below.
        if (!encoded.equals(""))
        {
          // Flag 0 is Base64.DEFAULT, the same flag encodeBitmap uses, so the two round-trip.
          byte[] bytes = Base64.decode(encoded, 0);
          bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
      }
      catch (Exception e)
      {
        e.toString();
      }
    }
    return bitmap;
  }
  
  public static String encodeBitmap(Bitmap bitmap)
  {
    String encoded = "";
    if (bitmap != null)
    {
      try
      {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 70. A null bitmap or a failure returns an empty string
        // rather than null.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        encoded = Base64.encodeToString(stream.toByteArray(), 0);
      }
      catch (Exception e)
      {
        e.toString();
      }
    }
    return encoded;
  }
  
  public static String getFacebookId(Context context)
  {
    String facebookId;
    try
    {
      // getString throws when the key is absent; the catch turns that into an empty ID.
      facebookId = UserSession.readUserJson(context).getString("facebookID");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      facebookId = "";
    }
    return facebookId;
  }
  
  public static boolean hasFacebookId(Context context)
  {
    String facebookId = getFacebookId(context);
    // An empty string and "-" both count as having no ID.
    return (facebookId != null) && (!facebookId.equalsIgnoreCase("")) && (!facebookId.equalsIgnoreCase("-"));
  }
  
  // True when any of the stored session values is missing, also when no stored profile can be read
  public static boolean hasMissingSession(Context context)
  {
    boolean missing = false;
    try
    {
      JSONObject user = UserSession.readUserJson(context);
      String forceLogout;
      if (user.has("forceLogout")) {
        forceLogout = user.getString("forceLogout");
      } else {
        forceLogout = "";
      }
      String accessToken;
      if (user.has("accessToken")) {
        accessToken = user.getString("accessToken");
      } else {
        accessToken = "";
      }
      String tokenSecret = "";
      if (user.has("tokenSecret")) {
        tokenSecret = user.getString("tokenSecret");
      }
      // Returns false only when all three values are present and non-empty; a key that is absent
      // is treated as empty.
      if ((!StringUtils.isEmpty(forceLogout)) && (!StringUtils.isEmpty(accessToken)) && (!StringUtils.isEmpty(tokenSecret))) {
        return missing;
      }
      missing = true;
    }
    catch (Exception e)
    {
      missing = true;
    }
    return missing;
  }
  
  public static boolean logout(Context context)
  {
    try
    {
      TokenManager.getInstance().clearTokens();
      logOutFacebook(context);
    }
    catch (Exception e) {}
    return UserSession.logout(context);
  }
  
  public static void logOutFacebook(Context context)
  {
    // The SDK is initialized before LoginManager is used. logOut runs only when there is a current
    // access token.
    FacebookSdk.sdkInitialize(context);
    LoginManager loginManager = LoginManager.getInstance();
    if (AccessToken.getCurrentAccessToken() != null) {
      loginManager.logOut();
    }
  }
}
