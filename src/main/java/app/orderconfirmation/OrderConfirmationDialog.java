/*
 * Shows an order confirmation dialog built from values packed into its arguments. newInstance
 * stores the store name, gate, ready time, delivery flags and a Gson-serialized charge list in a
 * Bundle. onCreateView reads them back and fills the layout. It adds one label/value row per
 * non-total charge to a ConstraintLayout, each row below the last, and places the total header
 * under the final row. A VAT disclaimer from a local "cursus" JSON file is shown when the current
 * airport's data center is not "US". Style colors come from StoreSdk when nonzero, else from app
 * resources, and both buttons dismiss the dialog before calling an optional listener.
 */
package app.orderconfirmation;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.StyledTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.store.AirportUtils;
import app.store.AppResources;
import app.store.ViewUtils;
import app.store.ChargeLine;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Only the argument Bundle is restored when the framework recreates a fragment, so the display
 * fields are rebuilt from it in onCreateView, while the listener fields must be set again by the
 * caller on each instance.
 */
public class OrderConfirmationDialog extends DialogFragment {

    /**
     * Keys shared by newInstance, which writes the Bundle, and onCreateView, which reads it;
     * changing one side alone leaves the field at its default.
     */
    public static final String ARG_STORE_NAME = "KEY_STORE_NAME";
    public static final String ARG_NEAREST_GATE = "KEY_NEAREST_GATE";
    public static final String ARG_READY_TIME = "KEY_READY_TIME";
    public static final String ARG_COST_BREAKDOWN = "KEY_COST_BREAKDOWN";
    public static final String ARG_SHOW_MULT_LOC_WARNING = "KEY_SHOW_MULT_LOC_WARNING";
    public static final String ARG_IS_DELIVERY = "KEY_IS_DELIVERY";
    public static final String ARG_DELIVERY_LOCATION_MSG = "KEY_DELIVERY_LOCATION_MSG";

    /**
     * Filled only in onCreateView from the arguments; without arguments the strings stay null and
     * the flags false.
     */
    public String storeName;
    public String nearestGate;
    public String readyTime;
    public boolean showMultLocWarning;
    public List<ChargeLine> costBreakdown;
    public boolean isDelivery;
    public String deliveryLocationMsg;

    /**
     * Null until a caller sets them; the button handlers check for null and skip the call.
     */
    public BackListener backListener = null;
    public PlaceOrderListener placeOrderListener = null;

    public interface BackListener{
        void onBack();
    }

    public interface PlaceOrderListener{
        void onPlaceOrder();
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all inputs must
     * travel in the arguments set by newInstance.
     */
    public OrderConfirmationDialog() {
        // Create instances with newInstance.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog takes its frame and theme from setStyle in newInstance; the window is
        // then anchored to the bottom and sized to fill the screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getBoolean returns false for a missing key, so absent flags mean pickup and no
        // multi-location warning.
        if (getArguments() != null) {
            storeName = getArguments().getString(ARG_STORE_NAME);
            nearestGate = getArguments().getString(ARG_NEAREST_GATE);
            readyTime = getArguments().getString(ARG_READY_TIME);
            isDelivery = getArguments().getBoolean(ARG_IS_DELIVERY);
            deliveryLocationMsg = getArguments().getString(ARG_DELIVERY_LOCATION_MSG);
            // TypeToken keeps the generic element type, so Gson builds ChargeLine objects rather
            // than generic maps.
            Type type = new TypeToken<ArrayList<ChargeLine>>(){}.getType();
            costBreakdown = new Gson().fromJson(getArguments().getString(ARG_COST_BREAKDOWN),type);
            showMultLocWarning = getArguments().getBoolean(ARG_SHOW_MULT_LOC_WARNING);
        }

        // The same inflater's context is used later to read the "cursus" file.
        LayoutInflater localInflater = inflater;
        View rootView = localInflater.inflate(AppResources.layout.dialog_order_confirmation, container, false);

        // change the status bar color (android version 21 or above)
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor exists only from API 21. A style color of 0 means unset, so the
            // darkened resource green is used instead.
            if (StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor() != 0) {
                getDialog().getWindow().setStatusBarColor(ViewUtils.darkenColor(StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor()));
            } else {
                getDialog().getWindow().setStatusBarColor(ViewUtils.darkenColor(getContext().getResources().getColor(AppResources.color.primaryColor_green)));
            }
        }

