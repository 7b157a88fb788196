/*
 * Shows a full-screen check-in form for a POI where the user picks how many guests come along,
 * then submits the check-in through Configuration.shared.getPOICheckin(). The caller fills poi,
 * checkinData and theme through the setters before the dialog is shown. onCreateView finds the
 * views and wires the minus, plus and check-in buttons. onStart then fills the texts and applies
 * the theme. A check-in shows a loading overlay until the listener answers. A failure opens a
 * modal alert whose OK button closes this dialog, and a success swaps this dialog for a
 * CheckinConfirmDialog that carries the returned ticket info.
 */
package com.dorvomex.sdk.internal.widget.poi;

import app.store.StringUtils;
import android.support.annotation.Nullable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POICheckin;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.Map;

public class PoiCheckinDialog extends DialogFragment
{
    /**
     * When left null, applyTheme does nothing and every view keeps the colors and fonts from the
     * inflated layout.
     */
    public Theme theme;

    /**
     * Kept only so applyTheme can color the whole form's background.
     */
    public RelativeLayout rootLayout;
    public FrameLayout frameLayout;
    public TextView headerText;

    public TextView titleText;
    public TextView descriptionText;

    public TextView locationText;
    public TextView terminalText;
    public TextView gateText;
    public TextView guestText;
    public TextView guestCountText;

    public Button checkInButton;

    public ImageButton minusButton;
    public ImageButton plusButton;

    /**
     * Chosen guest count, kept between 0 and maxGuests by the minus and plus handlers; it is the
     * value sent with the check-in request.
     */
    public int guestCount;
    /**
     * Upper bound for guestCount: 2 by default, replaced by setCheckinData from the map's
     * "maxGuests" entry.
     */
    public int maxGuests;

