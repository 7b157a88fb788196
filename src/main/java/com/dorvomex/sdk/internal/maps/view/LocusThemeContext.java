package com.dorvomex.sdk.internal.maps.view;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.DorvoMex;

/**
 * Context wrapper that applies the Theme_DorvoMex style to anything inflated through it.
 */
public final class LocusThemeContext extends ContextThemeWrapper {

    public LocusThemeContext(Context base) {
        super(base, R.style.Theme_DorvoMex);
    }

    public static LocusThemeContext wrap(Context base) {
        // An existing LocusThemeContext is returned unchanged, so the theme is never wrapped
        // twice.
        return base instanceof LocusThemeContext
            ? (LocusThemeContext) base
            : new LocusThemeContext(base);
    }

    public static LocusThemeContext createDefault() {
        // Reads DorvoMex.shared.context at call time, so that context must already be set.
        return new LocusThemeContext(DorvoMex.shared.context);
    }

    public static LayoutInflater createDefaultInflater() {
        return LayoutInflater.from(createDefault());
    }

    public static LayoutInflater createInflater(Context base) {
        // The inflater picks up the theme because its context is wrapped first.
        return LayoutInflater.from(wrap(base));
    }
}
