/*
 * Base class for a swipe action. perform asks canConfirm, then runs onConfirm or onReject; those
 * and onReset are left to subclasses. create builds a SwipeControlImpl, and setListener keeps
 * listener from ever being null.
 */
package app.store;

import android.app.Activity;
import android.view.View;

public abstract class SwipeControl {

    public interface ResultListener {
        void onResult(boolean result);
    }

    public Activity activity;

    public View view;

    public int mode;

    /**
     * Starts as NO_OP_LISTENER so subclasses can call onResult without a null check.
     */
    public ResultListener listener = NO_OP_LISTENER;

    public static final int STATE_ACTIVE = 1;

    public static final int STATE_SUCCESS = 2;

    public static final int STATE_FAILED = 6;

    public SwipeControl(Activity activity, View view, int mode) {
        this.activity = activity;
        this.view = view;
        this.mode = mode;
    }

    public static SwipeControl create(Activity activity, View view, int mode){
        return new SwipeControlImpl(activity, view, mode);

    }

    public static ResultListener NO_OP_LISTENER = new ResultListener() {
        @Override
        public void onResult(boolean result) {
        // no-op
        }
    };

    public void perform(){
        if(canConfirm()){
            onConfirm();
        }else {
            onReject();
        }
    }

    public abstract boolean canConfirm();
    public abstract void onConfirm();
    public abstract void onReject();
    public abstract void onReset();

    public void setListener(ResultListener listener){
        // A null argument is replaced by NO_OP_LISTENER.
        this.listener = listener == null ? NO_OP_LISTENER : listener;
    }

}
