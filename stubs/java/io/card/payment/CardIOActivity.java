/*
 * Stand-in for the card.io scanner screen. There is no camera here, so it scans nothing: it
 * closes at once with RESULT_CANCELED and no "io.card.payment.scanResult" extra.
 */
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class CardIOActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
