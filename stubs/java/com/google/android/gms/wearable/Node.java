/*
 * Stand-in for Google Play services (not servable here): a paired device, with the capabilities
 * that it carries.
 */
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.List;

public final class Node {
    private final String id;
    private final boolean nearby;
    final List<String> capabilities;

    public Node(String id, boolean nearby, String... capabilities) {
        this.id = id;
        this.nearby = nearby;
        this.capabilities = Arrays.asList(capabilities);
    }

    public String getId() {
        return id;
    }

    public boolean isNearby() {
        return nearby;
    }
}
