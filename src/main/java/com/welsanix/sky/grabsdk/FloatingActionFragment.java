package com.welsanix.sky.grabsdk;

import app.store.StoreSdk;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.store.AppResources;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compound view with an open button that expands to show the collected buttons and labels, and
 * collapses to hide them. Buttons slide between the open button's position and their own, fading
 * as they go, over a tinted background.
 */
public class FloatingActionFragment extends RelativeLayout {

    public static final String PROPERTY_TRANSLATION_Y = "translationY";
    public static final String PROPERTY_ALPHA = "alpha";
    public static final String PROPERTY_ROTATION = "rotation";
    /**
     * 0 means no custom layout, so the default fab_fragment layout is inflated instead.
     */
    public int layoutResId = 0; // 0 == use default
    public int openButtonId = 0;
    /**
     * Guards setupView so that the chained constructors and onFinishInflate inflate the layout
     * only once.
     */
    public boolean initialized;
    public boolean expanded = false;
    public FloatingActionButton openButton;
    public List<FloatingActionButton> buttons;
    public List<TextView> labels;
    /**
     * One translationY per entry in buttons, in the same order; filled by hideChildren after the
     * first layout pass.
     */
    public List<Float> offsets;
    public Context context = null;
    /**
     * 0 means unset. animateBackground then resolves it from the styles and caches it, so an
     * explicit Color.TRANSPARENT (also 0) is replaced too.
     */
    public int modalBackgroundColor = 0;
    public Animator.AnimatorListener expandListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // hideChildren and collapseListener leave children GONE, so they must be made visible
            // before the slide and fade can be seen.
            for (FloatingActionButton fab : buttons) {
                fab.setVisibility(VISIBLE);
            }
            for (TextView label : labels) {
                label.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    public Animator.AnimatorListener collapseListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hidden only at the end so the collapse slide and fade stay visible; alpha is already
            // 0 by then.
            for (FloatingActionButton fab : buttons) {
                fab.setVisibility(GONE);
            }
            for (TextView label : labels) {
                label.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };


    //region Constructor

    public FloatingActionFragment(Context context, AttributeSet attrs) {
        // Each constructor calls setupView, but only the first call in the chain does any work.
        this(context, attrs, 0);
        this.context = context;
        setupView(context);
    }

    public FloatingActionFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupView(context);
    }

    public FloatingActionFragment(Context context) {
        this(context, null);
        this.context = context;
        setupView(context);
    }

    //endregion

    //region Property Getters

    public int getModalBackgroundColor() {
        return this.modalBackgroundColor;
    }

    //endregion

    //region Overridden Methods

    @Override
    public void onFinishInflate() {
        // A no-op once a constructor has set up the view, because initialized is already true.
        setupView(getContext());
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all touches while expanded so views under the modal background get none; when
        // collapsed they pass through.
        return expanded ? true : false;
    }

    public void setModalBackgroundColor(int modalBackgroundColor) {
        this.modalBackgroundColor = modalBackgroundColor;
        invalidate();
    }

    public void setModalBackgroundColorResource(int modalBackgroundColorResourceId) {
        this.modalBackgroundColor = getResources().getColor(modalBackgroundColorResourceId);
        invalidate();
    }

    //endregion

    //region Public Methods

