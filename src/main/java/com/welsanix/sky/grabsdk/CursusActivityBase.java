/*
 * Base activity for the SDK's screens, tying each one to the StoreSdk singleton and its styles.
 * onCreate requests portrait unless rotation is enabled, then finishes the screen when no SDK
 * instance exists; this is why subclasses check isFinishing right after super.onCreate. Otherwise
 * the screen becomes the SDK's current activity, again in onResume, and stops being it in onPause
 * and onDestroy. Toolbar, status bar and bottom navigation take style colors, where zero means
 * unset. Callbacks and dialog dismissals go to a per-activity MessageHandler that is attached and
 * resumed in onResume, paused in onPause and detached in onDestroy.
 */
package com.welsanix.sky.grabsdk;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.store.AppResources;
import app.store.BaseMessageHandler;
import app.store.Callback;
import app.store.CustomProgressDialog;
import app.store.CustomTypefaceSpan;
import app.store.FontCache;
import app.store.GrabPrefs;
import app.store.Result;
import app.store.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public abstract class CursusActivityBase extends AppCompatActivity {


    /**
     * Values carried in Message.arg1 that tell MessageHandler what the message object is;
     * MESSAGE_RESERVED has no case there and is ignored.
     */
    public static final int MESSAGE_RUN_CALLBACK = 1;
    public static final int MESSAGE_DISMISS_DIALOG = 2;
    public static final int MESSAGE_RESERVED = 3;
    // Expects an Object[] of { callback, argument } and passes the argument to the callback.
    public static final Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            final Object[] ar = (Object[]) m.obj;
            ((app.store.Callback) ar[0]).accept(ar[1]);
        }
    };
    /**
     * Created with the activity, so each screen has its own handler; its activity reference is set
     * in onResume and cleared in onDestroy.
     */
    public MessageHandler messageHandler = new MessageHandler();
    public Toolbar toolbar;
    /**
     * Read in onCreate before super.onCreate, so a subclass must change it before that call for it
     * to take effect.
     */
    public boolean rotationEnabled = false;
    /**
     * Whether the my-orders button may be shown; onResume also hides the button when the SDK is
     * not connected.
     */
    public boolean bottomNavigationVisible = true;
    public View bottomNavigationView;

    /**
     * Writes the string with Java serialization through a GZIP stream. Closing the object stream
     * finishes the GZIP data, so the close must come before toByteArray. Any IOException yields an
     * empty array.
     */
    public static byte[] serializeCompressed(String text) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos;
            gos = new GZIPOutputStream(baos);
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(gos);
            oos.writeObject(text);
            oos.close();
            return baos.toByteArray();
        } catch (IOException localIOException) {
            return new byte[0];
        }
    }

    /**
     * Saved state wins over intent extras, unless it is empty. The result is null when both are
     * absent.
     */
    public static Bundle resolveBundle(Bundle savedInstanceState, Activity a) {

        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            savedInstanceState = a.getIntent().getExtras();
        }
        return savedInstanceState;
    }

    /**
     * Reverses serializeCompressed. Bad GZIP data or a read failure gives an empty string, as does
     * the empty array serializeCompressed returns on error.
     */
    public static String deserializeCompressed(byte[] compressed) {
        try {
            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(compressed);
            GZIPInputStream localGZIPInputStream = new GZIPInputStream(localByteArrayInputStream);
            ObjectInputStream localObjectInputStream = new ObjectInputStream(localGZIPInputStream);
            String text = (String) localObjectInputStream.readObject();
            localObjectInputStream.close();
            return text;
        } catch (ClassNotFoundException e) {
            return "";
        } catch (IOException localIOException) {
            return "";
        }
    }

    /**
     * Because super is not called either, no view state is kept, and getResolvedBundle falls back
     * to the intent extras after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    /**
     * Clears the SDK's current activity only if it is still this one. A screen that has already
     * registered in its own onResume is then not cleared when this one pauses or is destroyed
     * later.
     */
    private void unregisterCurrentActivity() {
        if (StoreSdk.getInstance() != null && StoreSdk.getInstance().getActivity() != null && StoreSdk.getInstance().getActivity().equals(this))
            StoreSdk.getInstance().setActivity(null);
    }

    public void setRotationEnabled(boolean val) {
        rotationEnabled = val;
    }

    public void showAlert(String text) {
        showAlertOptionalFinish(text, false);
    }

    /**
     * Passes an empty title, which showAlertDialog replaces with the SDK brand name.
     */
    public void showAlertOptionalFinish(String text, boolean finish) {
        showAlertDialog(text, "", finish);
    }

    public Bundle getResolvedBundle(Bundle savedInstanceState) {
        return resolveBundle(savedInstanceState, this);
    }

    public SpannableString createTitleSpan(String title) {
        SpannableString s = new SpannableString(title);

        // Without the medium typeface the title is returned as plain text.
        Typeface typeface = FontCache.getTypefaceByStyle("medium");
        if (typeface != null) {
            s.setSpan(new CustomTypefaceSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    public Drawable getBackIcon() {
        Drawable d = getResources().getDrawable(AppResources.DrawableIds.icon_toolbar_back);
        // Zero means no color is configured, which leaves the icon untinted; mutate keeps the tint
        // off other users of the same drawable.
        if (StoreSdk.getGrabStyles().getNavigationControllerTextColor() != 0) {

            d = d.mutate();
            d.setColorFilter(StoreSdk.getGrabStyles().getNavigationControllerTextColor(), PorterDuff.Mode.SRC_IN);

        }
        return d;
    }
    public void showBottomNavigation(View navigationView) {
        setBottomNavigation(navigationView, true);
    }

    public void goToMainMenu(View view) {
        startHomeActivity(view, null);
    }

    /**
     * Stores the view and flag for onResume; the bar is shown and styled only once the SDK splash
     * has been shown, and is hidden otherwise.
     */
    public void setBottomNavigation(View navigationView, boolean showMyOrders) {
        bottomNavigationView = navigationView;
        bottomNavigationVisible = showMyOrders;
        if (bottomNavigationView != null) {
            bottomNavigationView.setVisibility(View.VISIBLE);
            if (StoreSdk.getSplashShown()) {
                final Button leaveGrab = (AppCompatButton) bottomNavigationView.findViewById(AppResources.Id.partner_nav_leave_grab_btn);
                final Button myOrdersButton = (AppCompatButton) bottomNavigationView.findViewById(AppResources.Id.partner_nav_my_orders_btn);
                // A non-zero style color is applied to the bar and both buttons.
                if (StoreSdk.getGrabStyles().getBottomNavigationButtonColor() != 0) {

                    bottomNavigationView.setBackgroundColor(StoreSdk.getGrabStyles().getBottomNavigationButtonColor());
                    leaveGrab.setBackgroundColor(StoreSdk.getGrabStyles().getBottomNavigationButtonColor());
                    myOrdersButton.setBackgroundColor(StoreSdk.getGrabStyles().getBottomNavigationButtonColor());

                    ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getBottomNavigationButtonColor(), StoreSdk.getGrabStyles().getBottomNavigationButtonColor(),
                            ViewUtils.darkenColor(StoreSdk.getGrabStyles().getBottomNavigationButtonColor()), ViewUtils.darkenColor(StoreSdk.getGrabStyles().getBottomNavigationButtonColor()),
                            0, 0);
                }
                if (StoreSdk.getGrabStyles().getBottomNavigationTextColor() != 0) {

                    leaveGrab.setTextColor(StoreSdk.getGrabStyles().getBottomNavigationTextColor());
                    myOrdersButton.setTextColor(StoreSdk.getGrabStyles().getBottomNavigationTextColor());

                }
                // The leave button shows the selected airport string when one is set, and its
                // layout text otherwise.
                if (!StringUtils.isEmpty(StoreSdk.getSelectedAirport()))
                    leaveGrab.setText(StoreSdk.getSelectedAirport());
                leaveGrab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Returns to the SDK target activity with FINISH_AFTER_LAUNCH set in its
                        // extras.
                        bundle.putBoolean("FINISH_AFTER_LAUNCH", true);
                        startHomeActivity(null, bundle);
                    }
                });

                myOrdersButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StoreSdk.openOrders(false, true);
                    }
                });
                // This only covers setup; onResume recomputes the visibility each time and also
                // hides the button while the SDK is disconnected.
                if (!bottomNavigationVisible)
                    myOrdersButton.setVisibility(View.GONE);

            } else {
                bottomNavigationView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, using a rotation flag that must already
        // be set.
        if (!isRotationEnabled())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        getClass().getName();

        // Without an SDK instance this screen cannot run, so it is finished. If it is the home
        // screen, the start activity named in preferences is launched first; a missing or unknown
        // class name launches nothing.
        if (StoreSdk.getInstance() == null) {
            if (getClass() == CursusHomeActivity.class) {
                String startActivityClassName = GrabPrefs.getPreferences(getApplicationContext()).getString(GrabPrefs.grabStartActivityClassNameKey, "");
                Class c = null;
                try {
                    c = Class.forName(startActivityClassName);
                } catch (ClassNotFoundException cnfe) {

                }
                if (c != null) {
                    Intent it = new Intent(getApplicationContext(), c);
                    startActivity(it);
                }
            }
            finish();
            return;

        }

        // Registers this screen as the SDK's current activity; onResume repeats this after onPause
        // has cleared it.
        StoreSdk.getInstance().setActivity(this);

        // A terminal listener, when set, is told the fully qualified class name of each screen
        // created.
        if (StoreSdk.getTerminalListener() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("screenName", getClass().getName());
            } catch (Exception ee) {
            }
            StoreSdk.getTerminalListener().onResult(obj);
        }
    }

    @Override
    public void onDestroy() {
        // Detaching from the handler drops its reference to the destroyed activity.
        unregisterCurrentActivity();
        super.onDestroy();
        messageHandler.setActivity(null);
    }

    @Override
    public void onPause() {
        // Unregistering and pausing the handler are both undone in onResume, which registers again
        // and resumes the handler.
        unregisterCurrentActivity();
        super.onPause();
        messageHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();


        if (StoreSdk.getInstance() != null)
            StoreSdk.getInstance().setActivity(this);
        getClass().getName();

        // Status bar coloring needs Lollipop or later. The bar gets a darkened navigation
        // background color, or the darkened default green when no color is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor() != 0) {
                getWindow().setStatusBarColor(ViewUtils.darkenColor(StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor()));

                // Toolbar colors are applied only when a subclass has assigned the toolbar field.
                if (toolbar != null) {
                    toolbar.setTitleTextColor(StoreSdk.getGrabStyles().getNavigationControllerTextColor());
                    int background = StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor();
                    int line = StoreSdk.getGrabStyles().getGrabNavigationBarBottomLineColor();
                    toolbar.setBackground(ViewUtils.createTwoToneDrawable(
                            background,
                            line, this));
                }
            } else
                getWindow().setStatusBarColor(ViewUtils.darkenColor(getResources().getColor(AppResources.ColorIds.primaryColor_green)));
        }

        if (bottomNavigationView != null) {
            Button leaveGrab = (AppCompatButton) bottomNavigationView.findViewById(AppResources.Id.partner_nav_leave_grab_btn);
            Button myOrdersButton = (AppCompatButton) bottomNavigationView.findViewById(AppResources.Id.partner_nav_my_orders_btn);

            // Re-evaluated on every resume, so connection changes since setup show or hide the
            // my-orders button.
            if (!bottomNavigationVisible || !StoreSdk.isConnected()) {
                myOrdersButton.setVisibility(View.GONE);
            } else {
                myOrdersButton.setVisibility(View.VISIBLE);
            }

        }
        // The activity is attached before the handler resumes, so messages handled after resuming
        // can reach it.
        messageHandler.setActivity(this);
        messageHandler.resume();
    }

    /**
     * The callback is wrapped in a Runnable and sent with MESSAGE_RUN_CALLBACK, so it runs when
     * MessageHandler processes it; a null callback makes the message do nothing.
     */
    public void postCallback(final Callback callback, final Result result) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.accept(result);

            }
        };
        Message msg = messageHandler.obtainMessage();

        msg.arg1 = MESSAGE_RUN_CALLBACK;
        msg.obj = runnable;
        messageHandler.sendMessage(msg);
    }

    /**
     * Dismissal is queued on the handler like callbacks rather than done directly.
     */
    public void postDialogDismiss(CustomProgressDialog dialog) {
        Message msg = messageHandler.obtainMessage();
        msg.arg1 = MESSAGE_DISMISS_DIALOG;
        msg.obj = dialog;
        messageHandler.sendMessage(msg);
    }

    /**
     * Shortcut for showDialogFull with size and color -1, empty message texts, and the working
     * icon and autotype off.
     */
    public static CustomProgressDialog showDialog(FragmentActivity activity, boolean cancelable, CustomProgressDialog.CancelListener cancelListener, String activityTitle, boolean allowSurrogate, boolean hideMessage) {


        return showDialogFull(activity, cancelable, cancelListener, activityTitle, allowSurrogate, -1, -1, "", "", false, hideMessage, false);
    }

    public static CustomProgressDialog showDialogWithSize(FragmentActivity activity, boolean cancelable, CustomProgressDialog.CancelListener cancelListener, String activityTitle, boolean allowSurrogate, int size, int color, String message, boolean hideMessage) {
        return showDialogFull(activity, cancelable, cancelListener, activityTitle, allowSurrogate, size, color, message, "", false, hideMessage, false);
    }

    /**
     * The listener is attached only when given, cancelability is also set on the fragment, and the
     * title is set after the dialog is shown under the tag dialog.
     */
    public static CustomProgressDialog showDialogFull(FragmentActivity activity, boolean cancelable, CustomProgressDialog.CancelListener cancelListener, String activityTitle, boolean allowSurrogate, int size, int color, String message, CharSequence bottomMessage, boolean disableWorkingIcon, boolean hideMessage, boolean autotype) {
        CustomProgressDialog dialog = CustomProgressDialog.newInstance(cancelable, allowSurrogate, size, color, message, bottomMessage, disableWorkingIcon, hideMessage, autotype);
        if (cancelListener != null)
            dialog.setCancelListener(cancelListener);
        dialog.setCancelable(cancelable);
        dialog.show(activity.getSupportFragmentManager(), "dialog");

        dialog.setTitle(activityTitle);
        return dialog;
    }

    public void showAlertDialog(String message, String title, final boolean exit) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View myView = layoutInflater.inflate(AppResources.Layout.post_webservice_alert_prompt, null);
        final StyledTextView okay = (StyledTextView) myView.findViewById(AppResources.Id.okayConfirmation);
        final StyledTextView cancel = (StyledTextView) myView.findViewById(AppResources.Id.cancelConfirmation);
        final StyledTextView headerView = (StyledTextView) myView.findViewById(AppResources.Id.alertHeader);
        final StyledTextView textView = (StyledTextView) myView.findViewById(AppResources.Id.alertText);
        okay.setText("OKAY");
        // An empty or null title is replaced by the SDK brand name.
        if (title == null || title.length() <= 0) {
            title = StoreSdk.getBrandName();
        }
        headerView.setText(title);
        textView.setText(message);
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            okay.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
            cancel.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());

        }
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);

        alertDialogBuilderUserInput.setView(myView);

        // Since the dialog is cancelable, dismissing it with back skips the exit handling tied to
        // OKAY.
        alertDialogBuilderUserInput.setCancelable(true);


        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // With exit set, OKAY also finishes this activity.
                if (exit) {
                    finish();
                }
            }
        });

        // show it
        alertDialog.show();
    }

    public void startHomeActivity(View view, Bundle bundle) {
        Intent it = new Intent(this, StoreSdk.getTargetActivity());
        // CLEAR_TOP with SINGLE_TOP reuses a running target instance: screens above it are closed
        // and the intent goes to its onNewIntent instead of recreating it.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null)
            it.putExtras(bundle);
        startActivity(it);
    }

    /**
     * Accepts every message and dispatches on arg1: dialogs are dismissed, Runnables are run, and
     * any other value or object type is ignored.
     */
    public static class MessageHandler extends BaseMessageHandler {
        public CursusActivityBase activity;

        public final void setActivity(CursusActivityBase activity) {
            this.activity = activity;
        }

        @Override
        public final boolean acceptMessage(Message m) {
            return true;
        }

        @Override
        public final void handleMessage2(Message m) {
            switch (m.arg1) {
                case MESSAGE_DISMISS_DIALOG:
                    final Object obj = m.obj;
                    if (obj instanceof CustomProgressDialog) {
                        ((CustomProgressDialog) obj).dismiss();
                    }
                    break;
                case MESSAGE_RUN_CALLBACK:
                    final Object obj1 = m.obj;
                    if (obj1 instanceof Runnable) {
                        Runnable runnable = (Runnable) obj1;
                        runnable.run();
                    }
                    break;
            }
        }
    }
}
