/*
 * Keeps two OAuth token sets in fields mirrored to SharedPreferences through GrabPrefs, and uses
 * them to upload an order as an expense report. One set belongs to a fixed default account (the
 * admin fields) and the other to the signed-in user. Creating the instance reads the stored
 * values, then loadTokens starts a default-account login or an admin refresh through
 * OAuthRequests. Each response handler parses the Access_Token JSON and writes both fields and
 * preferences before reporting to the caller's callback, where a null error means success.
 * submitReport refreshes whichever token is stale, calls itself again on success and uploads only
 * once both are current.
 */
package app.store;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TokenManager {

  /**
   * User token set. It is read from preferences at construction and replaced by a login with
   * non-default credentials, or by a refresh whose refresh token differs from the stored admin
   * one; a null expiry makes isUserTokenValid false.
   */
  public String userRefreshToken;
  public String userToken;
  public Date userTokenExpiry;

  /**
   * Default-account token set; its access token authorizes uploadReceipt, and it is written only
   * by a login with exactly defaultUser and defaultPassword or by a refresh given the stored admin
   * refresh token.
   */
  public String adminRefreshToken;
  public String adminToken;
  public Date adminTokenExpiry;

  /**
   * Shared instance created on the first getInstance call; the constructor stays public, and every
   * instance built also runs loadTokens.
   */
  public static TokenManager instance;

  /**
   * Configuration is read at call time, and the constructor already uses the credentials, clientId
   * and clientSecret through loadTokens, so they must be assigned before the first getInstance or
   * new TokenManager.
   */
  public static String defaultUser = "";
  public static String defaultPassword = "Welcome1";
  public static String clientId = "";
  public static String clientSecret = "";
  public static String loginUrl = "";
  public static String tokenUrl = "";

  /**
   * Preference keys for the six token values; renaming one leaves previously stored values unread.
   */
  public static String adminTokenKey = "kUserDefaultsKeyAdminToken";
  public static String adminRefreshTokenKey = "kUserDefaultsKeyAdminRefreshToken";
  public static String adminTokenExpiryKey = "kUserDefaultsKeyAdminTokenExpiry";
  public static String userTokenKey = "kUserDefaultsKeyUserToken";
  public static String userRefreshTokenKey = "kUserDefaultsKeyUserRefreshToken";
  public static String userTokenExpiryKey = "kUserDefaultsKeyUserTokenExpiry";
  public static String concurErrorDomain = "kConcurErrorDomain";

  /**
   * Reads all six stored values; loadTokens then re-reads the admin three, so those fields end up
   * the same, and may start a request whose result is applied in its callback.
   */
  public TokenManager() {
    userRefreshToken = readStoredString(userRefreshTokenKey);
    userToken = readStoredString(userTokenKey);
    adminRefreshToken = readStoredString(adminRefreshTokenKey);
    adminToken = readStoredString(adminTokenKey);
    userTokenExpiry = readStoredDate(userTokenExpiryKey);
    adminTokenExpiry = readStoredDate(adminTokenExpiryKey);
    loadTokens();
  }

  /**
   * The first call triggers the stored-token read and possibly a default-account login or refresh.
   */
  public static TokenManager getInstance() {
    if (instance == null)
      instance = new TokenManager();
    return instance;
  }

  /**
   * Only a null admin refresh token leads to a fresh default-account login, so a stored empty
   * string takes the refresh branch. A present refresh token with a missing or expired access
   * token leads to a refresh, and otherwise nothing runs. Neither call passes a callback, so
   * failures here go unreported and submitReport repeats the checks later.
   */
  private void loadTokens() {
    adminRefreshToken = readStoredString(adminRefreshTokenKey);
    adminToken = readStoredString(adminTokenKey);
    adminTokenExpiry = readStoredDate(adminTokenExpiryKey);

    if(adminRefreshToken == null )
    {
      loginWithCredentials(defaultUser, defaultPassword, null);
    }
    else if(!isAdminTokenValid()) {
      refreshAdminToken(adminRefreshToken, null);
    }
  }

  /**
   * True only when both token and expiry are present and the expiry is strictly after now; an
   * expiry equal to the current instant already counts as expired.
   */
  private boolean isAdminTokenValid() {
    boolean result = false;
    if(adminToken == null || adminTokenExpiry == null) {
      result = false;
    }
    else if(adminTokenExpiry.after(Calendar.getInstance().getTime()) ) {
      result = true;
    }
    return result;
  }

  /**
   * Same rule as isAdminTokenValid applied to the user fields, checked first by submitReport.
   */
  private boolean isUserTokenValid() {
    boolean result = false;
    if(userToken == null || userTokenExpiry == null) {
      result = false;
    }
    else if( userTokenExpiry.after(Calendar.getInstance().getTime()) ) {
      result = true;
    }
    return result;
  }

  /**
   * Sends an HTTP Basic header built from the trimmed credentials, e.g. email ' x ' and password
   * 'pw' give the Base64 of 'x:pw', with NO_WRAP keeping it on one line. Any exception thrown
   * before the request goes out, such as a null email, is swallowed by the outer catch without
   * calling the callback.
   */
  private void loginWithCredentials(final String email, final String password, final ConcurReceiptCallback callback) {

    try {
      OAuthRequests oauthRequests = new OAuthRequests();
      String url = loginUrl;
      // The default account's request is sent to the value held in clientId; every other login
      // goes to loginUrl.
      if(email.equals(defaultUser) && password.equals(defaultPassword)) {
        url = clientId;
      }

      String cred = email.trim() + ":" + password.trim();

      byte[] data = cred.getBytes("UTF-8");
      String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

      oauthRequests.getAccessToken(null, url,"Basic " + base64, new Callback<Result<JSONObject>>() {
        @Override
        public void accept(Result<JSONObject> result) {
          Exception e = result.exception;
          String message = "";
          String accessToken = "";
          String refreshToken = "";
          Date expirationDate = null;
          if (e != null) {
            message = e.getMessage();
            if (callback != null)
              callback.onResult(message);
          } else {
            // All three values come from the Access_Token object. A missing key reports the
            // exception text and stores nothing, as does an expiration not matching 'M/d/yyyy
            // h:mm:ss a' (unpadded month and day, 12-hour clock, English AM/PM marker, read as
            // GMT).
            try {
              accessToken = result.data.getJSONObject("Access_Token").getString("Token");
              refreshToken = result.data.getJSONObject("Access_Token").getString("Refresh_Token");
              String expiration = result.data.getJSONObject("Access_Token").getString("Expiration_date");
              final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
              dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
              expirationDate = dateFormat.parse(expiration);
            } catch (Exception e2) {
              if (callback != null)
                callback.onResult(e2.toString());
              return;
            }

            // The slot is picked from the untrimmed arguments, as the URL was, so default
            // credentials padded with spaces go to loginUrl and land in the user slot.
            if (email.equals(TokenManager.getDefaultUser()) && password.equals(TokenManager.getDefaultPassword())) {
              adminToken = accessToken;
              adminRefreshToken = refreshToken;
              adminTokenExpiry = expirationDate;
              // Persisting all three lets the next constructor restore the session without a
              // login; apply() queues the disk write.
              saveStoredString(getAdminTokenKey(), adminToken);
              saveStoredString(getAdminRefreshTokenKey(), adminRefreshToken);
              saveStoredDate(getAdminTokenExpiryKey(), adminTokenExpiry);
            } else {

              userToken = accessToken;
              userRefreshToken = refreshToken;
              userTokenExpiry = expirationDate;
              saveStoredString(getUserTokenKey(), userToken);
              saveStoredString(getUserRefreshTokenKey(), userRefreshToken);
              saveStoredDate(getUserTokenExpiryKey(), userTokenExpiry);
            }

            // A null argument is the success signal that submitReport's retry callbacks test for.
            if (callback != null)
              callback.onResult(null);
          }
        }
      });
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * Public sign-in entry; default credentials passed here fill the admin slot instead of the user
   * slot.
   */
  public void login(String email, String password, final ConcurReceiptCallback callback) {
    loginWithCredentials(email, password, callback);
  }

  /**
   * Treats an empty string like null, which matters because clearTokens stores empty strings under
   * the user keys.
   */
  public boolean hasUserRefreshToken() {
    boolean result = true;
    if(userRefreshToken == null || userRefreshToken.equals("")) {
      result = false;
    }
    return result;
  }

  /**
   * Refreshes the first stale token (user, then admin) and re-enters itself when that refresh
   * reports null or empty, so one call can refresh both before uploading. The user branch also
   * goes through refreshAdminToken, which stores into the user slot whenever the given token
   * differs from the stored admin refresh token. A non-empty error stops the chain and goes to the
   * callback.
   */
  public void submitReport(final FragmentActivity activity, final Order order, final ConcurReceiptCallback callback) {
    if(!isUserTokenValid()) {
      refreshAdminToken(userRefreshToken, new ConcurReceiptCallback() {
        @Override
        public void onResult(String error) {
          if(error == null || error.equals("")){
            submitReport(activity, order, callback);
          }
          else if (callback != null) {
            callback.onResult(error);
          }
        }
      });
    }
    else if(!isAdminTokenValid()) {
      refreshAdminToken(adminRefreshToken, new ConcurReceiptCallback() {
        @Override
        public void onResult(String error) {
          if(error == null || error.equals("")){
            submitReport(activity, order, callback);
          }
          else if (callback != null) {
            callback.onResult(error);
          }
        }
      });
    }
    else {
      // Both tokens are needed here: buildExpenseReport puts userToken into the body under the key
      // OAuth, and adminToken authorizes the upload.
      TripDetails details = buildExpenseReport(order);
      String json = new Gson().toJson(details);
      OAuthRequests oauthRequests = new OAuthRequests();
      oauthRequests.uploadReceipt(activity, adminToken,  json, new Callback<Result<JSONObject>>() {
        @Override
        public void accept(Result<JSONObject> result) {
          Exception e = result.exception;
          if (e == null) {
            if (callback != null) {
              callback.onResult(null);
            }
          } else {
            e.getMessage();
            if (callback != null)
              callback.onResult(result.exception.getMessage());
          }
        }
      });
    }
  }

  /**
   * Exchanges a refresh token, with clientId and clientSecret, for a new access token and expiry,
   * leaving the stored refresh token unchanged. It serves both slots, so the token passed in
   * decides where the result goes.
   */
  private void refreshAdminToken(final String refreshToken, final ConcurReceiptCallback callback){
    OAuthRequests oauthRequests = new OAuthRequests();
    oauthRequests.refreshAccessToken(
            null,
            refreshToken,
            clientId,
            clientSecret,
            new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> result) {
                  Exception e = result.exception;

                  if (e == null) {
                    String accessToken = "";
                    Date expDate = null;
                    try{
                      accessToken = result.data.getJSONObject("Access_Token").getString("Token");
                      String tokenExpiration = result.data.getJSONObject("Access_Token").getString("Expiration_date");
                      final SimpleDateFormat df = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
                      df.setTimeZone(TimeZone.getTimeZone("GMT"));
                      expDate = df.parse(tokenExpiration);
                    }
                    catch (Exception ex)
                    {
                      if (callback != null)
                        callback.onResult(ex.toString());
                      return;
                    }

                    // Compares against the admin refresh token in preferences, not the field: a
                    // match updates the admin slot, and anything else, including the user's
                    // refresh token, updates the user slot.
                    if (refreshToken.equals(readStoredString(getAdminRefreshTokenKey()))) {
                      adminToken = accessToken;
                      adminTokenExpiry = expDate;
                      saveStoredString(getAdminTokenKey(), adminToken);

                      saveStoredDate(getAdminTokenExpiryKey(), adminTokenExpiry);
                    } else {
                      userToken = accessToken;
                      userTokenExpiry = expDate;
                      saveStoredString(getUserTokenKey(), userToken);

                      saveStoredDate(getUserTokenExpiryKey(), userTokenExpiry);
                    }
                    if (callback != null) {
                      callback.onResult(null);
                    }
                  } else {
                    if (callback != null)
                      callback.onResult(e.getMessage());
                    e.getMessage();
                  }
                }
              });
  }

  /**
   * Formats with '#.00' and US symbols, so the separator is a dot in any device locale, then
   * parses back, e.g. 12.3456 gives '12.35' and 12.35; any exception yields 0.0.
   */
  private double roundToTwoDecimals(double d){
    double result = 0.0;
    try {
      DecimalFormat twoDForm = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
      result = Double.parseDouble(twoDForm.format(d));
    }
    catch (Exception ex){}
    return  result;
  }

  /**
   * An order with no inventory items yields a TripDetails with nothing set. Otherwise each item
   * becomes a PriceDetails with its amount parsed from getDescription, its currency from getPrice
   * and a 1-based scale. A non-numeric description throws NumberFormatException up through
   * submitReport.
   */
  private TripDetails buildExpenseReport(Order order){
    TripDetails details = new TripDetails();
    if (order.getInventoryItems().size() > 0) {
      details.setTitle("");
      details.setCode("CCARD");
      ChoiceList choiceList = new ChoiceList();
      ArrayList<PriceDetails> priceDetailsArrayList = new ArrayList<PriceDetails>();
      for (int i = 0; i < order.getInventoryItems().size(); i++) {
        OrderDetails orderDetails = (OrderDetails) order.getInventoryItems().get(i);

        PriceDetails priceDetails = new PriceDetails();
        priceDetails.setAmount(roundToTwoDecimals(Double.parseDouble(orderDetails.getDescription())));
        priceDetails.setCurrency(orderDetails.getPrice());
        priceDetails.setScale(i+1);
        priceDetailsArrayList.add(priceDetails);
      }

      // Non-TOTAL charge lines follow the items and share the scale after the last item, e.g. with
      // two items each gets 3. A TOTAL line, matched in any case, sets the cost instead, and with
      // several TOTAL lines the last one wins.
      for (ChargeLine chargeLines : order.getCostBreakdown()) {
        if(!chargeLines.getType().equalsIgnoreCase("TOTAL")) {
          PriceDetails priceDetails2 = new PriceDetails();
          priceDetails2 = new PriceDetails();
          priceDetails2.setAmount(roundToTwoDecimals(chargeLines.getAmount()));
          priceDetails2.setCurrency(chargeLines.getLabel());
          priceDetails2.setScale(order.getInventoryItems().size() + 1);
          priceDetailsArrayList.add(priceDetails2);
        }
        else {
          details.setCost(roundToTwoDecimals(chargeLines.getAmount()));
        }
      }


      choiceList.setItems(priceDetailsArrayList);
      details.setFlight(choiceList);

      KeyValue keyValue = new KeyValue();
      keyValue.setKey("OAuth");
      keyValue.setValue(userToken);
      details.setPayment(keyValue);

      LabeledValue labeledValue = new LabeledValue();
      StringValue stringValue = new StringValue();
      stringValue.setValue("");
      labeledValue.setValue(stringValue);
      labeledValue.setLabel(order.getStoreName());
      details.setPassenger(labeledValue);

      // Formatted in the device's default time zone, unlike the GMT parsing of token expiries.
      final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
      String orderDate = sdf1.format(order.getOrderDate());
      details.setSubtitle(orderDate);
      details.setNote("General");

      Classification classification = new Classification();
      classification.setType("OTHER");
      classification.setCode("");
      classification.setDescription("");
      details.setQuote(classification);
    }
    return details;
  }

  /**
   * Both readers go through GrabPrefs on its default preferences, and what a missing key returns
   * is up to GrabPrefs; loadTokens treats only null as absent.
   */
  private Date readStoredDate(String dateKey) {
    SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
    return GrabPrefs.getDate(prefs, dateKey);
  }

  private String readStoredString(String stringKey) {
    SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
    return GrabPrefs.getString(prefs, stringKey);
  }

  /**
   * Each save opens its own editor and calls apply(), which updates in-memory preferences at once
   * and writes to disk later; false means an exception was caught.
   */
  private boolean saveStoredDate(String dateKey, Date value) {
    boolean result = false;
    try {
      SharedPreferences defaultPreferences = GrabPrefs.getDefaultPreferences();
      SharedPreferences.Editor editor = defaultPreferences.edit();
      GrabPrefs.putDate(editor, dateKey, value);
      editor.apply();

      result = true;
    }
    catch(Exception ex) {

    }
    return  result;
  }

  private boolean saveStoredString(String stringKey, String value) {
    boolean result = false;
    try {
      SharedPreferences defaultPreferences = GrabPrefs.getDefaultPreferences();
      SharedPreferences.Editor editor = defaultPreferences.edit();
      GrabPrefs.putString(editor, stringKey, value);
      editor.apply();

      result = true;
    }
    catch(Exception ex) {

    }
    return  result;
  }

  /**
   * Forgets only the user session, in memory and in preferences; the admin tokens are left as they
   * are.
   */
  public boolean clearTokens() {
    boolean result = false;
    try {
      userRefreshToken = null;
      userToken = null;
      userTokenExpiry = null;

      saveStoredString(userRefreshTokenKey,"");
      saveStoredString(userTokenKey,"");
      saveStoredString(userTokenExpiryKey,"");
      result = true;
    }
    catch(Exception ex) {
      result = false;
      ex.getMessage();
    }
    return  result;
  }

  /**
   * Static accessors used by the response handlers; they return the current static values, so
   * reassigning a key or default changes later comparisons and writes.
   */
  public static String getDefaultUser() {
    return defaultUser;
  }

  public static String getDefaultPassword() {
    return defaultPassword;
  }

  public static String getUserTokenKey() {
    return userTokenKey;
  }

  public static String getUserRefreshTokenKey() {
    return userRefreshTokenKey;
  }

  public static String getUserTokenExpiryKey() {
    return userTokenExpiryKey;
  }

  public static String getAdminTokenKey() {
    return adminTokenKey;
  }

  public static String getAdminRefreshTokenKey() {
    return adminRefreshTokenKey;
  }

  public static String getAdminTokenExpiryKey() {
    return adminTokenExpiryKey;
  }
}
