/*
 * Loads the current user's reminders from ReminderController and shows at most three of them,
 * ordered by their medicine and pad flags. initData binds the adapter to reminderList once and
 * then sends the request. handleMsg later refills that same list object in place and calls
 * notifyDataSetChanged, so the reference must never be reassigned. Pull-to-refresh only hides its
 * spinner after two seconds and does not request the data again.
 */
package slbw.com.goldenleaf.view.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.ReminderController;
import slbw.com.goldenleaf.model.Reminder;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.adapter.NoticeListAdapter;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

public class NoticeListActivity extends BaseActivity {

    private NavBar navBar;
    private ListView listView;
    private SwipeLayout swipeLayout;
    private NoticeListAdapter adapter;
    private ReminderController reminderController;
    /**
     * The adapter holds this same list, so change its contents in place rather than assigning a
     * new list.
     */
    private List<Reminder> reminderList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("提醒");
        listView = (ListView) findViewById(R.id.listView);
        swipeLayout = (SwipeLayout) findViewById(R.id.swipe);
    }

    private void initData() {
        reminderController = new ReminderController(application, handler);
        reminderList = new ArrayList<>();
        adapter = new NoticeListAdapter(NoticeListActivity.this, reminderList);
        listView.setAdapter(adapter);

        // This is the only request for reminders. The id comes from the logged-in user held by
        // application.
        reminderController.getReminderList(application.getCurrentUser().getId(), 1);
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The two-second delay is the only thing that ends the spinner, because no reply
                // is tied to the refresh.
                if (swipeLayout.isRefreshing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Rebuilds the list in place with at most three slots: medicine y with pad n first, then
     * medicine n with pad y, then both n, comparing flags case-insensitively. Each slot keeps the
     * last matching reminder, so repeats of one combination collapse to one. A reminder with both
     * flags y, or any other value, is dropped. Example: [n/n, y/n, y/y] becomes [y/n, n/n].
     */
    private void sortReminder(List<Reminder> list) {
        Reminder medicineOnly = null;
        Reminder padOnly = null;
        Reminder neither = null;
        for (Reminder reminder : list) {
            if (reminder.getMedicine().equalsIgnoreCase("y") && reminder.getPad().equalsIgnoreCase("n")) {
                medicineOnly = reminder;
            } else if (reminder.getMedicine().equalsIgnoreCase("n") && reminder.getPad().equalsIgnoreCase("y")) {
                padOnly = reminder;
            } else if (reminder.getMedicine().equalsIgnoreCase("n") && reminder.getPad().equalsIgnoreCase("n")) {
                neither = reminder;
            }
        }
        list.clear();
        if (medicineOnly != null) {
            list.add(medicineOnly);
        }
        if (padOnly != null) {
            list.add(padOnly);
        }
        if (neither != null) {
            list.add(neither);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 1:
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Only res 1 replaces the list, and any other code leaves the reminders
                    // already shown.
                    if (json.getInt("res") == 1) {
                        reminderList.clear();
                        List<Reminder> mReminderList = null;
                        // A missing data key is caught here, so a res 1 reply without data still
                        // clears the list and shows it empty.
                        try {
                            String jsonList = json.getString("data");
                            if (!TextUtils.isEmpty(jsonList)) {
                                Type type = new TypeToken<List<Reminder>>(){}.getType();
                                Gson gson = new Gson();
                                mReminderList = gson.fromJson(jsonList, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the first three parsed reminders are looked at, and each is kept
                        // only if its daily flag is y in any case. Example: four entries with
                        // daily y, n, y, y keep entries 0 and 2, and the fourth is never checked.
                        if (mReminderList != null) {
                            if (mReminderList.size() == 1) {
                                if (mReminderList.get(0).getDaily().equalsIgnoreCase("y")) {
                                    reminderList.add(mReminderList.get(0));
                                }
                            } else if (mReminderList.size() == 2) {
                                if (mReminderList.get(0).getDaily().equalsIgnoreCase("y")) {
                                    reminderList.add(mReminderList.get(0));
                                }
                                if (mReminderList.get(1).getDaily().equalsIgnoreCase("y")) {
                                    reminderList.add(mReminderList.get(1));
                                }
                            } else if (mReminderList.size() >= 3) {
                                if (mReminderList.get(0).getDaily().equalsIgnoreCase("y")) {
                                    reminderList.add(mReminderList.get(0));
                                }
                                if (mReminderList.get(1).getDaily().equalsIgnoreCase("y")) {
                                    reminderList.add(mReminderList.get(1));
                                }
                                if (mReminderList.get(2).getDaily().equalsIgnoreCase("y")) {
                                    reminderList.add(mReminderList.get(2));
                                }
                            }
                        }
                        // Sorting can drop more entries, so the adapter ends up with at most one
                        // reminder per flag combination.
                        sortReminder(reminderList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
