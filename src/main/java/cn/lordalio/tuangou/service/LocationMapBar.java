/*
 * Gets one position from the CellLocationProvider library and passes it to LocationService. start
 * subscribes this listener and loads the last saved fix from the "info" preferences. The first
 * onLocationChanged stops the subscription. When the fix carries extras, it stores their city and
 * address with the coordinates under the "mapbar" key and then calls LocationService.select.
 */
package cn.lordalio.tuangou.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import cn.lordalio.tuangou.domain.MLocation;
import cn.lordalio.tuangou.util.Util;

import com.ellaza.android.location.CellLocationProvider;

public class LocationMapBar implements LocationListener{

	private CellLocationProvider mCellLocationProvider =null;
	private Context mContext=null;
	private int changeSize = 0; //数量
	private double lastLat;
	private double lastLng;
	private String city;
	private String address;
	
	public LocationMapBar(Context context){
		
		this.mContext=context;
		
	}
	
	public void start(){
		mCellLocationProvider=new CellLocationProvider(mContext);
		mCellLocationProvider.addLocationListener(this);
		mCellLocationProvider.enableLocation();
		
		SharedPreferences sp=mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
		// The saved values are strings written by LocationService.save; with nothing saved, both
		// coordinates default to 0.0.
		lastLng=Double.parseDouble(sp.getString("LBSlng", "0.0"));
		lastLat=Double.parseDouble(sp.getString("LBSlat", "0.0"));
		city = sp.getString("city", "北京");
		address = sp.getString("address", "北京海淀");
		
	}
	public void stop(){
		
		mCellLocationProvider.disableLocation();
		mCellLocationProvider.clearLocationListener();
		
	}
	@Override
	public void onLocationChanged(Location location) {
		Util.getDistance(lastLat,lastLng,location.getLatitude(),location.getLongitude());
		
		// Stopping here means only the first fix is used.
		stop(); 
		
		Bundle bundle=location.getExtras();
		
		// Without extras, nothing is stored and select is not called.
		if(bundle!=null){
		   
			String city=bundle.getString("city");
			String address=bundle.getString("address");
			MLocation mLocation=new MLocation(location.getLatitude(), location.getLongitude(),city,address);
			LocationService.locations.put("mapbar", mLocation);
			LocationService.select();
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
