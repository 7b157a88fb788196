/*
 * Shows a license agreement page in a WebView under a toolbar titled by the caller, with a back
 * arrow that simply finishes. The URL and title come from the resolved bundle and fall back to
 * built-in defaults when a key or the whole bundle is missing.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.store.AppResources;

public class CursusEndUserLiscenceAgreement extends CursusActivityBase {
    public WebView webView;

    /**
     * Assigned the latest instance in onCreate; this class never resets it.
     */
    public static Context currentInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        currentInstance = this;

        // These values apply when there is no resolved bundle; with a bundle, each missing key
        // gets its own default.
        String webURL = "";
        String webTitle = "License Agreement";

        Bundle resolvedBundle = getResolvedBundle(savedInstanceState);
        if (resolvedBundle != null) {
            webURL = resolvedBundle.getString("webURL", "https://portal.example/airportinformation/eula/MobileApplicationEndUserLicenseAgreement.html");
            webTitle = resolvedBundle.getString("webTitle", "License Agreement");
        }

        setContentView(AppResources.Layout.activity_end_user_liscence_agreement);

        //setup toolbar and navigation
        toolbar = (Toolbar) findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan(webTitle));
        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //setup web view
        webView = (WebView) findViewById(AppResources.Id.eula_webview);

        // JavaScript is turned on so scripts in the page can run and open windows without a user
        // gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Mixed content mode only exists from Lollipop on, so older versions keep their platform
        // behavior.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.loadUrl(webURL);
    }
}
