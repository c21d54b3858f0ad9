package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Helpers shared by the plugins.
 */
public class NFCLauncherPluginUtils {

	/**
	 * Returns the newest last known location of any provider, or null when the device has none.
	 */
	public Location getLocation(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(false)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
