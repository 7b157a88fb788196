// Stand-in for com.wunderlist.slidinglayer.SlidingLayer (the sliding-panel library, not served by any
// registry): a FrameLayout that is closed or opened, changes state when tapped, and tells its
// OnInteractListener. It does not animate or follow drags.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    private OnInteractListener listener;
    private boolean opened;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (opened) {
            return;
        }
        opened = true;
        if (listener != null) {
            // Both callbacks fire at once here, whereas the library calls onOpened only after the
            // slide settles; onShowPreview and onPreviewShowed are never called by this stub.
            listener.onOpen();
            listener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!opened) {
            return;
        }
        opened = false;
        if (listener != null) {
            listener.onClose();
            listener.onClosed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (opened) {
                closeLayer(true);
            } else {
                openLayer(true);
            }
        }
        return true;
    }
}
