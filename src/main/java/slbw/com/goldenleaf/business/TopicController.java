/*
 * Lists topics (all, or one page), fetches one topic, and creates topics with an optional picture
 * upload. Every request uses the token helpers.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.view.GLApplication;

public class TopicController extends BaseController {

	public TopicController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	/**
	 * 获取话题列表
	 */
	
	public void getTopics(int pageNumber, int PageSize, int tag) {
		AjaxParams params = new AjaxParams();
		// Page numbers start at 1: page 4 with size 10 sends offset=30.
		getWithToken("/topics?sort=created_at,desc"+"&limit="+PageSize+"&offset="+(pageNumber-1)*PageSize, null, tag);
	}
	public void getTopics(int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/topics?sort=created_at,desc", null, tag);
	}
	/**
	 * 获取指定话题
	 */
	public void showTopic(String topic_id, int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/topics/" + topic_id, null, tag);
	}
	/**
	 * 创建话题
	 */
	public void createTopic(int user_id,String title, String body, String category,File pictrue, int tag){
		AjaxParams params = new AjaxParams();
		params.put("user_id", String.valueOf(user_id));
		params.put("title", title);
		params.put("body", body);
		params.put("category", category);
		// The picture is optional. When present, it is streamed under the name "topic.png" with
		// type image/png, whatever format the file actually has.
		if(pictrue!=null){
			try {
				params.put("picture", new FileInputStream(pictrue),
						"topic.png", "image/png");
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, the stack trace is printed and the topic is still
				// posted without a picture.
				e.printStackTrace();
			}
		}
		postWithToken("/topics", params, tag);
	}
	
}
