/*
 * Declares one callback taking an action object and two integer codes.
 */
package com.ellaza.android.maps;

public interface MapListener {

    public void onMapCallback(Object action, int event, int type);
}
