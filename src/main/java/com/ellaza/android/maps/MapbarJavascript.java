/*
 * Passes string calls through to a MapView. callback and getCommandData forward unchanged, and
 * pageOptions renders three MapView visibility flags as a JSON object. position and the sensor
 * methods first split a "key=value&key=value" string with getURLMap, then parse numbers from it.
 */
package com.ellaza.android.maps;

import java.util.HashMap;
import java.util.Map;

final class MapbarJavascript {

    private MapView mapView = null;

    MapbarJavascript(MapView mapView){
        this.mapView = mapView;
    }

    public final void callback(String data) {
        mapView.callback(data);
    }

    public final String getCommandData(String command) {
        return mapView.getCommandData(command);
    }

    /**
     * The getter values are concatenated as they are, so true, false, true gives
     * {"btnLocation":true,"btnZoom":false,"searchBox":true}.
     */
    public final String pageOptions() {
        return "{" + "\"" + "btnLocation" + "\"" + ":"
               + mapView.getBtnLocationVisible()
               + "," + "\"" + "btnZoom" + "\"" + ":"
               + mapView.getBtnZoomVisible()
               + "," + "\"" + "searchBox" + "\"" + ":"
               + mapView.getSearchBoxVisible() + "}";
    }

    public final void position(String params) {
        String type = getURLMap(params).get("type");
        int t = Integer.parseInt(type);
        // Only types 1 and 2 send a position. "type=5" stores 0 and sends nothing, and a missing
        // type makes parseInt throw.
        if (t == 1){
            mapView.setPositionType(1);
            mapView.sendPosition();
        }else if (t == 2){
            mapView.setPositionType(2);
            mapView.sendPosition();
        }else{
            mapView.setPositionType(0);
        }
    }

    public final void startSensor(String params){
        Map<String, String> map = getURLMap(params);
        int sensorType = Integer.parseInt(map.get("sensorType"));
        int interval = Integer.parseInt(map.get("interval"));
        mapView.startSensor(sensorType, interval);
    }

    public final void stopSensor(String params){
        Map<String, String> map = getURLMap(params);
        // A missing sensorType skips the call instead of throwing; startSensor has no such guard
        // for sensorType or interval.
        if (map.get("sensorType") != null) {
            int sensorType = Integer.parseInt(map.get("sensorType"));
            mapView.stopSensor(sensorType);
        }
    }

    public final void stopAllSensor(){
        mapView.stopAllSensor();
    }

    /**
     * Values are not URL-decoded and a repeated key keeps its last value. "a=b=c" stores a→b, a
     * pair without "=" throws ArrayIndexOutOfBoundsException, and null params return null, which
     * the callers then dereference.
     */
    public final Map<String, String> getURLMap(String params){
        if (params != null){
            String[] strs = params.split("&");
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < strs.length; i++){
                String[] data = strs[i].split("=");
                map.put(data[0], data[1]);
            }
            return map;
        }
        return null;
    }

}
