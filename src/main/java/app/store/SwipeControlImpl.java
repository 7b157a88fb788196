/*
 * Fills in SwipeControl's hooks. Confirm and reject each set a final mode and then report true or
 * false to the listener. Reset only returns to the active state, so a later swipe can be confirmed
 * again.
 */
package app.store;

import android.app.Activity;
import android.view.View;

/**
 * The swipe action SwipeControl.create returns: it keeps its state in mode (STATE_ACTIVE,
 * STATE_SUCCESS, STATE_FAILED), may be confirmed while its view is enabled, and tells the listener
 * whether the swipe was confirmed.
 */
public class SwipeControlImpl extends SwipeControl {

    public SwipeControlImpl(Activity activity, View view, int mode) {
        super(activity, view, mode);
    }

    @Override
    public boolean canConfirm() {
        // The state must still be active, and the view present and enabled; after success or
        // failure nothing can be confirmed until onReset.
        return mode == STATE_ACTIVE && view != null && view.isEnabled();
    }

    @Override
    public void onConfirm() {
        mode = STATE_SUCCESS;
        // The mode is set before the listener runs, so the listener already sees STATE_SUCCESS.
        listener.onResult(true);
    }

    @Override
    public void onReject() {
        mode = STATE_FAILED;
        listener.onResult(false);
    }

    @Override
    public void onReset() {
        // Tells no one, unlike confirm and reject.
        mode = STATE_ACTIVE;
    }
}
