/*
 * Background service that, whenever the wearable layer reports a capability change, passes that
 * capability's nodes to the broadcaster, so the activity receives an updated location-capable node
 * id.
 */
package com.ii.pin;

import android.util.Log;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.WearableListenerService;

public class OmniListener extends WearableListenerService {
    private static final String TAG = PinWearActivity.class.getSimpleName();

    private final LocationCapableNodeBroadcaster broadcaster;

    public OmniListener() {
        broadcaster = new LocationCapableNodeBroadcaster(this);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d(TAG, "Capability: " + capabilityInfo.getName());
        broadcaster.broadcast(capabilityInfo.getNodes());
    }
}
