/*
 * Screen that lets the user request a pin and open the pinned location in a maps app. pinIt starts
 * LocationService. The resulting location comes back as a Wearable data item, which onDataChanged
 * turns into a Location and rebroadcasts locally. The broadcast receiver stores it, shows a toast
 * and reveals the show button. The Wearable client connects in onResumeFragments and disconnects
 * in onPause, and the data listener is added on connect and removed on suspension or pause. On
 * resume the location that LocationPublisher saved in preferences is also restored, so the show
 * button can appear before any new data arrives.
 */
package com.ii.pin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.ii.pin.common.Constants;
import com.ii.pin.common.GoogleApiClientFactory;

import java.util.Collections;
import java.util.Locale;

public class PinActivity extends AppCompatActivity implements DataApi.DataListener {
    private static final String TAG = PinActivity.class.getSimpleName();
    /**
     * Bundle key that carries resolvingError across activity recreation, so a resolution dialog
     * that is still open is not started a second time.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    /**
     * Request code matched in onActivityResult to recognise the result of a connection resolution.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private GoogleApiClient apiClient;
    private boolean resolvingError = false;
    /**
     * Location used by showIt. It is replaced only by non-null values from broadcasts or
     * preferences, so once set it is never cleared.
     */
    private Location location;
    private final BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Location update broadcast received");

