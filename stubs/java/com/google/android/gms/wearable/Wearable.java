/*
 * Stand-in for Google Play services (not servable here): the wearable APIs, and the one
 * host-side call that pairs or unpairs a node.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }

    /**
     * The host's part: pairs the node (or unpairs the node with its id), then tells this app's
     * wearable listener services of each capability that the node carries.
     */
    public static void setPaired(Context context, Node node, boolean paired) {
        DataLayer layer = DataLayer.of(context);
        if (paired) {
            layer.nodes.put(node.getId(), node);
        } else {
            layer.nodes.remove(node.getId());
        }
        for (String capability : node.capabilities) {
            layer.deliver(new Intent().putExtra(WearableListenerService.EXTRA_CAPABILITY, capability));
        }
    }
}
