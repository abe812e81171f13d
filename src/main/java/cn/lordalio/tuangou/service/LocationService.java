/*
 * Collects fixes from the GPS, network and mapbar sources in a static map and keeps the preferred
 * one. start launches both collectors. Each collector calls select after storing its fix, and
 * select publishes the best available entry to MSystem.mLocation and persists it.
 */
package cn.lordalio.tuangou.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import cn.lordalio.tuangou.domain.MLocation;

import java.util.HashMap;
import java.util.Map;

public class LocationService{

	/**
	 * Static and set only by the Context constructor, so save works only after such an instance
	 * was built.
	 */
	private static Context mContext=null;
	public static Map<String, MLocation> locations = new HashMap<String, MLocation>();

	public LocationService(){}

	public LocationService(Context context){
		mContext=context;
	}

	public void start(){

		LocationMapBar mLocationBar=new LocationMapBar(mContext);
		mLocationBar.start();
		new LocationGps(mContext).start();

	}

	public static void select(){
		MLocation mGps = locations.get(LocationManager.GPS_PROVIDER);
		MLocation mNetwork = locations.get(LocationManager.NETWORK_PROVIDER);
		MLocation mMapbar = locations.get("mapbar");

		// The priority is GPS, then network, then mapbar; with no entries, nothing changes. For
		// example, with only network and mapbar present, network is chosen.
		if( mGps!=null ){
			MSystem.mLocation = mGps;
			save( mGps );
		}else if( mNetwork!=null ){
			MSystem.mLocation = mNetwork;
			save( mNetwork );
		}else if( mMapbar!=null ){
			MSystem.mLocation = mMapbar;
			save( mMapbar );
		}
	}

	public static void save(MLocation location){
		// The "info" keys written here are the same ones LocationMapBar and PushService
		// read.
		SharedPreferences sp = mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("LBSlng", String.valueOf(location.getLng()));
		edit.putString("LBSlat", String.valueOf(location.getLat()));
		edit.putString("city", location.getCity());
		edit.putString("address", location.getAddress());
		MSystem.address = location.getAddress();
		edit.commit();
	}


}
