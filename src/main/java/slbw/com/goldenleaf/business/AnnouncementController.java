/*
 * Builds announcement requests: one create that posts form fields, and several list queries that
 * put their filters in the query string. Each single-filter query falls back to the plain
 * unfiltered list when its filter is null, empty or a sentinel value. Every request goes through
 * the token-carrying helpers of BaseController, so a current user must be set before any call.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;
import android.text.TextUtils;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.view.GLApplication;

public class AnnouncementController extends BaseController {
	public AnnouncementController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	/**
	 * 创建新的公告
	 * 
	 * @param user_id
	 *            user_id
	 * @param title
	 *            标题
	 * @param hospital
	 *            医院
	 * @param city
	 *            位置
	 * @param body
	 *            内容
	 * @param tag
	 */
	public void createAnnouncement(String user_id, String title, String hospital, String city, String body, int tag) {
		AjaxParams params = new AjaxParams();
		params.put("title", title);
		params.put("user_id", user_id);
		// The city argument is sent under the key "location", the same field the city filters
		// below query on.
		params.put("location", city);
		params.put("body", body);
		params.put("hospital", hospital);
		postWithToken("/announcements", params, tag);
	}

	/**
	 * 获取公告列表
	 * 
	 * @param tag
	 */
	public void getAnnouncements(int tag) {
		getWithToken("/announcements", null, tag);
	}
	
	/**
	 * 获取公告列表 时间降序
	 * 
	 * @param tag
	 */
	public void getAnnouncementsByTimeDesc(int tag) {
		getWithToken("/announcements?sort=created_at,desc", null, tag);
	}

	/**
	 * 获取按指定字段降序排列的公告列表
	 * 
	 * @param tag
	 */
	public void getAnnouncements(String column, int tag) {
		// A null or empty column falls back to the unsorted list; column "title" gives
		// "/announcements?sort=title,desc".
		if (!TextUtils.isEmpty(column)) {
			getWithToken("/announcements?sort=" + column + ",desc", null, tag);
		} else {
			getAnnouncements(tag);
		}
	}

	public void getAnnouncementsByCity(String city, int tag) {
		// Null, empty or the literal "全部" means no city filter, and the plain list is requested
		// instead.
		if (!TextUtils.isEmpty(city) && !city.equals("全部")) {
			getWithToken("/announcements?sort=location&location=" + city, null, tag);
		} else {
			getAnnouncements(tag);
		}
	}
	
	public void getAnnouncementsByTime(String timeNow, String timeBefore, int tag) {
		// Both bounds are required. timeBefore becomes "after" and timeNow becomes "before", so
		// the server gets a window ending at timeNow.
		if (!TextUtils.isEmpty(timeNow) && !TextUtils.isEmpty(timeBefore)) {
			getWithToken("/announcements?sort=created_at,desc&after=" + timeBefore + "&before=" + timeNow, null, tag);
		} else {
			getAnnouncements(tag);
		}
	}
	
	public void getAnnouncementsByName(String id, int tag) {
		// An id of "-1", null or empty means no user filter.
		if (!TextUtils.isEmpty(id) && !id.equals("-1")) {
			getWithToken("/announcements?sort=user_id,desc&user_id=" + id, null, tag);
		} else {
			getAnnouncements(tag);
		}
	}

	/**
	 * Always sorts newest first and appends each filter on its own, using the same skip rules as
	 * the single-filter methods. For example, city "A", id "7" and empty times give
	 * "/announcements?sort=created_at,desc&location=A&user_id=7". With every filter skipped, it is
	 * just the sorted list.
	 */
	public void getAnnouncementsByCondition(String city, String timeNow, String timeBefore, String id, int tag) {
		String conditionStr = "/announcements?sort=created_at,desc";
		if (!TextUtils.isEmpty(city) && !city.equals("全部")) {
			conditionStr += ("&location=" + city);
		}
		if (!TextUtils.isEmpty(timeNow) && !TextUtils.isEmpty(timeBefore)) {
			conditionStr += ("&after=" + timeBefore + "&before=" + timeNow);
		}
		if (!TextUtils.isEmpty(id) && !id.equals("-1")) {
			conditionStr += ("&user_id=" + id);
		}
		getWithToken(conditionStr, null, tag);
	}

	/**
	 * 获取指定公告
	 * 
	 * @param announcement_id
	 * @param tag
	 */
	public void showAnnouncement(String announcement_id, int tag) {
		AjaxParams params = new AjaxParams();
		// The id is appended as a path segment to address one announcement.
		getWithToken("/announcements/" + announcement_id, null, tag);
	}
}
