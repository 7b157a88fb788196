/*
 * A FlowLayout of TextViews built from Tag objects. addTag turns each Tag into a padded, styled
 * label appended at the end, and removeAll clears them all. Clicks go to the one listener stored
 * on the view, which is read at click time, so a listener set after tags were added still receives
 * their clicks.
 */
package com.dorvomex.sdk.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.widget.FlowLayout;

/**
 * Shows tags as clickable labels flowing in rows.
 */
public class TagView extends FlowLayout {

    public interface OnTagClickListener {
        void onTagClick(Tag tag, int position);
    }

    public OnTagClickListener onTagClickListener;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void addTag(final Tag tag) {
        // The index is read before the label is added, so the first tag gets 0. It is captured
        // once, so it is the tag's index at add time.
        final int position = getChildCount();
        TextView tagView = new TextView(getContext());
        // One dimension pads the label on all sides and also spaces it from the next label to the
        // right and below.
        int padding = getResources().getDimensionPixelSize(R.dimen.ll_text_margin_poi_tag);
        tagView.setPadding(padding, padding, padding, padding);
        tagView.setText(tag.text);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        tagView.setTextColor(tag.tagTextColor);
        tagView.setBackground(tag.background);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets tags be shown and clicked with no listener set.
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag, position);
                }
            }
        });
        FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins go only on the right and bottom, so the first row and column sit flush with the
        // layout's edge.
        params.setMargins(0, 0, padding, padding);
        addView(tagView, params);
    }

    public void removeAll() {
        removeAllViews();
    }
}
