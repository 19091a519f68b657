package slbw.com.goldenleaf.view.time;

/**
 * 滚轮改变监听接口
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮改变监听接口
     * @param display
     * @param oldValue
     * @param newValue
     */
	void onChanged(WheelView display, int oldValue, int newValue);
}
