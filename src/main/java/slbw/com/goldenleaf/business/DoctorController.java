/*
 * Doctors are addressed as nested under a clinic, so both the list and the single-doctor request
 * need the clinic id.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import slbw.com.goldenleaf.view.GLApplication;

public class DoctorController extends BaseController {
	public DoctorController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	public void getDoctorList(String clinic_id, int tag) {
		getWithToken("/clinics/" + clinic_id + "/doctors", null, tag);
	}

	public void showDoctor(String clinic_id, String doctor_id, int tag) {
		getWithToken("/clinics/" + clinic_id + "/doctors/" + doctor_id, null, tag);
	}
}
