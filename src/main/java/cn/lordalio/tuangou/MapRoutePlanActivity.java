/*
 * Opens a map screen and has its MapView plan a route between two points passed in the starting
 * intent. onCreate reads the city, addresses and coordinates from the extras, then route() packs
 * them into a nested parameter map. That map goes to MapView.command under the "route" command.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapView;

import java.util.HashMap;
import java.util.Map;

public class MapRoutePlanActivity extends MapActivity {

    /**
     * Filled from intent extras in onCreate; coordinates default to 0 when an extra is missing,
     * and the one city value serves as both start and end city.
     */
    private String start_address, end_address,city;
    private double start_lng, start_lat,end_lat,end_lng;
    private ProgressDialog mProgress = null;
    private MapView mMapView = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.route_plan);

        Intent mIntent = getIntent();
        city = mIntent.getStringExtra("city");
        start_address = mIntent.getStringExtra("start_address");
        start_lat = mIntent.getDoubleExtra("start_lat", 0);
        start_lng = mIntent.getDoubleExtra("start_lng", 0);

        end_address = mIntent.getStringExtra("end_address");
        end_lat = mIntent.getDoubleExtra("end_lat", 0);
        end_lng = mIntent.getDoubleExtra("end_lng", 0);

        // Must be looked up after setContentView and before route(), which calls into it.
        mMapView = (MapView) findViewById(R.id.mMapView);

        route();
    }

    // 路线规划
    public void route() {

        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("command", "route");

        // 起点城市字典
        paraMap.put("startCity", city);
        // 起点名称字典
        paraMap.put("startName", start_address);
        // 起点地理位置字典
        Map<String, Object> startMap = new HashMap<String, Object>();
        // Each point is a nested map whose "lng" and "lat" hold the doubles autoboxed.
        startMap.put("lng", start_lng);
        startMap.put("lat", start_lat);
        paraMap.put("startLatLng", startMap);

        // 终点城市
        paraMap.put("endCity", city);
        // 终点名称
        paraMap.put("endName", end_address);
        // 终点地理位置
        Map<String, Object> endMap = new HashMap<String, Object>();
        endMap.put("lng", end_lng);
        endMap.put("lat", end_lat);
        paraMap.put("endLatLng", endMap);

        // 路线规划策略
        paraMap.put("policy", "1");
        paraMap.put("avoidHighways", true);
        mMapView.command(paraMap);
    }

    /**
     * Not called from route(). Both helpers post to the UI thread, so either can be used from any
     * thread.
     */
    protected void showProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                mProgress = new ProgressDialog(MapRoutePlanActivity.this);
                mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgress.setMessage("路线加载中 ... ...");
                mProgress.show();
            }
        });
    }

    /**
     * Does nothing if showProgress has never run, because mProgress is still null.
     */
    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        });
    }

}
