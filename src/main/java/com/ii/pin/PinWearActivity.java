/*
 * Watch screen whose pin button sends a message to a location-capable node and which listens for
 * location data items coming back. onCreate builds a Play services client, registers two local
 * receivers and starts a node lookup; the lookup's capability-update broadcast sets
 * locationNodeId. The client connects on resume and disconnects on pause. The button is enabled on
 * connect and disabled on suspension. Changed location items become a Location that is rebroadcast
 * locally, where the location receiver shows a toast.
 */
package com.ii.pin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;
import com.ii.pin.common.Constants;
import com.ii.pin.common.GoogleApiClientFactory;

import java.util.Collections;

public class PinWearActivity extends Activity implements DataApi.DataListener {

    private static final String TAG = PinWearActivity.class.getSimpleName();
    /**
     * Stays null when Play services are unavailable, which is why connect() and disconnect() check
     * it first.
     */
    private GoogleApiClient apiClient;
    /**
     * Set only by the capability-update receiver. It is null until a node is announced, and null
     * again if a broadcast carries no node; in that case pinning shows the not-connected toast.
     */
    private String locationNodeId;

    private final BroadcastReceiver capabilityUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            locationNodeId = intent.getStringExtra(Constants.LOCATION_CAPABLE_NODE);
            Log.d(TAG, "Location capable node is found: " + locationNodeId);
        }
    };

    private final BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Location update broadcast received");

            // Only signals that a location arrived; the location extra in the intent is not read
            // here.
            toast(PinWearActivity.this.getString(R.string.message_pinned));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_wear);
        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
            }
        });

        Log.d(TAG, "Activity is creating");

        buildGoogleApiClient();

        Log.d(TAG, "Activity is created");

        // Receivers are registered before the lookup starts, so the capability-update broadcast it
        // sends has a listener.
        register();

        findLocationCapableNode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "API client connect");
        connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "API client disconnect");
        disconnect();
    }

    @Override
    protected void onDestroy() {
        unregister();
        super.onDestroy();
    }

    private void connect() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnect() {
        // A connected client also drops the data listener that onConnected added. A client that is
        // still connecting is only disconnected, since no listener was added yet.
        if (apiClient != null && apiClient.isConnected()) {
            Wearable.DataApi.removeListener(apiClient, this);
            apiClient.disconnect();
        } else if (apiClient != null && apiClient.isConnecting()) {
            apiClient.disconnect();
        }
    }

    private void register() {
        // LocalBroadcastManager is in-process, so these receivers only hear broadcasts sent from
        // within this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(capabilityUpdateReceiver, new IntentFilter(Constants.CAPABILITY_UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(locationUpdateReceiver, new IntentFilter(Constants.LOCATION_UPDATE));
    }

    private void unregister() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(capabilityUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationUpdateReceiver);
    }

    private void buildGoogleApiClient() {
        // On any result other than SUCCESS only an error is logged, and apiClient stays null.
        int conResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (conResult != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Google play services are not available on this device");
        } else {
            // The null failed listener makes the factory install a no-op one, so connection
            // failures go unreported.
            apiClient = GoogleApiClientFactory.create(this,
                    new CallBack(),
                    null,
                    Collections.singletonList(Wearable.API));
        }
    }

    /**
     * Has the View-parameter signature of a layout onClick handler and only triggers the message
     * request.
     */
    public void pinIt(View view) {
        Log.d(TAG, "PinIt: on click");
        requestLocation();
    }

    private void toast(String string) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    private class CallBack implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle bundle) {
            Button pinItButton = findViewById(R.id.pinIt);
            pinItButton.setEnabled(true);

            Log.d(TAG, "API Client onConnected");
            // The listener is added once connected, and disconnect() removes it again, so data
            // events arrive only while connected.
            Wearable.DataApi.addListener(apiClient, PinWearActivity.this);
        }

        @Override
        public void onConnectionSuspended(int i) {
            Button pinItButton = findViewById(R.id.pinIt);
            pinItButton.setEnabled(false);
        }
    }

    private void requestLocation() {
        if (locationNodeId != null) {
            Log.d(TAG, "Send message to location enabled node: " + locationNodeId);
			// not sure if Data Map is suitable here
            byte[] message = new byte[1];
            PendingResult<MessageApi.SendMessageResult> pendingResult = Wearable.MessageApi.sendMessage(apiClient, locationNodeId, Constants.LOCATION_MESSAGE_PATH, message);
            pendingResult.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                    Status status = sendMessageResult.getStatus();
                    Log.d(TAG, "Message status: " + status);
                    // A successful send shows nothing here; the pinned toast comes later, from the
                    // location-update receiver.
                    if (!status.isSuccess()) {
                        // pin is not received
                        toast(PinWearActivity.this.getString(R.string.message_not_delivered));
                    }
                }
            });
        } else {
            // This toast message should be changed to activity with location capable nodes
            toast(PinWearActivity.this.getString(R.string.message_phone_not_connected));
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        Log.d(TAG, "onDataChanged");
        // Every event in the buffer is checked. Only items whose URI path equals LOCATION_DATA
        // (compareTo returning 0) are handled; others are just logged.
        for (DataEvent dataEvent : dataEvents) {
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                DataItem dataItem = dataEvent.getDataItem();
                Log.d(TAG, "URI: " + dataItem.getUri());
                // The path and keys are the ones LocationPublisher writes.
                if (dataItem.getUri().getPath().compareTo(Constants.LOCATION_DATA) == 0) {
                    Log.d(TAG, "Location is changed");
                    DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                    // The provider name is empty and only longitude and latitude are copied, so
                    // time, accuracy and the other fields keep their defaults.
                    Location newLocation = new Location("");
                    newLocation.setLongitude(dataMap.getDouble(Constants.LOCATION_LNG));
                    newLocation.setLatitude(dataMap.getDouble(Constants.LOCATION_LAT));
                    // The local rebroadcast reaches locationUpdateReceiver, which shows the pinned
                    // toast.
                    broadcast(newLocation);
                    // TODO display location
                }
            } else if (dataEvent.getType() == DataEvent.TYPE_DELETED) {
                DataItem dataItem = dataEvent.getDataItem();
                Log.d(TAG, "URI: " + dataItem.getUri());
                if (dataItem.getUri().getPath().compareTo(Constants.LOCATION_DATA) == 0) {
                    Log.d(TAG, "Location is deleted");
                    // TODO remove location from screen
                }
            }
        }
    }

    private void broadcast(Location location) {
        Intent intent = new Intent(Constants.LOCATION_UPDATE);
        intent.putExtra(Constants.LOCATION_DATA, location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void findLocationCapableNode() {
        // Each call builds a new finder with its own client, so every onCreate runs a fresh
        // lookup.
        LocationCapableNodeFinder finder = new LocationCapableNodeFinder(this);
        finder.find();
    }
}
