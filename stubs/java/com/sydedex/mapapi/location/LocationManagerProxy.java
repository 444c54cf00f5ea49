/*
 * Stand-in for the map SDK's LocationManagerProxy (the SDK cannot be had here): hands on the
 * providers and updates of Android's LocationManager. The key is not checked: no key service
 * exists here.
 */
package com.sydedex.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationManagerProxy {
	private final LocationManager mLocationManager;

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context, String apiKey) {
		return new LocationManagerProxy(context);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return mLocationManager.getProviders(enabledOnly);
	}

	/**
	 * Updates come on the calling thread's looper.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		mLocationManager.removeUpdates(listener);
	}
}
