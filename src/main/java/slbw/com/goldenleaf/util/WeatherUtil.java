package slbw.com.goldenleaf.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import slbw.com.goldenleaf.view.GLApplication;

/**
 * Finds the device's current city with the Baidu location client and delivers the name to the
 * caller's Handler. One shared instance keeps the application context.
 */
public class WeatherUtil {

	private static WeatherUtil instance;
	private final GLApplication application;

	private WeatherUtil(GLApplication application) {
		this.application = application;
	}

	/**
	 * Keeps the application passed on the first call; later arguments are ignored.
	 */
	public static synchronized WeatherUtil getInstance(GLApplication application) {
		if (instance == null) {
			instance = new WeatherUtil(application);
		}
		return instance;
	}

	/** 定位当前城市，以 what = tag、obj = 城市名 发给handler */
	public void getLocalCity(final Handler handler, final int tag) {
		// A new client for every call, so two overlapping calls run two clients and each posts its
		// own message.
		final LocationClient client = new LocationClient(application);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					// A null location neither posts nor stops the client, which keeps running
					// until a non-null result arrives.
					return;
				}
				// getCity may be null when no address was resolved, so the handler must accept a
				// null obj.
				Message msg = handler.obtainMessage(tag, location.getCity());
				handler.sendMessage(msg);
				client.stop();
				client.unRegisterLocationListener(this);
			}
		});
		client.start();
	}
}
