/*
 * Shared string keys: the Wearable data and message paths, the data map keys for latitude and
 * longitude, and the local broadcast actions and extra names that tie the node lookup and location
 * updates to the activity.
 */
package com.ii.pin.common;

public class Constants {
    public static final String LOCATION_DATA = "/location/data";
    public static final String LOCATION_CAPABILITY = "location_capability";
    public static final String LOCATION_CAPABLE_NODE = "location_capable_node";
    public static final String CAPABILITY_UPDATE = "capability_update";
    public static final String PIN_PREFERENCES = "pin_preferences";
    public static final String LOCATION_UPDATE = "location_update";
    public static final String LOCATION_LAT = "location.lat";
    public static final String LOCATION_LNG = "location.lng";
    public static final String LOCATION_MESSAGE_PATH = "/location/message";
}
