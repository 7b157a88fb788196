/*
 * Builds three kinds of promotion dialog: a prompt where a customer or employee types a promo
 * code, a confirmation popup for a validated promotion, and a one-button message box. The prompt
 * checks the input locally, sends it through CursusAccountRequests, parses the first returned
 * promotion and hands it to the PromotionListener; every failure is reported through showMessage.
 * The success path calls the listener without a null check, so setListener has to come before
 * promptForCode. The static showPromotionDialog methods need no instance and show a popup only
 * when the promotion has a confirmation message, optionally loading an image sized to the dialog
 * width.
 */
package app.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welsanix.sky.grabsdk.StyledTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionDialog {

    public Context context;
    /**
     * Passed unchanged by promptForCode as the customer code used for validation and handed to
     * onPromoApplied.
     */
    public String code;
    /**
     * Switches the prompt between the employee wording, which shows a disclaimer and help
     * controls, and the plain promotion wording, which hides them.
     */
    public boolean employee = false;
    public FragmentActivity activity;
    public String storeId;
    /**
     * Forwarded with storeId to validatePromotion.
     */
    public boolean useStore;
    public PromotionListener listener;


    /**
     * onHelp comes only from the help button, which is visible only in employee mode; onCancel
     * comes only from the cancel button; onPromoApplied follows a successful validation.
     */
    public interface PromotionListener {
        void onHelp();

        void onPromoApplied(String code, Promotion promo);

        void onCancel();
    }

    public PromotionDialog(Context context, String code, FragmentActivity activity, String storeId, boolean useStore, boolean isEmployee) {
        this.context = context;
        this.code = code;
        this.activity = activity;
        this.storeId = storeId;
        this.useStore = useStore;
        this.employee = isEmployee;
    }


    /**
     * The layout is inflated without a parent because the AlertDialog supplies the window it is
     * placed in.
     */
    private void showPromoCodeEntry(final String customerCode) {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View customerCodeView = inflater.inflate(R.layout.edit_text_prompt, null);
        AlertDialog.Builder alert_company = new AlertDialog.Builder(context);
        alert_company.setView(customerCodeView);

        final TextView alertHeader = (StyledTextView) customerCodeView.findViewById(R.id.alertHeader);
        final TextView helpTextView = (TextView) customerCodeView.findViewById(R.id.alertText);
        final TextView promoHelpLabel = (TextView) customerCodeView.findViewById(R.id.edit_prompt_help_label);
        final Button promoHelp = (Button) customerCodeView.findViewById(R.id.edit_prompt_help_btn);
        final ImageView promoPromtDivider = (ImageView) customerCodeView.findViewById(R.id.promo_prompt_divider);


        final TextView okButton = (StyledTextView) customerCodeView.findViewById(R.id.rightButton);
        final TextView cancelButton = (StyledTextView) customerCodeView.findViewById(R.id.leftButton);
        final EditText codeEditBox = (EditText) customerCodeView.findViewById(R.id.inputEditTextBox);

        if (employee) {
            alertHeader.setText(R.string.edit_prompt_enter_employee);
            helpTextView.setText(R.string.edit_prompt_employee_disclaimer);
            helpTextView.setVisibility(View.VISIBLE);
            promoHelpLabel.setVisibility(View.VISIBLE);
            promoHelp.setVisibility(View.VISIBLE);
            promoPromtDivider.setVisibility(View.VISIBLE);
            promoHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onHelp();
                    }
                }
            });
        } else {
            alertHeader.setText(R.string.edit_prompt_enter_promotion);
            helpTextView.setVisibility(View.GONE);
            promoHelpLabel.setVisibility(View.GONE);
            promoHelp.setVisibility(View.GONE);
            promoPromtDivider.setVisibility(View.GONE);
        }

        // A highlight colour of 0 is treated as unset, so both buttons keep the colours from the
        // layout.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            cancelButton.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
            okButton.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
        }

        // Closing with the back key dismisses the prompt without calling onCancel, which only the
        // cancel button triggers.
        alert_company.setCancelable(true);
        final AlertDialog dialog = alert_company.create();

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The input is trimmed first, so a code made only of spaces counts as empty. Empty
                // codes, or codes that AirportUtils flags, get an error message, no request is
                // sent, and the prompt stays open.
                String promoCode = codeEditBox.getText().toString().trim();
                if (promoCode.equals("") || AirportUtils.containsUnsafeChars(promoCode)) {
                    showMessage(context.getString(R.string.enter_valid_promo_code));
                } else {
                    CursusAccountRequests requests = new CursusAccountRequests();
                    requests.validatePromotion(activity, customerCode, promoCode, storeId, useStore, true, new Callback<Result<JSONObject>>() {

                        @Override
                        public void accept(Result<JSONObject> result) {
                            try {
                                // A transport exception shows its own message. Otherwise, an
                                // exception field longer than one character counts as an error,
                                // while an empty or one-character value goes on to parsing.
                                if (result.exception == null) {
                                    JSONObject jObj = result.data;
                                    if (jObj.getString("exception") == null
                                            || jObj.getString("exception").length() <= 1) {

                                        // Only the first entry of promotions is used. A missing or
                                        // empty array, or a failure in Promotion.fromJson, leaves
                                        // promo null, so a fixed failure message is shown and the
                                        // listener is not called.
                                        Promotion promo = null;
                                        try {
                                            JSONArray promos = result.data.getJSONArray("promotions");
                                            if (promos != null && promos.length() > 0) {
                                                JSONObject p = promos.getJSONObject(0);
                                                promo = Promotion.fromJson(p);
                                            }
                                        } catch (Exception e) {
                                        }

                                        if (promo != null) {
                                            listener.onPromoApplied(customerCode, promo);
                                            // The prompt is dismissed only here; on every error
                                            // path it stays open under the message box, so the
                                            // user can retry.
                                            dialog.dismiss();
                                        } else {
                                            showMessage("Failed to validate promotion code.");
                                        }
                                    } else {
                                        // Employees see a fixed invalid-code text, while customers
                                        // see the server's exception text.
                                        if (employee) {
                                            showMessage(context.getString(R.string.promotion_prompt_invalid_code));
                                        } else {
                                            showMessage(jObj.getString("exception"));
                                        }
                                    }
                                } else {
                                    showMessage(result.exception.getMessage());
                                }
                            } catch (Exception e) {
                                // Catches errors while reading the response, for example a missing
                                // exception key, and shows the thrown message.
                                showMessage(e.getMessage());
                            }
                        }
                    });
                }
            }
        });
        dialog.show();
    }


    public void promptForCode() {
        // Uses the code given to the constructor as the customer code for validation.
        showPromoCodeEntry(code);
    }

    public boolean showPromotion(Promotion promo) {
        // Uses this dialog's context and returns whether a popup was shown.
        return showPromotionDialog(context, promo);
    }

    public static boolean showPromotionDialog(final Context context, final Promotion promo) {
        return showPromotionDialogWithListener(context, promo, null);
    }

    /**
     * Returns false and shows nothing when the confirmation message is null or empty. Otherwise it
     * shows the popup and returns true without waiting for the user. The optional dismiss listener
     * runs on any dismissal, including the OK button and the back key.
     */
    public static boolean showPromotionDialogWithListener(final Context context, final Promotion promo, final DialogInterface.OnDismissListener listener) {
        if (promo.getConfirmMsg() != null && promo.getConfirmMsg().length() > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") final View root = inflater.inflate(R.layout.post_webservice_alert_prompt, null);
            final StyledTextView okButton = (StyledTextView) root.findViewById(R.id.okayConfirmation);
            final TextView alertHeader = (StyledTextView) root.findViewById(R.id.alertHeader);
            final TextView alertText = (StyledTextView) root.findViewById(R.id.alertText);
            final ImageView separator = (ImageView) root.findViewById(R.id.alertSeperator);
            final ImageView image = (ImageView) root.findViewById(R.id.alertImage);


            okButton.setText(context.getString(R.string.okay));
            // Falls back to the SDK brand name when the promotion has no confirmation title.
            alertHeader.setText(promo.getConfirmMsgTitle() != null && promo.getConfirmMsgTitle().length() > 0 ? promo.getConfirmMsgTitle() :
                    StoreSdk.getBrandName());
            alertText.setText(promo.getConfirmMsg());

            if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                StringUtils.applyHighlightedTextColor(okButton);
            }

            if (!StringUtils.isEmpty(promo.getConfirmMsgImage())) {
                // No separator is inserted between the web base URL and the CursusMenuImages
                // folder, so the path is the base, then the folder, then the image name.
                String imagePath = String.format("%sCursusMenuImages/%s", WebServiceRequest.getWebUrl(), promo.getConfirmMsgImage());
                StoreSdk.getInstance().getImageLoader().get(imagePath, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer result, boolean isImmediate) {
                        Bitmap bitmap = result.getBitmap();
                        // Volley's ImageLoader can call back at once with an empty container
                        // before the download finishes, so only a real bitmap is applied.
                        if (bitmap != null) {
                            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                            // size the image to the dialog width, keeping its aspect ratio
                            if (image.getDrawable() == null) {
                                int width = drawable.getIntrinsicWidth();
                                int height = drawable.getIntrinsicHeight();
                                // For example, a 400x200 bitmap gives a ratio of 2.0, and a root
                                // 600 pixels wide then gets an image height of 300.
                                float ratio = (float) width / (float) height;
                                int w = root.getWidth();
                                int h = (int) ((float) w / ratio);

                                image.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                            }
                            image.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } else {
                // Without an image name, the image and its separator are hidden so the text sits
                // directly under the header.
                image.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }


            AlertDialog.Builder alert_company = new AlertDialog.Builder(context);
            alert_company.setView(root);
            alert_company.setCancelable(true);
            final AlertDialog dialog = alert_company.create();
            // Repeats the width-based sizing once the dialog shows, so an image set before display
            // is fitted to the root width, with the same ratio arithmetic as the image callback.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Drawable d = image.getDrawable();
                    if (image.getDrawable() != null) {
                        int width = d.getIntrinsicWidth();
                        int height = d.getIntrinsicHeight();
                        float ratio = (float) width / (float) height;
                        int w = root.getWidth();
                        int h = (int) ((float) w / ratio);
                        image.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                    }
                }

            });


            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (listener != null)
                dialog.setOnDismissListener(listener);
            dialog.show();

            return true;
        }

        return false;
    }

    /**
     * Each call creates a new dialog with the brand name as header, so error messages appear on
     * top of the entry prompt, which stays open, instead of replacing it.
     */
    public void showMessage(String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View customerCodeView = inflater.inflate(R.layout.post_webservice_alert_prompt, null);

        AlertDialog.Builder alert_company = new AlertDialog.Builder(context);
        alert_company.setView(customerCodeView);

        final AlertDialog dialog = alert_company.create();

        final TextView alertHeader = (StyledTextView) customerCodeView.findViewById(R.id.alertHeader);
        alertHeader.setText(StoreSdk.getBrandName());
        final TextView alertText = (TextView) customerCodeView.findViewById(R.id.alertText);
        final TextView okButton = (StyledTextView) customerCodeView.findViewById(R.id.okayConfirmation);

        alertText.setText(message);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void setListener(PromotionListener listener) {
        // Help and cancel check for a null listener, but a successful validation calls it
        // directly.
        this.listener = listener;
    }
}
