/*
 * A WebView that carries a loaded flag, which callers set and read because nothing here changes
 * it, and reports its content width as the horizontal scroll range.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public boolean successfullyLoaded = false;
    public Context context;

    public CustomWebView(Context context) {
        super(context);
        // getContext returns the context that super received, so this ends up the same as in the
        // other constructor.
        this.context = getContext();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public boolean isSuccessfullyLoaded() {
        return successfullyLoaded;
    }

    public int getContentWidth() {
        return super.computeHorizontalScrollRange();
    }


    public void setSuccessfullyLoaded(boolean successfullyLoaded) {
        this.successfullyLoaded = successfullyLoaded;
    }
}
