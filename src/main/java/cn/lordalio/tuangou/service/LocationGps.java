/*
 * Obtains one position fix from the platform GPS or network provider and passes it to
 * LocationService. start records each provider's last known fix and registers one listener on
 * every enabled provider. The first update to reach select stops both subscriptions and queues
 * updateWithNewLocation on the shared single-thread pool. There MSystem.geo_offset works the fix
 * into mLocation, the Geocoder adds address and city, and the result is stored under the
 * provider's name before LocationService.select picks the preferred source.
 */
package cn.lordalio.tuangou.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cn.lordalio.tuangou.domain.MLocation;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.util.GetSingleThreadPool;
import cn.lordalio.tuangou.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class LocationGps{

	private int changeSize = 0;
	private Context context = null;
	private LocationManager locationManager = null;
	/**
	 * Last known fix per provider name, filled by start; an entry is null when that provider has
	 * never reported.
	 */
	private Map<String, Location> locations = new HashMap<String, Location>();

	private MLocation mLocation = new MLocation();
	
	private ExecutorService executorService =GetSingleThreadPool.getInstance();
    
	public LocationGps(){
		
	}
	
	public LocationGps(Context context){
		this.context = context;
	}
	
	public void start(){
		
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		Location lastLoactionGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location lastLoactionNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		locations.put(LocationManager.GPS_PROVIDER, lastLoactionGps);
		locations.put(LocationManager.NETWORK_PROVIDER, lastLoactionNetwork);
		
		// A zero interval and zero distance ask for updates as often as the provider delivers
		// them; a disabled provider gets no subscription.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					0,
					0,
					locationListener
					);
		}
		
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					0,
					0,
					locationListener
					);
		}
	}
	
	private void select(final Location location){
		
		final String provider = location.getProvider();
		
		if(locations.get(provider)!=null){
			Util.getDistance(
					locations.get(provider).getLatitude(),
					locations.get(provider).getLongitude(),
					location.getLatitude(),
					location.getLongitude()
					);
		}
		
		// Removing the single listener after the first fix stops further updates from both GPS and
		// network.
		stop();
		
		// The Thread object serves only as a Runnable; its run executes on the pool thread, so
		// geocoding happens off the location callback.
		executorService.execute(new Thread(){
			@Override
			public void run() {
				updateWithNewLocation(location,provider);
			}
		});

	}

	private LocationListener locationListener = new LocationListener(){

		@Override
		public void onLocationChanged(Location location) {
			
			select(location);
			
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
		
	};
	
	private void updateWithNewLocation(Location location,String provider) {
		
		MResult mResult = MSystem.geo_offset(mLocation, location);
		
		if(mResult!=null && mResult.isSuccess()){

			try {
				Geocoder geocoder = new Geocoder(context);
				// Reads the coordinates left in mLocation after geo_offset and asks for at most
				// one address.
				List<Address> addList = geocoder.getFromLocation(mLocation.getLat(), mLocation.getLng(), 1);
				
				if(addList!=null && addList.size()>0){
					for(int i=0; i<addList.size(); i++){
						Address address = addList.get(i);
						mLocation.setAddress(address.getAddressLine(1)+address.getAddressLine(2));
						mLocation.setCity(address.getLocality());
					}
				}
			} catch (Exception e) {
				// A geocoding failure leaves address and city unchanged; the position is still
				// stored below.
				e.printStackTrace();
			}

			// The key is the provider name, which is how LocationService.select finds this entry
			// under GPS_PROVIDER or NETWORK_PROVIDER.
			LocationService.locations.put(provider, mLocation);
			LocationService.select();
		}
		
	}
	
	public void stop(){
		try {
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
