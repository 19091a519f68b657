/*
 * Shows one clinic passed in the intent under "clinic", with its details in a header view above a
 * ListView of its doctors. initData reads the extra and starts two requests, the clinic details
 * with the value 1 and the doctor list with 2. It then fills the header from the intent copy.
 * handleMsg parses each reply's "data" field with Gson: case 1 replaces the clinic and redraws the
 * header, and case 2 appends doctors to the list shared with DoctorListAdapter. The map button
 * opens ViewMapActivity with the coordinates that setViewData parsed, or shows a toast when the
 * clinic has none.
 */
package slbw.com.goldenleaf.view.activity.clinics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.ClinicsController;
import slbw.com.goldenleaf.business.DoctorController;
import slbw.com.goldenleaf.model.Clinic;
import slbw.com.goldenleaf.model.Doctor;
import slbw.com.goldenleaf.util.image.ImageLoader;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.adapter.DoctorListAdapter;
import slbw.com.goldenleaf.view.widget.NavBar;

public class HospitalActivity extends BaseActivity {

    /**
     * Starts as the intent copy and may be replaced by the server copy in handleMsg; setViewData
     * and the map button read this field.
     */
    private Clinic clinic;
    private NavBar navBar;
    private ImageLoader imageLoader;
    private TextView hospitalInfo;
    private TextView hospitalDetail;
    private ListView doclistView;
    private DoctorListAdapter adapter;
    /**
     * Shared with the adapter, so handleMsg adds doctors to this same instance and then notifies
     * the adapter.
     */
    private List<Doctor> doctorList;
    private Button viewMap;
    private ClinicsController clinicsController;
    private DoctorController doctorController;
    /**
     * Both stay 0.0 until setViewData finds both coordinate strings non-empty; the map button
     * tests those strings again before it sends these values.
     */
    private double latitude = 0.0;      //纬度
    private double longitude = 0.0;    //经度
    private TextView hospitalTitle;
    private View headView;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);

        doclistView = (ListView) findViewById(R.id.doclist);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as the list header, so the clinic details
        // scroll together with the doctor rows.
        View view = layoutInflater.inflate(R.layout.hospital_header, null);
        hospitalInfo = (TextView) view.findViewById(R.id.hospitalInfo);
        hospitalDetail = (TextView) view.findViewById(R.id.hospitalDetail);
        hospitalTitle = (TextView) view.findViewById(R.id.hospitalTitle);
        // The map button lives in the header layout, so it is found through the inflated view, not
        // through the activity.
        viewMap = (Button) view.findViewById(R.id.button);
        image = (ImageView) view.findViewById(R.id.image);
        // The header is added here, before initData calls setAdapter; on older Android releases
        // adding a header after the adapter is set throws.
        doclistView.addHeaderView(view);
    }

    private void initData() {

        imageLoader = new ImageLoader(this);
        doctorList = new ArrayList<Doctor>();
        adapter = new DoctorListAdapter(this, doctorList);

        // The caller must put a Serializable Clinic under "clinic"; getPicture and getId below use
        // it without a null check.
        clinic = (Clinic) getIntent().getSerializableExtra("clinic");

        imageLoader.displayImage(getResources().getString(R.string.server_image_addr) + clinic.getPicture(), image, R.color.common_bg);
        clinicsController = new ClinicsController(application, handler);
        doctorController = new DoctorController(application, handler);

        // The values 1 and 2 are the cases handleMsg switches on, for the clinic details and the
        // doctor list respectively.
        clinicsController.showClinic(clinic.getId(), 1);
        doctorController.getDoctorList(clinic.getId(), 2);

        doclistView.setAdapter(adapter);
        setViewData();
    }

    private void setViewData() {
        navBar.setTitle(clinic.getName());
        hospitalTitle.setText(clinic.getName());
        hospitalInfo.setText(clinic.getDescription());
        // getHospitalDetail returns text with <b> and <br> tags, and Html.fromHtml turns them into
        // bold headings and line breaks.
        hospitalDetail.setText(Html.fromHtml(getHospitalDetail(clinic)));
        // Both strings must be non-empty before they are parsed. For example, "39.9" becomes 39.9.
        // If only one of them is present, latitude and longitude keep their previous values.
        if (!TextUtils.isEmpty(clinic.getLatitude()) && !TextUtils.isEmpty(clinic.getLongitude())) {
            latitude = Double.valueOf(clinic.getLatitude());
            longitude = Double.valueOf(clinic.getLongitude());

        }
        imageLoader.displayImage(getResources().getString(R.string.server_image_addr) + clinic.getPicture(), image, R.color.common_pic_default);
    }

    /**
     * Builds the detail block in a fixed order of address, postal code, phones, website and
     * transport, and adds each section only when one of its fields is non-empty. For example, with
     * only address_1 and telephone_1 set, the result is the address heading, then province, city,
     * district and address_1 joined, then a blank line, the phone heading and telephone_name_1,
     * two spaces and telephone_1, each line ending in <br>. A clinic with none of these fields set
     * yields an empty string.
     */
    private String getHospitalDetail(Clinic mClinic) {
        String html = "";
        // The heading is written when any one of the three address lines is non-empty, before the
        // lines themselves.
        if (!TextUtils.isEmpty(mClinic.getAddress_1()) || !TextUtils.isEmpty(mClinic.getAddress_2())
                || !TextUtils.isEmpty(mClinic.getAddress_3())) {
            html += "<b>医院地址</b>：<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getAddress_1())) {
            // Province, city and district are joined in front of address_1 only; address_2 and
            // address_3 are written as given.
            html += mClinic.getProvince() + mClinic.getCity() + mClinic.getDistrict() + mClinic.getAddress_1() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getAddress_2())) {
            html += mClinic.getAddress_2() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getAddress_3())) {
            html += mClinic.getAddress_3() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getPostal_code())) {
            // The leading <br> leaves an empty line between this section and the previous one; the
            // phone, website and transport headings start the same way.
            html += "<br><b>邮编</b>：";
            html += mClinic.getPostal_code() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTelephone_1()) || !TextUtils.isEmpty(mClinic.getTelephone_2())
                || !TextUtils.isEmpty(mClinic.getTelephone_3()) || !TextUtils.isEmpty(mClinic.getTelephone_4())
                || !TextUtils.isEmpty(mClinic.getTelephone_5()) || !TextUtils.isEmpty(mClinic.getTelephone_6())) {
            html += "<br><b>电话</b>：<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTelephone_1())) {
            // Only the number is tested for emptiness; the matching telephone_name_N is joined in
            // front of it as it is, with two spaces between.
            html += mClinic.getTelephone_name_1() + "  " + mClinic.getTelephone_1() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTelephone_2())) {
            html += mClinic.getTelephone_name_2() + "  " + mClinic.getTelephone_2() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTelephone_3())) {
            html += mClinic.getTelephone_name_3() + "  " + mClinic.getTelephone_3() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTelephone_4())) {
            html += mClinic.getTelephone_name_4() + "  " + mClinic.getTelephone_4() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTelephone_5())) {
            html += mClinic.getTelephone_name_5() + "  " + mClinic.getTelephone_5() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTelephone_6())) {
            html += mClinic.getTelephone_name_6() + "  " + mClinic.getTelephone_6() + "<br>";
        }

        // The website is written as plain text after its heading, not as a link.
        if (!TextUtils.isEmpty(mClinic.getWebsite())) {
            html += "<br><b>医院官网网址</b>：";
            html += mClinic.getWebsite() + "<br>";
        }

        if (!TextUtils.isEmpty(mClinic.getTransportation_1()) || !TextUtils.isEmpty(mClinic.getTransportation_2())
                || !TextUtils.isEmpty(mClinic.getTransportation_3()) || !TextUtils.isEmpty(mClinic.getTransportation_4())
                || !TextUtils.isEmpty(mClinic.getTransportation_5()) || !TextUtils.isEmpty(mClinic.getTransportation_6())) {
            html += "<b><br>交通</b>：<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTransportation_1())) {
            html += mClinic.getTransportation_1() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTransportation_2())) {
            html += mClinic.getTransportation_2() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTransportation_3())) {
            html += mClinic.getTransportation_3() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTransportation_4())) {
            html += mClinic.getTransportation_4() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTransportation_5())) {
            html += mClinic.getTransportation_5() + "<br>";
        }
        if (!TextUtils.isEmpty(mClinic.getTransportation_6())) {
            html += mClinic.getTransportation_6() + "<br>";
        }
        return html;
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tests the strings of the current clinic, which may be the server copy; whenever
                // they are non-empty, setViewData has already parsed them into latitude and
                // longitude.
                if (!TextUtils.isEmpty(clinic.getLatitude()) && !TextUtils.isEmpty(clinic.getLongitude())) {
                    Intent intent = new Intent();
                    intent.putExtra("latitude", latitude);
                    // Sent as double extras under the keys "latitude" and "longitude".
                    intent.putExtra("longitude", longitude);
                    intent.setClass(HospitalActivity.this, ViewMapActivity.class);
                    startActivity(intent);
                } else {
                    showToast("该门诊没有地理位置信息！");
                }
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            //显示医院详情
            case 1:
                // Expects the JSON reply object in msg.obj; getInt throws JSONException if res is
                // absent, and the outer catch logs it.
                JSONObject json = (JSONObject) msg.obj;
                try {
                    int res = json.getInt("res");
                    Clinic mClinic = null;
                    // Any res other than 1 leaves the intent copy on screen. An empty data string
                    // leaves mClinic null, so the header is redrawn from the clinic already held.
                    if (res == 1) {
                        try {
                            //data数据
                            String items = json.getString("data");
                            if (!TextUtils.isEmpty(items)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<Clinic>() {
                                }.getType();
                                mClinic = gson.fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The server copy, when the reply holds one, replaces the clinic from the
                        // intent, including the coordinates and the picture.
                        if (mClinic != null)
                            clinic = mClinic;
                        setViewData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //显示医院的医生列表
            case 2:
                // Reuses the json variable declared in case 1, since all cases of a switch share
                // one scope; this assignment sets it before it is used here.
                json = (JSONObject) msg.obj;
                try {
                    int res = json.getInt("res");
                    List<Doctor> mDoctorList = null;
                    if (res == 1) {
                        try {
                            //data数据
                            String items = json.getString("data");
                            if (!TextUtils.isEmpty(items)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Doctor>>() {
                                }.getType();
                                mDoctorList = gson.fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Doctors are appended without clearing the list, so each reply for value
                        // 2 adds to what is already shown. An empty or missing data array adds
                        // nothing, but the adapter is still notified.
                        if (mDoctorList != null && mDoctorList.size() > 0) {
                            doctorList.addAll(mDoctorList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
