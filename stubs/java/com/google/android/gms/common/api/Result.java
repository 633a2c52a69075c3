/*
 * Stand-in for Google Play services (not servable here): the result of an API call.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
