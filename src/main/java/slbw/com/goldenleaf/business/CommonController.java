/*
 * Gets the current city through WeatherUtil and weather for a city through HttpUtil. Neither call
 * uses the server path or token helpers of BaseController.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import slbw.com.goldenleaf.util.WeatherUtil;
import slbw.com.goldenleaf.view.GLApplication;

public class CommonController extends BaseController {

	public CommonController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	/**
	 * 获取当前城市
	 */
	public void getCity(int tag) {
		WeatherUtil util = WeatherUtil.getInstance(application);
		util.getLocalCity(handler, tag);

	}

	/**
	 * 获取天气信息
	 * 
	 * @param city
	 * @param tag
	 */
	public void getWeather(String city, int tag) {
		httpUtil.getWeather(city, handler, tag);
	}
}
