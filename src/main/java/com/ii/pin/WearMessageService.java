package com.ii.pin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * A "/location/message" from the wearable starts LocationService just as the Pin button does.
 * Other message paths are ignored.
 */
public class WearMessageService extends WearableListenerService {
    private static final String TAG = WearMessageService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "Got message: " + messageEvent);
        if ("/location/message".equals(messageEvent.getPath())) {
            Log.d(TAG, "Requesting location service");

            Intent intent = new Intent(this, LocationService.class);
            intent.putExtra("location_capability", true);
            startService(intent);

            Log.d(TAG, "Requested location service");
        }
    }
}
