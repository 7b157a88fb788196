/*
 * A mutable holder for a Theme reference, set in the constructor and replaced through setTheme or
 * the public field.
 */
package com.dorvomex.sdk.internal.maps.events;

import com.dorvomex.sdk.maps.model.Theme;

public class ThemeHolder
{

    public Theme theme;

    public ThemeHolder(Theme theme)
    {
        this.theme = theme;
    }

    public Theme getTheme()
    {
        return theme;
    }

    public void setTheme(Theme theme)
    {
        this.theme = theme;
    }

}
