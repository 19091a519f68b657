/*
 * Wraps a holo-light DatePickerDialog that opens on today's date. The date the user confirms is
 * passed to a listener registered through setOnDatePickerListener. show can be called whenever the
 * dialog should appear, and the listener can be set before or after construction. If no listener
 * is set, the picked date is dropped.
 */
package slbw.com.goldenleaf.view.widget.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择dialog
 */
public class DatePick {
    private DatePickerDialog dp;
    private DatePickerListener listener;

    public DatePick(Context context) {
        /* Calendar类参考
        MAY:                    Calendar.MAY == 4
        DAY_OF_YEAR:       表示这一年的多少天
        DAY_OF_MONTH:   表示这一月的多少天
        DAY_OF_WEEK:      表示这一周的多少天
        */
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); // 获取当前日期Date对象
        mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期
        int year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
        // Calendar months are zero-based (May is 4), which is the form DatePickerDialog expects.
        int month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
        int day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
        dp = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            //DatePickerDialog实现接口的时候要传入DatePicker对象、year、month、day四个参数
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The listener is read when the date is set, not when the dialog is built.
                if (listener != null) {
                    listener.onDatePick(view        , year, monthOfYear, dayOfMonth);
                }
            }
        }, year, month, day);//将Calendar对象中的年、月、天传入
    }

    public void show() {
        dp.show();
    }
    public void setOnDatePickerListener(DatePickerListener listener) {
        this.listener = listener;
    }

    public interface DatePickerListener {
        /**
         * monthOfYear is zero-based, as in Calendar.
         */
        void onDatePick(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