            // A missing extra gives null, which leaves the stored location as it was and shows the
            // no-location toast.
            Location location = intent.getParcelableExtra(Constants.LOCATION_DATA);
            updateLocation(location);
            toast(location);
            drawShowIt();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        buildGoogleApiClient();
        register();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Connecting here and disconnecting in onPause ties the data listener to the visible
        // screen.
        connect();
        // The location is restored before drawShowIt, so the button reflects the saved location.
        restoreStateFromPreferences();
        drawShowIt();
    }

    @Override
    protected void onPause() {
        super.onPause();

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
        if (apiClient != null && apiClient.isConnected()) {
            Log.d(TAG, "Removed listener for data change");

            // Removing the listener is tried only on a connected client; a client that is still
            // connecting is just disconnected in the branch below.
            Wearable.DataApi.removeListener(apiClient, this);

            apiClient.disconnect();
        } else if (apiClient != null && apiClient.isConnecting()) {
            apiClient.disconnect();
        }
    }

    private void register() {
        // Registered for the whole life of the activity, from onCreate to onDestroy, so broadcasts
        // also arrive while the activity is paused.
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(
                    locationUpdateReceiver,
                    new IntentFilter(Constants.LOCATION_UPDATE));
    }

    private void unregister() {
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(locationUpdateReceiver);
    }

    private void restoreStateFromPreferences() {
        SharedPreferences preferences = getSharedPreferences(Constants.PIN_PREFERENCES, Context.MODE_PRIVATE);
        boolean hasValue = preferences.getBoolean(Constants.LOCATION_DATA, false);
        // Without the flag the location field keeps its current value. Missing coordinate keys
        // read as bits 0, which decode to 0.0.
        if (hasValue) {
            // Only the latitude and longitude of this Location are read later.
            location = new Location("");
            location.setLatitude(Double.longBitsToDouble(preferences.getLong(Constants.LOCATION_LAT, 0)));
            location.setLongitude(Double.longBitsToDouble(preferences.getLong(Constants.LOCATION_LNG, 0)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pin, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_RESOLVING_ERROR, resolvingError);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        resolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingError = false;

            if (RESULT_OK == resultCode) {
                // A successful resolution reconnects unless a connection is already under way or
                // made.
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void pinIt(View view) {
        Intent intent = new Intent(this, LocationService.class);
        intent.putExtra(Constants.LOCATION_CAPABILITY, true);
        startService(intent);
    }

    public void showIt(View view) {
        if (location != null) {
            String label = getString(R.string.pin);
            // Locale.ENGLISH keeps '.' as the decimal separator, so the comma between the
            // coordinates stays the only comma. With latitude 51.5, longitude -0.12 and label Pin,
            // %f gives 51.500000,-0.120000. Uri.encode turns the comma into %2C and leaves the
            // parentheses as they are, so the result is
            // geo:51.500000,-0.120000?q=51.500000%2C-0.120000(Pin).
            String uriBegin = String.format(Locale.ENGLISH, "%f,%f", location.getLatitude(), location.getLongitude());
            String query = uriBegin + "(" + label + ")";
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery;
            String uri = String.format(Locale.ENGLISH, "geo:%s", uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void buildGoogleApiClient() {
        // If Play services are unavailable, apiClient stays null, and connect and disconnect then
        // do nothing.
        int conResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (conResult != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Google play services are not available on this device");
        } else {
            apiClient = GoogleApiClientFactory.create(this,
                    new CallBack(),
                    new FailedListener(),
                    Collections.singletonList(Wearable.API));
        }
    }

    private void updateLocation(Location location) {
        if (location != null) {
            this.location = location;
        }
    }

    private void toast(Location location) {
        if (location != null) {
            toast(getString(R.string.message_pinned));
        } else {
            toast(getString(R.string.message_no_location));
        }
    }

    private void toast(String string) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    private void drawShowIt() {
        Button showIt = findViewById(R.id.showIt);
        if (location != null) {
            showIt.setVisibility(View.VISIBLE);
        } else {
            showIt.setVisibility(View.INVISIBLE);
        }
    }

    @Override // DataApi.DataListener
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        Log.d(TAG, "Data changed");

        for (DataEvent event : dataEventBuffer) {
            // Only TYPE_CHANGED events are read, so deleted items never produce a broadcast.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem dataItem = event.getDataItem();
                Uri uri = dataItem.getUri();
                // The item's path must equal the path that LocationPublisher writes to. The loop
                // stops at the first match, so later matching events in the same buffer are
                // ignored.
                if (uri.getPath().compareTo(Constants.LOCATION_DATA) == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

                    Location location = new Location("");
                    location.setLongitude(dataMap.getDouble(Constants.LOCATION_LNG));
                    location.setLatitude(dataMap.getDouble(Constants.LOCATION_LAT));

                    // Going through LocalBroadcastManager hands the location to
                    // locationUpdateReceiver, which is delivered on the main thread where the view
                    // and toast calls run.
                    broadcast(location);

                    break;
                }
            }
        }

    }

    private void broadcast(Location location) {
        Intent intent = new Intent(Constants.LOCATION_UPDATE);
        intent.putExtra(Constants.LOCATION_DATA, location);

        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(intent);
    }

    private class CallBack implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle bundle) {
            Button pinIt = findViewById(R.id.pinIt);
            // The pin button is enabled only on connection and is disabled again on suspension or
            // failure; its initial state comes from the layout.
            pinIt.setEnabled(true);

            Log.d(TAG, "Added listener for data change");

            Wearable.DataApi.addListener(apiClient, PinActivity.this);
        }

        @Override
        public void onConnectionSuspended(int i) {
            Button pinIt = findViewById(R.id.pinIt);
            pinIt.setEnabled(false);

            Log.d(TAG, "Removed listener for data change");
            Wearable
                .DataApi
                .removeListener(apiClient,  PinActivity.this);
        }
    }

    private class FailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Starts at most one resolution at a time. The flag is set before the dialog starts
            // and cleared in onActivityResult, or at once when the dialog cannot start.
            if (!resolvingError) {
                Button pinIt = findViewById(R.id.pinIt);
                pinIt.setEnabled(false);

                if (connectionResult.hasResolution()) {
                    try {
                        resolvingError = true;
                        connectionResult.startResolutionForResult(PinActivity.this, REQUEST_RESOLVE_ERROR);
                    } catch (IntentSender.SendIntentException e) {
                        // There was an error with the resolution intent. Try again.
                        resolvingError = false;
                        apiClient.connect();
                    }
                } else {
                    Log.d(TAG, "Cannot work without Google API");

                    // With no resolution the flag stays set, and it is also saved with the
                    // instance state, so later failures in this activity are ignored.
                    resolvingError = true;
                }
            }
        }
    }

}
