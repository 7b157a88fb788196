/*
 * Shows a no-connection screen and reports the user's choice to the starting activity through the
 * result code: retry gives RESULT_OK, while cancel and the back key give RESULT_CANCELED. Each
 * choice finishes the activity.
 */
package com.welsanix.sky.grabsdk;

import app.store.StoreSdk;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.store.AppResources;
public class NoConnectionActivity extends CursusActivityBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class already finished the activity during its own onCreate, the layout and
        // buttons are not set up.
        if(this.isFinishing()) {
            return;
        }

        setContentView(AppResources.Layout.common_no_connection_msg);

        Button tempButton = (Button)findViewById(AppResources.Id.common_no_connection_retry_btn);
        retryButton = tempButton;
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        tempButton = (Button)findViewById(AppResources.Id.common_no_connection_cancel_btn);
        cancelButton = tempButton;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The style colour is applied only when styles exist and the colour is non-zero; it sets
        // the page background and both button text colours to the same value.
        if(StoreSdk.getGrabStyles() != null && StoreSdk.getGrabStyles().getActivityViewBackgroundColor() != 0){
            View v = findViewById(AppResources.Id.common_no_connection_main_bg);
            v.setBackgroundColor(StoreSdk.getGrabStyles().getActivityViewBackgroundColor());
            retryButton.setTextColor(StoreSdk.getGrabStyles().getActivityViewBackgroundColor());
            cancelButton.setTextColor(StoreSdk.getGrabStyles().getActivityViewBackgroundColor());

        }
    }

    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    public Button retryButton;
    public Button cancelButton;
}
