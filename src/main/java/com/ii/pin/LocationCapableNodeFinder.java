/*
 * Looks up the wearable nodes currently connected and hands them to the broadcaster, using a
 * client of its own. The constructor starts connecting that client. find() issues a
 * connected-nodes request whose callback broadcasts the chosen node and then ends the client's
 * connection.
 */
package com.ii.pin;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.ii.pin.common.GoogleApiClientFactory;

import java.util.Collections;

public class LocationCapableNodeFinder {
    private final GoogleApiClient apiClient;
    private final LocationCapableNodeBroadcaster broadcaster;

    public LocationCapableNodeFinder(Context context) {
        // This client is separate from the activity's. It is connected once, at construction,
        // and disconnected once the nodes are found.
        apiClient = GoogleApiClientFactory.create(context, Collections.singletonList(Wearable.API));
        apiClient.connect();

        broadcaster = new LocationCapableNodeBroadcaster(context);
    }

    public void find() {
        // The result arrives asynchronously through the callback below, not as a return value.
        PendingResult<NodeApi.GetConnectedNodesResult> pendingResult = Wearable.NodeApi.getConnectedNodes(apiClient);
        pendingResult.setResultCallback(new ConnectedNodeResultCallBack());
    }

    private class ConnectedNodeResultCallBack implements ResultCallback<NodeApi.GetConnectedNodesResult> {
        @Override
        public void onResult(NodeApi.GetConnectedNodesResult result) {
            // Every connected node is passed on, and the broadcaster decides which one to
            // announce.
            broadcaster.broadcast(result.getNodes());
            apiClient.disconnect();
        }
    }
}
