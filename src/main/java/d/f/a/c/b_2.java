/*
 * Holds the targeting details of an ad request: birthday, gender, keywords, a child-directed flag
 * and location. The constructor sets them once and getters read them. a() derives the age in whole
 * years from the birthday and the current date, or returns null when no birthday was given.
 */
package d.f.a.c;

import android.location.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

@Deprecated
public class b_2 {

    public final Date a;
    public final com.google.ads.AdRequest.Gender b;
    public final Set<String> c;
    public final boolean d;
    public final Location e;

    public b_2(Date birthday, com.google.ads.AdRequest.Gender gender, Set<String> keywords, boolean childDirected, Location location) {
        this.a = birthday;
        this.b = gender;
        this.c = keywords;
        this.d = childDirected;
        this.e = location;
    }

    public Integer a() {
        if (a == null) {
            return null;
        }

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.setTime(a);
        // Starts from the difference in calendar years and subtracts one if this year's birthday
        // is still ahead. For example, born on day 15 of a month and checked on day 10 of the same
        // month 30 years later gives 30 - 1 = 29.
        Integer age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age -= 1;
        }
        return age;
    }

    public Date b() {
        return a;
    }

    public com.google.ads.AdRequest.Gender c() {
        return b;
    }

    public Set<String> d() {
        return c;
    }

    public Location e() {
        return e;
    }

    public boolean f() {
        return d;
    }
}
