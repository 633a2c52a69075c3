/*
 * Picks one node id out of a collection of wearable nodes and announces it inside the app as a
 * local broadcast. An activity registered for the capability-update action reads the id from the
 * extra and uses it as the target for its messages.
 */
package com.ii.pin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.wearable.Node;
import com.ii.pin.common.Constants;

import java.util.Collection;

public class LocationCapableNodeBroadcaster {
    private static final String TAG = OmniListener.class.getSimpleName();

    private final Context context;

    public LocationCapableNodeBroadcaster(Context context) {
        this.context = context;
    }

    public void broadcast(Collection<Node> nodes) {
        String locationNodeId = pickBestNodeId(nodes);
        Log.d(TAG, "Location node is initialized: " + locationNodeId);
        Intent intent = new Intent(Constants.CAPABILITY_UPDATE);
        intent.putExtra(Constants.LOCATION_CAPABLE_NODE, locationNodeId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // prefer a nearby node if one exists, otherwise the last one
    private String pickBestNodeId(Collection<Node> nodes) {
        // Stays null for an empty collection, and the broadcast then carries a null id. For nodes
        // A (not nearby), B (nearby), C, the loop stops at B; if none is nearby, C's id is kept.
        String bestNodeId = null;
        for (Node node : nodes) {
            if (node.isNearby()) {
                bestNodeId = node.getId();
                break;
            }
            bestNodeId = node.getId();
        }
        return bestNodeId;
    }
}
