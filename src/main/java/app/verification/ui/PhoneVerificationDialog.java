/*
 * A dialog fragment that asks for a six-digit verification code sent to a phone number given to
 * newInstance. The code field's watcher trims input past six characters and passes exactly six
 * characters to the VerificationListener. The host then calls updateCodeValidity to show a check
 * or cross icon. Cancel and change-phone both report onCancelled, while resend reports
 * onResendRequested and shows the resend message. The listener comes only from setListener, and
 * the views exist only after onCreateView.
 */
package app.verification.ui;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.v4.app.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.StyledTextView;

public class PhoneVerificationDialog extends DialogFragment implements View.OnClickListener {
	public static final String FORMATTED_PHONE_KEY = "KEY_FORMATTED_PHONE";
	/**
	 * Stays null until setListener is called; every callback site checks it for null first.
	 */
	public VerificationListener listener = null;
	public String formattedPhone = "";
	public StyledTextView titleView = null;
	public StyledTextView codeLabel = null;
	public StyledTextView resendMessageView = null;
	public StyledTextView resendButton = null;
	public StyledTextView changePhoneButton = null;
	public EditText codeEditText = null;
	public ScaleDrawable checkDrawable = null;
	public Drawable crossDrawable = null;
	public Drawable extraDrawable = null;
	public Drawable alternateDrawable = null;
	public Drawable backupDrawable = null;

	/**
	 * The phone goes into the fragment arguments, so it survives the fragment being re-created,
	 * and onCreateView reads it back.
	 */
	public static PhoneVerificationDialog newInstance(String formattedPhone) {

		PhoneVerificationDialog f = new PhoneVerificationDialog();

		f.setStyle(2, R.style.GrabTheme_CustomProgressDialog);

		// Supply formattedPhone as an argument.
		Bundle args = new Bundle();
		args.putString(FORMATTED_PHONE_KEY, formattedPhone);
		f.setArguments(args);

		return f;
	}

	/**
	 * Reports cancellation without dismissing again, since the dialog is already being cancelled.
	 */
	public void onCancel(DialogInterface dialog) {
		if (this.listener != null) {
			this.listener.onCancelled();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_custom_progress_dialog_cancel) {
			this.dismiss();
			if (this.listener != null) {
				this.listener.onCancelled();
			}
		} else if (v.getId() == R.id.dialog_text_validation_resend_code_btn) {
			// The resend message appears only when a listener is set.
			if (this.listener != null) {
				this.listener.onResendRequested();
				this.resendMessageView.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.dialog_text_validation_change_phone_btn) {
			// Behaves like the cancel branch, so the listener cannot tell change-phone from
			// cancel.
			this.dismiss();
			if (this.listener != null) {
				this.listener.onCancelled();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Pins the window to the bottom center and fills the parent in both directions.
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments, formattedPhone keeps its empty default and the title shows an empty
		// number.
		if (args != null) {
			this.formattedPhone = args.getString(FORMATTED_PHONE_KEY);
		}

		View v = inflater.inflate(R.layout.dialog_text_validation, container, false);
		this.titleView = (StyledTextView) v.findViewById(R.id.dialog_text_validation_title_msg);
		this.titleView.setText(String.format(this.getString(R.string.dialog_text_validation_title_format), this.formattedPhone));

		this.codeLabel = (StyledTextView) v.findViewById(R.id.dialog_text_validation_verification_code_label);

		this.resendMessageView = (StyledTextView) v.findViewById(R.id.dialog_text_validation_resend_code_msg);
		// Stays hidden until the user asks for a resend.
		this.resendMessageView.setVisibility(View.GONE);

		this.resendButton = (StyledTextView) v.findViewById(R.id.dialog_text_validation_resend_code_btn);
		this.resendButton.setOnClickListener(this);
		this.changePhoneButton = (StyledTextView) v.findViewById(R.id.dialog_text_validation_change_phone_btn);
		this.changePhoneButton.setOnClickListener(this);

		// The highlight color is applied only when the style sets a non-zero color.
		if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
			StringUtils.applyHighlightedTextColor(this.resendButton);
			StringUtils.applyHighlightedTextColor(this.changePhoneButton);
		}
		
		this.codeEditText = (EditText) v.findViewById(R.id.dialog_text_validation_verification_code_exit);

		this.codeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String code = s.toString();

				int len = s.length();
				int max = 6;
				// Pasting "12345678" goes through two trimming passes down to "123456", and only
				// that final pass calls updateCodeState.
				if (len > max) {
					// Drop the last character; the resulting edit re-enters this callback
					s.delete(len - 1, len);
				} else {
					updateCodeState(code);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
			                              int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}
		});

		// A ScaleDrawable draws nothing at level 0, so level 1 is set. mutate() keeps the color
		// filter from affecting other users of the same drawable resource.
		this.checkDrawable = (ScaleDrawable) getResources().getDrawable(R.drawable.icon_check_scaled);
		this.checkDrawable.setLevel(1);
		// A non-zero checkmark color from the styles wins; otherwise the green resource is used.
		if (StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor() != 0) {
			this.checkDrawable.mutate().setColorFilter(StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor(), PorterDuff.Mode.SRC_IN);
		} else {
			this.checkDrawable.mutate().setColorFilter(getResources().getColor(R.color.primaryColor_green), PorterDuff.Mode.SRC_IN);
		}

		this.crossDrawable = getResources().getDrawable(R.drawable.icon_cross_scaled);
		this.crossDrawable.setLevel(1);
		this.crossDrawable.setBounds(0, 0, 4, 4);
		this.crossDrawable.mutate().setColorFilter(getResources().getColor(R.color.primaryColor_red), PorterDuff.Mode.SRC_IN);

		return v;
	}

	public void setListener(VerificationListener listener) {
		this.listener = listener;
	}

	public interface VerificationListener {
		void onCodeEntered(String code);

		void onCancelled();

		void onResendRequested();
	}

	/**
	 * A null isValid throws on unboxing. This must be called after onCreateView, because it uses
	 * the code field and label.
	 */
	public void updateCodeValidity(Boolean isValid) {
		if (isValid) {
			this.codeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.checkDrawable, null);
			this.codeEditText.setCompoundDrawablePadding(0);
			this.codeEditText.setTextColor(getResources().getColor(R.color.cursus_black));
			this.codeLabel.setTextColor(getResources().getColor(R.color.grab_text_gray));
		} else {
			this.codeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.crossDrawable, null);
			this.codeEditText.setCompoundDrawablePadding(0);
			this.codeEditText.setTextColor(getResources().getColor(R.color.primaryColor_red));
			this.codeLabel.setTextColor(getResources().getColor(R.color.primaryColor_red));
		}
	}

	/**
	 * Exactly six characters forwards the code and leaves the icon as it is. Fewer than six clears
	 * any icon and restores the normal colors, so an earlier invalid mark disappears as the user
	 * edits. More than six never reaches here, because the watcher trims first.
	 */
	private void updateCodeState(String code) {
		if (code.length() == 6) {
			if (this.listener != null) {
				this.listener.onCodeEntered(code);
			}
		} else if (code.length() < 6) {
			this.codeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			this.codeEditText.setCompoundDrawablePadding(0);
			this.codeEditText.setTextColor(getResources().getColor(R.color.cursus_black));
			this.codeLabel.setTextColor(getResources().getColor(R.color.grab_text_gray));
		}
	}

}
