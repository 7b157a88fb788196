/*
 * Shows a full-screen, title-less check-in confirmation dialog built from a ticket map, an
 * optional map of confirmation texts, a gate name and an optional theme. Callers pass these
 * through the setters before the dialog starts. onCreateView inflates the layout and caches its
 * views. onStart then fills them with the gate, the ticket's "code" and "name" entries, the
 * current date and time, and the confirmation title and message, and applies the theme last.
 * onSaveInstanceState and onCreate carry the three data values across recreation of the fragment;
 * the theme is not saved, and the done button dismisses the dialog.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.model.Theme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckinConfirmDialog extends DialogFragment {

    public RelativeLayout rootLayout;
    public FrameLayout frameLayout;
    public TextView headerText;
    public TextView titleText;
    public TextView descriptionText;
    public TextView codeText;
    public TextView nameText;
    public TextView dateText;
    public TextView timeText;
    public TextView gateText;
    public Button doneButton;

    public Theme theme;

    /**
     * Read in onStart for its "code" and "name" entries with no null check, so it must be set
     * through setTicketInfo or restored from saved state before the dialog starts.
     */
    public Map<String, String> ticketInfo;
    /**
     * Optional: when null, the title and description keep whatever text the layout gives them;
     * when present, each missing key falls back to a built-in default string.
     */
    public Map<String, String> confirmationDetails;
    public String gateName;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the setter values when the fragment is recreated by the system.
        if (savedInstanceState != null && ticketInfo == null) {
            ticketInfo = (Map<String, String>) savedInstanceState.getSerializable("ticketInfo");
            confirmationDetails = (Map<String, String>) savedInstanceState.getSerializable("confirmationDetails");
            gateName = savedInstanceState.getString("gateName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ticketInfo != null) {
            // Copying into a HashMap makes the bundled value Serializable whatever Map type the
            // caller passed; onCreate casts it back to Map<String, String>.
            outState.putSerializable("ticketInfo", new HashMap<String, String>(ticketInfo));
        }
        if (confirmationDetails != null) {
            outState.putSerializable("confirmationDetails", new HashMap<String, String>(confirmationDetails));
        }
        // Stored even when null, so a restore then yields null, the same as never having called
        // setGateName.
        outState.putString("gateName", gateName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.ll_poi_view_checkin_confirm, container, false);

        headerText = (TextView) rootLayout.findViewById(R.id.checkInHeader);
        frameLayout = (FrameLayout) rootLayout.findViewById(R.id.frameLayout);
        titleText = (TextView) rootLayout.findViewById(R.id.titleText);
        descriptionText = (TextView) rootLayout.findViewById(R.id.descriptionText);
        codeText = (TextView) rootLayout.findViewById(R.id.codeText);
        nameText = (TextView) rootLayout.findViewById(R.id.nameText);
        dateText = (TextView) rootLayout.findViewById(R.id.dateText);
        timeText = (TextView) rootLayout.findViewById(R.id.timeText);
        gateText = (TextView) rootLayout.findViewById(R.id.gateText);

        doneButton = (Button) rootLayout.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is used as a plain fragment rather than as a dialog.
        // Otherwise the window is stretched to fill the screen and made transparent, so the
        // inflated layout's own background is what shows.
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Filling the views in onStart, not onCreateView, means every start, including a return
        // from the background, shows the current field values.
        gateText.setText(gateName);
        codeText.setText(ticketInfo.get("code"));
        nameText.setText(ticketInfo.get("name"));

        // One Date feeds both fields, so the time and the date describe the same moment, each
        // formatted in the default locale's style.
        Date date = new Date();
        timeText.setText(SimpleDateFormat.getTimeInstance().format(date));
        dateText.setText(SimpleDateFormat.getDateInstance().format(date));

        if (confirmationDetails != null) {
            // Each key is checked on its own, so a map holding only "confirmationTitle" shows that
            // title together with the default message.
            if (confirmationDetails.get("confirmationTitle") != null) {
                titleText.setText(confirmationDetails.get("confirmationTitle"));
            } else {
                titleText.setText("Example Lounge Mobile Entry");
            }

            if (confirmationDetails.get("confirmationMessage") != null) {
                descriptionText.setText(confirmationDetails.get("confirmationMessage"));
            } else {
                descriptionText.setText("Congratulations! You are checked-in to the Example Lounge. Please show this screen to an Example Lounge representative when you enter.");
            }
        }

        // Runs last so the theme's colors and fonts land on views that already hold their text;
        // with no theme the layout's own styling stays.
        applyTheme();
    }

    /**
     * Looks up each style in the theme by a fixed property key per view and role: color, typeface
     * and size. The name, date, time and gate texts take their color from the code text color key
     * but have their own font keys. Sizes go through setTextSize(float), which reads them as
     * scaled pixels.
     */
    private void applyTheme() {
        if (theme == null) return;

        rootLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.checkinconfirm.color.background"));

        frameLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.checkinconfirm.header.color.background"));
        headerText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.header.color.text"));
        headerText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.header.font.name"));
        headerText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.header.font.size"));

        titleText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.title.color.text"));
        titleText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.title.font.name"));
        titleText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.title.font.size"));

        descriptionText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.detail.color.text"));
        descriptionText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.detail.font.name"));
        descriptionText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.detail.font.size"));

        codeText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        codeText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.code.font.name"));
        codeText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.code.font.size"));

        nameText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        nameText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.name.font.name"));
        nameText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.name.font.size"));

        dateText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        dateText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.date.font.name"));
        dateText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.date.font.size"));

        timeText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        timeText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.time.font.name"));
        timeText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.time.font.size"));

        gateText.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.code.color.text"));
        gateText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.gate.font.name"));
        gateText.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.gate.font.size"));

        doneButton.setBackgroundColor(theme.getPropertyAsColor("view.poi.checkinconfirm.button.color.background"));
        doneButton.setTextColor(theme.getPropertyAsColor("view.poi.checkinconfirm.button.color.text"));
        doneButton.setTypeface(theme.getPropertyAsTypeface("view.poi.checkinconfirm.button.font.name"));
        doneButton.setTextSize(theme.getPropertyAsFloat("view.poi.checkinconfirm.button.font.size"));
    }

    private void dismissDialog() {
        dismiss();
    }

    public void setTicketInfo(Map<String, String> ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public void setConfirmationDetails(Map<String, String> confirmationDetails) {
        this.confirmationDetails = confirmationDetails;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }

    /**
     * The theme lives only in this field and is not written to the saved state, so a fragment
     * recreated by the system applies no theme unless this is called again.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
    }
}
