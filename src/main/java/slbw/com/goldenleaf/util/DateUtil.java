/*
 * Static date helpers that turn the clock, second counts and server time strings into display text
 * or file-name stamps. Each call builds its own SimpleDateFormat or Calendar, so no state is
 * shared between threads. Every helper except getUtcTimestamps uses the device's default time
 * zone.
 */
package slbw.com.goldenleaf.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/** 今天是星期几，如"星期一" */
	public static String getWeek() {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes WEEKS from 0
		// to 6.
		return WEEKS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 文件名用的时间串，如"20261201083000" */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	/** 剩余秒数转为"2小时15分钟"、"40分钟"（不足一分钟按一分钟） */
	public static String getLastDateMinute(long seconds) {
		// Adding 59 before dividing rounds up: 8100 s gives 8159/60 = 135 minutes, which is 2
		// hours and 15 minutes; 7200 s gives exactly "2小时" with no minute part; 0 s gives "0分钟".
		long minutes = (seconds + 59) / 60;
		long hours = minutes / 60;
		minutes %= 60;
		if (hours == 0) {
			return minutes + "分钟";
		}
		return hours + "小时" + (minutes > 0 ? minutes + "分钟" : "");
	}

	/** 剩余秒数转为天数，如"3天"（不足一天按一天） */
	public static String getLastDateDay(long seconds) {
		// Rounds up the same way: 86401 s becomes 2 days and 0 s becomes "0天".
		return (seconds + 86399) / 86400 + "天";
	}

	/** "y/M/d"加上months个月，返回"yyyy/MM/dd" */
	public static String getAfterMonth(String date, int months) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy/M/d").parse(date));
			// Calendar clamps to the month's last day, so 2026/1/31 plus 1 month gives
			// "2026/02/28"; when parsing fails the input is returned unchanged.
			c.add(Calendar.MONTH, months);
			return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/** days天前的日期"yyyy-MM-dd"，负数为之后 */
	public static String getDateFrom(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** 当前时间加一天 */
	public static Date getNextTime() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/** UTC时间"2026-12-01T08:30:00.000Z"或"2026-12-01 08:30:00"转为毫秒 */
	public static long getUtcTimestamps(String time) {
		// Replacing 'T' and cutting to 19 characters turns "2026-12-01T08:30:00.000Z" into
		// "2026-12-01 08:30:00"; a null time throws before the try.
		String s = time.replace('T', ' ');
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(s.length() > 19 ? s.substring(0, 19) : s).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Returns 0 on unparseable text, which converTime would show as a 1970 date.
			return 0;
		}
	}

	/** 毫秒时间转为"刚刚"、"N分钟前"、"N小时前"、"N天前"，一周以上为"yyyy-MM-dd" */
	public static String converTime(Context context, long time) {
		// A time in the future gives a negative diff, which falls under 60 and shows "刚刚".
		long diff = (System.currentTimeMillis() - time) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 7 * 86400) {
			// Whole days by truncation: 172799 s (just under two days) shows "1天前"; 7 days and
			// more go to the date branch.
			return diff / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
