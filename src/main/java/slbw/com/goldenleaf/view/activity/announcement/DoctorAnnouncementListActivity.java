/*
 * Shows a list of doctor announcements with three filter tabs (time, city and doctor) and opens a
 * detail screen when an item is tapped. onCreate binds the views, then initData sends two
 * controller requests, one for announcements and one for the doctor list, and initListener wires
 * up the tabs and the list. handleMsg switches on msg.what: case 1 parses announcement replies and
 * case 2 parses the doctor list. Each tab opens a PopSelector, stores the pick in one of the
 * current* fields and queries again with all stored filters, so choices made on different tabs
 * combine. Results replace the contents of announcementList, the same list the adapter was built
 * on.
 */
package slbw.com.goldenleaf.view.activity.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.AnnouncementController;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.Announcement;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.Constants;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.adapter.DoctorAnnouncementListAdapter;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.PopSelector;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

public class DoctorAnnouncementListActivity extends BaseActivity{

    private NavBar navBar;
    private ListView listView;
    private DoctorAnnouncementListAdapter adapter;

    private AnnouncementController announcementController;
    private UserController userController;

    /**
     * Created in initData and handed to the adapter there. handleMsg refills it in place with
     * clear and addAll so the adapter keeps the same list object, and list taps index into it by
     * position.
     */
    private List<Announcement> announcementList;

    private RelativeLayout tabTime,tabCity,tabDoctor;
    private TextView textTime,textCity,textDoctor;

    /**
     * Parallel to doctorIdList: handleMsg case 2 rebuilds both together, with slot 0 holding the
     * 全部 entry. Both stay null until a non-empty doctor list arrives.
     */
    private String[] doctorNameList;//所有医生
    private int[] doctorIdList;//所有医生id
    private SwipeLayout swipeLayout;

