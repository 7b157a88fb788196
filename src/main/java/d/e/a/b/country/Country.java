/*
 * Builds the country list for phone entry from the JVM's ISO country codes, giving each entry a
 * localized display name, a dial code and a sample national-format number from libphonenumber,
 * then sorts the list by name. findByCode searches a freshly built list, and getFlagDrawable maps
 * an entry to a drawable resource looked up by name.
 */
package d.e.a.b.country;

import app.store.StringUtils;
import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {

    public static final String TAG = "CursusCountry";

    public String name = null;
    public String countryCode = null;
    /**
     * Dial code as decimal text; libphonenumber returns 0 for a region it does not know, so this
     * can be "0".
     */
    public String dialCode = null;
    public String exampleNumber = null;

    public static List<Country> loadCountries() {
        List<Country> countries = new ArrayList<>();

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        for (String code : Locale.getISOCountries()) {
            Country country = new Country();
            country.countryCode = code;
            // An empty language with the region gives the country's name in the default locale,
            // e.g. "GB" gives "United Kingdom" in an English locale.
            country.name = new Locale("", code).getDisplayCountry();
            country.dialCode = String.valueOf(phoneNumberUtil.getCountryCodeForRegion(code));
            if (!StringUtils.isEmpty(code)) {
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.getExampleNumber(code);
                if (phoneNumber != null) {
                    country.exampleNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                } else {
                    country.exampleNumber = "";
                }
            } else {
                country.exampleNumber = "";
            }

            countries.add(country);
        }

        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                // String.compareTo orders by character code, with no folding of case or accents,
                // so e.g. "Åland Islands" sorts after "Zimbabwe".
                return lhs.name.compareTo(rhs.name);
            }
        });

        return countries;
    }

    public static Country findByCode(String countryCode) {
        // Every call rebuilds and re-sorts the full list, so each lookup costs a complete load;
        // the code match ignores case, so "gb" finds "GB".
        List<Country> countries = loadCountries();
        if (countries == null) {
            return null;
        }
        for (Country country : countries) {
            if (country.countryCode.equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return null;
    }


    public Drawable getFlagDrawable(Context context) {

        if (StringUtils.isEmpty(this.countryCode)) {
            return null;
        }

        // E.g. code "GB" looks for a drawable named flag_gb in the app package; getIdentifier
        // returns 0 when none exists, which gives null.
        String resName = "flag_" + this.countryCode.toLowerCase();

        int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }

        Drawable drawable = ContextCompat.getDrawable(context, id);
        return drawable;
    }

}
