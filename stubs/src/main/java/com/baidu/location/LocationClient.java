// Stand-in for the location SDK (not available from a registry): takes the device's GPS fix from
// android.location.LocationManager at start and then every scan span, and hands it to each registered listener on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private BDLocation last;
	private boolean started;

	private final Runnable tick = new Runnable() {
		public void run() {
			takeFix();
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Takes a fix now (getLastKnownLocation sees it at once) and then every scan span until stop. */
	public void start() {
		started = true;
		main.removeCallbacks(tick);
		tick.run();
	}

	public void stop() {
		started = false;
		main.removeCallbacks(tick);
	}

	public boolean isStarted() {
		return started;
	}

	/** The last fix taken, or null before the device had one. */
	public BDLocation getLastKnownLocation() {
		return last;
	}

	private void takeFix() {
		Location fix = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider's cached fix is read, and nothing here asks the system for new
			// updates. So the fix stays null until something else has made the device take a GPS
			// fix, whereas the real SDK locates actively, also from network sources.
			fix = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		if (fix == null) {
			return;
		}
		final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
				option.needAddress ? address(fix) : null);
		last = location;
		for (final BDLocationListener listener : listeners) {
			main.post(new Runnable() {
				public void run() {
					listener.onReceiveLocation(location);
				}
			});
		}
	}

	private String address(Location fix) {
		try {
			if (!Geocoder.isPresent()) {
				return null;
			}
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
				sb.append(found.get(0).getAddressLine(i));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
