/*
 * Stand-in for Google Play services (not servable here): the values of a data item.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public final class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    DataMap() {
    }

    DataMap(DataMap other) {
        values.putAll(other.values);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public double getDouble(String key) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : 0.0;
    }
}
