/*
 * Shows the clinic list with pull-to-refresh and paging, and opens a hospital screen for the
 * tapped clinic. onCreateView finds the views, creates clinicList and its adapter, asks the
 * controller for page 1, and then wires the pull and click listeners. Replies arrive in handleMsg
 * through the inherited handler: branch 1 replaces the list and branch 2 appends to it. pageNumber
 * is shared between the load-more listener and branch 2 and tracks the last page appended.
 */
package slbw.com.goldenleaf.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.ClinicsController;
import slbw.com.goldenleaf.model.Clinic;
import slbw.com.goldenleaf.view.activity.clinics.HospitalActivity;
import slbw.com.goldenleaf.view.adapter.ClinicListAdapter;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

public class ClinicFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    ListView listView;
    private SwipeLayout swipeRefreshLayout;

    private List<Clinic> clinicList;
    private ClinicListAdapter adapter;
    private ClinicsController clinicsController;

    private int pageSize = 20;
    /**
     * Last page held in clinicList. A successful replace sets it to 1, and an appended page raises
     * it by one only when it has items. Example: after a refresh it is 1, load-more asks for 2, 20
     * clinics arrive and it becomes 2.
     */
    private int pageNumber = 1;


    @Override
    public String getTitle() {
        return "更年期门诊";
    }

    @Override
    public boolean needRemove() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clinic, null);

        // initData needs listView from initView, and initListener needs the controller that
        // initData creates.
        initView(inflater, view);
        initData();
        initListener();

        return view;
    }

    private void initView(LayoutInflater inflater, View view) {
        listView = (ListView) view.findViewById(R.id.listView);

        swipeRefreshLayout = (SwipeLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nav_color,
                R.color.green, R.color.blue, R.color.green);


    }

    private void initData() {
        clinicList = new ArrayList<>();
        adapter = new ClinicListAdapter(getActivity(), clinicList);
        listView.setAdapter(adapter);

        // The handler comes from BaseFragment.onCreate, which has already run by this point.
        clinicsController = new ClinicsController(application, handler);
        clinicsController.getClinics(1, pageSize, 1);
    }

    private void initListener() {
        swipeRefreshLayout.setOnPullListener( new SwipeLayout.OnPullListener(){
            @Override
            public void onRefresh() {
                // Refresh always returns to page 1, while load-more asks for pageNumber + 1.
                clinicsController.getClinics(1, pageSize, 1);
            }

            @Override
            public void onLoadMore() {
                clinicsController.getClinics(pageNumber + 1, pageSize, 2);
            }
        });

        listView.setOnItemClickListener(this);

    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

        switch (msg.what) {

            case 1:
                // The spinner stops before res is read, so a failed or malformed reply still ends
                // the refresh.
                swipeRefreshLayout.setRefreshing(false);
                JSONObject json = (JSONObject)msg.obj;
                try {
                    if(json.getInt("res") == 1) {
                        // The list clears only on success, so a failed refresh leaves the old
                        // rows; an empty or missing data field then leaves the list empty.
                        pageNumber = 1;
                        clinicList.clear();

                        List<Clinic> mClinicList = null;
                        try {
                            String items = json.getString("data");
                            if(!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Clinic>>() {
                                }.getType();
                                mClinicList = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(mClinicList != null && mClinicList.size() > 0) {
                            clinicList.addAll(mClinicList);
                        }


                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                // Stops the load-more indicator whatever the reply holds.
                swipeRefreshLayout.setLoading(false);
                JSONObject json2 = (JSONObject)msg.obj;
                try {
                    if(json2.getInt("res") == 1) {


                        List<Clinic> mClinicList = null;
                        try {
                            String items = json2.getString("data");
                            if(!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Clinic>>() {
                                }.getType();
                                mClinicList = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(mClinicList != null && mClinicList.size() > 0) {
                            // A page without rows does not advance pageNumber, so the next
                            // load-more retries the same page.
                            pageNumber++;
                            clinicList.addAll(mClinicList);
                        }

                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped Clinic to HospitalActivity under the clinic extra, using the row
        // position to index clinicList.
        Intent intent = new Intent();
        intent.setClass(getActivity(), HospitalActivity.class);
        intent.putExtra("clinic", clinicList.get(position));
        startActivity(intent);
    }
}