        ((StyledTextView) rootView.findViewById(AppResources.id.txtConfirmationStore)).setText(storeName);
        TextView txtNearestGate = (StyledTextView) rootView.findViewById(AppResources.id.txtNearestGate);
        TextView txtEstimatedReady = (StyledTextView) rootView.findViewById(AppResources.id.txtEstimatedReady);
        TextView txtEstimatedHeader = (StyledTextView) rootView.findViewById(AppResources.id.txtConfirmationEstimatedHeader);
        View whenShouldOrderBox = rootView.findViewById(AppResources.id.dialog_order_confirmation_when_should_order_box);
        View tooSoonBox = rootView.findViewById(AppResources.id.dialog_order_confirmation_too_soon_box);

        // For delivery, the gate text view shows the delivery location message, the header
        // switches to delivery time, and both advice boxes are hidden.
        if (isDelivery) {
            txtNearestGate.setText(deliveryLocationMsg);
            txtEstimatedHeader.setText(getResources().getString(AppResources.string.order_estimated_delivery_time));
            whenShouldOrderBox.setVisibility(View.GONE);
            tooSoonBox.setVisibility(View.GONE);
        }
        else {
            // An empty or null gate gives blank text; otherwise the format resource takes the gate
            // value, such as "B12", as its single argument.
            String gateText = StringUtils.isNullOrEmpty(nearestGate) ? "" : String.format(getResources().getString(AppResources.string.dialog_order_confirmation_near_gate_format), nearestGate);
            txtNearestGate.setText(gateText);
            txtEstimatedHeader.setText(getResources().getString(AppResources.string.dialog_order_confirmation_estimated_ready));
            // For pickup, exactly one of the two advice boxes is visible, chosen by
            // StoreSdk.getShowCart().
            if (StoreSdk.getShowCart()) {
                whenShouldOrderBox.setVisibility(View.VISIBLE);
                tooSoonBox.setVisibility(View.GONE);
            } else {
                whenShouldOrderBox.setVisibility(View.GONE);
                tooSoonBox.setVisibility(View.VISIBLE);
            }
        }

        // The ready time fills the same format string in both modes; only the header above it
        // differs.
        txtEstimatedReady.setText(String.format(getResources().getString(AppResources.string.dialog_order_confirmation_estimated_ready_format), readyTime));

        TextView txtLocations = (StyledTextView) rootView.findViewById(AppResources.id.txtConfirmationMultLocations);
        if (showMultLocWarning) {
            txtLocations.setVisibility(View.VISIBLE);
        } else {
            txtLocations.setVisibility(View.GONE);
        }

        AirportUtils.getCurrencySymbol();

        // Any failure, such as a missing file or bad JSON, is swallowed and leaves the object
        // null, which keeps the VAT message hidden.
        JSONObject cursusJSONObject = null;
        try {
            cursusJSONObject = new JSONObject(AirportUtils.readFileContents(localInflater.getContext(), "cursus"));
        } catch (Exception e) {

        }
        boolean showVATMsg = false;
        String vatMsgReal = "";
        if (cursusJSONObject != null) {
            JSONObject currentAirport = cursusJSONObject.optJSONObject("currentAirport");

            if (currentAirport != null) {
                // The comparison ignores case. A missing key defaults to "", which is not "US" and
                // so also shows the disclaimer; the text comes from the top-level
                // "euVATDisclaimer" key, or "" if absent.
                if (!currentAirport.optString("grabDataCenter","").equalsIgnoreCase("US")) {
                    showVATMsg = true;
                    vatMsgReal = cursusJSONObject.optString("euVATDisclaimer", "");
                }
            }
        }

        // Current bounds are halved and floored; for example (0,0,25,25) becomes (0,0,12,12).
        Drawable drawableIcon = getResources().getDrawable(AppResources.drawable.icon_check_scaled_xsmall);
        drawableIcon.setLevel(1);
        Rect oldBounds = drawableIcon.getBounds();
        drawableIcon.setBounds((int) Math.floor(oldBounds.left * .5), (int) Math.floor(oldBounds.top * .5),
                (int) Math.floor(oldBounds.right * .5), (int) Math.floor(oldBounds.bottom * .5));
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource. SRC_IN recolors only the icon's opaque pixels.
        if (StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor() != 0) {
            drawableIcon.mutate().setColorFilter(StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor(), PorterDuff.Mode.SRC_IN);
        } else {
            drawableIcon.mutate().setColorFilter(getResources().getColor(AppResources.color.primaryColor_green), PorterDuff.Mode.SRC_IN);
        }

