/*
 * A NavigationSegment subclass that keeps primary text, secondary text, type and icon in its own
 * fields, set through plain setters and returned by overriding getters.
 */
package com.dorvomex.sdk.internal.maps.search.results;

import com.dorvomex.sdk.maps.model.NavigationSegment;

public class NavigationStep extends NavigationSegment
{

    public String primaryText;
    public String secondaryText;
    public String type;
    public String icon;


    /**
     * These setters return void, unlike SearchResultBuilder's, so calls cannot be chained.
     */
    public void setPrimaryText(String primaryText)
    {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(String secondaryText)
    {
        this.secondaryText = secondaryText;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }


    /**
     * Each getter returns this class's own field, so a value stays null until its setter runs.
     */
    @Override
    public String getIcon()
    {
        return icon;
    }

    @Override
    public String getPrimaryText()
    {
        return primaryText;
    }

    @Override
    public String getSecondaryText()
    {
        return secondaryText;
    }

    @Override
    public String getType()
    {
        return type;
    }


}
