/*
 * Lets the user set up to three reminders (a daily medicine, a daily patch and a follow-up visit
 * schedule) and sends them through ReminderController. onCreate builds the views, then requests
 * the user's stored reminders; the reply reaches handleMsg as what 1, is parsed with Gson and
 * handed to loadData, which sorts the records into three slots by their pad and medicine flags and
 * fills the form. The toggles enable or disable each medicine row, and saveData reads that enabled
 * state to decide whether a reminder is active. saveData validates the form and sends one
 * create-or-update request per slot as what 2, and a successful reply closes the screen.
 * currentCountIndex is shared state that tells the count dialog and setCount which row to update.
 */
package slbw.com.goldenleaf.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zcw.togglebutton.ToggleButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.ReminderController;
import slbw.com.goldenleaf.model.Reminder;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.activity.setting.EditProfileActivity;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.CustomDialog;
import slbw.com.goldenleaf.view.widget.dialog.DatePick;
import slbw.com.goldenleaf.view.widget.dialog.TimePick;

/**
 * 用药时间输入界面
 */

public class TimeInputActivity extends BaseActivity {
    private NavBar navBar;
    private RelativeLayout useMed, useCount, useTime;//第一种用药名称，服用次数，用药时间
    private RelativeLayout useMed2, useCount2, useTime2;//第二种用药名称，服用次数，用药时间
    private RelativeLayout startDate;//开始计数日期
    private TextView tvMed1, tvTimes1, tvTime11, tvTime12, tvTime13;
    private TextView tvMed2, tvTimes2, tvTime21, tvTime22, tvTime23;
    private TextView tvDate;
    private TextView submit;
    /**
     * Created lazily on the first count click and reused for both rows; which row a choice affects
     * is decided by currentCountIndex when the option is tapped.
     */
    private CustomDialog mDialog;
    /**
     * Their on state, applied as the rows' enabled flags, decides whether saveData treats a row as
     * active.
     */
    private ToggleButton toggleButton1, toggleButton2;

    private ReminderController reminderController;
    private ArrayList<Reminder> reminderList;

    /**
     * Request code for both name edits; onActivityResult tells the two rows apart by the returned
     * key, not by this code.
     */
    private int INTENT_EDIT = 1;

    /**
     * setCount has no row argument, so each count row click and each loaded reminder sets this
     * before setCount runs.
     */
    private int currentCountIndex = 0;//0-第一种药，1-第二种药

    /**
     * Stays 0 until a count is picked or loaded; saveData builds a time string only for values 1
     * to 3.
     */
    private int count1 = 0;//第一种用药次数
    private int count2 = 0;//第二种用药次数
    private int hospitalRemindCount = 0;//复诊提醒次数

    /**
     * Null until loadData finds a matching record; saveData reuses a loaded object with whatever
     * fields it came with and creates a fresh one only for a slot still null.
     */
    private Reminder reminder1;//用药提醒1
    private Reminder reminder2;//用药提醒2
    private Reminder reminder3;//复诊提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_input);
        // Views must exist before initData, because the list reply calls loadData, which writes
        // into them.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("用药时间输入");

        useMed = (RelativeLayout) findViewById(R.id.useMed);
        useMed2 = (RelativeLayout) findViewById(R.id.useMed2);

        tvMed1 = (TextView) findViewById(R.id.tvMed1);
        tvTimes1 = (TextView) findViewById(R.id.tvTimes1);
        tvTime11 = (TextView) findViewById(R.id.tvTime11);
        tvTime12 = (TextView) findViewById(R.id.tvTime12);
        tvTime13 = (TextView) findViewById(R.id.tvTime13);

        tvMed2 = (TextView) findViewById(R.id.tvMed2);
        tvTimes2 = (TextView) findViewById(R.id.tvTimes2);
        tvTime21 = (TextView) findViewById(R.id.tvTime21);
        tvTime22 = (TextView) findViewById(R.id.tvTime22);
        tvTime23 = (TextView) findViewById(R.id.tvTime23);

        tvDate = (TextView) findViewById(R.id.tvDate);

        useCount = (RelativeLayout) findViewById(R.id.useCount);
        useCount2 = (RelativeLayout) findViewById(R.id.useCount2);
        useTime = (RelativeLayout) findViewById(R.id.useTime);
        useTime2 = (RelativeLayout) findViewById(R.id.useTime2);

