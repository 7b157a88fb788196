/*
 * Checks that phone numbers are rewritten as digits only, with "00" and the country code. A
 * national leading zero is dropped: GB "020 7946 0958" becomes "0044" plus "2079460958".
 */
package app.cursus.data.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneFormatterTest {

    @Test
    public void normalizesToInternationalDigits() {
        assertEquals("00442079460958", PhoneFormatter.normalizePhoneNumber("GB", "020 7946 0958"));
        assertEquals("0013125550142", PhoneFormatter.normalizePhoneNumber("US", "(312) 555-0142"));
    }
}
