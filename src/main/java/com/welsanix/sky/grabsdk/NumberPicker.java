/*
 * Provides a counter with plus and minus images around a number label, starting at 1. Each tap
 * changes number, then updateDisplay writes it to the label and passes it to the listener, so
 * setListner must be called before the first tap.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.store.AppResources;

public class NumberPicker extends LinearLayout {
    public NumberPicker(Context context) {

        super(context);
        initViews();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public static void refreshDisplay(NumberPicker v) {
        v.updateDisplay();
    }

    private void updateDisplay() {
        numberLabel.setText(Integer.toString(number));
        listener.onNumberChanged(number);
    }

    public int getNumber() {
        return number;
    }

    public void setListner(NumberChangeListener listener) {
        this.listener = listener;
    }

    public interface NumberChangeListener{
        void onNumberChanged(int number);
    }

    private void initViews() {
          // Inflating with this view as root adds the layout's children to it, which lets the
          // findViewById calls below find them.
          LayoutInflater.from(this.getContext()).inflate(AppResources.Layout.numberpicker, this);
           numberLabel = (TextView)findViewById(AppResources.Id.current_number);

          plusButton = (ImageView)findViewById(AppResources.Id.plus_sign);
          minusButton = (ImageView)findViewById(AppResources.Id.minus_sign);

          minusButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The value drops by one only while above 0, so it never goes negative; at 0 it
                  // stays 0, but the label and listener are still refreshed with 0.
                  number = (number > 0) ? --number : number;
                  refreshDisplay(NumberPicker.this);
              }
          });

          plusButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Increments have no upper bound.
                  ++number;
                  refreshDisplay(NumberPicker.this);
              }
          });
    }

    public int number = 1;
    public TextView numberLabel;
    public ImageView minusButton;
    public ImageView plusButton;
    public NumberChangeListener listener;
}
