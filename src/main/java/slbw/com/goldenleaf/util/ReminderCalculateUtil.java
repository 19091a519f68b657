/*
 * Gives out one shared ReminderCalculateUtil through getInstance, which creates it on the first
 * call and returns that same object afterwards; the methods take a list of Reminder objects.
 */
package slbw.com.goldenleaf.util;

import java.util.List;

import slbw.com.goldenleaf.model.Reminder;

public class ReminderCalculateUtil {

	/**
	 * Holds the single instance, and stays null until getInstance first runs.
	 */
	private static ReminderCalculateUtil reminderCalculateUtil;

	private ReminderCalculateUtil() {

	}

	public static ReminderCalculateUtil getInstance() {
		if (reminderCalculateUtil == null) {
			reminderCalculateUtil = new ReminderCalculateUtil();
		}
		return reminderCalculateUtil;
	}

	public List<Reminder> updateAndGetLastRemindTime(List<Reminder> reminders) {
		return null;
	}

	/**
	 * 获取提醒配置
	 * @return
	 */
	public String getRemindString(List<Reminder> reminderList){
		return "";
	}
}
