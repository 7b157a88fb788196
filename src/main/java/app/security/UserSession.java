/*
 * Keeps the user's profile as one JSON object, encrypted with KeystoreCipher and stored in a
 * private file named by prefsName; every reader decrypts it back through readUserJson. The save
 * methods rebuild the whole object from their arguments, either keeping the stored tokens or
 * replacing them, write it, then update the cart's user email. They notify the session listeners
 * when the stored email changes between empty and non-empty. The getters check that the file
 * exists, read one key and fall back to an empty string. Logout clears a cart that belongs to the
 * signed-in user before it blanks the profile.
 */
package app.security;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.welsanix.sky.grabsdk.GrabCart;

import app.booking.BookingDetails;
import app.store.AirportUtils;
import app.store.CartStorage;
import app.store.GrabPrefs;
import app.store.SocialSessionProvider.SessionListener;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
    /**
     * Name of the file that holds the encrypted profile; every read and write in this class uses
     * it, and because it is a public non-final static, reassigning it points all of them at
     * another file.
     */
    public static String prefsName = "cursususer";

    // z3 drops the stored tokens and always notifies the session listeners; z4 is the air employee flag
    public static boolean saveUserProfile(Context context, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, boolean z, boolean z2, boolean z3, boolean z4) {
        // Any failure while reading, decrypting, parsing or writing lands in the catch and returns
        // false, so a stored profile that does not parse as JSON makes the save fail before
        // anything is written.
        try {
            String str9;
            // A null image becomes an empty string before it is stored; the other string arguments
            // are stored as given.
            if (str5 == null) {
                str9 = "";
            } else {
                str9 = str5;
            }
            String str10;
            String readFileContents;
            String decrypt;
            JSONObject jSONObject;
            String str11;
            List<SessionListener> listeners;
            // The previous profile is read only to recover its two tokens and its old email; all
            // its other fields are replaced by the arguments.
            if (AirportUtils.fileExists(context, prefsName)) {
                str10 = str3;
                readFileContents = AirportUtils.readFileContents(context, prefsName);
                decrypt = new KeystoreCipher(context).decrypt(readFileContents);
            } else {
                str10 = str3;
                decrypt = "";
            }
            String str14;
            // When z3 is set or nothing was stored, the old tokens and the old email all become
            // empty, so the new profile carries no tokens and the check below treats the user as
            // previously signed out.
            if (z3 || StringUtils.isNullOrEmpty(decrypt)) {
                decrypt = "";
                str14 = decrypt;
                str11 = str14;
            } else {
                jSONObject = new JSONObject(decrypt);
                // Keys missing from the stored object fall back to empty strings instead of
                // throwing.
                str14 = jSONObject.has("accessToken") ? jSONObject.getString("accessToken") : "";
                decrypt = jSONObject.has("tokenSecret") ? jSONObject.getString("tokenSecret") : "";
                str11 = jSONObject.has("email") ? jSONObject.getString("email") : "";
            }
            jSONObject = new JSONObject();
            jSONObject.put("firstName", str);
            jSONObject.put("lastName", str2);
            jSONObject.put("email", str10);
            jSONObject.put("facebookID", str4);
            jSONObject.put("facebookImage", str9);
            jSONObject.put("phoneNumber", str6);
            jSONObject.put("phoneCountry", str7);
            jSONObject.put("pushNotifications", z);
            jSONObject.put("textNotifications", z2);
            jSONObject.put("referralCode", str8);
            jSONObject.put("accessToken", StringUtils.isNullOrEmpty(str14) ? "" : str14);
            jSONObject.put("tokenSecret", StringUtils.isNullOrEmpty(decrypt) ? "" : decrypt);
            // The forceLogout key is overwritten on every save with the SDK's current version
            // string.
            jSONObject.put("forceLogout", StoreSdk.getSdkVersion());
            jSONObject.put("isAirEmployee", z4);
            // When encrypt returns an empty string, the unencrypted JSON text is written in its
            // place.
            readFileContents = new KeystoreCipher(context).encrypt(jSONObject.toString());
            AirportUtils.writeFile(context, TextUtils.isEmpty(readFileContents) ? jSONObject.toString() : readFileContents, prefsName);
            // Called after the write, so any read of the profile it makes sees the values just
            // saved.
            CartStorage.updateCartUserEmail(context);
            if ((str11.equalsIgnoreCase("") && !str10.equalsIgnoreCase("")) || ((!str11.equalsIgnoreCase("") && str10.equalsIgnoreCase("")) || z3)) {
                listeners = StoreSdk.getOrderProvider().getListeners();
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onLoginStateChanged(!StringUtils.isNullOrEmpty(str10));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static BookingDetails getUserProfile(Context context) {
        // Stored fields map onto BookingDetails setters: email to label, firstName to code, the ID
        // key to number, lastName to description, the image to amount, phoneNumber to start date,
        // phoneCountry to end date, referralCode to detail.
        BookingDetails mobileOrderInformation = new BookingDetails();
        if (AirportUtils.fileExists(context, prefsName)) {
            try {
                JSONObject readUserJson = readUserJson(context);
                String string = readUserJson.getString("email");
                if (string != null) {
                    mobileOrderInformation.setLabel(string);
                } else {
                    mobileOrderInformation.setLabel("");
                }
                // Uses the same test as isSignedIn: an email of two or more characters sets
                // expanded, so "a" leaves it false.
                if (string.length() > 1) {
                    mobileOrderInformation.setExpanded(true);
                } else {
                    mobileOrderInformation.setExpanded(false);
                }
                string = readUserJson.getString("firstName");
                if (string != null) {
                    mobileOrderInformation.setCode(string);
                } else {
                    mobileOrderInformation.setCode("");
                }
                string = readUserJson.getString("facebookID");
                if (string != null) {
                    mobileOrderInformation.setNumber(string);
                } else {
                    mobileOrderInformation.setNumber("");
                }
                string = readUserJson.getString("lastName");
                if (string != null) {
                    mobileOrderInformation.setDescription(string);
                } else {
                    mobileOrderInformation.setDescription("");
                }
                string = readUserJson.getString("facebookImage");
                if (string != null) {
                    mobileOrderInformation.setAmount(string);
                } else {
                    mobileOrderInformation.setAmount("");
                }
                string = readUserJson.getString("phoneNumber");
                if (string != null) {
                    mobileOrderInformation.setStartDate(string);
                } else {
                    mobileOrderInformation.setStartDate("");
                }
                // Only phoneCountry is read under its own catch, so a profile without it still
                // loads with an empty end date; any other missing key throws to the outer catch
                // and resets the profile.
                try {
                    string = readUserJson.getString("phoneCountry");
                } catch (Exception e) {
                    string = null;
                }
                if (string != null) {
                    mobileOrderInformation.setEndDate(string);
                } else {
                    mobileOrderInformation.setEndDate("");
                }
                string = readUserJson.getString("referralCode");
                if (string != null) {
                    mobileOrderInformation.setDetail(string);
                } else {
                    mobileOrderInformation.setDetail("");
                }
                // getBoolean throws when either flag is missing, which also sends the read to the
                // reset path.
                mobileOrderInformation.setSelected(readUserJson.getBoolean("pushNotifications"));
                mobileOrderInformation.setEnabled(readUserJson.getBoolean("textNotifications"));
                // Tokens are copied only when present; absent ones leave the BookingDetails
                // defaults in place.
                if (readUserJson.has("accessToken")) {
                    string = readUserJson.getString("accessToken");
                    if (string != null) {
                        mobileOrderInformation.setText(string);
                    } else {
                        mobileOrderInformation.setText("");
                    }
                }
                if (readUserJson.has("tokenSecret")) {
                    string = readUserJson.getString("tokenSecret");
                    if (string != null) {
                        mobileOrderInformation.setUrl(string);
                    } else {
                        mobileOrderInformation.setUrl("");
                    }
                }
                // optBoolean defaults to false, so a profile without this key reads as not an air
                // employee.
                mobileOrderInformation.setChecked(readUserJson.optBoolean("isAirEmployee", false));
            } catch (Exception e2) {
                e2.printStackTrace();
                // On any read failure, and below when there is no file, the caller gets an empty
                // BookingDetails and a blank profile is written through saveUser, so this read can
                // also write the file.
                mobileOrderInformation = new BookingDetails();
                saveUser(context, "", "", "", "", null, "", "", "", false, false, false);
            }
        } else {
            mobileOrderInformation = new BookingDetails();
            saveUser(context, "", "", "", "", null, "", "", "", false, false, false);
        }
        return mobileOrderInformation;
    }

    public static String getFirstName(Context context) {
        String str = "";
        if (AirportUtils.fileExists(context, prefsName)) {
            try {
                // readUserJson yields an empty object on failure, so a missing key shows up here
                // as a JSONException and the method returns an empty string.
                return readUserJson(context).getString("firstName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String getLastName(Context context) {
        String str = "";
        if (AirportUtils.fileExists(context, prefsName)) {
            try {
                return readUserJson(context).getString("lastName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String getEmail(Context context) {
        if (AirportUtils.fileExists(context, prefsName)) {
            try {
                // Unlike the neighbouring getters, this catches every Exception, not only
                // JSONException, before falling back to an empty string.
                return readUserJson(context).getString("email");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Does not check the file itself; callers test fileExists first. A failure to read, decrypt or
     * parse is printed and replaced by an empty JSONObject, so callers see missing keys instead of
     * an exception.
     */
    public static JSONObject readUserJson(Context context) {
        try {
            return new JSONObject(new KeystoreCipher(context).decrypt(AirportUtils.readFileContents(context, prefsName)));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static String getReferralCode(Context context) {
        if (AirportUtils.fileExists(context, prefsName)) {
            try {
                return readUserJson(context).getString("referralCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Works like saveUserProfile, except the caller's tokens replace the stored ones.
     */
    public static boolean saveUserWithTokens(Context context, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, boolean z, boolean z2, String str9, String str10, boolean z3) {
        try {
            String str11;
            JSONObject jSONObject;
            String str12;
            if (str5 == null) {
                str11 = "";
            } else {
                str11 = str5;
            }
            String str13;
            // The old email is the only value taken from the stored profile, and it is used only
            // for the notification check.
            if (AirportUtils.fileExists(context, prefsName)) {
                str13 = AirportUtils.readFileContents(context, prefsName);
                str12 = new KeystoreCipher(context).decrypt(str13);
            } else {
                str12 = "";
            }
            // str12 is reused: after this branch it holds the previous email, not the decrypted
            // text.
            if (StringUtils.isNullOrEmpty(str12)) {
                str12 = "";
            } else {
                jSONObject = new JSONObject(str12);
                str13 = jSONObject.has("email") ? jSONObject.getString("email") : "";
                str12 = str13;
            }
            jSONObject = new JSONObject();
            jSONObject.put("firstName", str);
            jSONObject.put("lastName", str2);
            jSONObject.put("email", str3);
            jSONObject.put("facebookID", str4);
            jSONObject.put("facebookImage", str11);
            jSONObject.put("phoneNumber", str6);
            jSONObject.put("phoneCountry", str7);
            jSONObject.put("pushNotifications", z);
            jSONObject.put("textNotifications", z2);
            jSONObject.put("referralCode", str8);
            // Null or empty token arguments are stored as empty strings.
            jSONObject.put("accessToken", StringUtils.isNullOrEmpty(str9) ? "" : str9);
            jSONObject.put("tokenSecret", StringUtils.isNullOrEmpty(str10) ? "" : str10);
            jSONObject.put("forceLogout", StoreSdk.getSdkVersion());
            jSONObject.put("isAirEmployee", z3);
            str13 = new KeystoreCipher(context).encrypt(jSONObject.toString());
            AirportUtils.writeFile(context, TextUtils.isEmpty(str13) ? jSONObject.toString() : str13, prefsName);
            CartStorage.updateCartUserEmail(context);
            // Uses the same empty/non-empty email test as saveUserProfile but has no forced case,
            // so moving from one signed-in email to another stays silent.
            if ((str12.equalsIgnoreCase("") && !str3.equalsIgnoreCase("")) || (!str12.equalsIgnoreCase("") && str3.equalsIgnoreCase(""))) {
                List<SessionListener> listeners = StoreSdk.getOrderProvider().getListeners();
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onLoginStateChanged(!StringUtils.isNullOrEmpty(str3));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getTokenSecret(Context context) {
        boolean fileExists = AirportUtils.fileExists(context, prefsName);
        String str = "";
        if (fileExists) {
            try {
                JSONObject readUserJson = readUserJson(context);
                // has() guards the read, so a missing secret returns an empty string without
                // logging anything.
                if (readUserJson.has("tokenSecret")) {
                    return readUserJson.getString("tokenSecret");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String getAccessToken(Context context) {
        String str = "";
        if (AirportUtils.fileExists(context, prefsName)) {
            try {
                JSONObject readUserJson = readUserJson(context);
                if (readUserJson.has("accessToken")) {
                    return readUserJson.getString("accessToken");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Signed in means a stored email of at least two characters; a missing file, unreadable data
     * or a missing key all give false.
     */
    public static boolean isSignedIn(Context context) {
        boolean fileExists = AirportUtils.fileExists(context, prefsName);
        boolean z = false;
        if (fileExists) {
            try {
                JSONObject readUserJson = readUserJson(context);
                if (readUserJson.has("email") && readUserJson.getString("email").length() > 1) {
                    z = true;
                }
                return z;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void setFacebookImage(Context context, String str) {
        // Runs only when the file exists and is non-empty. Only the image key changes and the
        // other fields, tokens included, are written back as read; if decryption fails, the empty
        // object from readUserJson means the file ends up with only the image. Errors are
        // swallowed and no listener or cart update follows.
        if (AirportUtils.fileExists(context, prefsName) && !StringUtils.isNullOrEmpty(AirportUtils.readFileContents(context, prefsName))) {
            try {
                JSONObject readUserJson = readUserJson(context);
                readUserJson.put("facebookImage", str);
                str = new KeystoreCipher(context).encrypt(readUserJson.toString());
                AirportUtils.writeFile(context, TextUtils.isEmpty(str) ? readUserJson.toString() : str, prefsName);
            } catch (Exception e) {
            }
        }
    }

    public static boolean logout(Context context) {
        try {
            // The cast needs an activity context; a failed cast or a tracking error is ignored, so
            // logout still goes ahead.
            new AnalyticsTracker().trackEvent((FragmentActivity) context, "20", "");
        } catch (Exception e) {
        }
        boolean isSignedIn;
        try {
            // Clears the cart only when a user is signed in and the cart's email matches the
            // stored one, ignoring case. This has to run before the profile is blanked, because
            // isSignedIn and getEmail both read it; errors here are ignored.
            GrabCart loadCart = CartStorage.loadCart();
            isSignedIn = isSignedIn(context);
            if (isSignedIn && loadCart.getUserEmail().equalsIgnoreCase(getEmail(context))) {
                CartStorage.clearCart();
            }
        } catch (Exception e2) {
            e2.getLocalizedMessage();
        }
        // Saves a blank profile with z3 set, which drops the stored tokens and notifies every
        // listener with false; logout returns the result of this save.
        return saveUserProfile(context, "", "", "", "", null, "", "", "", false, false, true, false);
    }

    /**
     * The last argument is the air employee flag; the token-dropping flag is always false here, so
     * tokens that can be read back are kept.
     */
    public static boolean saveUser(Context context, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, boolean z, boolean z2, boolean z3) {
        return saveUserProfile(context, str, str2, str3, str4, str5, str6, str7, str8, z, z2, false, z3);
    }

    public static boolean setAirEmployee(Context context, boolean z) {
        // Returns false when there is no profile file or any step fails.
        if (AirportUtils.fileExists(context, prefsName)) {
            try {
                JSONObject readUserJson = readUserJson(context);
                // The other fields are kept as read, but if decryption or parsing fails, the empty
                // object from readUserJson means the file is rewritten holding only this flag.
                readUserJson.put("isAirEmployee", z);
                String encrypted = new KeystoreCipher(context).encrypt(readUserJson.toString());
                AirportUtils.writeFile(context, TextUtils.isEmpty(encrypted) ? readUserJson.toString() : encrypted, prefsName);
                // After a successful write, sets the boolean under refreshHomeActivityOnResumeKey
                // in the default preferences; apply() saves it asynchronously.
                SharedPreferences.Editor edit = GrabPrefs.getDefaultPreferences().edit();
                edit.putBoolean(GrabPrefs.refreshHomeActivityOnResumeKey, true);
                edit.apply();
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