        startDate = (RelativeLayout) findViewById(R.id.startDate);
        submit = (TextView) findViewById(R.id.submit);

        toggleButton1 = (ToggleButton) findViewById(R.id.toggleButton1);
        toggleButton2 = (ToggleButton) findViewById(R.id.toggleButton2);
        // The rows' enabled flags are only brought in line with these toggles by the first toggle
        // change or by setButtonStates once the list reply arrives.
        toggleButton1.setToggleOff();
        toggleButton2.setToggleOff();
    }

    private void initData() {
        reminderList = new ArrayList<>();
        // Replies to request 1 are handled by case 1 of handleMsg; the user id comes from the
        // logged-in user held by the application.
        reminderController = new ReminderController(application, handler);
        // 1: 获取提醒列表的请求标识
        reminderController.getReminderList(application.getCurrentUser().getId(), 1);
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toggleButton1.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The enabled flags are the real on/off state: disabled views ignore taps, and
                // saveData reads useMed.isEnabled() to decide whether the medicine reminder is on.
                if (on) {
                    useMed.setEnabled(true);
                    useTime.setEnabled(true);
                    useCount.setEnabled(true);
                    tvTime11.setEnabled(true);
                    tvTime12.setEnabled(true);
                    tvTime13.setEnabled(true);
                } else {
                    useMed.setEnabled(false);
                    useTime.setEnabled(false);
                    useCount.setEnabled(false);
                    tvTime11.setEnabled(false);
                    tvTime12.setEnabled(false);
                    tvTime13.setEnabled(false);
                }
            }
        });
        toggleButton2.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Same as the first toggle, for the patch row and its three time slots.
                if (on) {
                    useMed2.setEnabled(true);
                    useTime2.setEnabled(true);
                    useCount2.setEnabled(true);
                    tvTime21.setEnabled(true);
                    tvTime22.setEnabled(true);
                    tvTime23.setEnabled(true);
                } else {
                    useMed2.setEnabled(false);
                    useTime2.setEnabled(false);
                    useCount2.setEnabled(false);
                    tvTime21.setEnabled(false);
                    tvTime22.setEnabled(false);
                    tvTime23.setEnabled(false);
                }
            }
        });

        useMed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the key that onActivityResult matches on, so it must stay
                // identical in both places.
                startEditActivity("药品名称", tvMed1.getText().toString());
            }
        });

        useMed2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("贴剂名称", tvMed2.getText().toString());
            }
        });

        useCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showing the shared dialog so its option handlers write to the first
                // medicine row.
                currentCountIndex = 0;
                if (mDialog == null)
                    initCountDialog();
                if (!mDialog.isShowing())
                    mDialog.show();
            }
        });

        useCount2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCountIndex = 1;
                if (mDialog == null)
                    initCountDialog();
                if (!mDialog.isShowing())
                    mDialog.show();
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePick datePick = new DatePick(TimeInputActivity.this);
                datePick.setOnDatePickerListener(new DatePick.DatePickerListener() {
                    @Override
                    public void onDatePick(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added; the text is year/month/day
                        // without padding, e.g. month index 0 and day 5 give year/1/5, and
                        // saveData later passes this text to DateUtil.getAfterMonth.
                        tvDate.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                    }
                });
                datePick.show();
            }
        });

        tvTime11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePick timePick = new TimePick(TimeInputActivity.this);
                timePick.setOnTimePickerListener(new TimePick.TimePickerListener() {
                    @Override
                    public void onTimePick(TimePicker view, int hourOfDay, int minute) {
                        // Hours and minutes are joined without zero padding, so 8 hours 5 minutes
                        // is shown, and later saved, as 8:5.
                        tvTime11.setText(hourOfDay + ":" + minute);
                    }
                });
                timePick.show();
            }
        });

        tvTime12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePick timePick = new TimePick(TimeInputActivity.this);
                timePick.setOnTimePickerListener(new TimePick.TimePickerListener() {
                    @Override
                    public void onTimePick(TimePicker view, int hourOfDay, int minute) {
                        tvTime12.setText(hourOfDay + ":" + minute);
                    }
                });
                timePick.show();
            }
        });

        tvTime13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePick timePick = new TimePick(TimeInputActivity.this);
                timePick.setOnTimePickerListener(new TimePick.TimePickerListener() {
                    @Override
                    public void onTimePick(TimePicker view, int hourOfDay, int minute) {
                        tvTime13.setText(hourOfDay + ":" + minute);
                    }
                });
                timePick.show();
            }
        });

        tvTime21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePick timePick = new TimePick(TimeInputActivity.this);
                timePick.setOnTimePickerListener(new TimePick.TimePickerListener() {
                    @Override
                    public void onTimePick(TimePicker view, int hourOfDay, int minute) {
                        tvTime21.setText(hourOfDay + ":" + minute);
                    }
                });
                timePick.show();
            }
        });

        tvTime22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePick timePick = new TimePick(TimeInputActivity.this);
                timePick.setOnTimePickerListener(new TimePick.TimePickerListener() {
                    @Override
                    public void onTimePick(TimePicker view, int hourOfDay, int minute) {
                        tvTime22.setText(hourOfDay + ":" + minute);
                    }
                });
                timePick.show();
            }
        });

        tvTime23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePick timePick = new TimePick(TimeInputActivity.this);
                timePick.setOnTimePickerListener(new TimePick.TimePickerListener() {
                    @Override
                    public void onTimePick(TimePicker view, int hourOfDay, int minute) {
                        tvTime23.setText(hourOfDay + ":" + minute);
                    }
                });
                timePick.show();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation and sending happen in saveData; a failed check only shows a toast
                // and keeps the screen open.
                saveData();
            }
        });
    }

    /**
     * Applies both toggles' current states to their rows in one pass; loadData calls it after
     * possibly switching toggles on, so the rows match even if setToggleOn does not raise the
     * change callback.
     */
    private void setButtonStates() {
        if (toggleButton1.getToggleOnState()) {
            useMed.setEnabled(true);
            useTime.setEnabled(true);
            useCount.setEnabled(true);
            tvTime11.setEnabled(true);
            tvTime12.setEnabled(true);
            tvTime13.setEnabled(true);
        } else {
            useMed.setEnabled(false);
            useTime.setEnabled(false);
            useCount.setEnabled(false);
            tvTime11.setEnabled(false);
            tvTime12.setEnabled(false);
            tvTime13.setEnabled(false);
        }
        if (toggleButton2.getToggleOnState()) {
            useMed2.setEnabled(true);
            useTime2.setEnabled(true);
            useCount2.setEnabled(true);
            tvTime21.setEnabled(true);
            tvTime22.setEnabled(true);
            tvTime23.setEnabled(true);
        } else {
            useMed2.setEnabled(false);
            useTime2.setEnabled(false);
            useCount2.setEnabled(false);
            tvTime21.setEnabled(false);
            tvTime22.setEnabled(false);
            tvTime23.setEnabled(false);
        }
    }

    /**
     * The first slot is never touched; 1 hides slots two and three, 2 hides only three, and any
     * other value, including 3 or an unexpected count from the server, shows both.
     */
    private void showTimes1(int count) {
        if (count == 1) {
            tvTime12.setVisibility(View.GONE);
            tvTime13.setVisibility(View.GONE);
        } else if (count == 2) {
            tvTime12.setVisibility(View.VISIBLE);
            tvTime13.setVisibility(View.GONE);
        } else {
            tvTime12.setVisibility(View.VISIBLE);
            tvTime13.setVisibility(View.VISIBLE);
        }
    }

    private void showTimes2(int count) {
        if (count == 1) {
            tvTime22.setVisibility(View.GONE);
            tvTime23.setVisibility(View.GONE);
        } else if (count == 2) {
            tvTime22.setVisibility(View.VISIBLE);
            tvTime23.setVisibility(View.GONE);
        } else {
            tvTime22.setVisibility(View.VISIBLE);
            tvTime23.setVisibility(View.VISIBLE);
        }
    }

    private void initCountDialog() {
        // Built once and shared by both rows; the options call setCount, which picks the row
        // through currentCountIndex, so the dialog holds no reference to the row that opened it.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_select_count, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_dialog_select_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_dialog_select_2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv_dialog_select_3);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_select_pic_cancel);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, then apply the count; cancel only dismisses and leaves the count
                // and label unchanged.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                setCount(1);
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                setCount(2);
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                setCount(3);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        // Assigned after the handlers are attached; they read mDialog only when tapped, by which
        // time it is set.
        mDialog = new CustomDialog(this, view);
    }

    /**
     * Records the count for the row chosen by currentCountIndex, shows that many time slots and
     * sets the per-day label; for a count outside 1 to 3 the label is left as it was, though the
     * count and slot visibility still change.
     */
    private void setCount(int count) {
        if (currentCountIndex == 0) {
            count1 = count;
            showTimes1(count);
            if (count == 1)
                tvTimes1.setText("每天1次");
            else if (count == 2)
                tvTimes1.setText("每天2次");
            else if (count == 3)
                tvTimes1.setText("每天3次");
        } else {
            count2 = count;
            showTimes2(count);
            if (count == 1)
                tvTimes2.setText("每天1次");
            else if (count == 2)
                tvTimes2.setText("每天2次");
            else if (count == 3)
                tvTimes2.setText("每天3次");
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // what 1 is the reply to the list request sent in initData, what 2 the reply to a save
        // request from saveData.
        switch (msg.what) {
            case 1: {//提醒列表
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Only res 1 counts as success; any other value leaves the form as it is and
                    // loadData is not run.
                    if (json.getInt("res") == 1) {
                        // Cleared first so a repeated reply replaces the list rather than
                        // appending to it.
                        reminderList.clear();
                        List<Reminder> mReminderList = null;
                        try {
                            // A missing data key throws here and is caught, and an empty string is
                            // skipped, leaving the list empty; loadData still runs and then only
                            // syncs the rows with the toggles.
                            String items = json.getString("data");
                            if (!TextUtils.isEmpty(items)) {
                                // The TypeToken captures the generic List<Reminder> type so Gson
                                // builds Reminder objects rather than maps.
                                Type type = new TypeToken<List<Reminder>>() {
                                }.getType();
                                mReminderList = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mReminderList != null)
                            reminderList.addAll(mReminderList);
                        loadData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {//保存提醒
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    // saveData sends three requests tagged 2; each reply reaching here is judged
                    // alone, and the first with res 1 shows the toast and finishes the screen.
                    if (obj.getInt("res") == 1) {
                        showToast("添加成功");
                        finish();
                    } else {
                        showToast("添加失败");
                    }
                } catch (JSONException e) {
                    showToast("添加失败");
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    //如果已经有提醒信息了，则加载
    private void loadData() {
        // Each record goes to a slot by its flags: pad n and medicine y is the medicine reminder,
        // pad y and medicine n the patch, both n the follow-up visit; pad y with medicine y
        // matches none and is skipped. A later record with the same flags replaces the earlier
        // one, and both flags must be non-null since equalsIgnoreCase is called on them.
        if (reminderList.size() != 0) {
            for (Reminder reminder : reminderList) {
                if (reminder.getPad().equalsIgnoreCase("n") && reminder.getMedicine().equalsIgnoreCase("y")) {
                    reminder1 = reminder;
                    // A daily flag of y switches the toggle on; any other value leaves it as it
                    // was, which is off unless the user changed it before the reply came.
                    if (reminder.getDaily().equalsIgnoreCase("y")) {
                        toggleButton1.setToggleOn();
                    }
                    // Points setCount at this row; the value is left in place after loading.
                    currentCountIndex = 0;
                    tvMed1.setText(reminder.getMedicine_name());
                    // setCount runs first so the slots are shown or hidden by the stored count;
                    // setTimeData then fills them by array length, which may differ from that
                    // count.
                    setCount(reminder.getTimes());
                    setTimeData(reminder.getTimesArray(), currentCountIndex);
                } else if (reminder.getPad().equalsIgnoreCase("y") && reminder.getMedicine().equalsIgnoreCase("n")) {
                    reminder2 = reminder;
                    if (reminder.getDaily().equalsIgnoreCase("y")) {
                        toggleButton2.setToggleOn();
                    }
                    currentCountIndex = 1;
                    tvMed2.setText(reminder.getMedicine_name());
                    setCount(reminder.getTimes());
                    setTimeData(reminder.getTimesArray(), currentCountIndex);
                } else if (reminder.getPad().equalsIgnoreCase("n") && reminder.getMedicine().equalsIgnoreCase("n")) {
                    reminder3 = reminder;
                    tvDate.setText(reminder.getDay());
                    hospitalRemindCount = reminder.getTimes();
                }
            }
        }
        // Runs even for an empty list, so the rows always end up matching the toggles once the
        // reply is processed.
        setButtonStates();
    }

    /**
     * Fills time slots from the first onward by array length, e.g. {"8:0","20:30"} with type 0
     * sets tvTime11 and tvTime12 and leaves tvTime13 untouched; a null array, an empty one or one
     * longer than 3 changes nothing, and a type other than 0 or 1 is ignored.
     */
    private void setTimeData(String[] dateStr, int type) {
        if (dateStr != null) {
            if (type == 0) {
                if (dateStr.length == 1) {
                    tvTime11.setText(dateStr[0]);
                } else if (dateStr.length == 2) {
                    tvTime11.setText(dateStr[0]);
                    tvTime12.setText(dateStr[1]);
                } else if (dateStr.length == 3) {
                    tvTime11.setText(dateStr[0]);
                    tvTime12.setText(dateStr[1]);
                    tvTime13.setText(dateStr[2]);
                }
            } else if (type == 1) {
                if (dateStr.length == 1) {
                    tvTime21.setText(dateStr[0]);
                } else if (dateStr.length == 2) {
                    tvTime21.setText(dateStr[0]);
                    tvTime22.setText(dateStr[1]);
                } else if (dateStr.length == 3) {
                    tvTime21.setText(dateStr[0]);
                    tvTime22.setText(dateStr[1]);
                    tvTime23.setText(dateStr[2]);
                }
            }
        }
    }

    /**
     * Checks the medicine row first, then the patch row, and returns on the first problem with a
     * toast; requests go out only after every check passes, so a failed check sends nothing.
     */
    private void saveData() {
        ArrayList<Reminder> saveList = new ArrayList<>();
        //初始化reminder
        if (reminder1 == null)
            reminder1 = new Reminder();
        // The flags are rewritten on every save, for new and loaded objects alike, so each
        // reminder carries the same pad and medicine pair that loadData sorts by.
        reminder1.setMedicine("y");
        reminder1.setPad("n");

        if (reminder2 == null)
            reminder2 = new Reminder();
        reminder2.setMedicine("n");
        reminder2.setPad("y");

        if (reminder3 == null)
            reminder3 = new Reminder();
        reminder3.setMedicine("n");
        reminder3.setPad("n");

        // When the row is on, the name, the count label and every time slot up to count1 must be
        // filled.
        if (useMed.isEnabled()) {//说明用户启用了普通药物用药提醒
            if (TextUtils.isEmpty(tvMed1.getText().toString())) {
                showToast("请填写药品名称");
                return;
            }
            reminder1.setMedicine_name(tvMed1.getText().toString());
            // The label is only set by setCount, so an empty label means no count was chosen or
            // loaded.
            if (TextUtils.isEmpty(tvTimes1.getText().toString())) {
                showToast("请选择用药次数");
                return;
            }
            // Times are joined with commas in slot order, e.g. 8:0 and 20:30 give 8:0,20:30; a
            // count1 outside 1 to 3 skips all three branches and keeps the time the object already
            // had.
            if (count1 == 1) {
                if (TextUtils.isEmpty(tvTime11.getText().toString())) {
                    showToast("完善用药时间");
                    return;
                }
                reminder1.setTime(tvTime11.getText().toString());//服用药物的提醒
            } else if (count1 == 2) {
                if (TextUtils.isEmpty(tvTime11.getText().toString()) || TextUtils.isEmpty(tvTime12.getText().toString())) {
                    showToast("完善用药时间");
                    return;
                }
                reminder1.setTime(tvTime11.getText().toString() + "," + tvTime12.getText().toString());//服用药物的提醒
            } else if (count1 == 3) {
                if (TextUtils.isEmpty(tvTime11.getText().toString()) || TextUtils.isEmpty(tvTime12.getText().toString()) || TextUtils.isEmpty(tvTime13.getText().toString())) {
                    showToast("完善用药时间");
                    return;
                }
                reminder1.setTime(tvTime11.getText().toString() + "," + tvTime12.getText().toString() + "," + tvTime13.getText().toString());//服用药物的提醒
            }
            // Adding before setDaily changes nothing, since the list holds the same object.
            saveList.add(reminder1);
            reminder1.setDaily("y");
        } else {
            // A disabled row is still sent, with daily n and its other fields untouched, so
            // turning a reminder off is saved too.
            reminder1.setDaily("n");
            saveList.add(reminder1);
        }

        if (useMed2.isEnabled()) {//启用了贴剂用药提醒
            if (TextUtils.isEmpty(tvMed2.getText().toString())) {
                showToast("请填写药品名称");
                return;
            }
            reminder2.setMedicine_name(tvMed2.getText().toString());
            if (TextUtils.isEmpty(tvTimes2.getText().toString())) {
                showToast("请选择用药次数");
                return;
            }
            if (count2 == 1) {
                if (TextUtils.isEmpty(tvTime21.getText().toString())) {
                    showToast("完善用药时间");
                    return;
                }
                reminder2.setTime(tvTime21.getText().toString());//服用药物的提醒
            } else if (count2 == 2) {
                if (TextUtils.isEmpty(tvTime21.getText().toString()) || TextUtils.isEmpty(tvTime22.getText().toString())) {
                    showToast("完善用药时间");
                    return;
                }
                reminder2.setTime(tvTime21.getText().toString() + "," + tvTime22.getText().toString());//服用药物的提醒
            } else if (count2 == 3) {
                if (TextUtils.isEmpty(tvTime21.getText().toString()) || TextUtils.isEmpty(tvTime22.getText().toString()) || TextUtils.isEmpty(tvTime23.getText().toString())) {
                    showToast("完善用药时间");
                    return;
                }
                reminder2.setTime(tvTime21.getText().toString() + "," + tvTime22.getText().toString() + "," + tvTime23.getText().toString());//服用药物的提醒
            }
            reminder2.setDaily("y");
            saveList.add(reminder2);
        } else {
            reminder2.setDaily("n");
            saveList.add(reminder2);
        }

        // A filled start date turns the follow-up reminder on; an empty one sends it with daily n.
        if (!TextUtils.isEmpty(tvDate.getText().toString())) {
            reminder3.setDaily("y");
            // Each visit is offset from the previous visit, not from the start, so the offsets add
            // up to 1, 4 and 10 months after the chosen date.
            String firstVisit = DateUtil.getAfterMonth(tvDate.getText().toString(), 1);
            String secondVisit = DateUtil.getAfterMonth(firstVisit, 3);
            String thirdVisit = DateUtil.getAfterMonth(secondVisit, 6);
            reminder3.setTime(firstVisit + "," + secondVisit + "," + thirdVisit);
            // The raw start date is stored as the day, and loadData writes it back into tvDate.
            reminder3.setDay(tvDate.getText().toString());//复诊提醒
            saveList.add(reminder3);
        } else {
            reminder3.setDaily("n");
            saveList.add(reminder3);
        }

        // 2: 保存提醒的请求标识
        for (int i = 0; i < saveList.size(); i++) {
            // One request per reminder, three whenever all checks pass, each tagged 2 so handleMsg
            // treats its reply as a save result.
            reminderController.createOrUpdateRemnider(saveList.get(i), 2);
        }
    }

    /**
     * Opens the edit screen in its edit-only mode with the label and the current text; the label
     * comes back as the key extra and picks which name view onActivityResult updates.
     */
    private void startEditActivity(String type, String value) {
        Intent intent = new Intent();
        intent.putExtra("mode", EditProfileActivity.MODE_JUST_EDIT);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.setClass(this, EditProfileActivity.class);
        startActivityForResult(intent, INTENT_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for the edit request is applied; the returned key is compared
        // with the two labels, and any other key is ignored.
        if (resultCode == RESULT_OK && requestCode == INTENT_EDIT) {
            String type = data.getStringExtra("key");
            String value = data.getStringExtra("value");
            if (type.equals("药品名称")) {
                tvMed1.setText(value);
            } else if (type.equals("贴剂名称")) {
                tvMed2.setText(value);
            }
        }
    }
}
