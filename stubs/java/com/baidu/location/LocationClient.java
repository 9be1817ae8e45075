// Stand-in for the Baidu location SDK, which no registry serves: reports the device's position from Android's
// LocationManager (GPS and network providers) to the registered listeners, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** The location type reported when no position could be had. */
	private static final int TYPE_NO_FIX = 62;
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reports the last known position at once. Without one it waits for the providers' first fix,
	 * and reports failure if none comes within the scan span (at least a second). With a scan span of
	 * 1000 ms or more, later fixes are reported at that interval until stop().
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		final int span = option.scanSpan;
		for (String provider : PROVIDERS) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, Math.max(span, 1000), 0, updates, Looper.getMainLooper());
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider: it gives no fixes
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location last = lastKnownLocation();
				if (last != null) {
					report(last);
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							report(null);
						}
					}, Math.max(span, 1000));
				}
			}
		});
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		locationManager.removeUpdates(updates);
	}

	/** GPS first, then network. */
	private Location lastKnownLocation() {
		for (String provider : PROVIDERS) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider
			}
		}
		return null;
	}

	private void report(Location location) {
		if (!started) {
			return;
		}
		handler.removeCallbacksAndMessages(null);
		BDLocation bdLocation;
		if (location == null) {
			bdLocation = new BDLocation(TYPE_NO_FIX, 0, 0, null);
		} else {
			int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
					? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			String address = option.isNeedAddress ? location.getLatitude() + "," + location.getLongitude() : null;
			bdLocation = new BDLocation(type, location.getLatitude(), location.getLongitude(), address);
		}
		if (option.scanSpan < 1000) {
			stop();
		}
		// A listener may unregister itself or stop the client while it is called.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
