/*
 * Drives the clinic screens through Robolectric: the paged clinic list with pull-up paging and
 * pull-down refresh, the hospital screen with its detail text, doctor list and picture, and the
 * map button. Each test reaches its screen by taps (Steps.doctorTell, a home preview row) and
 * picks up the started activity with follow. A screen can also be built directly from a clinic
 * parsed with Gson, to check how the detail text is assembled from partial fields. Replies arrive
 * asynchronously, so counts and texts are checked through waitFor rather than asserted at once.
 */
package slbw.com.goldenleaf.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static slbw.com.goldenleaf.content.Steps.title;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Clinic;
import slbw.com.goldenleaf.model.Doctor;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.clinics.ClinicActivity;
import slbw.com.goldenleaf.view.activity.clinics.HospitalActivity;
import slbw.com.goldenleaf.view.activity.clinics.ViewMapActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

public class ClinicsTest extends AppTestBase {

	/**
	 * Collects the clinic name of every row the list reports. A set is used, so a page appended
	 * twice would make the set smaller than the row count.
	 */
	private static Set<String> names(ListView list) {
		Set<String> names = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((Clinic) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	@Test
	public void clinicListPagesRefreshesAndOpensHospital() {
		DoctorTellActivity menu = Steps.doctorTell();
		menu.findViewById(R.id.pre_diagnosis).performClick();
		ClinicActivity screen = follow(menu, ClinicActivity.class);
		ListView list = screen.findViewById(R.id.listView);
		SwipeLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
		// The first page holds 20 rows, and waiting on the count keeps the checks from running
		// before the reply is applied.
		waitFor(() -> list.getCount() == 20);
		// Builds row 0 afresh through the adapter instead of reading a laid-out child, so the
		// check does not depend on the list having been measured.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("北京金叶妇科门诊部", text(first.findViewById(R.id.hospital)));
		assertEquals("北京", text(first.findViewById(R.id.city)));

		// page 2 (offset 20) holds the last two; the empty page 3 adds nothing
		pullUp(swipe);
		waitFor(() -> list.getCount() == 22);
		waitForChange(list, () -> pullUp(swipe));
		// Twenty-two distinct names for twenty-two rows show that no page was appended twice.
		assertEquals(22, names(list).size());
		// Pull-down reloads from the first page, so the list falls back to 20 rows.
		pullDown(swipe);
		// The refresh indicator turns on at once, before any reply arrives.
		assertTrue(swipe.isRefreshing());
		// Both conditions are awaited together because the indicator goes off only after the reply
		// is applied.
		waitFor(() -> list.getCount() == 20 && !swipe.isRefreshing());

		// After the refresh, paging starts again from offset 20.
		pullUp(swipe);
		waitFor(() -> list.getCount() == 22);
		assertEquals("南京瑞丰妇科诊所", ((Clinic) list.getItemAtPosition(21)).getName());
		// Position 21 is the last clinic, and tapRow adds the header count itself, so an adapter
		// position is passed.
		Steps.tapRow(list, 21);
		HospitalActivity hospital = follow(screen, HospitalActivity.class);
		assertEquals("南京瑞丰妇科诊所", title(hospital));
		ListView doctors = hospital.findViewById(R.id.doclist);
		// The doctors of this clinic load in a separate reply after the screen opens.
		waitFor(() -> doctors.getCount() == 3);
		// This clinic has no coordinates, so the map button shows a toast instead of opening the
		// map.
		hospital.findViewById(R.id.button).performClick();
		waitForToast("该门诊没有地理位置信息！");
	}

	@Test
	public void hospitalShowsDetailDoctorsAndMapPoint() {
		HomeActivity home = open(HomeActivity.class);
		View row = home.findViewById(R.id.hospitalContainer1);
		// The preview row stays hidden until the clinic reply fills it, so it is clicked only once
		// it is visible.
		waitFor(() -> row.getVisibility() == View.VISIBLE);
		row.performClick();
		HospitalActivity screen = follow(home, HospitalActivity.class);
		assertEquals("北京金叶妇科门诊部", title(screen));
		assertEquals("北京金叶妇科门诊部", text(screen.findViewById(R.id.hospitalTitle)));
		assertEquals("更年期综合门诊，提供激素评估、骨密度检查和长期随访。", text(screen.findViewById(R.id.hospitalInfo)));
		// The detail joins address, postal code, phone lines, website and transport into sections
		// separated by blank lines; trim drops the surrounding whitespace.
		assertEquals("医院地址：\n北京北京东城区东城区健康路10号\n\n邮编：100010\n\n电话：\n门诊 010-65550101\n预约 010-65550501\n\n"
				+ "医院官网网址：http://www.example.com/clinic/1\n\n交通：\n公交5路健康路站下车\n地铁1号线", text(screen.findViewById(R.id.hospitalDetail)).trim());
		ListView doctors = screen.findViewById(R.id.doclist);
		waitFor(() -> doctors.getCount() == 2);
		assertEquals("张华", ((Doctor) doctors.getItemAtPosition(1)).getName());
		View doctor = doctors.getAdapter().getView(1, null, doctors);
		// The info line is the department and the title, separated by two spaces.
		assertEquals("妇科  主任医师", text(doctor.findViewById(R.id.docInfo)));
		ImageView picture = screen.findViewById(R.id.image);
		// The picture counts as loaded only once a BitmapDrawable has replaced whatever drawable
		// was shown first.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

		screen.findViewById(R.id.button).performClick();
		ViewMapActivity map = follow(screen, ViewMapActivity.class);
		// This clinic has coordinates, so the button opens the map screen, which prints latitude
		// and longitude on two lines.
		assertEquals("纬度: 39.882\n经度: 116.394", text(map.findViewById(R.id.mapPoint)));
	}

	@Test
	public void hospitalDetailShowsOnlyTheSectionsGiven() {
		// a clinic the server does not know (no reply replaces it), with one field of some sections;
		// Html collapses the two spaces after a phone name
		Clinic clinic = new Gson().fromJson("{id:'0',name:'测试门诊',address_2:'二号楼',postal_code:'100000',"
				+ "telephone_3:'010-1',telephone_name_3:'急诊',transportation_4:'地铁',latitude:'30.5'}", Clinic.class);
		// Putting the clinic in the "clinic" extra opens the hospital screen without going through
		// the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HospitalActivity.class).putExtra("clinic", clinic);
		HospitalActivity screen = Robolectric.buildActivity(HospitalActivity.class, intent).setup().get();
		waitForToast("请求地址错误！");
		// Only the sections that have a field appear: address_2 alone forms the address, the third
		// phone pair becomes one phone line, and the website section is left out.
		assertEquals("医院地址：\n二号楼\n\n邮编：100000\n\n电话：\n急诊 010-1\n\n交通：\n地铁", text(screen.findViewById(R.id.hospitalDetail)).trim());
		screen.findViewById(R.id.button).performClick();
		// A latitude without a longitude still counts as having no location.
		waitForToast("该门诊没有地理位置信息！");
	}
}
