/*
 * Delays and auto-hides a swipe hint using main-thread Handler messages on top of FadeController:
 * show() queues MSG_SHOW two seconds later, which fades the view in and queues MSG_HIDE five
 * seconds after that. The static autoHideEnabled flag is shared by every instance, and nothing in
 * this class sets it back to true once show() or hide() clears it, so the delayed show is queued
 * at most once while it stays false. hide() also cancels pending messages before fading out.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dorvomex.sdk.internal.maps.view.FadeController;

public final class PoiImagesHintOverlay extends FadeController implements android.os.Handler.Callback {

    public static final long SHOW_DELAY_MS = 2000L;
    public static final long HIDE_DELAY_MS = 5000L;

    public static final int MSG_SHOW = 1;
    public static final int MSG_HIDE = 2;

    public static boolean autoHideEnabled = true;

    public final Handler handler;

    public PoiImagesHintOverlay(View target) {
        super(target, TouchBehavior.HideOnTouch);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void show() {
        if (autoHideEnabled) {
            autoHideEnabled = false;
            handler.sendEmptyMessageDelayed(MSG_SHOW, SHOW_DELAY_MS);
        }
    }

    @Override
    public void hide() {
        if (handler != null) {
            // Clearing the flag and both message kinds stops a queued show or auto-hide from
            // firing after an explicit hide.
            autoHideEnabled = false;
            handler.removeMessages(MSG_SHOW);
            handler.removeMessages(MSG_HIDE);
        }
        super.hide();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages run on the main looper, so the superclass calls touch the view on the UI
        // thread; returning true marks them as handled.
        switch (message.what) {
            case MSG_SHOW:
                super.show();
                handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
                return true;
            case MSG_HIDE:
                super.hide();
                return true;
            default:
                return false;
        }
    }
}