        // The X icon gets a fixed red tint with no style override, unlike the check mark.
        Drawable redX = getResources().getDrawable(AppResources.drawable.icon_utility_dark_x_scaled_xsmall);
        redX.setLevel(1);
        redX.setBounds(0, 0, 4, 4);
        redX.mutate().setColorFilter(getResources().getColor(AppResources.color.primaryColor_red), PorterDuff.Mode.SRC_IN);

        StyledTextView when_to_order = (StyledTextView) rootView.findViewById(AppResources.id.txtConfirmationWhenToOrder);
        when_to_order.setCompoundDrawablesWithIntrinsicBounds(drawableIcon, null, null, null);
        when_to_order.setCompoundDrawablePadding(ViewUtils.dpToPxRounded(getContext(), 3));

        StyledTextView when_not_to_order = (StyledTextView) rootView.findViewById(AppResources.id.txtConfirmationWhenNotToOrder);
        when_not_to_order.setCompoundDrawablesWithIntrinsicBounds(redX, null, null, null);
        when_not_to_order.setCompoundDrawablePadding(ViewUtils.dpToPxRounded(getContext(), 3));

        // Stays "" when no TOTAL line exists. prevView holds the last added label so each new row
        // can hang below it.
        String totalChargeAmount = "";
        TextView prevView = null;

        ConstraintLayout breakdownView = (ConstraintLayout) rootView.findViewById(AppResources.id.order_confirmation_cost_breakdown_view);


