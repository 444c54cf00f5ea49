package com.sina.aiditu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sina.aiditu.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone's position: a fix from its GPS, and the location the app keeps from one.
 */
public final class Gps {

	private Gps() {
	}

	/** The GPS gives a fix at lat, lon (degrees) to the listeners of the context's LocationManager. */
	public static void fix(Context context, double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps a location (1E6 degrees) as HomeActivity.onLocationChanged keeps its fix. */
	public static void savedLocation(int latE6, int lonE6) {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.setLat(latE6);
		prefs.setLong(lonE6);
	}
}
