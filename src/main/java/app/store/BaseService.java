/*
 * Fills a request's parameter map with facts about the client: the fixed device type, the app's
 * version name, the Android release string and the default locale's language code. Existing
 * entries with those keys are overwritten.
 */
package app.store;

import android.os.Build;

import java.util.Locale;
import java.util.Map;

/**
 * Base of the request classes: adds the client's descriptive parameters to a call.
 */
public class BaseService {

    /**
     * Each flag adds one parameter: deviceType, appVersion, osVersion, language.
     */
    public void addDefaultParams(Map<String, String> params, boolean deviceType, boolean appVersion, boolean osVersion, boolean language) {
        if (deviceType) { params.put("deviceType", "Android"); }
        if (appVersion) { params.put("appVersion", BuildConfig.VERSION_NAME); }
        if (osVersion) { params.put("osVersion", Build.VERSION.RELEASE); }
        if (language) { params.put("language", Locale.getDefault().getLanguage()); }
    }
}
