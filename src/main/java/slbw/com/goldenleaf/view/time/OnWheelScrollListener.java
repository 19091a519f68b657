package slbw.com.goldenleaf.view.time;

/**
 * Both callbacks run once per scroll, the start before the finish.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始监听
     * @param wheel
     */
	void onScrollingStarted(WheelView wheel);
    /**
     * 滚动结束监听
     * @param wheel
     */
	void onScrollingFinished(WheelView wheel);
}
