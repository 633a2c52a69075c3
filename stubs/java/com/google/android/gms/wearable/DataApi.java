/*
 * Stand-in for Google Play services (not servable here): puts and deletes the data items of this
 * process's data layer and tells the added listeners, on the main looper, what changed.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DataApi {

    /**
     * The item stays in this process's layer, while Play services also syncs it to the other
     * connected nodes.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataLayer layer = DataLayer.of(client);
        Uri uri = new Uri.Builder().scheme("wear").authority(DataLayer.LOCAL_NODE_ID).path(request.path).build();
        DataItem item = new DataItem(uri, new DataMap(request.dataMap));
        layer.items.put(uri, item);
        List<DataEvent> events = new ArrayList<>();
        events.add(new DataEvent(DataEvent.TYPE_CHANGED, item));
        notify(layer, events);
        return new PendingResult<>(new DataItemResult());
    }

    /** Removes the items at the uri's path, of the uri's node or, when it names none, of any. */
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataLayer layer = DataLayer.of(client);
        List<DataEvent> events = new ArrayList<>();
        for (Iterator<DataItem> items = layer.items.values().iterator(); items.hasNext(); ) {
            DataItem item = items.next();
            Uri itemUri = item.getUri();
            if (itemUri.getPath().equals(uri.getPath())
                    && (uri.getAuthority() == null || uri.getAuthority().equals(itemUri.getAuthority()))) {
                items.remove();
                events.add(new DataEvent(DataEvent.TYPE_DELETED, item));
            }
        }
        notify(layer, events);
        return new PendingResult<>(new DeleteDataItemsResult());
    }

    /**
     * Returns nothing here, while Play services returns a PendingResult of Status for adding or
     * removing a listener.
     */
    public void addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client).listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client).listeners.remove(listener);
    }

    private static void notify(DataLayer layer, final List<DataEvent> events) {
        if (events.isEmpty()) {
            return;
        }
        for (final DataListener listener : new ArrayList<>(layer.listeners)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChanged(new DataEventBuffer(events));
                }
            });
        }
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult implements Result {
        @Override
        public Status getStatus() {
            // Always success in this stub, while the Play services result carries the call's
            // actual status.
            return Status.SUCCESS;
        }
    }

    public static final class DeleteDataItemsResult implements Result {
        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }
}
