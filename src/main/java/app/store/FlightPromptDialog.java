/*
 * Shows a two-button prompt that asks whether the user wants to see the item named by displayName,
 * and can follow it with a one-button alert. The constructor only stores the context, activity and
 * strings. showBookingPrompt builds the prompt, colours both buttons from the SDK's highlighted
 * text colour or a green fallback, wires the clicks and shows it. The send button dismisses the
 * prompt, calls PromptResponseService with the stored reference and then calls showAlert with a
 * thank-you message. The map button dismisses the prompt and opens a cart link only when location,
 * locationCode and the activity type allow it.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.CursusActivityCartIconBase;
import com.welsanix.sky.grabsdk.StyledTextView;

/**
 * The fields are public, and the click handlers read them when a button is pressed, so changing
 * them after showBookingPrompt changes what those handlers send or open.
 */
public class FlightPromptDialog {

    public Context context;
    public FragmentActivity activity;
    /**
     * Passed unchanged to PromptResponseService.sendResponse when the send button is pressed.
     */
    public String reference;
    /**
     * Decides whether the map button is shown, and is the first argument to openCartLink.
     */
    public String location;
    public String locationCode;
    public String displayName;

    public FlightPromptDialog(Context context, FragmentActivity activity, String reference, String location, String locationCode,
                              String displayName) {
        this.context = context;
        this.activity = activity;
        this.reference = reference;
        this.location = location;
        this.locationCode = locationCode;
        this.displayName = displayName;
    }
        
    public void showBookingPrompt() {
        View promptView = LayoutInflater.from(context).inflate(AppResources.Layout.prompt_with_button, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptView);

        StyledTextView message = (StyledTextView) promptView.findViewById(AppResources.Id.prompt_button_message);
        Button sendButton = (Button) promptView.findViewById(AppResources.Id.prompt_button_send);
        Button mapButton = (Button) promptView.findViewById(AppResources.Id.prompt_button_map);

        // displayName fills the placeholder of the prompt_want_to_see format string; a null
        // displayName is formatted as the text "null".
        message.setText(String.format(context.getString(AppResources.StringIds.prompt_want_to_see), displayName));
        // The map button is hidden when StringUtils.isEmpty reports location empty; its click
        // handler checks location again, together with locationCode.
        if (!StringUtils.isEmpty(location)) {
            mapButton.setVisibility(View.VISIBLE);
        } else {
            mapButton.setVisibility(View.GONE);
        }

        int whiteColor = context.getResources().getColor(AppResources.Color2.cursus_white);
        int buttonColor;
        // A highlighted colour of 0 counts as unset and falls back to the green resource, so fully
        // transparent black can never be chosen as the button colour.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            buttonColor = StoreSdk.getGrabStyles().getGrabHighlightedTextColor();
        } else {
            buttonColor = context.getResources().getColor(AppResources.Color2.primaryColor_green);
        }
        
        // The send and map buttons get separate ColorStateList instances, built from the same
        // three colours.
        ColorStateList blackAndWhite =
            ViewUtils.createColorStateList(buttonColor,
                                           whiteColor,
                                           buttonColor);
        sendButton.setTextColor(blackAndWhite);
        mapButton.setTextColor(ViewUtils.createColorStateList(buttonColor, whiteColor, buttonColor));
        // One dp converted by ViewUtils.dpToPx and truncated by the int cast; for example, 2.0
        // pixels per dp gives a 2 px stroke.
        int strokeSize = (int)ViewUtils.dpToPx(context, 1);
        Drawable sendButtonBackground =
            ViewUtils.createStateListDrawable(
                                    whiteColor,
                                    buttonColor,
                                    buttonColor,
                                    whiteColor,
                                    Color.TRANSPARENT,
                                    strokeSize);
        sendButton.setBackground(sendButtonBackground);
        // A second drawable is built for the map button because one Drawable instance keeps a
        // single state and callback, so sharing it would make both buttons show the same pressed
        // state.
        Drawable mapButtonBackground =
            ViewUtils.createStateListDrawable(
                                    whiteColor,
                                    buttonColor,
                                    buttonColor,
                                    whiteColor,
                                    Color.TRANSPARENT,
                                    (int)ViewUtils.dpToPx(context, 1));
        mapButton.setBackground(mapButtonBackground);

        // A back press or an outside touch then closes the prompt without running either click
        // handler.
        builder.setCancelable(true);

        // The dialog is created before the listeners are set so that both handlers can capture it
        // and dismiss it.
        AlertDialog dialog = builder.create();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed first so the thank-you alert does not open on top of it.
                // showAlert runs as soon as sendResponse returns and does not wait for any result
                // from it.
                dialog.dismiss();

                PromptResponseService responseService = new PromptResponseService();
                responseService.sendResponse(activity, reference, false, null);

                showAlert(context.getString(AppResources.StringIds.thank_you_for_your_response));
            }
        });
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // All three checks must pass. If the activity is not a CursusActivityCartIconBase,
                // the prompt simply closes and nothing opens.
                if (!StringUtils.isEmpty(location) && !StringUtils.isEmpty(locationCode) &&
                        CursusActivityCartIconBase.class.isAssignableFrom(activity.getClass())) {
                    ((CursusActivityCartIconBase)(activity)).openCartLink(location, locationCode);
                }
            }
        });
        dialog.show();
    }
        
    /**
     * Shows a one-button alert with the SDK brand name as its header and message as its body; the
     * OK button only dismisses it.
     */
    public void showAlert(String message) {
        View alertView = LayoutInflater.from(context).inflate(AppResources.Layout.post_webservice_alert_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(alertView);
        // The dialog is created before the OK listener is set so the listener can capture it.
        final AlertDialog dialog = builder.create();

        StyledTextView alertHeader = (StyledTextView)alertView.findViewById(AppResources.Id.alertHeader);
        TextView alertMessage = (TextView)alertView.findViewById(AppResources.Id.alertText);
        StyledTextView okButton = (StyledTextView)alertView.findViewById(AppResources.Id.okayConfirmation);

        alertHeader.setText(StoreSdk.getBrandName());
        alertMessage.setText(message);

        // The OK label is fixed text, not a localized string resource.
        okButton.setText("OK");

        // The highlighted colour is applied only when it is nonzero, the same rule
        // showBookingPrompt uses; otherwise the layout's own colour stays.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            StringUtils.applyHighlightedTextColor(okButton);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
