/*
 * Receives one result object; HttpTask passes null when its request fails.
 */
package com.ellaza.android.maps.util;

public abstract interface ResultCallback {

    public abstract void onResult(Object result);

}
