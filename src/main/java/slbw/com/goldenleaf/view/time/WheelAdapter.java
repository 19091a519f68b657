package slbw.com.goldenleaf.view.time;

/**
 * 
 * 滚轮适配器接口
 */
public interface WheelAdapter {
	/**
	 * 
	 * 获取滚轮item的最大长度
	 * @return
	 */
	int getMaximumLength();
	/**
	 * 获取滚轮item个数
	 * @return
	 */
	int getItemsCount();
	/**
	 * 根据索引获取滚轮item
	 * @param index
	 * @return
	 */
	String getItem(int index);
}
