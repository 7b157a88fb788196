/*
 * Keeps one root View and gives shortcuts to find its children, reach its Context, application
 * Context and Resources, and set its visibility. The root is either passed in or inflated from a
 * layout resource under a parent without being attached to it.
 */
package com.dorvomex.sdk.internal.maps.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.internal.ViewUtils;

public class BaseViewHolder {

    public final View view;

    public BaseViewHolder(final View view) {
        this.view = view;
    }

    /**
     * Hands the lookup to ViewUtils.findView on the root, and T is inferred from the type the
     * caller assigns the result to.
     */
    public final<T extends View> T findViewById(@IdRes int id) {
        return ViewUtils.findView(view, id);
    }

    public View getView() {
        return view;
    }

    public final Context getContext() {
        return view.getContext();
    }

    public final Context getApplicationContext() {
        return view.getContext().getApplicationContext();
    }

    public final Resources getResources() {
        return view.getContext().getResources();
    }

    /**
     * Builds the inflater from the parent's Context and then uses the inflating constructor below.
     */
    public BaseViewHolder(final ViewGroup parent, @LayoutRes int layout) {
        this(LayoutInflater.from(parent.getContext()), parent, layout);
    }

    public BaseViewHolder(
        final LayoutInflater inflater,
        final ViewGroup parent,
        @LayoutRes int layout
    ) {
        // attachToRoot is false, so parent only supplies layout params and the caller must still
        // add the view to a parent itself.
        this(inflater.inflate(layout, parent, false));
    }

    public final void setVisibility(int visibility) {
        this.view.setVisibility(visibility);
    }
}
