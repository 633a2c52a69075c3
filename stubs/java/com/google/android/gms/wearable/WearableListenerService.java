/*
 * Stand-in for Google Play services (not servable here): the base of the app's wearable listener
 * services. The stand-in starts them with an event, which this turns into the matching callback.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class WearableListenerService extends Service {
    static final String EXTRA_CAPABILITY = "capability";
    static final String EXTRA_MESSAGE_PATH = "message_path";
    static final String EXTRA_MESSAGE_DATA = "message_data";

    @Override
    public IBinder onBind(Intent intent) {
        // Null in this stub, unlike Play services, whose listener service returns a binder over
        // which events arrive; here they come through onStartCommand instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_MESSAGE_PATH)) {
            onMessageReceived(new MessageEvent(intent.getStringExtra(EXTRA_MESSAGE_PATH),
                    intent.getByteArrayExtra(EXTRA_MESSAGE_DATA)));
        }
        if (intent != null && intent.hasExtra(EXTRA_CAPABILITY)) {
            String capability = intent.getStringExtra(EXTRA_CAPABILITY);
            Set<Node> nodes = new LinkedHashSet<>();
            for (Node node : DataLayer.of(this).nodes.values()) {
                if (node.capabilities.contains(capability)) {
                    nodes.add(node);
                }
            }
            onCapabilityChanged(new CapabilityInfo(capability, nodes));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
}
