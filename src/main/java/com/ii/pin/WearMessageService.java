/*
 * Listens for Wearable messages. When one arrives on the location message path, it starts
 * LocationService with the capability extra so that the service reports the current location.
 * Messages on other paths are only logged.
 */
package com.ii.pin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.ii.pin.common.Constants;

public class WearMessageService extends WearableListenerService {
    private static final String TAG = WearMessageService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "Got message: " + messageEvent);
        if (Constants.LOCATION_MESSAGE_PATH.equals(messageEvent.getPath())) {
            Log.d(TAG, "Requesting location service");

            Intent intent = new Intent(this, LocationService.class);
            intent.putExtra(Constants.LOCATION_CAPABILITY, true);
            startService(intent);

            Log.d(TAG, "Requested location service");
        }
    }
}
