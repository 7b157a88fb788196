/*
 * Builds the action button row of a POI popup. Each non-null bind clears the container and
 * rebuilds it: a directions button, a menu button from the menu handler, a ride button when the
 * POI is tagged for it, and one button per extra-button definition whose icon Glide loads
 * asynchronously. A mobile entry button is added whenever the check-in eligibility callback
 * reports it enabled. Each PoiButton inflates its own TextView, appends it to the shared container
 * and tags it with a definition object, which the shared click listener later reads back. The
 * theme and the activity supplier arrive through EventBus subscriptions, so styling in bind uses
 * whatever theme was last posted.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import app.store.StringUtils;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.events.ActivitySupplier;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POICheckin;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.LLDialogFragment;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class PoiButtonsHolder extends PoiViewHolder {
    public static final String TAG = "com.dorvomex.sdk.internal.maps.view.a.f";
    /**
     * Main-looper handler passed to the RequestFutureTarget base of every ButtonImageTarget.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Handler getMainHandler() { return mainHandler; }

    public final LayoutInflater inflater;
    public static LayoutInflater getInflater(PoiButtonsHolder x) { return x.inflater; }

    public final ViewGroup container;
    public static ViewGroup getContainer(PoiButtonsHolder x) { return x.container; }

    /**
     * Created once in the constructor and reused on every bind, which re-adds its view after
     * clearing the container.
     */
    public final PoiButton directionsButton;

    /**
     * Reused across binds. Its view is only placed in the container when the check-in eligibility
     * callback reports ENABLED_BUTTON.
     */
    public final PoiButton mobileEntryButton;
    /**
     * Reapplies the theme styling to the mobile entry view. The anonymous eligibility listener
     * calls it right after re-adding that view.
     */
    public static void refreshMobileEntry(PoiButtonsHolder x) {
        x.showMobileEntry();
    }

    public MapView.MenuButtonHandler menuButtonHandler;
    public MapView.OnMenuButtonClickedListener menuButtonClickListener;
    public static MapView.OnMenuButtonClickedListener getMenuButtonClickListener(PoiButtonsHolder x) { return x.menuButtonClickListener; }

    public MapView.ExtraButtonsForPoiPopupHandler extraButtonsHandler;
    public MapView.OnExtraButtonForPoiPopupClickedListener extraButtonClickListener;
    public static MapView.OnExtraButtonForPoiPopupClickedListener getExtraButtonClickListener(PoiButtonsHolder x) { return x.extraButtonClickListener; }

    public MapView.OnSupplyCurrentActivityListener activityListener;
    public static MapView.OnSupplyCurrentActivityListener getActivityListener(PoiButtonsHolder x) { return x.activityListener; }

    /**
     * Pixel size of the ll_icon_size dimension, used as both width and height of every
     * extra-button image request.
     */
    public final int iconSize;
    public static int getIconSize(PoiButtonsHolder x) { return x.iconSize; }

    /**
     * Given to Glide both as the loading placeholder and as the error drawable for extra-button
     * icons.
     */
    public final Drawable placeholder;
    /**
     * POI from the last bind, possibly null. The click listener reads it to report which POI a
     * clicked button belongs to.
     */
    public POI poi;
    public static POI getPoi(PoiButtonsHolder x) { return x.poi; }

    /**
     * Assigned only in onThemeChanged, and every styling step dereferences it, so a ThemeHolder
     * event has to be posted before bind runs.
     */
    public Theme theme;
    public static Theme getTheme(PoiButtonsHolder x) { return x.theme; }

    /**
     * The inflater and container are assigned before the two PoiButton fields because the
     * PoiButton constructor inflates with that inflater and appends to that container.
     */
    public PoiButtonsHolder(View view) {
        super(view);

        // The isRegistered guard stops EventBus from throwing when the same instance would be
        // registered a second time.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        subscribeWhileAttached(view);

        this.inflater = LayoutInflater.from(view.getContext());
        this.container = (ViewGroup) view;
        this.iconSize = getResources().getDimensionPixelSize(R.dimen.ll_icon_size);
        this.placeholder = ContextCompat.getDrawable(getContext(), R.drawable.extra_button_placeholder);
        // Each PoiButton constructor already appends its view to the container; bind later clears
        // the row and rebuilds it in its own order.
        this.directionsButton = new PoiButton("DIRECTIONS", null);
        this.mobileEntryButton = new PoiButton("MOBILE ENTRY", null);
    }

    @Override
    public void bind(Venue venue, POI poi) {
        this.poi = poi;
        if(poi == null) {
            setVisibility(View.GONE);
        } else {
            // Removing every child first lets the directions view, already attached by its
            // constructor, be added again without addView's already-has-a-parent exception.
            container.removeAllViews();
            container.addView(directionsButton.getTextView());
            showDirections();

            // Eligibility is only requested when a check-in provider is configured and the POI's
            // additional attributes contain a checkin key, so any POI without that key never shows
            // mobile entry.
            if (
                    Configuration.shared.getPOICheckin() != null &&
                    poi.getAdditionalAttributes() != null &&
                    poi.getAdditionalAttributes().containsKey("checkin")
            ) {
                Configuration.shared.getPOICheckin().poiCheckinEligibility(new POICheckin.POICheckinEligibilityListener() {
                    @Override
                    public void onPOICheckinEligibility(POICheckin.POICheckinButtonOptions pOICheckinButtonOption) {
                        if (pOICheckinButtonOption == POICheckin.POICheckinButtonOptions.ENABLED_BUTTON) {
                            TextView mobileEntryTextView = mobileEntryButton.getTextView();
                            // Detaching from any current parent first avoids addView's exception
                            // for a view that already has one, for example if the callback runs
                            // again before the next bind.
                            if (mobileEntryTextView.getParent() != null) {
                                ((ViewGroup) mobileEntryTextView.getParent()).removeView(mobileEntryTextView);
                            }
                            getContainer(PoiButtonsHolder.this).addView(mobileEntryTextView);
                            refreshMobileEntry(PoiButtonsHolder.this);
                        }
                    }
                });
            }

            // These three add their views through the PoiButton constructor, so the order of the
            // calls here is their order in the row.
            addMenuButton();
            addUberButton(venue.getUberAccountId());
            addExtraButtons();
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the directions icon above the text. Index 1 of getCompoundDrawables is the top
     * drawable, the one just set, and it is tinted with the theme's button tint.
     */
    private void showDirections() {
        final TextView textView = directionsButton.getTextView();
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.poi_icon_directions, 0, 0);
        textView.setCompoundDrawablePadding(0);
        // SRC_ATOP paints the tint only over the icon's opaque pixels, so the icon keeps its shape
        // while its color follows the theme.
        textView.getCompoundDrawables()[1].setColorFilter(new PorterDuffColorFilter(this.theme.getPropertyAsColor("view.poi.button.color.tint").intValue(), PorterDuff.Mode.SRC_ATOP));
        textView.setBackgroundColor(this.theme.getPropertyAsColor("view.poi.button.color.background"));
        StringUtils.applyTextColor(this.theme, "view.poi.button.color.text", textView);
        textView.setTextSize(this.theme.getPropertyAsFloat("view.poi.button.font.size"));
        textView.setTypeface(this.theme.getPropertyAsTypeface("view.poi.button.font.name"));
    }

    /**
     * Same theme styling as showDirections, applied to the mobile entry view with its own icon.
     */
    private void showMobileEntry() {
        final TextView textView = mobileEntryButton.getTextView();
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.poi_icon_mobile_entry, 0, 0);
        textView.setCompoundDrawablePadding(0);
        textView.getCompoundDrawables()[1].setColorFilter(new PorterDuffColorFilter(this.theme.getPropertyAsColor("view.poi.button.color.tint").intValue(), PorterDuff.Mode.SRC_ATOP));
        textView.setBackgroundColor(this.theme.getPropertyAsColor("view.poi.button.color.background"));
        StringUtils.applyTextColor(this.theme, "view.poi.button.color.text", textView);
        textView.setTextSize(this.theme.getPropertyAsFloat("view.poi.button.font.size"));
        textView.setTypeface(this.theme.getPropertyAsTypeface("view.poi.button.font.name"));
    }

    public void setExtraButtonsHandler(MapView.ExtraButtonsForPoiPopupHandler handler) {
        this.extraButtonsHandler = handler;
    }

    public void setMenuButtonHandler(MapView.MenuButtonHandler handler) {
        this.menuButtonHandler = handler;
    }

    public void setMenuButtonClickListener(MapView.OnMenuButtonClickedListener listener) {
        this.menuButtonClickListener = listener;
    }

    public void setExtraButtonClickListener(MapView.OnExtraButtonForPoiPopupClickedListener listener) {
        this.extraButtonClickListener = listener;
    }

    /**
     * Adds a MENU button only when a handler is set and it returns at least one definition; a null
     * list counts as empty. The whole list becomes the view's definition tag, which
     * buttonClickListener recognises as a List.
     */
    private void addMenuButton() {
        if(this.menuButtonHandler != null) {
            final List<MapView.MenuButtonHandler.MenuButtonDefinition> menuButtonDefinitions = ViewUtils.emptyIfNull(this.menuButtonHandler.menuButton(this.poi));
            if (!menuButtonDefinitions.isEmpty()) {
                final TextView textView = new PoiButton("MENU", menuButtonDefinitions).getTextView();
                textView.setOnClickListener(this.buttonClickListener);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.poi_icon_menu, 0, 0);
                textView.setCompoundDrawablePadding(0);
                textView.getCompoundDrawables()[1].setColorFilter(new PorterDuffColorFilter(this.theme.getPropertyAsColor("view.poi.button.color.tint").intValue(), PorterDuff.Mode.SRC_ATOP));
                textView.setBackgroundColor(this.theme.getPropertyAsColor("view.poi.button.color.background"));
                StringUtils.applyTextColor(this.theme, "view.poi.button.color.text", textView);
                textView.setTextSize(this.theme.getPropertyAsFloat("view.poi.button.font.size"));
                textView.setTypeface(this.theme.getPropertyAsTypeface("view.poi.button.font.name"));
            }
        }
    }

    private void addUberButton(final String uberAccountId) {
        if(this.poi.getTags().contains("uber") &&
                uberAccountId != null &&
                !uberAccountId.trim().isEmpty()) {
            final String url = "uber://?client_id=" + uberAccountId + "&action=setPickup&pickup[latitude]=" +
                this.poi.getPosition().getLatLng().getLat().toString() + "&pickup[longitude]=" +
                this.poi.getPosition().getLatLng().getLng().toString();
            final PoiButton poiButton = new PoiButton("GET A RIDE", null);
            final TextView textView = poiButton.getTextView();
            // The complete deep link URL, not the bare id, is what is stored in the accountId
            // field.
            poiButton.setAccountId(url);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.poi_badge_uber, 0, 0);
            // Unlike the other buttons, this one takes fixed resource colors instead of theme
            // properties.
            textView.setBackgroundColor(ContextCompat.getColor(DorvoMex.shared.context, R.color.ll_gray));
            textView.setTextColor(ContextCompat.getColor(DorvoMex.shared.context, R.color.ll_dark));
            poiButton.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click does nothing until an activity supplier has arrived through
                    // onActivitySupplied.
                    if(getActivityListener(PoiButtonsHolder.this) != null) {
                        try {
                            final PackageManager packageManager = DorvoMex.shared.context.getPackageManager();
                            // getApplicationInfo throws NameNotFoundException when the app is not
                            // installed, which sends control straight to the catch block.
                            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.ubercab", 0);
                            if (applicationInfo.enabled) {
                                // At this point the package is installed and a call to this method should not throw an exception.
                                packageManager.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                            } else {
                                // The package was found but is disabled; handle it like a missing package.
                                throw new PackageManager.NameNotFoundException("A package was found, but it is disabled. Redirecting to a mobile browser.");
                            }
                            // Reached only when the app is installed and enabled; ACTION_VIEW with
                            // the deep link hands the request to that app.
                            final Intent launchUberApp = new Intent(Intent.ACTION_VIEW);
                            launchUberApp.setData(Uri.parse(url));

                            // The supplier is queried at click time. A null activity only logs,
                            // and no intent is started.
                            if(getActivityListener(PoiButtonsHolder.this).onSupplyCurrentActivity() != null) {
                                getActivityListener(PoiButtonsHolder.this).onSupplyCurrentActivity().startActivity(launchUberApp);
                            } else {
                                Logger.info("A null value was provided when an activity was expected. Ending request to start activity.");
                            }
                        } catch (PackageManager.NameNotFoundException nnfe) {
                            // The package couldn't be found. This may be because it is not installed in which case
                            // present a dialog or it may be because it is disabled and it being disabled is the same
                            // as it not being installed - therefore present the dialog in both cases.
                            if(getActivityListener(PoiButtonsHolder.this).onSupplyCurrentActivity() != null) {
                                // Both the missing and the disabled case end here. The dialog's
                                // texts, account id and activity are handed over through static
                                // calls on StartDialogFragment before show.
                                final Activity activity = getActivityListener(PoiButtonsHolder.this).onSupplyCurrentActivity();
                                final DialogFragment dialogFragment = new LLDialogFragment.StartDialogFragment();
                                LLDialogFragment.StartDialogFragment.addSomeString(
                                        "Your first ride is free (up to $20). Tap Download to start riding with Uber.",
                                        "New to Uber?",
                                        "Download",
                                        "Cancel",
                                        true,
                                        true,
                                        false,
                                        false
                                );
                                LLDialogFragment.StartDialogFragment.addUberAccountId(uberAccountId);
                                LLDialogFragment.StartDialogFragment.addActivity(activity);
                                // Shown on the supplied activity's fragment manager under the tag
                                // uber.
                                dialogFragment.show(activity.getFragmentManager(), "uber");
                            } else {
                                Logger.info("A null value was provided when an activity was expected. Ending request to start activity.");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the handler, if one is set, for definitions. It then cancels pending icon requests on
     * current children and appends one button per definition, each with its own Glide request.
     */
    private void addExtraButtons() {
        final List<MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition> extraButtonDefinitions;
        if(this.extraButtonsHandler != null) {
            extraButtonDefinitions = this.extraButtonsHandler.extraButtonsForPoiPopup(this.poi);
        } else {
            extraButtonDefinitions = null;
        }

        // Only children whose plain tag is a FutureTarget are cancelled. cancel(false) does not
        // interrupt a running load, and the isCancelled checks in ButtonImageTarget keep a late
        // result from touching its button.
        final int buttonCount = this.container.getChildCount();
        for(int buttonIndex = 0; buttonIndex < buttonCount; buttonIndex++) {
            final View existingButtonView = this.container.getChildAt(buttonIndex);
            final Object existingButtonViewTag = existingButtonView.getTag();
            if(existingButtonViewTag instanceof FutureTarget) {
                ((FutureTarget) existingButtonViewTag).cancel(false);
            }
        }

        for(final MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition buttonDefinition : ViewUtils.emptyIfNull(extraButtonDefinitions)) {
            // The definition becomes the keyed tag, so a click on this button is routed to the
            // extra-button listener.
            final TextView textView = new PoiButton(buttonDefinition.text, buttonDefinition).getTextView();
            textView.setOnClickListener(this.buttonClickListener);
            final ButtonImageTarget imageTarget = new ButtonImageTarget(textView);
            // The same placeholder shows while loading and on failure. dontAnimate sets the loaded
            // drawable without a transition.
            Glide.with(this.getContext()).load(buttonDefinition.url).placeholder(this.placeholder).error(this.placeholder).dontAnimate().into(imageTarget);
            // The target is stored as the plain tag, separate from the keyed definition tag, and
            // this is what the cancel loop above looks for.
            textView.setTag(imageTarget);
        }
    }

    /**
     * Dispatches on the keyed definition tag. A single ButtonDefinition goes to the extra-button
     * listener. A List (the menu button's) is walked, and each MenuButtonDefinition in it is
     * reported separately, so a menu with three definitions calls onMenuButtonClicked three times
     * per click. Any other tag, or a missing listener, drops the click.
     */
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Object tag = view.getTag(R.id.ll_poi_view_button_definition);
            if(tag instanceof MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition) {
                if(getExtraButtonClickListener(PoiButtonsHolder.this) != null) {
                    getExtraButtonClickListener(PoiButtonsHolder.this).onExtraButtonForPoiPopupClicked(getPoi(PoiButtonsHolder.this), (MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition) tag);
                }
            } else if (tag instanceof List) {
                if(getMenuButtonClickListener(PoiButtonsHolder.this) != null) {
                    for (Object object : (List) tag) {
                        if (object instanceof MapView.MenuButtonHandler.MenuButtonDefinition) {
                            getMenuButtonClickListener(PoiButtonsHolder.this).onMenuButtonClicked(getPoi(PoiButtonsHolder.this), (MapView.MenuButtonHandler.MenuButtonDefinition) object);
                        }
                    }
                }
            }
        }
    };

    /**
     * Glide target that shows one button's icon above its text, requested at iconSize square.
     * Every callback first lets RequestFutureTarget record the result, then returns early if the
     * future was cancelled, so a cancelled request leaves the button unchanged.
     */
    public final class ButtonImageTarget extends RequestFutureTarget {
        public final TextView buttonView;

        public ButtonImageTarget(TextView view) {
            super(getMainHandler(), getIconSize(PoiButtonsHolder.this), getIconSize(PoiButtonsHolder.this));
            this.buttonView = view;
        }

        /**
         * Shows the loaded icon, then restyles the button from the theme's view.poi.button
         * properties.
         */
        public synchronized void onImageReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            super.onResourceReady(resource, glideAnimation);
            if (isCancelled()) {
                return;
            }
            this.buttonView.setCompoundDrawablesWithIntrinsicBounds(null, resource, null, null);
            DefaultTheme.textView(this.buttonView, getTheme(PoiButtonsHolder.this), "view.poi.button");
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // Clearing the request puts the given placeholder back on the button unless it was
            // cancelled.
            super.onLoadCleared(placeholder);
            if (isCancelled()) {
                return;
            }
            this.buttonView.setCompoundDrawablesWithIntrinsicBounds(null, placeholder, null, null);
        }

        @Override
        public synchronized void onLoadFailed(Exception e, Drawable errorDrawable) {
            // On failure the error drawable, here the shared placeholder, replaces the icon.
            super.onLoadFailed(e, errorDrawable);
            if (isCancelled()) {
                return;
            }
            this.buttonView.setCompoundDrawablesWithIntrinsicBounds(null, errorDrawable, null, null);
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            if (isCancelled()) {
                return;
            }
            this.buttonView.setCompoundDrawablesWithIntrinsicBounds(null, placeholder, null, null);
        }

        // Untyped callback from the loader; forwards to the typed handler.
        @Override
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
            // The cast holds because load(url) in addExtraButtons produces GlideDrawable
            // resources.
            onImageReady((GlideDrawable) resource, glideAnimation);
        }
    }

    /**
     * Constructing one has a side effect: its view is inflated and immediately appended to the
     * shared container. The id is a new random UUID for each instance.
     */
    public class PoiButton {
        public final String id;
        public TextView textView;
        public String accountId;

        public PoiButton(String buttonText, Object object) {
            this.id = UUID.randomUUID().toString();
            // With attachToRoot false the inflated view gets layout params from the container
            // without being attached; the explicit addView below attaches it.
            this.textView = (TextView) getInflater(PoiButtonsHolder.this).inflate(R.layout.ll_poi_view_extra_button, getContainer(PoiButtonsHolder.this), false);
            // The second argument becomes the keyed definition tag read by buttonClickListener. It
            // is null for the directions, mobile entry and ride buttons.
            this.textView.setTag(R.id.ll_poi_view_button_definition, object);
            this.textView.setText(buttonText);
            getContainer(PoiButtonsHolder.this).addView(this.textView);
            this.textView.setGravity(Gravity.BOTTOM);
        }

        private TextView getTextView() {
            return this.textView;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.textView.setOnClickListener(clickListener);
        }

        private String getAccountId() { return this.accountId; }
        private void setAccountId(String accountId) { this.accountId = accountId; }
    }

    @Subscribe
    public void onActivitySupplied(ActivitySupplier activitySupplier) {
        this.activityListener = activitySupplier.getActivitySupplier();
    }

    @Subscribe
    public void onThemeChanged(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
    }
}
