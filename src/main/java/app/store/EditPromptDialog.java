/*
 * Builds and shows an alert dialog from a prompt layout with a header, optional body text, an
 * optional input box and two text buttons. The constructors only store texts and flags. show()
 * inflates the layout, fills it, wires the listeners stored so far and keeps the created dialog,
 * so listener setters must be called before show(). A non-empty hint turns on the input box, and
 * the typed text is mirrored into input for getInput(). dismiss() closes the dialog and forgets
 * it.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.StyledTextView;

public class EditPromptDialog {

    /**
     * Set by show() and cleared by dismiss(), so it is null before the first show() and after
     * dismiss().
     */
    public AlertDialog dialog;
    public Context context;
    public String header;
    public String text;
    public String leftButtonText;
    public String rightButtonText;
    public String hint;
    public boolean cancelable;
    /**
     * Holds the latest text typed into the input box. It starts empty and stays empty when no hint
     * is given, because the box is then hidden and has no watcher.
     */
    public String input;

    public View.OnClickListener leftClickListener;
    public View.OnClickListener rightClickListener;
    public DialogInterface.OnCancelListener cancelListener;

    /**
     * Uses an empty hint, which hides the input box, and makes the dialog cancelable.
     */
    public EditPromptDialog(Context context, String header, String text, String leftButtonText, String rightButtonText) {
        this(context, header, text, leftButtonText, rightButtonText, "");
    }

    public EditPromptDialog(Context context, String header, String text, String leftButtonText, String rightButtonText, String hint) {
        this(context, header, text, leftButtonText, rightButtonText, hint, true);
    }

    public EditPromptDialog(Context context, String header, String text, String leftButtonText, String rightButtonText, String hint, boolean cancelable) {
        this.context = context;
        this.header = header;
        this.text = text;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
        this.hint = hint;
        input = "";
        this.cancelable = cancelable;
    }

    public void show() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contents = layoutInflater.inflate(AppResources.Layout.edit_text_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contents);
        StyledTextView header = (StyledTextView) contents.findViewById(AppResources.Id.alertHeader);
        TextView bodyText = (StyledTextView) contents.findViewById(AppResources.Id.alertText);
        TextView rButton = (StyledTextView) contents.findViewById(AppResources.Id.rightButton);
        TextView lButton = (StyledTextView) contents.findViewById(AppResources.Id.leftButton);
        EditText editText = (EditText) contents.findViewById(AppResources.Id.inputEditTextBox);
        TextView helpLabel = (TextView) contents.findViewById(AppResources.Id.edit_prompt_help_label);
        Button helpBtn = (Button) contents.findViewById(AppResources.Id.edit_prompt_help_btn);
        ImageView divider = (ImageView) contents.findViewById(AppResources.Id.promo_prompt_divider);

        // A style color of 0 means no override, so the layout's own button colors stay.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            rButton.setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            lButton.setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
        }

        header.setText(this.header);
        // With empty body text, the layout's default text is left in place.
        if (!StringUtils.isEmpty(text)) {
            bodyText.setText(this.text);
        }
        // The hint doubles as the switch for input mode. A non-empty hint shows the edit box and
        // hides the divider; an empty one does the reverse.
        if (!StringUtils.isEmpty(hint)) {
            editText.setHint(this.hint);
            editText.setVisibility(View.VISIBLE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    input = s.toString();
                }
            });
            divider.setVisibility(View.GONE);
        } else {
            editText.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        lButton.setText(leftButtonText);
        rButton.setText(rightButtonText);

        helpLabel.setVisibility(View.GONE);
        helpBtn.setVisibility(View.GONE);

        // Cancelable and the cancel listener are read from the fields at this point, so changing
        // them after show() affects only a later show().
        builder.setCancelable(this.cancelable);
        builder.setOnCancelListener(cancelListener);
        dialog = builder.create();

        // A null listener leaves the button with no click handler. Neither button closes the
        // dialog by itself, so handlers have to call dismiss().
        if (leftClickListener != null) {
            lButton.setOnClickListener(leftClickListener);
        }

        if (rightClickListener != null) {
            rButton.setOnClickListener(rightClickListener);
        }

        dialog.show();
    }

    /**
     * A second call finds dialog null and does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public String getInput() {
        return input;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

}
