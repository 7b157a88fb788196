/*
 * Shows a fixed unavailable notice with the bottom navigation and a gray status bar; it reads no
 * input and returns no result.
 */
package com.welsanix.sky.grabsdk;

import android.os.Build;
import android.os.Bundle;

import app.store.AppResources;

public class CursusPartnerGrabUnavailable extends CursusActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        applyStatusBarColor();

        setContentView(AppResources.Layout.common_cursus_partner_grab_unavailable);

        //Setup bottom navigation
        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));
    }

    /**
     * Apply pre-defined color for status bar based on SDK version
     */
    private void applyStatusBarColor(){
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(AppResources.Color2.cursus_gray));
        }
    }
}
