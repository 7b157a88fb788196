/*
 * A class with no fields or methods, so an instance holds no data at all.
 */
package com.dorvomex.sdk.internal.maps.events;

public class SignalEvent
{
}
