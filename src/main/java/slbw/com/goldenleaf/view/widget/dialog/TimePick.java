/*
 * Wraps a holo-light TimePickerDialog that opens on the current hour and minute in 24-hour mode.
 * The time the user confirms goes to the listener registered through setOnTimePickerListener. If
 * no listener is set, the time is dropped.
 */
package slbw.com.goldenleaf.view.widget.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择dialog
 */

public class TimePick {

    private TimePickerDialog dp;
    private TimePickerListener listener;

    public TimePick(Context context) {
        /* Calendar类参考
        MAY:                    Calendar.MAY == 4
        DAY_OF_YEAR:       表示这一年的多少天
        DAY_OF_MONTH:   表示这一月的多少天
        DAY_OF_WEEK:      表示这一周的多少天
        */
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); // 获取当前日期Date对象
        mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期
        // HOUR_OF_DAY runs from 0 to 23, which matches the 24-hour mode set below.
        int hourOfDay = mycalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mycalendar.get(Calendar.MINUTE);// 获取当前分钟
        dp = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            //TimePickerDialog实现接口的时候要传入TimePicker对象、hourOfDay、minute
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The listener is looked up when the time is set, so it may be assigned after the
                // dialog is created.
                if (listener != null) {
                    listener.onTimePick(view, hourOfDay, minute);
                }
            }
        }, hourOfDay, minute, true);//将Calendar对象中设置为24小时可选
    }

    public void show() {
        dp.show();
    }

    public void setOnTimePickerListener(TimePickerListener listener) {
        this.listener = listener;
    }

    public interface TimePickerListener {
        /**
         * hourOfDay runs from 0 to 23 because the picker is in 24-hour mode.
         */
        void onTimePick(TimePicker view, int hourOfDay, int minute);
    }
}
