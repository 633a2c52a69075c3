/*
 * Stand-in for Google Play services (not servable here): the wearable data layer of this
 * process, shared by the phone app and the watch app as a synced data layer would be. A new
 * application (as each Robolectric test makes) is a new process and gets a new, empty one.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DataLayer {
    static final String LOCAL_NODE_ID = "local-node";
    private static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    private static DataLayer current;

    private final Context application;
    final Map<Uri, DataItem> items = new LinkedHashMap<>();
    final List<DataApi.DataListener> listeners = new ArrayList<>();
    final Map<String, Node> nodes = new LinkedHashMap<>();

    private DataLayer(Context application) {
        this.application = application;
    }

    static DataLayer of(GoogleApiClient client) {
        return of(client.getContext());
    }

    static synchronized DataLayer of(Context context) {
        Context application = context.getApplicationContext();
        if (current == null || current.application != application) {
            current = new DataLayer(application);
        }
        return current;
    }

    /**
     * Starts each of this app's wearable listener services with the event, as Play services
     * would; WearableListenerService turns the start into the matching callback.
     */
    void deliver(Intent event) {
        Intent query = new Intent(BIND_LISTENER).setPackage(application.getPackageName());
        for (ResolveInfo info : application.getPackageManager().queryIntentServices(query, 0)) {
            Intent intent = new Intent(event).setAction(BIND_LISTENER)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            application.startService(intent);
        }
    }
}
