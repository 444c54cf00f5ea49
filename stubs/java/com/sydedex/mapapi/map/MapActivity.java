/*
 * Stand-in for the map SDK's MapActivity (the SDK cannot be had here): a plain Activity that hosts
 * MapViews. It sets no content and keeps the Activity lifecycle as it is.
 */
package com.sydedex.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
	public static final int MAP_MODE_VECTOR = 1;

	/**
	 * The stand-in draws its maps one way in every mode, so the mode is accepted and not kept.
	 */
	public void setMapMode(int mode) {
	}
}
