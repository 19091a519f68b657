/*
 * Requests the "/latest/android" resource with the token GET helper, passing the caller's tag
 * through unchanged.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.view.GLApplication;

/**
 * 软件更新接口
 * 
 */
public class UpdateController extends BaseController {

	public UpdateController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	public void getUpdate(int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/latest/android", null, tag);
	}
}