    public POI poi;
    /**
     * Keys read here are checkinTitle, checkinMessage, guestMessage and maxGuests; the whole map
     * is also handed on to the confirmation dialog.
     */
    public Map<String, String> checkinData;
    /**
     * Overlay shown while a check-in request is pending; it is hidden again in both listener
     * callbacks.
     */
    public RelativeLayout loadingView;

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it, so
     * the defaults are set here instead of in constructor parameters.
     */
    public PoiCheckinDialog()
    {
        super();
        guestCount = 0;
        maxGuests = 2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // requestFeature must run before the window's content is set, which the fragment does
        // after onCreateDialog returns, so the title bar can only be removed here.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment attaches the returned view itself; the cast
        // needs the layout's root element to be a RelativeLayout.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.ll_poi_view_checkin, container, false);
        rootLayout = layout;

        // header
        frameLayout = layout.findViewById(R.id.frameLayout);
        headerText = layout.findViewById(R.id.checkInHeader);

        // main
        titleText = layout.findViewById(R.id.titleText);
        descriptionText = layout.findViewById(R.id.descriptionText);

        // bottom
        locationText = layout.findViewById(R.id.locationText);
        terminalText = layout.findViewById(R.id.terminalText);
        gateText = layout.findViewById(R.id.gateText);
        guestText = layout.findViewById(R.id.guestText);
        guestCountText = layout.findViewById(R.id.guestCountText);

        // button
        checkInButton = layout.findViewById(R.id.checkInButton);

        // loading
        loadingView = layout.findViewById(R.id.loadingView);
        // Starts hidden so the form is usable until a check-in is actually started.
        loadingView.setVisibility(View.INVISIBLE);

        // bind
        updateGuestCountText();
        // These lines follow updateGuestCountText, which only needs guestCountText, already found
        // above, to show the current count ("0" for a new dialog).
        minusButton = layout.findViewById(R.id.minusButton);
        plusButton = layout.findViewById(R.id.plusButton);
        // Looks up the same checkInButton id again, so this is the same view as the checkInButton
        // field.
        Button button = layout.findViewById(R.id.checkInButton);

        minusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The count never drops below 0; a tap at 0 leaves it at 0 and only refreshes the
                // text.
                if (guestCount > 0) --guestCount;
                updateGuestCountText();
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The count stops at maxGuests: with the default of 2, taps go 0 → 1 → 2 → 2.
                if (guestCount < maxGuests) ++guestCount;
                updateGuestCountText();
            }
        });
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                performCheckin();
            }
        });

        return layout;
    }

    @Override
    public void onStart()
    {
        // onStart runs each time the fragment becomes visible, so the texts, window size and theme
        // are applied again on every start.
        super.onStart();

        // terminal/gates
        if (poi != null)
        {
            terminalText.setText(poi.getTerminal());
            gateText.setText(poi.getGate());
        }

        // checkin data
        if (checkinData != null)
        {
            if (checkinData.get("checkinTitle") != null)
            {
                titleText.setText(checkinData.get("checkinTitle"));
            }
            else titleText.setText("Skyline Lounge Mobile Entry");

            if (checkinData.get("checkinMessage") != null)
            {
                descriptionText.setText(checkinData.get("checkinMessage"));
            }
            else descriptionText.setText("Skip the line and breeze through the Skyline Lounge by using the " + "Mobile Entry" +
                " feature. Now available at most of our U.S. Skyline Lounge.");

            if (checkinData.get("guestMessage") != null)
            {
                guestText.setText(checkinData.get("guestMessage"));
            }
            else guestText.setText("Guests with you:");
        }

        // getDialog() returns null when the fragment is not shown as a dialog, so the window is
        // only resized when there is one.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            // The window fills the screen and its background is made transparent, so only the
            // layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Runs after the texts are set so theme fonts and colors apply to the final content.
        applyTheme();
    }

    private void performCheckin()
    {
        // The overlay is shown before the request starts and stays until either callback hides it.
        loadingView.setVisibility(View.VISIBLE);

        // The check-in id is the poi's "checkin" additional attribute, cast to String, so setPoi
        // must have been called before the button is pressed; the current guestCount goes with it.
        Configuration.shared.getPOICheckin().poiCheckin((String) poi.getAdditionalAttributes().get("checkin"), guestCount,
            new POICheckin.POICheckinListener()
        {
            @Override
            public void onPOICheckinFailure(final String title, final String message)
            {
                loadingView.setVisibility(View.INVISIBLE);
                showAlertDialog(title, message);
            }

            @Override
            public void onPOICheckinSuccess(final Map<String, String> ticketInfo)
            {
                loadingView.setVisibility(View.INVISIBLE);
                // On success the overlay is hidden first, then this dialog is replaced by the
                // confirmation dialog.
                showConfirmationFragment(ticketInfo);
            }
        });
    }

    /**
     * Writes guestCount as plain digits, for example 2 becomes "2".
     */
    private void updateGuestCountText()
    {
        String guestCountString = Integer.toString(guestCount);
        guestCountText.setText(guestCountString);
    }

    /**
     * Each view gets a color, a typeface and a size from keyed theme properties. The "detail" text
     * color is shared by the description, location, terminal, gate and guest label views.
     */
    private void applyTheme()
    {
        if (theme != null)
        {
            rootLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.checkin.color.background"));

            frameLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.checkin.header.color.background"));

            StringUtils.applyTextColor(theme, "view.poi.checkin.header.color.text", headerText);

            headerText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin.header.font.name"));
            headerText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin.header.font.size"));

            StringUtils.applyTextColor(theme, "view.poi.checkin.title.color.text", titleText);

            titleText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin.title.font" +
                ".name"));
            titleText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin.title.font" +
                ".size"));

            StringUtils.applyTextColor(theme, "view.poi.checkin.detail.color.text", descriptionText);

            descriptionText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin" +
                ".detail.font.name"));
            descriptionText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin" +
                ".detail.font.size"));

            StringUtils.applyTextColor(theme, "view.poi.checkin.detail.color.text", locationText);

            locationText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin.location" +
                ".font.name"));
            locationText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin.location" +
                ".font.size"));

            StringUtils.applyTextColor(theme, "view.poi.checkin.detail.color.text", terminalText);

            terminalText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin.terminal" +
                ".font.name"));
            terminalText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin.terminal" +
                ".font.size"));

            StringUtils.applyTextColor(theme, "view.poi.checkin.detail.color.text", gateText);

            gateText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin.gate.font" +
                ".name"));
            gateText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin.gate.font" +
                ".size"));

            // the guest label shares the location font
            StringUtils.applyTextColor(theme, "view.poi.checkin.detail.color.text", guestText);

            guestText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin.location" +
                ".font.name"));
            guestText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin.location" +
                ".font.size"));

            StringUtils.applyTextColor(theme, "view.poi.checkin.guestcount.color.text", guestCountText);

            guestCountText.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin" +
                ".guestcount.font.name"));
            guestCountText.setTextSize(theme.getPropertyAsFloat("view.poi.checkin" +
                ".guestcount.font.size"));

            checkInButton.setBackgroundColor(theme.getPropertyAsColor("view.poi.checkin" +
                ".button.color.background"));

            checkInButton.setTextColor(theme.getPropertyAsColor("view.poi.checkin" +
                ".button.color.text"));

            checkInButton.setTypeface(theme.getPropertyAsTypeface("view.poi.checkin.button" +
                ".font.name"));
            checkInButton.setTextSize(theme.getPropertyAsFloat("view.poi.checkin.button" +
                ".font.size"));

            // minus button tint color
            minusButton.getDrawable().setColorFilter(new PorterDuffColorFilter(theme
                .getPropertyAsColor("view.poi.checkin" +
                ".guestcount.color.text"), PorterDuff.Mode.SRC_ATOP));

            // plus button tint color
            plusButton.getDrawable().setColorFilter(new PorterDuffColorFilter(theme
                .getPropertyAsColor("view.poi.checkin" +
                ".guestcount.color.text"), PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Uses one transaction to add the confirmation dialog and remove this one, so both changes are
     * committed together. The theme, ticket info, checkin data and gate name are copied onto the
     * new dialog first.
     */
    private void showConfirmationFragment(Map<String, String> ticketInfo)
    {
        Activity activity = getActivity();
        FragmentManager fm = activity.getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        CheckinConfirmDialog fragment = new CheckinConfirmDialog();
        fragment.setTheme(theme);
        fragment.setTicketInfo(ticketInfo);
        fragment.setConfirmationDetails(this.checkinData);
        fragment.setGateName(poi.getGate());

        // Adding with a tag and no container is how a DialogFragment is shown as a dialog, the
        // same thing show() does.
        ft.add(fragment, "checkinconfirm");

        // the confirmation takes the place of this dialog
        ft.remove(this);
        ft.commit();
    }

    public void setPoi(POI poi)
    {
        this.poi = poi;
    }

    /**
     * Parses maxGuests from the map. For example "5" gives 5, while "abc" throws
     * NumberFormatException, which is caught, and gives 2. A missing key also gives 2. "-1" is
     * accepted, and then plus never increments because 0 < -1 is false. The map must not be null,
     * since get is called on it.
     */
    public void setCheckinData(Map<String, String> checkinData)
    {
        // The map is stored before parsing, so it is kept even when maxGuests falls back to 2.
        this.checkinData = checkinData;

        // check guest count options
        if (checkinData.get("maxGuests") != null)
        {
            try
            {
                String maxGuestsStr = checkinData.get("maxGuests");
                maxGuests = Integer.parseInt(maxGuestsStr);
            }
            catch (Exception ex)
            {
                // use default of 2
                maxGuests = 2;
            }
        }
        else
        {
            maxGuests = 2;
        }
    }

    /**
     * The alert cannot be cancelled by back or outside taps, so OK is the only way out. OK closes
     * the alert and then this check-in dialog, so a failure ends the whole flow.
     */
    private void showAlertDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                PoiCheckinDialog.this.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Must be called before onStart, where applyTheme reads the field, and before a success, whose
     * confirmation dialog gets the same theme.
     */
    public void setTheme(Theme theme)
    {
        this.theme = theme;
    }
}
