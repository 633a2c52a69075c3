/*
 * Stand-in for Google Play services (not servable here): a message received from a node.
 */
package com.google.android.gms.wearable;

public final class MessageEvent {
    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "MessageEvent{path=" + path + ", bytes=" + (data == null ? 0 : data.length) + "}";
    }
}