    /**
     * Sets up the layout.
     *
     * @param context the context
     */
    public void setupView(final Context context) {
        if (initialized) {
            return;
        }

        initialized = true;

        View layout = null;
        // Look for custom layout
        if (layoutResId != 0) {
            layout = LayoutInflater.from(context).inflate(layoutResId, this, true);
            openButton = (FloatingActionButton)layout.findViewById(openButtonId);
        }

        // Fall back to default layout
        if (layout == null) {
            layout = LayoutInflater.from(context).inflate(AppResources.Layout.fab_fragment, this, true);
            openButton = (FloatingActionButton)layout.findViewById(AppResources.Id.fab_open_button);
        }

        // Find and set up children
        if (layout instanceof ViewGroup) {
            buttons = new ArrayList<>();
            labels = new ArrayList<>();
            // The inflated layout must contain a GridLayout with this id, or the cast or the
            // isInEditMode call fails.
            ViewGroup fragmentContainer = (GridLayout) findViewById(AppResources.Id.fab_container_grid);

            // If we're in edit mode in the IDE, skip collecting to avoid crashing it
            if (!fragmentContainer.isInEditMode()) {
                collectChildren(fragmentContainer);
            }

            // Child positions are known only after layout, so offsets are captured just before the
            // first draw. The listener removes itself so this happens only once.
            fragmentContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    fragmentContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    hideChildren();
                    return true;
                }
            });
        }

        // Check for a open button
        if (openButton != null) {
            openButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!expanded) {
                        expand();
                    } else {
                        collapse();
                    }
                    // Flipped after the animation starts, so expanded describes the state being
                    // animated to.
                    expanded = !expanded;
                }
            });
        }

        // These might have changed (more children)
        invalidate();
        requestLayout();
    }

    /**
     * Gets a child of this fragment using the resource id.
     * You can use this method to set titles after the view has been inflated via xml.
     * @param id - The id of the label you would like to find
     * @return null, if this fragment does not contain a label with the given id, otherwise, the TextView containing the label will be returned.
     */
    public TextView findLabelById(int id) {
        for (TextView label : labels) {
            if (label.getId() == id) {
                return label;
            }
        }
        return null;
    }


    /**
     * Gets a child of this fragment using the resource id.
     * You can use this method to set titles after the view has been inflated via xml.
     * @param id - The id of the button you would like to find
     * @return null, if this fragment does not contain a button with the given id, otherwise, the FloatingActionButton will be returned.
     */
    public FloatingActionButton findButtonById(int id) {
        for (FloatingActionButton button : buttons) {
            if (button.getId() == id) {
                return button;
            }
        }
        return null;
    }

    /**
     * Sets a custom open button layout. Only takes effect before the view has been set up.
     *
     * @param layoutResId             the layout resource
     * @param openButtonId            the id of that layout's open button
     */
    public void setOpenButton(int layoutResId, int openButtonId) {
        this.layoutResId = layoutResId;
        this.openButtonId = openButtonId;
    }

    /**
     * This will expand the fragment and show its children.
     */
    public void expand() {

        AnimatorSet set = new AnimatorSet();
        // Only an initial capacity. Each button adds two animators and each label adds one, plus
        // one rotation and one background animator.
        ArrayList<Animator> animators = new ArrayList<>(buttons.size() * 3 + 1);

        // buttons
        animateButtons(false, animators);
        // rotate the open button
        animateRotation(false, animators);
        // labels
        animateLabels(false, animators);
        // background
        animateBackground(false, animators);

        set.playTogether(animators);
        set.addListener(expandListener);
        set.start();
    }


    /**
     * This will collapse the fragment.
     * The children will be hidden in the animation.
     */
    public void collapse() {
        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>(buttons.size() * 3 + 1);
        // buttons
        animateButtons(true, animators);
        // rotate the open button
        animateRotation(true, animators);
        // labels
        animateLabels(true, animators);
        // background
        animateBackground(true, animators);

        set.playTogether(animators);
        set.addListener(collapseListener);
        set.start();
    }

    /**
     * Starts the animation for all fragment labels.
     * @param collapsing - Indicates if we are about to animate open or close
     * @param animators - The animator list where the animations will be added to.
     */
    private void animateLabels(boolean collapsing, ArrayList<Animator> animators) {
        for (TextView label : labels) {
            if (collapsing) {
                // Labels fade out at once with no delay, ahead of the buttons.
                animators.add(fadeOut(label, getResources().getInteger(android.R.integer.config_shortAnimTime), 0));
            } else {
                // Passes a resource id; fadeIn resolves the duration itself.
                animators.add(fadeIn(label, android.R.integer.config_mediumAnimTime));
            }
        }
    }

    /**
     * Perform open button rotation.
     * @param collapsing - Indicates if we are about to animate open or close
     * @param animators - The animator list where the animations will be added to.
     */
    private void animateRotation(boolean collapsing, ArrayList<Animator> animators) {
        if (collapsing) {
            // Turns the open button back from 45 to 0 degrees, mirroring expand.
            animators.add(ObjectAnimator.ofFloat(openButton, PROPERTY_ROTATION, 45f, 0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime)));
        } else {
            animators.add(ObjectAnimator.ofFloat(openButton, PROPERTY_ROTATION, 0f, 45f)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime)));
        }
    }

    /**
     * Starts the animation for all fragment buttons.
     * @param collapsing - Indicates if we are about to animate open or close
     * @param animators - The animator list where the animations will be added to.
     */
    private void animateButtons(boolean collapsing, ArrayList<Animator> animators) {
        // Pairs offsets with buttons by position. If offsets has fewer entries than buttons,
        // next() throws NoSuchElementException.
        Iterator<Float> iterator = offsets.iterator();
        for (FloatingActionButton button : buttons) {
            Float animTo = iterator.next();
            if (collapsing) {
                animators.add(slideOut(button, animTo));
                // The fade is delayed by one short animation time, so each button slides first and
                // then fades out.
                animators.add(fadeOut(button, getResources().getInteger(android.R.integer.config_shortAnimTime), getResources().getInteger(android.R.integer.config_shortAnimTime)));
            }
            else {
                animators.add(slideIn(button, animTo));
                animators.add(fadeIn(button, android.R.integer.config_shortAnimTime));
            }
        }
    }


    /**
     * Animates the container background between transparent and the modal background color
     * and adds the animation to the animators array list.
     * @param collapsing - Indicates if we are about to animate open or close
     * @param animators - The animator list where the animations will be added to.
     */
    private void animateBackground(boolean collapsing, ArrayList<Animator> animators) {
        View background = findViewById(AppResources.Id.fab_container_background);

        // Resolved lazily on the first animation and then kept, so later style changes are not
        // picked up.
        if(modalBackgroundColor == 0)
        {
            if (StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor() != Color.TRANSPARENT)
            {
                // 204 of 255 gives about 80% opacity. For example, a style color of 0xFF123456
                // becomes 0xCC123456.
                modalBackgroundColor = Color.argb(204,
                                                  Color.red(StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor()),
                                                  Color.green(StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor()),
                                                  Color.blue(StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor()));
            }
            else
            {
                modalBackgroundColor = getResources().getColor(AppResources.Color2.baf_background);
            }
        }

        int color1;
        int color2;

        if (!collapsing) {
            // Fully transparent white. Its alpha of 0 keeps the start or end of the fade
            // invisible, whatever its HSV values are.
            color1 = android.graphics.Color.parseColor("#00FFFFFF");
            color2 = modalBackgroundColor;
        }
        else {
            color1 = modalBackgroundColor;
            color2 = android.graphics.Color.parseColor("#00FFFFFF");
        }
        animators.add(createBackgroundColorAnimator(background, color1, color2));
    }

    private Animator createBackgroundColorAnimator(final View backgroundView, int color1, int color2) {
        final float[] from = new float[3],
                to = new float[3];

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // colorToHSV drops alpha, so alpha is taken separately below and interpolated on its own.
        Color.colorToHSV(color1, from);
        Color.colorToHSV(color2, to);

        final int startA = Color.alpha(color1);
        final int endA = Color.alpha(color2);

        final float[] hsv = new float[3];                  // transition color

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Transition along each axis of HSV (hue, saturation, value)
                hsv[0] = from[0] + (to[0] - from[0])*animation.getAnimatedFraction();
                // Hue is interpolated linearly without wrapping around 360, so a red-to-magenta
                // transition passes through the intermediate hues.
                hsv[1] = from[1] + (to[1] - from[1])*animation.getAnimatedFraction();
                hsv[2] = from[2] + (to[2] - from[2])*animation.getAnimatedFraction();

                // For example, fading 0 to 204 at fraction 0.5 gives an alpha of 102.
                int a = startA + Math.round(animation.getAnimatedFraction() * (endA - startA));

                backgroundView.setBackgroundColor(Color.HSVToColor(a, hsv));
            }
        });

        return anim;
    }

    /**
     * Removes children that are not enabled and hides them.
     * It also updates the visibility of this fragment so that it is gone when no enabled button remains.
     */
    public void removeDisabledChildren() {

        boolean allChildrenDisabled = true;

        // Iterates backwards so that removing an element does not shift indices that have not been
        // visited yet.
        for(int x = buttons.size() -1; x >= 0; x--) {
           if(!buttons.get(x).isEnabled()){
                buttons.get(x).setVisibility(GONE);
                buttons.remove(x);
            }
            else if(allChildrenDisabled){
                // Any enabled button keeps the fragment visible. With no buttons at all, the
                // fragment is hidden.
                allChildrenDisabled = false;
            }
        }

        // Labels are filtered by their own enabled state, independently of the buttons.
        for(int x = labels.size() -1; x >= 0; x--) {
            if(!labels.get(x).isEnabled()){
                labels.get(x).setVisibility(GONE);
                labels.remove(x);
            }
        }

        if(allChildrenDisabled){
            this.setVisibility(View.GONE);
        }
        else {
            this.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Helpers

    /**
     * Hides all of the children and saves their offset for the animation.
     */
    private void hideChildren() {
        offsets = new ArrayList<>(buttons.size());
        for (FloatingActionButton button : buttons) {
            // Offset that places the button at the open button's position. For example, an open
            // button at y=600 and a button at y=400 give +200.
            Float offset = openButton.getY() - button.getY();
            offsets.add(offset);
            button.setTranslationY(offset);
            button.setVisibility(View.GONE);
        }
        for (TextView label : labels) {
            label.setVisibility(View.GONE);
            // Labels start fully transparent so fadeIn begins from 0.
            label.setAlpha(0);
        }
    }

    /**
     * Retrieves the animator to fade out (visibility) a given view.
     * @param view - The view we are animating the alpha for.
     * @param duration - The amount of time for which we animate.
     * @param delay - The starting offset of the animation.
     * @return - The animator.
     */
    private Animator fadeOut(View view, int duration, int delay) {
        Animator result = ObjectAnimator.ofFloat(view, PROPERTY_ALPHA, 1f, 0f)
                .setDuration(duration);
        result.setStartDelay(delay);
        return result;
    }

    /**
     * Retrieves the animator to fade in (visibility) a given view.
     * @param view - The view we are animating the alpha for.
     * @param durationResource - The amount of time for which we animate.
     * @return - The animator.
     */
    private Animator fadeIn(View view, int durationResource) {
        // Takes a resource id rather than milliseconds, unlike fadeOut.
        return ObjectAnimator.ofFloat(view, PROPERTY_ALPHA, 0f, 1f)
                .setDuration(getResources().getInteger(durationResource));
    }

    /**
     * Recursively collects all FloatingActionButtons and TextViews (labels) in the given
     * ViewGroup into the lists and applies the configured icon, background and label colors.
     *
     * @param parent the ViewGroup to collect the children from
     */
    private void collectChildren(ViewGroup parent) {
        for (int i = 0, childCount = parent.getChildCount(); i <= childCount; i++) {
            View child = parent.getChildAt(i);

            // Recurses into nested groups, so buttons and labels are collected in layout order at
            // any depth.
            if (child instanceof ViewGroup) {
                collectChildren((ViewGroup) child);
            }

            else if (child instanceof FloatingActionButton) {
                // Excludes the open button: the default one when no custom id is set, and
                // otherwise the custom openButtonId.
                if ((openButtonId != 0 || child.getId() != AppResources.Id.fab_open_button)
                        && child.getId() != openButtonId) {
                    buttons.add((FloatingActionButton) child);

                    // Transparent means no icon tint is configured. The check skips buttons that
                    // have no drawable.
                    if(StoreSdk.getGrabStyles().getFabIconColor() != Color.TRANSPARENT &&
                            ((FloatingActionButton) child).getDrawable() != null) {
                        ((FloatingActionButton) child).getDrawable().setColorFilter(StoreSdk.getGrabStyles().getFabIconColor(), PorterDuff.Mode.SRC_IN);
                    }

                    if(StoreSdk.getGrabStyles().getFabBackgroundColor() != Color.TRANSPARENT) {
                        ((FloatingActionButton) child).setBackgroundTintList(ColorStateList.valueOf(StoreSdk.getGrabStyles().getFabBackgroundColor()));
                    }
                }
            }

            else if (child instanceof TextView) {
                // Every TextView in the container counts as a label, whatever its position
                // relative to the buttons.
                labels.add((TextView) child);

                if(StoreSdk.getGrabStyles().getFabLabelColor() != Color.TRANSPARENT){
                    ((TextView) child).setTextColor(StoreSdk.getGrabStyles().getFabLabelColor());
                }
            }
        }
    }

    /**
     * Slides a view from the given offset back to its place.
     * @param target - The view we are animating.
     * @param animateTo - The offset we are animating from.
     * @return The animator for the slide.
     */
    private Animator slideIn(View target, float animateTo) {

        // Starts at the stored offset (the open button's position) and ends at translation 0, the
        // laid-out position.
        return ObjectAnimator.ofFloat(target, PROPERTY_TRANSLATION_Y, animateTo, 0f)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Slides a view to the given offset.
     * @param target - The view we are animating.
     * @param animateTo - The offset we are animating to.
     * @return The animator for the slide.
     */
    private Animator slideOut(View target, float animateTo) {
        return ObjectAnimator.ofFloat(target, PROPERTY_TRANSLATION_Y, 0f, animateTo)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    //endregion
}
