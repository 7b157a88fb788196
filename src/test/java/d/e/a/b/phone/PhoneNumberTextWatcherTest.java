/*
 * Checks that PhoneNumberTextWatcher lays out a number in the chosen country's style. It does so
 * once when reformat is called on text already in the field, and again digit by digit as each
 * appended character fires the watcher. It also checks that Country.findByCode finds a country
 * from a lower-case code and exposes that country's dial code and example number.
 */
package d.e.a.b.phone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import d.e.a.b.country.Country;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneNumberTextWatcherTest {

    @Test
    public void formatsAsTheChosenCountryWritesItsNumbers() {
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        phone.setText("02079460000");
        PhoneNumberTextWatcher gb = new PhoneNumberTextWatcher("GB");
        phone.addTextChangedListener(gb);
        gb.reformat(phone);
        assertEquals("020 7946 0000", phone.getText().toString());

        // The GB watcher is removed first so that it cannot also reformat the US digits typed
        // next.
        phone.removeTextChangedListener(gb);
        phone.setText("");
        phone.addTextChangedListener(new PhoneNumberTextWatcher("US"));
        // Appending one digit at a time fires the watcher after each change, as typing does, so
        // the final text is the result of repeated partial formatting.
        for (char digit : "4045550123".toCharArray()) {
            phone.append(String.valueOf(digit));
        }
        assertEquals("(404) 555-0123", phone.getText().toString());

        Country uk = Country.findByCode("gb");
        assertEquals("44", uk.dialCode);
        assertEquals("0121 234 5678", uk.exampleNumber);
    }
}
