package com.sydedex.cn.apis.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.sydedex.mapapi.location.LocationManagerProxy;

/**
 * Listens to the GPS and network providers through a LocationManagerProxy and hands what they
 * report to one listener, so stopListening needs no listener.
 */
public class LocationListenerProxy implements LocationListener {
	private final LocationManagerProxy mLocationManager;
	private LocationListener mListener = null;

	public LocationListenerProxy(LocationManagerProxy locationManager) {
		mLocationManager = locationManager;
	}

	/**
	 * @return true if at least one of the GPS and network providers is enabled and now listened to
	 */
	public boolean startListening(LocationListener listener, long minTime, float minDistance) {
		boolean result = false;
		mListener = listener;
		for (String provider : mLocationManager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider)
					|| LocationManager.NETWORK_PROVIDER.equals(provider)) {
				result = true;
				mLocationManager.requestLocationUpdates(provider, minTime, minDistance, this);
			}
		}
		return result;
	}

	public void stopListening() {
		mListener = null;
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (mListener != null) {
			mListener.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (mListener != null) {
			mListener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (mListener != null) {
			mListener.onProviderDisabled(provider);
		}
	}
}
