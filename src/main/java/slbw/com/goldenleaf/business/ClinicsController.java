/*
 * Fetches all clinics, one page of clinics, or a single clinic by id, all with the token GET
 * helper.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.view.GLApplication;

public class ClinicsController extends BaseController {
	public ClinicsController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	/**
	 * 获取所有诊所
	 * 
	 * @param tag
	 */
	public void getClinics(int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/clinics", null, tag);
	}
	public void getClinics(int pageNumber,int PageSize, int tag) {
		AjaxParams params = new AjaxParams();
		// The page number is 1-based: page 2 with size 20 sends limit=20&offset=20, newest first.
		getWithToken("/clinics?sort=created_at,desc"+"&limit="+PageSize+"&offset="+(pageNumber-1)*PageSize, null, tag);
	}
	/**
	 * 获取指定诊所
	 * 
	 * @param tag
	 */
	public void showClinic(String clinic_id, int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/clinics/" + clinic_id, null, tag);
	}
}
