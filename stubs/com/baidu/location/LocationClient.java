// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
// serves. It stands in for the device: it reports the last known location of Android's
// LocationManager (GPS provider when the option opens GPS, then the network provider) and, when the
// option asks for the address, the first Address that android.location.Geocoder gives for it
// (admin area = province, locality = city, sub-locality = district, address line 0 = addrStr). The
// registered listeners hear it on the main thread, at start() and at requestLocation(); nothing is
// reported when no location is known.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.geocoder = new Geocoder(this.context, Locale.getDefault());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		requestLocation();
	}

	/**
	 * This works here without a prior start(). The SDK's requestLocation does nothing on a client
	 * that has not been started and reports that in its return code.
	 */
	public void requestLocation() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = locate();
				if (location == null) {
					// The listener is not called here when no location is known. The SDK still
					// calls back, with a BDLocation whose locType gives the failure.
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		if (option.openGps) {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (fix == null) {
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return null;
		}
		String addrStr = null, province = null, city = null, district = null;
		if (option.isNeedAddress) {
			try {
				List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					province = a.getAdminArea();
					city = a.getLocality();
					district = a.getSubLocality();
					addrStr = a.getAddressLine(0);
				}
			} catch (IOException e) {
				Log.w("LocationClient", "no address for the location: " + e.getMessage());
			}
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), addrStr, province, city, district);
	}
}
