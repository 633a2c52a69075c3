/*
 * Stand-in for Google Play services (not servable here): sends a message to a paired node, whose
 * listener services are this app's own in this one process.
 */
package com.google.android.gms.wearable;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageApi {
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        DataLayer layer = DataLayer.of(client);
        if (!layer.nodes.containsKey(nodeId)) {
            return new PendingResult<>(new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
        }
        layer.deliver(new Intent()
                .putExtra(WearableListenerService.EXTRA_MESSAGE_PATH, path)
                .putExtra(WearableListenerService.EXTRA_MESSAGE_DATA, data));
        return new PendingResult<>(new SendMessageResult(Status.SUCCESS));
    }

    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