        Guideline totalsGuideline = (Guideline) rootView.findViewById(AppResources.id.guidelineTotals);
        StyledTextView totalsHeader = (StyledTextView) rootView.findViewById(AppResources.id.txtTotalHeader);
        // Each non-total charge becomes a 70dp label left of the guideline and a 70dp value right
        // of it. For example, SUBTOTAL, TAX, TOTAL gives a SUBTOTAL row at the container's top, a
        // TAX row 5dp below it, and the TOTAL amount saved for the header.
        for (ChargeLine charge : costBreakdown) {

            // Matched without case. If several TOTAL lines appear, the last one's amount is kept.
            if (!charge.getType().equalsIgnoreCase("TOTAL")) {
                ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(ViewUtils.dpToPxRounded(getContext(), 70), ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams valueParams = new ConstraintLayout.LayoutParams(ViewUtils.dpToPxRounded(getContext(), 70), ConstraintLayout.LayoutParams.WRAP_CONTENT);

                // Inflated without a parent, so layout params are assigned explicitly below.
                // Generated ids are needed because constraints refer to views by id.
                TextView label = (StyledTextView) getLayoutInflater().inflate(AppResources.layout.styled_textview_book_medium_black, null);
                label.setId(ViewCompat.generateViewId());
                label.setText(charge.getLabel());
                TextView value = (StyledTextView) getLayoutInflater().inflate(AppResources.layout.styled_textview_book_medium_black, null);
                value.setText(charge.getDisplayAmount());
                value.setId(ViewCompat.generateViewId());
                value.setGravity(Gravity.RIGHT);

                labelParams.endToStart = totalsGuideline.getId();
                valueParams.startToEnd = totalsGuideline.getId();

                if (prevView == null) {
                    labelParams.topToTop = breakdownView.getId();
                    valueParams.topToTop = breakdownView.getId();
                } else {
                    // Both the label and the value attach to the previous label, which keeps each
                    // value on the same row as its label.
                    labelParams.topToBottom = prevView.getId();
                    labelParams.topMargin = ViewUtils.dpToPxRounded(getContext(),5);
                    valueParams.topToBottom = prevView.getId();
                    valueParams.topMargin = ViewUtils.dpToPxRounded(getContext(), 5);
                }

                label.setLayoutParams(labelParams);
                value.setLayoutParams(valueParams);

                breakdownView.addView(label);
                breakdownView.addView(value);

                prevView = label;
            } else {
                totalChargeAmount = charge.getDisplayAmount();
            }
        }

        // The header sits below the last charge row, or at the top of the breakdown view when
        // every line was a TOTAL or the list was empty.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) totalsHeader.getLayoutParams();
        if (prevView != null) {
            lp.topToBottom = prevView.getId();

        } else {
            lp.topToTop = breakdownView.getId();
        }
        totalsHeader.setLayoutParams(lp);
        // The "Total" prefix is a literal string, not a resource; the amount is shown exactly as
        // its display string.
        totalsHeader.setText(String.format("Total %s", totalChargeAmount));

        Button back_button = (Button) rootView.findViewById(AppResources.id.btnConfirmationBack);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first; the listener is read at click time, so one set any time before
                // the click is used.
                dismiss();
                if(getBackListener() != null)
                    getBackListener().onBack();
            }
        });

        Button place_order_button = (Button) rootView.findViewById(AppResources.id.btnConfirmationPlaceOrder);
        place_order_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(getPlaceOrderListener() != null)
                    getPlaceOrderListener().onPlaceOrder();
            }
        });

        TextView txtVATMessage = (TextView) rootView.findViewById(AppResources.id.txtVATMessage);

        if (showVATMsg) {
            txtVATMessage.setVisibility(View.VISIBLE);
            txtVATMessage.setText(vatMsgReal);
        } else {
            txtVATMessage.setVisibility(View.GONE);
        }

        // The highlighted color, when configured, recolors the title and the total header;
        // otherwise the layout's colors stay.
        if(StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0){
            ((TextView)rootView.findViewById(AppResources.id.txtConfirmationTitle)).setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
            ((TextView)rootView.findViewById(AppResources.id.txtTotalHeader)).setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
        }

        // The pressed color is a darkened shade of the configured button color. When no color is
        // configured, the button keeps the background from the layout.
        if(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0 ){
            int pressedColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            place_order_button.setBackground(ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),pressedColor,pressedColor, getResources().getColor(AppResources.color.grab_text_light_gray), getResources().getColor(AppResources.color.grab_text_light_gray), Color.TRANSPARENT,Color.TRANSPARENT));
        }
        return rootView;

    }

    /**
     * The parameter order differs from the key order: deliveryLocationMsg comes before isDelivery.
     * The charge list is turned into JSON because the Bundle here only holds strings and booleans
     * for it.
     */
    public static OrderConfirmationDialog newInstance(String storeName, String nearestGate, String readyTime, List<ChargeLine> costBreakdown, boolean showMultLocWarning, String deliveryLocationMsg, boolean isDelivery) {
        OrderConfirmationDialog frag = new OrderConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_STORE_NAME, storeName);
        args.putString(ARG_NEAREST_GATE, nearestGate);
        args.putString(ARG_READY_TIME, readyTime);
        args.putBoolean(ARG_IS_DELIVERY, isDelivery);
        args.putBoolean(ARG_SHOW_MULT_LOC_WARNING, showMultLocWarning);
        args.putString(ARG_DELIVERY_LOCATION_MSG, deliveryLocationMsg);
        String costBreakdownJson = new Gson().toJson(costBreakdown);
        // An empty list serializes to "[]", which is non-empty and so is still stored.
        if (!StringUtils.isNullOrEmpty(costBreakdownJson)) {
            args.putString(ARG_COST_BREAKDOWN, costBreakdownJson);
        }
        frag.setArguments(args);
        // style 2: dialog without a frame
        frag.setStyle(2, AppResources.Style.GrabTheme_CustomProgressDialogNoDim);
        return frag;
    }

    /**
     * Read by the back button's click handler each time it fires.
     */
    public BackListener getBackListener() {
        return backListener;
    }

    /**
     * May be set before or after the dialog is shown, as long as it is set before the click.
     */
    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Read by the place-order button's click handler each time it fires.
     */
    public PlaceOrderListener getPlaceOrderListener() {
        return placeOrderListener;
    }

    /**
     * Replaces any earlier listener; null turns off the callback while keeping dismissal.
     */
    public void setPlaceOrderListener(PlaceOrderListener placeOrderListener) {
        this.placeOrderListener = placeOrderListener;
    }
}
