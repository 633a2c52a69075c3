/*
 * Pushes a location handed in by start intents out as a Wearable data item holding its latitude
 * and longitude, and keeps a copy in the app's private preferences. Each start request stores its
 * location in a field. When the Wearable client is connected the location is published at once;
 * otherwise the publishOnConnect flag defers it to onConnected. Publishing deletes the existing
 * data items at the location path and writes the new item only from the delete callback. A failed
 * connection still saves the location to preferences, which PinActivity reads back.
 */
package com.ii.pin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.ii.pin.common.Constants;
import com.ii.pin.common.GoogleApiClientFactory;

import java.util.Collections;

public class LocationPublisher extends Service {
    private static final String TAG = LocationPublisher.class.getSimpleName();

    private GoogleApiClient apiClient;

    /**
     * Set by any connection failure and cleared by each successful connection.
     */
    private boolean resolvingError;
    /**
     * Latest location from a start request. A later request overwrites it before a deferred
     * publish runs, so only the newest of several queued requests is published.
     */
    private Location location;
    /**
     * Set when a publish request arrives before the client is connected. onConnected then
     * publishes the stored location once and clears the flag; a failed connection only stores it
     * in the preferences, and the next request connects again.
     */
    private boolean publishOnConnect;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        initApiClient();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        if (intent != null) {
            publish(intent);
        }

        // A restart with a null intent publishes nothing; the start mode returned is whatever the
        // base class gives.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void publish(Intent intent) {
        location = intent.getParcelableExtra(Constants.LOCATION_DATA);

        if (!connected()) {
            Log.d(TAG, "Api client is not connected. Hence, report on connect");

            publishOnConnect = true;
            apiClient.connect();
        } else {
            Log.d(TAG, "Api client is connected. Hence, report");

            publish(location);
        }
    }

    private void publish(final Location location) {
        populateAsDataItem(location);
        saveToPreferences(location);
    }

    private void saveToPreferences(Location location) {
        SharedPreferences preferences = getSharedPreferences(Constants.PIN_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The boolean under the location key records whether coordinates follow. With a null
        // location the older latitude and longitude entries stay in the file, but the flag tells
        // readers to ignore them.
        editor.putBoolean(Constants.LOCATION_DATA, location != null);
        if (location != null) {
            // Preferences store no doubles, so each coordinate is saved as its raw IEEE 754 bits
            // and read back with Double.longBitsToDouble, which gives exactly the same value; for
            // example, 1.0 is stored as 0x3FF0000000000000.
            editor.putLong(Constants.LOCATION_LAT, Double.doubleToLongBits(location.getLatitude()));
            editor.putLong(Constants.LOCATION_LNG, Double.doubleToLongBits(location.getLongitude()));
        }
        editor.apply();
    }

    private void populateAsDataItem(final Location location) {
        // Writing is chained behind the delete: populate runs only in the delete callback, so the
        // new item is put after the old ones are removed rather than racing them.
        delete(location);
    }

    private void populate(final Location location) {
        Log.d(TAG, "Populate location: " + location);

        // The data map carries longitude and latitude as doubles under the same keys that the
        // preferences copy uses.
        PutDataMapRequest request = PutDataMapRequest.create(Constants.LOCATION_DATA);
        final DataMap map = request.getDataMap();

        map.putDouble(Constants.LOCATION_LNG, location.getLongitude());
        map.putDouble(Constants.LOCATION_LAT, location.getLatitude());

        PutDataRequest dataRequest = request.asPutDataRequest();

        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(apiClient, dataRequest);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                Log.d(TAG, "Populated location: " + dataItemResult.getStatus());
            }
        });
    }

    private void delete(final Location location) {
        Log.d(TAG, "Delete location");
        // Only a scheme and a path are set, so the URI names every data item at that path rather
        // than one node's item.
        Uri uri = new Uri.Builder().scheme("wear").path(Constants.LOCATION_DATA).build();
        Log.d(TAG, "URI: " + uri);

        PendingResult<DataApi.DeleteDataItemsResult> deleteResult = Wearable.DataApi.deleteDataItems(apiClient, uri);
        deleteResult.setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
            @Override
            public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
                Log.d(TAG, "Removed location");
                populate(location);
            }
        });
    }

    private void initApiClient() {
        apiClient = GoogleApiClientFactory.create(this,
                new CallBack(),
                new FailedListener(),
                Collections.singletonList(Wearable.API));
        apiClient.connect();
    }

    private boolean connected() {
        return apiClient != null && apiClient.isConnected();
    }

    private class CallBack implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "API client connected");

            resolvingError = false;

            // Only a deferred request is published here. The flag is cleared first, so one request
            // yields one publish.
            if (publishOnConnect) {
                publishOnConnect = false;
                publish(location);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    }

    private class FailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            if (!resolvingError) {
                resolvingError = true;
            }

            // Without a connection the data item cannot be written, so a deferred request is
            // reduced to the preferences copy and the flag is cleared.
            if (publishOnConnect) {
                publishOnConnect = false;
                saveToPreferences(location);
            }
        }
    }

}
