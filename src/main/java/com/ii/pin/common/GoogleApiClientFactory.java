/*
 * Builds GoogleApiClient instances from a collection of APIs, always attaching one
 * connection-callbacks object and one connection-failed listener. A caller that passes null for
 * either gets a no-op implementation in its place. The two-argument form passes null for both, so
 * its clients ignore connection events and failures. Each API in the collection is added in
 * iteration order before build().
 */
package com.ii.pin.common;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collection;

public class GoogleApiClientFactory {

    // register to both callbacks
    public static GoogleApiClient create(Context context, Collection<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);

        addCallback(builder, null);
        addFailedListener(builder, null);
        addApis(builder, apis);

        return builder.build();
    }

    /**
     * Either handler may be null; a null one falls back to a no-op for that handler only, and the
     * other is used as given.
     */
    public static GoogleApiClient create(Context context,
                                         GoogleApiClient.ConnectionCallbacks callbacks,
                                         GoogleApiClient.OnConnectionFailedListener failedListener,
                                         Collection<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);

        addCallback(builder, callbacks);
        addFailedListener(builder, failedListener);
        addApis(builder, apis);

        return builder.build();
    }

    private static void addApis(GoogleApiClient.Builder builder, Collection<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis) {
        for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : apis) {
            builder.addApi(api);
        }
    }

    private static void addFailedListener(GoogleApiClient.Builder builder, GoogleApiClient.OnConnectionFailedListener listener) {
        // A supplied listener is registered as is; otherwise an empty one is, and failures are
        // silently dropped.
        if (listener != null) {
            builder.addOnConnectionFailedListener(listener);
        } else {
            builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                }
            });
        }
    }

    private static void addCallback(GoogleApiClient.Builder builder, GoogleApiClient.ConnectionCallbacks callbacks) {
        // With no callbacks given, an empty implementation is registered. The caller then does not
        // hear about connects or suspensions and learns of results only through pending results,
        // as LocationCapableNodeFinder does.
        if (callbacks != null) {
            builder.addConnectionCallbacks(callbacks);
        } else {
            builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            });
        }
    }
}
