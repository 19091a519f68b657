/*
 * Lists, creates, updates and deletes medication reminders under a user's path on the server,
 * using the token helpers. Create and update share one method that picks PUT or POST based on
 * whether the reminder already has an id.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;
import android.text.TextUtils;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.model.Reminder;
import slbw.com.goldenleaf.view.GLApplication;

/**
 * 用药提醒Controller
 */
public class ReminderController extends BaseController {
	public ReminderController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	/**
	 * 获取用药提醒列表
	 * @param user_id
	 * @param tag
	 */
	public void getReminderList(int user_id, int tag) {
		// The list is capped at the three newest reminders. The user id comes from the argument
		// here, unlike the other methods, which read it from the current user.
		getWithToken("/users/"+user_id+"/reminders?limit=3&sort=created_at,desc", null, tag);
	}

	/**
	 * 添加或更新用药提醒
	 * 
	 * @param reminder
	 * @param tag
	 */
	public void createOrUpdateRemnider(Reminder reminder, int tag) {
		AjaxParams params = new AjaxParams();
		// The owner is always the current user, whatever user the Reminder object may hold.
		params.put("user_id", String.valueOf(application.getCurrentUser().getId()));
		// Only non-empty fields are added, so a blank field is left out of the request instead of
		// being sent as an empty value.
		if (!TextUtils.isEmpty(reminder.getDay())) {
			params.put("day", reminder.getDay());
		}
		if (!TextUtils.isEmpty(reminder.getTime())) {
			params.put("time", reminder.getTime());
		}
		if (!TextUtils.isEmpty(reminder.getMedicine())) {
			params.put("medicine", reminder.getMedicine());
		}
		if (!TextUtils.isEmpty(reminder.getPad())) {
			params.put("pad", reminder.getPad());
		}
		if (!TextUtils.isEmpty(reminder.getMedicine_name())) {
			params.put("medicine_name", reminder.getMedicine_name());
		}
		if (!TextUtils.isEmpty(reminder.getDaily())) {
			params.put("daily", reminder.getDaily());
		}
		if (!TextUtils.isEmpty(reminder.getWeekly())) {
			params.put("weekly", reminder.getWeekly());
		}
		// A non-null id marks an existing reminder, which gets a PUT to its own URL. A null id
		// creates a new one with a POST to the user's collection.
		if(reminder.getId() != null){
			putWithToken("/users/" + application.getCurrentUser().getId() + "/reminders/"+reminder.getId(), params, tag);
		}else{
			postWithToken("/users/" + application.getCurrentUser().getId() + "/reminders", params, tag);
		}
	}

	public void updateReminder(String user_id, Reminder reminder, int tag) {
		
	}

	/**
	 * 删除指定用药提醒
	 * 
	 * @param reminderId
	 * @param tag
	 */
	public void deleteReminder(String reminderId, int tag) {
		// The reminder is looked up under the current user's path, so the id must belong to that
		// user.
		deleteWithToken("/users/" + application.getCurrentUser().getId() + "/reminders/" + reminderId, tag);
	}
}
