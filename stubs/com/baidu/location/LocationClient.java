// Stand-in for the Baidu location SDK's LocationClient: start() reports one location on the main thread,
// whose city is the system property "location.city" (null when unset).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		BDLocation location = new BDLocation(System.getProperty("location.city"));
		handler.post(() -> {
			for (BDLocationListener l : new ArrayList<>(listeners)) {
				l.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
