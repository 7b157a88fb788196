/*
 * Binds a notification bar that lives in the host activity's layout: the constructor looks up the
 * container, message and dismiss views by id in that activity and wires their clicks. show fills
 * the message text and picks a background colour from the severity; a dismiss tap calls onDismiss
 * on the callback set with setHideCallback, and a message tap calls onAction with the shown
 * notification's key. parseOrder separately builds a summary sentence from item counts using
 * string resources and join.
 */
package com.welsanix.sky.grabsdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.store.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bar showing a notification message; tapping the message reports its key,
 * tapping dismiss asks the callback to hide the bar.
 */
public class NotificationBar extends View {

    public NotificationBar(Context context) {
        super(context);
        initViews();
    }

    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NotificationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public static class Notification {
        public String message;
        public Severity severity;
        public String key;

        public Notification(String message, Severity severity, String key) {
            this.severity = severity;
            this.message = message;
            this.key = key;
        }
    }

    public enum Severity {
        Error,
        Info
    }

    public void show(Notification notification) {
        this.notification = notification;
        messageView.setText(notification.message);
        container.setBackgroundColor(getNotificationColor(notification));
    }

    public interface NotificationListener {
        public void onDismiss();

        public void onAction(String key);
    }

    public static NotificationListener getHideCallback(NotificationBar bar) {
        return bar.hideCallback;
    }

    public static Notification getNotification(NotificationBar bar) {
        return bar.notification;
    }

    public void setHideCallback(NotificationListener callback) {
        hideCallback = callback;
    }

    public void dismiss() {
        if (hideCallback != null) hideCallback.onDismiss();
    }

    private void initViews() {

        // The context must be an Activity whose content already holds the notification bar ids,
        // since the views are found in the activity, not inside this view.
        Activity parentActivity = (Activity) getContext();

        container = (RelativeLayout) parentActivity.findViewById(AppResources.Id.notification_bar_container);
        messageView = (StyledTextView) parentActivity.findViewById(AppResources.Id.notification_bar_message_textview);

        dismissView = (StyledTextView) parentActivity.findViewById(AppResources.Id.notification_bar_dismiss_textview);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key comes from the notification last passed to show.
                if (getHideCallback(NotificationBar.this) != null)
                    getHideCallback(NotificationBar.this).onAction(getNotification(NotificationBar.this).key);
            }
        });
    }

    public static String parseOrder(Context activity, HashMap<String, Integer> map) {
        // An empty map returns an empty string without the main format, while a map whose counts
        // are all below 1 still goes through the main format with an empty list.
        if (map.size() == 0 ) {
            return "";
        }

        List<String> orderItems = new ArrayList<String>();

        // HashMap iteration order is not defined, so items can come out in any order; for
        // {Fries=3, Soda=1} the plural format gets (3, "Fries"), the singular format gets only
        // ("Soda"), and the two phrases are joined with ", ".
        for (String item : map.keySet()) {
            int count = map.get(item);
            if (count < 1) continue;

            String desc = (count == 1) ?
                    String.format(activity.getString(AppResources.StringIds.cursus_notification_bar_order_count_singular), item) :
                    String.format(activity.getString(AppResources.StringIds.cursus_notification_bar_order_count_plural), count, item);

            orderItems.add(desc);
        }

        String concatList = "";
        int size = orderItems.size();

        // Cases 0 and 1 give the same result join would, so only lists of two or more actually go
        // through it.
        switch (size) {
            case 0:
                concatList = "";
                break;
            case 1:
                concatList = orderItems.get(0);
                break;
            default:
                concatList = join(", ", orderItems);
        }

        String hungry = activity.getString(AppResources.StringIds.cursus_notification_bar_main_format);
        return String.format(hungry, concatList);
    }

    /**
     * Info and any other severity use orange; only Error uses red.
     */
    private int getNotificationColor(Notification notification) {
        switch (notification.severity) {
            case Info:
                return getResources().getColor(AppResources.Color2.grab_orange);
            case Error:
                return getResources().getColor(AppResources.Color2.grab_red);
            default:
                return getResources().getColor(AppResources.Color2.grab_orange);
        }
    }

    /**
     * Puts glue between neighbours but not at the ends: join(", ", [a, b, c]) gives "a, b, c", and
     * an empty list gives an empty string.
     */
    public static String join(String glue, List<String> list) {
        String ret;
        int size = list.size();
        if (size == 0) {
            ret = "";
        } else if (size == 1) {
            ret = list.get(0);
        } else {
            StringBuilder ret_sb = new StringBuilder();
            ret_sb.append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                ret_sb.append(glue);
                ret_sb.append(list.get(i));
            }
            ret = ret_sb.toString();
        }
        return ret;
    }

    public RelativeLayout container;
    public StyledTextView messageView;
    public StyledTextView dismissView;
    public NotificationListener hideCallback;
    public Notification notification = null;
}
