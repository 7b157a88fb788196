/*
 * Collects a partner's email, first name, last name, phone number and phone country from text
 * fields and checks that each one is non-empty after trimming. Tapping login with any field blank
 * shows a one-button alert dialog and leaves the screen open. Tapping login with every field
 * filled reads the stored user token from private preferences and closes the activity. Tapping
 * cancel reports RESULT_CANCELED and closes.
 */
package com.welsanix.sky.cursus.TestActivity;

import app.store.StringUtils;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.StyledTextView;

import app.store.ErrorCallback;
import java.lang.ref.WeakReference;

public class CreatePartnerLoginActivity extends AppCompatActivity{

    /**
     * Key names; USER_TOKEN_KEY is read from the private preferences file named by
     * GrabPrefs.preferencesFileName.
     */
    public static final String EMAIL_KEY = "email";
    public static final String USER_TOKEN_KEY = "userToken";
    public static final String FIRST_NAME_KEY = "firstName";
    public static final String LAST_NAME_KEY = "lastName";
    public static final String PHONE_KEY = "phone";
    public static final String PHONE_COUNTRY_KEY = "phoneCountry";

    /**
     * Held weakly, so keeping this reference does not by itself keep the callback object alive.
     */
    public WeakReference<ErrorCallback> errorCallbackRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_partner_login);

        Button btnLogin = (Button)findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The views are looked up on every tap rather than cached, so each tap reads their
                // current text.
                TextView txtEmail = (TextView)findViewById(R.id.txtEmail);
                TextView txtFirstName = (TextView)findViewById(R.id.txtFirstName);
                TextView txtLastName = (TextView)findViewById(R.id.txtLastName);

                TextView txtPhoneNumber = (TextView)findViewById(R.id.txtPhoneNumber);

                TextView txtPhoneCountry = (TextView)findViewById(R.id.txtPhoneCountry);

                // Trimming makes whitespace-only input count as empty. For example, "  " becomes
                // "" and then fails isFieldEmpty.
                String email = txtEmail.getText().toString().trim();
                String firstName = txtFirstName.getText().toString().trim();
                String lastName = txtLastName.getText().toString().trim();
                String phone = txtPhoneNumber.getText().toString().trim();
                String phoneCountry = txtPhoneCountry.getText().toString().trim();

                // One blank field is enough to show the prompt, and the activity then stays open
                // so the user can correct it.
                if (isFieldEmpty(email) || isFieldEmpty(firstName) || isFieldEmpty(lastName) || isFieldEmpty(phone) || isFieldEmpty(phoneCountry)) {
                    CreatePartnerLoginActivity.this.showPrompt("Fill out all fields before tapping login");
                }
                else {
                    // A missing token key yields the default "", not null.
                    SharedPreferences prefs = CreatePartnerLoginActivity.this.getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
                    String userToken = prefs.getString(CreatePartnerLoginActivity.USER_TOKEN_KEY, "");

                    CreatePartnerLoginActivity.this.finish();
                }
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A caller that started this screen for a result receives the cancel code with no
                // data intent.
                CreatePartnerLoginActivity.this.setResult(Activity.RESULT_CANCELED, null);
                CreatePartnerLoginActivity.this.finish();
            }
        });
    }

    /**
     * Returns true for null or a zero-length string. Because callers pass trimmed text, spaces
     * alone also count as empty.
     */
    private boolean isFieldEmpty(String field)
    {
        return field == null || field.length() == 0;
    }

    /**
     * Inflates a custom alert layout, puts the given message into it and shows it as a dialog that
     * the OK view dismisses.
     */
    private void showPrompt(final String name) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(CreatePartnerLoginActivity.this);
        View mView = layoutInflaterAndroid.inflate(R.layout.post_webservice_alert_prompt, null);

        final StyledTextView okayConfirmation = (StyledTextView) mView.findViewById(R.id.okayConfirmation);
        StyledTextView alertHeader = (StyledTextView) mView.findViewById(R.id.alertHeader);
        StyledTextView alertText = (StyledTextView) mView.findViewById(R.id.alertText);
        okayConfirmation.setText("OKAY");
        alertHeader.setText("TestAndroidFramework");
        alertText.setText(name);

        // A highlighted text colour of 0 is treated as "not configured", so the OK view keeps its
        // layout colour in that case.
        if(StoreSdk.getGrabStyles().getGrabHighlightedTextColor()!= 0){
            StringUtils.applyHighlightedTextColor(okayConfirmation);
        }
        final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);

        alertDialog.setView(mView);
        // Because the dialog is cancelable, back or an outside tap also closes it, not only the OK
        // view.
        alertDialog.setCancelable( true);

        // The dialog is created before the click listener is attached because the listener needs
        // this instance in order to dismiss it.
        final android.support.v7.app.AlertDialog alertDialog2 = alertDialog.create();

        okayConfirmation.setOnClickListener(new View.OnClickListener() { // button click for a normal button
            @Override
            public void onClick(View view) {
                alertDialog2.dismiss();
            }
        });

        alertDialog2.show();
    }

}
