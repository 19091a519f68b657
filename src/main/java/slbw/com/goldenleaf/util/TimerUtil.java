/*
 * Sends a periodic tick to registered listeners, each under a string key. A daemon Timer posts a
 * TIME_TICK message every `time` seconds to a Handler. The Handler advances serverTime by `time`
 * and calls onTick(false) on each listener whose tickMap flag is true. pause and restart set that
 * flag, and stop cancels the timer, calls onTick(true) on the active listeners and clears the
 * singleton so that newInstance builds a new timer.
 */
package slbw.com.goldenleaf.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器
 */
public class TimerUtil {

	public static final int TIME_TICK = -1024;
	private static TimerUtil timeUtil;

	int time = 30;
	long serverTime = 0L;
	/**
	 * A Handler built with no Looper binds to the thread that created TimerUtil, so listeners run
	 * on that thread and it must have a Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TIME_TICK) {
				// With serverTime 1000 and time 30, each tick sets serverTime to 1030, so it
				// counts in seconds at the tick rate.
				serverTime = getServerTime() + time;
				Iterator<Map.Entry<String, OnTimeTickListener>> iter = listenerMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, OnTimeTickListener> entry = iter
							.next();
					String key = entry.getKey();
					OnTimeTickListener value = entry.getValue();
					// Every listener key also has a flag, since add and remove change both maps
					// together, so this unboxing finds a value.
					if (tickMap.get(key)) {
						entry.getValue().onTick(false);
					}
				}
			}
		}
	};
	private HashMap<String, OnTimeTickListener> listenerMap;
	private HashMap<String, Boolean> tickMap;
	Timer timer;
	TimerTask task;

	private TimerUtil() {
		listenerMap = new HashMap<String, OnTimeTickListener>();
		tickMap = new HashMap<String, Boolean>();
		// The true argument makes this a daemon timer, so it does not keep the process alive.
		timer = new Timer(true);
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = TIME_TICK;
				handler.sendMessage(message);
			}
		};
	}

	public static TimerUtil newInstance() {
		if (timeUtil == null) {
			timeUtil = new TimerUtil();
		}
		return timeUtil;
	}

	/**
	 * `time` is in seconds and `delay` in milliseconds: start(30, 0) ticks at once and then every
	 * 30000 ms. The single task can be scheduled only once, and the timer can't be scheduled again
	 * after stop cancels it.
	 */
	public void start(int time, int delay) {
		this.time = time;
		timer.schedule(task, delay, time * 1000);
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getServerTime() {
		// Zero means no server time was set, so it falls back to the device clock in epoch
		// seconds.
		if (serverTime == 0) {
			serverTime = System.currentTimeMillis() / 1000;
		}
		return serverTime;
	}

	public void pause(String key) {
		tickMap.remove(key);
		// A key with no listener can also get a flag here, but ticks walk listenerMap only, so
		// that flag has no effect.
		tickMap.put(key, false);
	}

	public void restart(String key) {
		tickMap.remove(key);
		tickMap.put(key, true);
	}

	public void stop() {
		timer.cancel();
		Iterator<Map.Entry<String, OnTimeTickListener>> iter = listenerMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, OnTimeTickListener> entry = iter
					.next();
			String key = entry.getKey();
			OnTimeTickListener value = entry.getValue();
			if (tickMap.get(key)) {
				entry.getValue().onTick(true);
			}
		}
		// After this, newInstance makes a new TimerUtil with a new timer, while older references
		// still point to the cancelled one.
		timeUtil = null;
	}

	/**
	 * 添加监听
	 *
	 * @param key
	 *            注册监听的key
	 * @param listener
	 */
	public void addOnTickListener(String key, OnTimeTickListener listener) {
		// A repeated key is logged and ignored, so the first listener stays registered.
		if (!listenerMap.containsKey(key)) {
			listenerMap.put(key, listener);
			tickMap.put(key, true);
		} else
			Log.e("TimerUtil", "已经添加过监听，无需继续添加");
	}

	/**
	 * 移除监听
	 *
	 * @param key
	 *            需要移除的监听key
	 */
	public void removeOnTickListener(String key) {
		if (listenerMap.containsKey(key)) {
			listenerMap.remove(key);
			tickMap.remove(key);
		} else {
			Log.e("TimerUtil", "没有监听，无需移除");
		}
	}

	/**
	 * 定时器事件监听
	 */
	public interface OnTimeTickListener {

		/**
		 * 当计时器超过指定间隔的时候触发监听
		 *
		 * @param reset 计时是否应该被重置
		 */
		void onTick(boolean reset);
	}
}
