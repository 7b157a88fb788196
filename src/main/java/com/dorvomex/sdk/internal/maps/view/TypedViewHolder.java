/*
 * Extends BaseViewHolder with a second reference to the same root view, typed as V, so getView
 * returns V and callers need no cast.
 */
package com.dorvomex.sdk.internal.maps.view;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TypedViewHolder<V extends View> extends BaseViewHolder {

    /**
     * The same object as BaseViewHolder.view, kept here with its generic type.
     */
    public final V view2;

    public TypedViewHolder(final V view) {
        super(view);
        this.view2 = view;
    }

    public TypedViewHolder(final ViewGroup parent, @LayoutRes int layout) {
        this(LayoutInflater.from(parent.getContext()), parent, layout);
    }

    /**
     * Because of erasure the cast to V is not checked here, so a layout whose root is not a V
     * fails only later, where the view is used as a V.
     */
    public TypedViewHolder(
        final LayoutInflater inflater,
        final ViewGroup parent,
        @LayoutRes int layout
    ) {
        //noinspection unchecked
        this((V) inflater.inflate(layout, parent, false));
    }

    /**
     * This final override narrows the return type from View to V.
     */
    @Override
    public final V getView() {
        return view2;
    }
}
