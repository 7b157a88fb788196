package com.dorvomex.sdk.maps.model;

import java.util.List;
import java.util.Map;

/**
 * Describes various attributes and metadata of a "Point of Interest." POIs have a position indicating their
 * location on the map.
 */
public interface POI extends Location {

    /**
     * Any additional attributes of the POI.
     */
    Map<String, String> getAdditionalAttributes();

    /**
     * URLs of any additional images of the POI.
     */
    List<String> getAdditionalImageUrls();

    /**
     * Any additional images that may be displayed for a POI.
     */
    List<String> getAdditionalImages();

    /**
     * Airport
     */
    String getAirport();

    /**
     * Airport code
     */
    String getAirportCode();

    /**
     * From POI description field
     */
    String getDescription();

    /**
     * Properties used for displaying the POI.
     */
    Map<String, Object> getDisplayProperties();

    /**
     * Tags meant for display.
     */
    List<String> getDisplayTags();

    /**
     * Airport gate
     */
    String getGate();

    /**
     * Icon of the POI
     */
    String getIcon();

    /**
     * Name of the asset file that contains the icon representing this POI.
     */
    String getIconAssetFileName();

    /**
     * Image of the POI
     */
    String getImage();

    /**
     * URL of the POI's image
     */
    String getImageUrl();

    /**
     * Logo of the POI
     */
    String getLogo();

    /**
     * URL of the POI's logo
     */
    String getLogoUrl();

    /**
     * True if directions should be disabled for this POI
     */
    boolean getNoDirections();

    /**
     * List of operating hours
     */
    List<OperatingHours> getOperatingHours();

    /**
     * Position of the POI in floor plan
     */
    Position getPosition();

    /**
     * Radius of the POI
     */
    double getRadius();

    /**
     * POI tags
     */
    List<String> getTags();

    /**
     * Airport terminal
     */
    String getTerminal();

    /**
     * Weblink associated with the POI.
     */
    String getUrl();

    /**
     * A separate String from getUrl(). Nothing in this interface ties the two values together, so
     * callers that need the link itself should use getUrl().
     */
    String getUrlDisplay();

    /**
     * Weekly operating hours of the POI.
     */
    WeeklyOperatingHours getWeeklyOperatingHours();
}
