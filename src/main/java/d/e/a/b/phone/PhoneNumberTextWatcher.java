/*
 * Wraps the platform PhoneNumberFormattingTextWatcher so that it formats for a chosen country, and
 * lets callers run formatting again on a field. While reformat runs, selfChanging hides the
 * before-change and on-change events from the formatter, but afterTextChanged always forwards.
 */
package d.e.a.b.phone;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Locale;

public class PhoneNumberTextWatcher implements TextWatcher {

    public PhoneNumberFormattingTextWatcher formatter = null;
    public boolean selfChanging = false;

    /**
     * Creates a new instance of the PhoneNumberTextWatcher.
     * @param country Country code to use for formatting.
     */
    public PhoneNumberTextWatcher(String country) {
        Locale dftl = Locale.getDefault();
        // The platform formatter takes its country from the default locale when it is constructed.
        // The default is therefore switched to the requested country for that one call and then
        // restored.
        Locale.setDefault(new Locale("", country));
        formatter = new PhoneNumberFormattingTextWatcher();
        Locale.setDefault(dftl);
    }

    /**
     * Reformats the contents of the text field.
     */
    public void reformat(TextView textField) {
        selfChanging = true;
        // Setting the text to itself fires the watcher callbacks, so afterTextChanged formats the
        // whole content again.
        textField.setText(textField.getText());
        selfChanging = false;
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        formatter.afterTextChanged(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!selfChanging) {
            formatter.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!selfChanging) {
            formatter.onTextChanged(s, start, before, count);
        }
    }
}
