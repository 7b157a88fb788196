/*
 * Fades one View in and out by animating its alpha, and handles touches on it according to a
 * chosen TouchBehavior. show and hide start animations whose listeners set showAnimating and
 * hideAnimating and change visibility: VISIBLE as a show starts, GONE when a hide ends. The
 * constructor makes the view INVISIBLE and starts a 10 ms fade to alpha 0, so a new controller
 * begins hidden. isVisible and isFullyShown read the view's live visibility and alpha, not the
 * flags.
 */
package com.dorvomex.sdk.internal.maps.view;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class FadeController {

    /**
     * Shows speed up and hides slow down, and these static instances are shared by every
     * controller.
     */
    public static final AccelerateInterpolator SHOW_INTERPOLATOR = new AccelerateInterpolator();
    public static final DecelerateInterpolator HIDE_INTERPOLATOR = new DecelerateInterpolator();

    public static final long DEFAULT_DURATION = 500; //500 ms

    public final View view;
    /**
     * Each listener is created once per controller and attached again on every animation it
     * starts.
     */
    public final AnimatorListenerAdapter2 showListener = new ShowAnimatorListener();
    public final AnimatorListenerAdapter2 hideListener = new HideAnimatorListener();
    public final long duration;

    /**
     * Only the animator listeners change these, and each is true from an animation's start until
     * its end or cancel.
     */
    public boolean showAnimating;
    public boolean hideAnimating;

    public final TouchBehavior touchBehavior;

    public FadeController(View view) {
        this(view, DEFAULT_DURATION);
    }

    public FadeController(View view, TouchBehavior touchBehavior) {
        this(view, DEFAULT_DURATION, touchBehavior);
    }

    public FadeController(View view, long duration) {
        this(view, duration, TouchBehavior.DEFAULT);
    }

    public FadeController(View view, long duration, TouchBehavior touchBehavior) {
        this.view = view;
        this.duration = duration;
        this.touchBehavior = touchBehavior;

        // Initialize visibility and alpha
        view.setVisibility(View.INVISIBLE);
        // Installed once here, so TouchListener handles every touch the view receives whatever its
        // fade state.
        view.setOnTouchListener(new TouchListener());

        // Uses a short fade rather than setting alpha directly, so the hide listener runs and
        // leaves the view GONE at alpha 0.
        fadeOut(10);
    }

    public boolean isShowAnimating() {
        return showAnimating;
    }

    public boolean isHideAnimating() {
        return hideAnimating;
    }

    /**
     * True for any alpha above 0 while VISIBLE, including partway through a fade, so alpha 0.4
     * counts as visible but not as fully shown.
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE && view.getAlpha() != 0.f;
    }

    /**
     * Needs alpha of exactly 1.0, so a view still fading in returns false.
     */
    public boolean isFullyShown() {
        return view.getVisibility() == View.VISIBLE && view.getAlpha() == 1.f;
    }

    public void show() {
        // Returns early while a show is running or once the view is at full alpha, so a second
        // show() during a fade-in does nothing.
        if (showAnimating || isFullyShown()) return;

        // The show listener sets VISIBLE when this starts, so a GONE or INVISIBLE view appears
        // near alpha 0 and then fades in.
        view.animate()
            .alpha(1.f)
            .setDuration(this.duration)
            .setInterpolator(SHOW_INTERPOLATOR)
            .setListener(showListener)
            .start();
    }

    public void hide() {
        // Does nothing while a hide is running or when isVisible is false, as for a GONE view or
        // one at alpha 0.
        if (hideAnimating || !isVisible()) return;

        fadeOut(duration);
    }

    /**
     * Shared by hide and the constructor, and it takes its own duration so the constructor can use
     * 10 ms instead of the configured duration.
     */
    private void fadeOut(long duration) {
        view.animate()
            .alpha(0.f)
            .setDuration(duration)
            .setInterpolator(HIDE_INTERPOLATOR)
            .setListener(hideListener)
            .start();
    }

    /**
     * A no-op Animator.AnimatorListener, so subclasses override only the callbacks they need.
     */
    public static class AnimatorListenerAdapter2 implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {}
        @Override
        public void onAnimationEnd(Animator animation) {}
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    }

    /**
     * Animator listener for showing the view.
     */
    public class ShowAnimatorListener extends AnimatorListenerAdapter2 {

        /**
         * The private constructor means only this controller's field initializers create the
         * listener.
         */
        private ShowAnimatorListener() {}

        @Override
        public void onAnimationStart(Animator animation) {
            setShowAnimating(FadeController.this, true);
            // Making the view VISIBLE as the animation starts lets the rise in alpha be seen.
            getView(FadeController.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The flag is cleared on both end and cancel, so a show that is cut short does not
            // block later show() calls.
            setShowAnimating(FadeController.this, false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setShowAnimating(FadeController.this, false);
        }
    }

    /**
     * Animator listener for hiding the view.
     */
    public class HideAnimatorListener extends AnimatorListenerAdapter2 {

        private HideAnimatorListener() {}

        @Override
        public void onAnimationStart(Animator animation) {
            setHideAnimating(FadeController.this, true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setHideAnimating(FadeController.this, false);
            // GONE is set only when a hide finishes normally, so after a cancel the view keeps its
            // visibility and current alpha.
            getView(FadeController.this).setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setHideAnimating(FadeController.this, false);
        }
    }

    public class TouchListener implements View.OnTouchListener {

        /**
         * The private constructor means only this controller creates the touch listener.
         */
        private TouchListener() {}

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // StealTouches consumes every touch. HideOnTouch starts a hide unless one is running,
            // then falls through like PassTouches and returns false so the touch goes to views
            // behind.
            switch (getTouchMode(FadeController.this)) {
                case StealTouches:
                    return true;
                case HideOnTouch:
                    if (!isHideAnimating(FadeController.this)) hide();
                    // Intentional fallthrough
                default:
                    return false;
            }
        }
    }

    // Static accessors
    public static boolean setHideAnimating(FadeController controller, boolean hideAnimating) {
        // Returns the value just assigned, because a Java assignment is an expression with that
        // value.
        return controller.hideAnimating = hideAnimating;
    }
    public static boolean setShowAnimating(FadeController controller, boolean showAnimating) {
        return controller.showAnimating = showAnimating;
    }
    public static View getView(FadeController controller) {
        return controller.view;
    }
    public static boolean isHideAnimating(FadeController controller) {
        return controller.hideAnimating;
    }
    public static TouchBehavior getTouchMode(FadeController controller) {
        return controller.touchBehavior;
    }

    public enum TouchBehavior {
        /**
         * Hidden views / views animating out will send touches to views behind it.
         */
        PassTouches,

        /**
         * Views will steal touches when animating out / hidden.
         */
        StealTouches,

        /**
         * If touch is detected, will call {@link FadeController#hide()}
         */
        HideOnTouch;

        /**
         * Used by the constructors that take no behavior argument.
         */
        public static final TouchBehavior DEFAULT = PassTouches;
    }
}
