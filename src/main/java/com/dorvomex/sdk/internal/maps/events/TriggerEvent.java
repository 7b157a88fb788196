/*
 * A class with no fields or methods, so an instance carries no data.
 */
package com.dorvomex.sdk.internal.maps.events;

public class TriggerEvent
{
}
