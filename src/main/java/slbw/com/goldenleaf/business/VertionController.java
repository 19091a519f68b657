/*
 * Requests the latest Android release record with a token-carrying GET to "/latest/android". The
 * caller's tag is passed straight through to the inherited request method.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.view.GLApplication;

public class VertionController extends BaseController {
    public VertionController(GLApplication baseApplication, Handler handler) {
        super(baseApplication, handler);
    }

    public void getLatest(int tag) {
        AjaxParams ajaxParams = new AjaxParams();
        getWithToken("/latest/android", null, tag);
    }
}
