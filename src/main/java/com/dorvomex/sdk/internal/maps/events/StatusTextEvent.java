/*
 * Immutable event carrying one status string; LevelsOverlayController posts it on EventBus when
 * the shown floor changes.
 */
package com.dorvomex.sdk.internal.maps.events;

/**
 * The level status text ("Level - details") to show in the status bars.
 */
public class StatusTextEvent {
    public final String text;

    public StatusTextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