    private String itemsTime = null,itemsCity = null,itemsDoctor = null;
    private String currentSort = "";//按什么排序
    private String currentCity = "";//当前所选的城市
    /**
     * Both stay empty until a time option other than the first is picked, and picking position 0
     * resets them to empty.
     */
    private String currentStartTime = "",currentEndTime = "";//当前所选的时间
    /**
     * The default -1 equals the id given to the 全部 entry at slot 0 of doctorIdList, so choosing
     * that entry restores this starting value.
     */
    private String currentId = "-1";//当前所选医生的id
    String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_notice);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("医生公告");

        listView = (ListView) findViewById(R.id.listView);
        swipeLayout = (SwipeLayout) findViewById(R.id.swipe);
        tabTime = (RelativeLayout) findViewById(R.id.tabTime);
        tabCity = (RelativeLayout) findViewById(R.id.tabCity);
        tabDoctor = (RelativeLayout) findViewById(R.id.tabDoctor);
        textTime = (TextView) findViewById(R.id.time);
        textCity = (TextView) findViewById(R.id.city);
        textDoctor = (TextView) findViewById(R.id.doctor);
    }

    private void initData() {
        announcementList = new ArrayList<>();
        announcementController = new AnnouncementController(application,handler);
        adapter = new DoctorAnnouncementListAdapter(this,announcementList);
        listView.setAdapter(adapter);
        // Highlights the time tab to match the default created_at sort requested below.
        setTab(0);
        //默认按时间排序 展示所有医生信息
        currentSort = "created_at";
        // The 1 passed here matches case 1 in handleMsg, which parses announcement replies.
        announcementController.getAnnouncements(currentSort,1);
        //展示所有医生信息
        userController = new UserController(application, handler);//医生信息加载
        // The 2 matches case 2 in handleMsg, which builds the doctor name and id arrays that the
        // doctor tab needs before it can show a selector.
        userController.showAnnouncementDoctors(2);

    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 下拉刷新
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
            }
        });

        tabTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(0);
                currentSort = "created_at";
                // isPopUp is read from the PopSelector class itself, so a tap while a selector is
                // open only closes it and does not open another.
                if (!PopSelector.isPopUp) {
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this)
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    // Positions 1 to 3 pass -1 to DateUtil.getDateFrom for the end
                                    // value and 1, 3 or 7 for the start value. Each position then
                                    // queries with the stored city and doctor filters. A position
                                    // past 3 sends no query but still updates the label.
                                    if(position == 0){
                                       currentEndTime = "";
                                       currentStartTime = "";
                                        // Argument order is city, end time, start time, doctor id,
                                        // then the same 1 used for the initial load.
                                        announcementController.getAnnouncementsByCondition(currentCity,currentEndTime,currentStartTime, currentId, 1);
                                    }else if(position == 1){
                                      currentEndTime = DateUtil.getDateFrom(-1);
                                      currentStartTime = DateUtil.getDateFrom(1);
                                        announcementController.getAnnouncementsByCondition(currentCity,currentEndTime,currentStartTime,  currentId, 1);
                                    }else if(position == 2){
                                        currentEndTime = DateUtil.getDateFrom(-1);
                                        currentStartTime = DateUtil.getDateFrom(3);
                                        announcementController.getAnnouncementsByCondition( currentCity,currentEndTime,currentStartTime,   currentId, 1);

                                    }else if(position == 3){
                                        currentEndTime = DateUtil.getDateFrom(-1);
                                        currentStartTime = DateUtil.getDateFrom(7);
                                        announcementController.getAnnouncementsByCondition(currentCity,currentEndTime,currentStartTime,  currentId, 1);
                                    }
                                    // The label comes from the same DATE_LIST array the selector
                                    // was shown with, so the position always has a matching entry.
                                    textTime.setText(Constants.DATE_LIST[position]);
                                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).hidePopWindow();
                                }
                            });
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).ShowSelector(Constants.DATE_LIST, v);
                } else {
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).hidePopWindow();
                }
            }
        });
        tabCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(1);
                currentSort = "location";

                if (!PopSelector.isPopUp) {
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            textCity.setText(Constants.CITY_LIST[position]);
                            PopSelector.getInstance(DoctorAnnouncementListActivity.this).hidePopWindow();
                            // currentCity is read back from the label, so it always equals
                            // CITY_LIST[position].
                            currentCity = textCity.getText().toString();
                            // The time and doctor values stored earlier are sent along with the
                            // new city, so the filters from all three tabs are combined in one
                            // request.
                            announcementController.getAnnouncementsByCondition(currentCity,currentEndTime,currentStartTime,  currentId, 1);
                        }
                    });
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).ShowSelector(Constants.CITY_LIST, v);
                } else {
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).hidePopWindow();
                }
            }
        });

        tabDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSort = "user_id";
                setTab(2);
                if (!PopSelector.isPopUp) {
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes doctorNameList directly, so slot 0 selects the 全部
                            // entry.
                            textDoctor.setText(doctorNameList[position]);
                            PopSelector.getInstance(DoctorAnnouncementListActivity.this).hidePopWindow();
                            // doctorIdList and doctorNameList share positions, so position gives the
                            // id for the name just shown.
                            currentId = String.valueOf(doctorIdList[position]);//将id转换成string
                            announcementController.getAnnouncementsByCondition(currentCity,currentEndTime,currentStartTime, currentId, 1);
                        }
                    });
                    // The array is null until case 2 has delivered a non-empty doctor list, so
                    // until then a tap only highlights the tab and shows no selector.
                    if (doctorNameList != null) {
                        PopSelector.getInstance(DoctorAnnouncementListActivity.this).ShowSelector(doctorNameList, v);
                    }
                }   else {
                    PopSelector.getInstance(DoctorAnnouncementListActivity.this).hidePopWindow();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(DoctorAnnouncementListActivity.this, AnnouncementDetailActivity.class);
                // The adapter shows announcementList, so the tapped position picks the same item.
                // The cast needs Announcement to be Serializable, otherwise it throws
                // ClassCastException.
                intent.putExtra("announcement", (Serializable) announcementList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * All three highlights are cleared before one is set, so exactly one tab is selected for index
     * 0 to 2 and none for any other index.
     */
    private void setTab(int index) {
        tabTime.setSelected(false);
        tabCity.setSelected(false);
        tabDoctor.setSelected(false);
        if (index == 0) {
            tabTime.setSelected(true);

        } else if (index == 1) {
            tabCity.setSelected(true);
        } else if (index == 2) {
            tabDoctor.setSelected(true);
        }
    }
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 1:
                // The pull-to-refresh spinner is stopped before the reply is checked, so it stops
                // even when the reply is rejected.
                swipeLayout.setRefreshing(false);
                JSONObject json = (JSONObject) msg.obj;
                {
                    try {
                        // Only res == 1 changes the list. Any other value, or a missing res key
                        // caught below, leaves the shown announcements as they were.
                        if (json.getInt("res") == 1) {
                            // The list is cleared before parsing, so an empty or unreadable data
                            // field leaves an empty list rather than the old results.
                            announcementList.clear();
                            List<Announcement> mAnnouncementList = null;
                            try {
                                String items = json.getString("data");
                                if (!TextUtils.isEmpty(items)) {
                                    Type type = new TypeToken<List<Announcement>>() {
                                    }.getType();
                                    mAnnouncementList = new Gson().fromJson(items, type);
                                }
                            } catch (JSONException e) {
                                // A missing data key is only logged here. Because the list is
                                // already cleared, the screen then shows no announcements.
                                e.printStackTrace();
                            }
                            if (mAnnouncementList != null && mAnnouncementList.size() > 0) {
                                announcementList.addAll(mAnnouncementList);
                            }
                            // The adapter holds this same list object and was not told about the
                            // clear and addAll, so this call is needed to redraw the rows.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 2:
                if (msg.obj != null) {
                    JSONObject doctorJson = (JSONObject) msg.obj;
                    try {
                        String success = doctorJson.getString("success");
                        // The flag is compared as the string "true", so any other value leaves the
                        // doctor arrays as they were.
                        if (!TextUtils.isEmpty(success) && success.equals("true")) {
                            List<User> users = null;
                            String items = doctorJson.getString("data");
                            if (!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<User>>() {
                                }.getType();
                                users = new Gson().fromJson(items, type);
                            }
                            // An empty or missing user list keeps any earlier arrays, which are
                            // still null on first load.
                            if (users != null && users.size() > 0) {
                                // One extra slot holds 全部. For example, three users give arrays of
                                // length 4, and the loop copies users 0 to 2 into slots 1 to 3.
                                doctorNameList = new String[users.size() + 1];
                                doctorIdList = new int[users.size() + 1];
                                doctorNameList[0] = "全部";
                                doctorIdList[0] = -1;
                                for (int i = 0; i < doctorNameList.length - 1; i++) {
                                    doctorNameList[i + 1] = users.get(i).getUser_name();
                                    doctorIdList[i + 1] = users.get(i).getId();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }
}
