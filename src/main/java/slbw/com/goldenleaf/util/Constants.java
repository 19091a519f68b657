package slbw.com.goldenleaf.util;

/**
 * Lookup lists used for filter choices. The arrays are public static and not final, so any code
 * can replace them or their entries.
 */
public class Constants {

	/** 公告时间筛选，顺序对应 全部/1天/3天/7天 */
	public static String[] DATE_LIST = {"全部", "一天内", "三天内", "一周内"};

	/** 公告城市筛选，"全部"为不筛选 */
	public static String[] CITY_LIST = {"全部", "北京", "上海", "广州", "深圳", "杭州", "南京",
			"武汉", "成都", "西安", "天津", "重庆", "苏州", "长沙"};
}
