/*
 * Lists a topic's replies, newest first, and posts new replies to that topic, with both requests
 * carrying the user token.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.view.GLApplication;

public class ReplyController extends BaseController {

	public ReplyController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	/**
	 * 获取回复列表
	 */
	public void getReplies(String topic_id, int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/topics/"+topic_id+"/replies?sort=created_at,desc", null, tag);
	}
	/**
	 * 创建回复
	 */
	public void createPeply(String topic_id,int user_id,String title, String body,int tag){
		AjaxParams params = new AjaxParams();
		// The topic id is sent both in the URL path and as a form field. The numeric user id is
		// converted to a string for the form.
		params.put("topic_id", topic_id);
		params.put("user_id", String.valueOf(user_id));
		params.put("title", title);
		params.put("body", body);
		postWithToken("/topics/"+topic_id+"/replies", params, tag);
	}
}
