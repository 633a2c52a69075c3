/*
 * Keeps a fused location client connected with a low-power request for updates and, on each start
 * intent, hands the most recent location to LocationPublisher. The listener stores every non-null
 * update in the location field. While the client is connected, lastLocation replaces that field
 * with the provider's last known fix. report forwards the field by starting LocationPublisher with
 * it as an extra. If a start request arrives before the client is connected, reportOnConnect
 * defers the report to onConnected, which first registers for updates and reads the last location.
 */
package com.ii.pin;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ii.pin.common.Constants;
import com.ii.pin.common.GoogleApiClientFactory;

import java.util.Collections;

public class LocationService extends Service {
    private static final String TAG = LocationService.class.getSimpleName();

    private GoogleApiClient apiClient;
    private LocationRequest request;
    private Location location;
    /**
     * Set by the first connection failure and cleared when a connection succeeds; until then the
     * failure handler's work runs only once.
     */
    private boolean resolvingError;
    private boolean reportOnConnect;
    private Listener listener;

    public LocationService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        listener = new Listener();

        initLocationRequest();
        initApiClient();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        int result = super.onStartCommand(intent, flags, startId);
        /*
         *  In case of null intent,
         *  START_STICKY is used then service
         *  restarts but last element in the intent queue is not passed.
         */
        if (intent == null) {
            Log.d(TAG, "Intent is null. Hence, service restart. No report");
        } else {
            if (!connected()) {
                Log.d(TAG, "Api client is not connected. Hence, report on connect");

                // Deferred: onConnected reads the last location, reports once, then clears the
                // flag. connect is asked again, in case an earlier connection failed.
                reportOnConnect = true;
                apiClient.connect();
            } else {
                Log.d(TAG, "Api client is connected. Hence, report");

                // The last known fix is read just before reporting. It may be null, which replaces
                // any location the listener stored, and report then sends nothing.
                lastLocation();
                report();
            }
        }

        return result;
    }

    /**
     * With a null location nothing is sent, so LocationPublisher is started only when a fix
     * exists.
     */
    public void report() {
        if (this.location == null) {
            Log.d(TAG, "location is null");
        } else {
            process(this.location);

            Log.d(TAG, "reported");
        }
    }

    private void process(Location location) {
        Log.d(TAG, "Requesting location publisher");

        Intent intent = new Intent(this, LocationPublisher.class);
        intent.putExtra(Constants.LOCATION_DATA, location);
        startService(intent);

        Log.d(TAG, "Requested location publisher");
    }

    private void initApiClient() {
        Log.d(TAG, "Create API client");
        apiClient = GoogleApiClientFactory.create(this,
                new CallBack(),
                new FailedListener(),
                Collections.singletonList(LocationServices.API));
        apiClient.connect();
        Log.d(TAG, "API client: connect is requested");
    }

    private void initLocationRequest() {
        request = new LocationRequest();
        // Updates are asked for every second, with an interval and fastest interval of 1000 ms, at
        // low-power priority, which favours coarse, cheap fixes.
        request.setInterval(1000L);
        request.setFastestInterval(1000L);
        request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    private void lastLocation() {
        // getLastLocation needs a connected client, so while there is no connection the field
        // keeps its previous value.
        if (connected()) {
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            Log.d(TAG, "Retrieve location as last one: " + location);
        }
    }

    private boolean connected() {
        return apiClient != null && apiClient.isConnected();
    }

    private class Listener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "LocationListener: " + location);
            // Null updates are dropped, so a missing fix never clears a stored one.
            if (location != null) {
                LocationService.this.location = location;
            }
        }
    }

    private class CallBack implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "API client connected. Added location listener");
            // Updates are registered on every connection and removed on suspension, so a reconnect
            // resumes them.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, listener);
            resolvingError = false;

            // The fix is read after registering, so a report deferred from onStartCommand has the
            // latest known location.
            lastLocation();

            if (reportOnConnect) {
                Log.d(TAG, "Report on connect");
                reportOnConnect = false;
                report();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
        }
    }

    private class FailedListener implements GoogleApiClient.OnConnectionFailedListener {
        /**
         * Shadows the outer tag, so failure logs carry the class name and the listener name joined
         * by a dot.
         */
        private final String TAG = LocationService.class.getSimpleName() + "." + FailedListener.class.getSimpleName();

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(TAG, "Connection failed");

            if (!resolvingError) {
                // Updates are removed only when the client reports itself connected, because the
                // remove call needs a connected client.
                if (connected()) {
                    Log.d(TAG, "Ha! Connected!");
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
                }

                resolvingError = true;
                Log.d(TAG, "Finish");
            }

        }
    }
}
