/*
 * A mutable holder for one Position, which setPosition can replace, and getPosition returns the
 * stored reference as it is.
 */
package com.dorvomex.sdk.internal.maps.events;

import com.dorvomex.sdk.maps.model.Position;

public class PositionHolder
{

    public Position position;
    public PositionHolder(Position position)
    {
        this.position = position;
    }

    public void setPosition(Position position)
    {
        this.position = position;
    }

    public Position getPosition()
    {
        return position;
    }

}
