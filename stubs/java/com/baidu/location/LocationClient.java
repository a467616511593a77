package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Stand-in for the Baidu location client (the device's positioning can't be had): while started, it hands
 * its listeners the fix in {@link #fix}, which stays null (no fix) until a test or a run sets one.
 */
public class LocationClient {

	public static BDLocation fix;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (started && fix != null) {
				listener.onReceiveLocation(fix);
			}
		}
	}

	public void stop() {
		started = false;
	}
}
