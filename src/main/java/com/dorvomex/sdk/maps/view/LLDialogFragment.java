/*
 * Builds an AlertDialog from static fields that callers fill before the fragment is shown.
 * addSomeString sets the texts and flags. The positive action comes from setPositiveListener or
 * setUberClickListener, which opens a sign-up URL through the stored Activity. onCreateDialog
 * reads this shared state, then resets both show flags to true and clears the positive listener,
 * so each dialog needs its listener set again. An on-show hook can center the button row.
 */
package com.dorvomex.sdk.maps.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;

public class LLDialogFragment {

    public static class StartDialogFragment extends DialogFragment {
        public static String bodyText;
        public static String titleText;
        public static String positiveText;
        public static String negativeText;
        public static boolean showPositive;
        public static boolean showNegative;
        public static DialogInterface.OnClickListener positiveListener;
        public static boolean positiveCenter;
        public static boolean negativeCenter;
        public static JavaScriptMapView.StartRequestActivity startRequestActivity;
        public static Activity activity;
        public static String uberAccountId;

        /**
         * The show flags arrive negative first, then positive, unlike the texts, which arrive
         * positive first. A call leaves positiveListener, activity and uberAccountId unchanged.
         */
        public static void addSomeString(String someBodyText, String someTitleText, String somePositiveText, String someNegativeText, boolean someShowNegative, boolean someShowPositive, boolean somePositiveCenter, boolean someNegativeCenter) {
            bodyText = someBodyText;
            titleText = someTitleText;
            positiveText = somePositiveText;
            negativeText = someNegativeText;
            showNegative = someShowNegative;
            showPositive = someShowPositive;
            positiveCenter = somePositiveCenter;
            negativeCenter = someNegativeCenter;

        }

        public static void addStartRequestActivityObject(JavaScriptMapView.StartRequestActivity someStartRequestActivity) {
            startRequestActivity = someStartRequestActivity;
        }

        public static void addActivity(Activity someActivity) {
            activity = someActivity;
        }

        public static void addUberAccountId(String someUberAccountId) {
            uberAccountId = someUberAccountId;
        }

        public static void setPositiveListener(DialogInterface.OnClickListener someListener) {
            positiveListener = someListener;
        }

        /**
         * The URL is built only when the button is clicked, so uberAccountId and activity may be
         * set after this call but must be set before the click.
         */
        public static void setUberClickListener() {
            positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    String url = new StringBuilder()
                            .append("https://m.uber.com/sign-up?client_id=")
                            .append(uberAccountId)
                            .toString();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));

                    activity.startActivity(i);
                }
            };
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(bodyText)
                    .setTitle(titleText)
                    .setCancelable(true);
            // The negative button only dismisses the dialog; it runs no caller code.
            if (showNegative) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            }
            //set Positive Button
            if (positiveListener != null && showPositive) {
                // A positive button appears only when a listener was set and showPositive is true;
                // a null listener hides it even if showPositive is set.
                builder.setPositiveButton(positiveText, positiveListener);
            }
            // Create the AlertDialog object and return it
            final AlertDialog alertDialog = builder.create();

            //clean up old params
            showNegative = true;
            // These resets run before onShow fires. The show checks in onShow therefore see true,
            // and centering then depends only on the center flags.
            showPositive = true;
            // Clearing the listener means a second dialog built without a new setPositiveListener
            // or setUberClickListener call has no positive button.
            positiveListener = null;

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface alertDialog) {
                    AlertDialog dialog = (AlertDialog) alertDialog;
                    // Center both buttons
                    if (positiveCenter && showPositive) {
                        // The button's parent layout holds the dialog's buttons. Changing its
                        // gravity moves the whole row, not just this button.
                        LinearLayout layout = (LinearLayout) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
                        layout.setGravity(Gravity.CENTER_HORIZONTAL);
                        // The child at index 1 of the row is hidden with GONE. This removes its
                        // space so the centered gravity decides where the buttons sit.
                        View leftSpacer = layout.getChildAt(1);
                        leftSpacer.setVisibility(View.GONE);
                    }
                    // This check repeats the positive case for the negative button. It uses the
                    // same index-1 child of that button's parent.
                    if (negativeCenter && showNegative) {
                        LinearLayout layout = (LinearLayout) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getParent();
                        layout.setGravity(Gravity.CENTER_HORIZONTAL);
                        View leftSpacer = layout.getChildAt(1);
                        leftSpacer.setVisibility(View.GONE);
                    }
                }
            });

            return alertDialog;
        }
    }
}
