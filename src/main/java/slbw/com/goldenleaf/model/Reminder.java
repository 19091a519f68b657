/*
 * Holds a reminder record and works out when it next fires. The time field holds comma-separated
 * entries. These are read as "HH:mm" clock times by getDates and getNextRemindTime, and as
 * "yyyy/MM/dd" dates by getDatesForHospital and getNextRemindTimeForHospital. Each next-remind
 * method turns its entries into Dates and returns the whole seconds to the earliest one still in
 * the future. When no entry is ahead of now, it returns 0.
 */
package slbw.com.goldenleaf.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import slbw.com.goldenleaf.util.DateUtil;

public class Reminder {
    private Integer id;
    private Integer user_id;
    private String time;
    private String medicine;
    private String pad;
    private String medicine_name;
    /**
     * Both daily and weekly start as "y" until a setter or deserializer replaces them.
     */
    private String daily = "y";
    private String weekly = "y";
    private String active;
    private String created_at;
    private String updated_at;
    private String therapy_start_date;
    private String leftTime;
    private String leftDate;
    private String day;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMedicine() {
        return medicine;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public String getPad() {
        return pad;
    }

    public void setPad(String pad) {
        this.pad = pad;
    }

    public String getMedicine_name() {
        return medicine_name;
    }

    public void setMedicine_name(String medicine_name) {
        this.medicine_name = medicine_name;
    }

    public String getDaily() {
        return daily;
    }

    public void setDaily(String daily) {
        this.daily = daily;
    }

    public String getWeekly() {
        return weekly;
    }

    public void setWeekly(String weekly) {
        this.weekly = weekly;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getTherapy_start_date() {
        return therapy_start_date;
    }

    public void setTherapy_start_date(String therapy_start_date) {
        this.therapy_start_date = therapy_start_date;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public String getLeftDate() {
        return leftDate;
    }

    public void setLeftDate(String leftDate) {
        this.leftDate = leftDate;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Counts the comma-separated entries, so "08:00,20:00" gives 2. A null or empty time gives 1,
     * which means the result is never 0.
     */
    public int getTimes() {
        int length = 1;
        if (!TextUtils.isEmpty(time)) {
            length = time.split(",").length;
        }
        return length;
    }

    /**
     * Returns null, not an empty array, when time is null or empty, so callers must check before
     * looping.
     */
    public String[] getTimesArray() {
        if (!TextUtils.isEmpty(time)) {
            return time.split(",");
        }
        return null;
    }

    /**
     * Here time must hold non-null "yyyy/MM/dd" entries. An entry that fails to parse is left out.
     */
    public List<Date> getDatesForHospital() {
        //时间格式转换
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        List<Date> dates = new ArrayList<>();
        // Each parsed entry is midnight of that day in the default time zone. SimpleDateFormat is
        // lenient by default, so an out-of-range month or day rolls over instead of failing.
        String[] timeArray = time.split(",");
        for (int i = 0; i < timeArray.length; i++) {
            Date date = null;
            try {
                date = sf.parse(timeArray[i]);
                dates.add(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dates;
    }

    /**
     * temptimes equal to 0 means that no future date has been found yet. For example, entries at
     * 10 s ago, 90 s ahead and 3600 s ahead give 90, and entries that are all in the past give 0.
     */
    public long getNextRemindTimeForHospital() {
        long temptimes = 0;
        Date date = new Date();
        List<Date> dates = getDatesForHospital();
        for (Date mdate : dates) {
            if (mdate.getTime() - date.getTime() > 0) {
                if (temptimes == 0 || temptimes > mdate.getTime() - date.getTime()) {
                    temptimes = mdate.getTime() - date.getTime();
                }
            }
        }
        // Integer division drops the leftover milliseconds, so a gap of 90,500 ms is returned as
        // 90.
        return temptimes / 1000;
    }

    /**
     * This method follows the same minimum-positive-gap rule as getNextRemindTimeForHospital, but
     * over getDates. time must be non-empty here, because getDates returns null otherwise and the
     * loop would throw.
     */
    public long getNextRemindTime() {
        long temptimes = 0;
        Date date = new Date();
        List<Date> dates = getDates();
        for (Date mdate : dates) {
            if (mdate.getTime() - date.getTime() > 0) {
                if (temptimes == 0 || temptimes > mdate.getTime() - date.getTime()) {
                    temptimes = mdate.getTime() - date.getTime();
                }
            }
        }
        return temptimes / 1000;
    }

    /**
     * Each "HH:mm" entry becomes a Date for today at that hour and minute in local time. The
     * seconds are set to 0, but the current milliseconds are kept. For example, with "08:00,20:00"
     * at 12:00, both of today's Dates are returned, and getNextRemindTime then yields 28800.
     */
    public List<Date> getDates() {
        List<Date> dates = new ArrayList<>();
        if (!TextUtils.isEmpty(time)) {
            String[] timeArray = time.split(",");
            for (int i = 0; i < timeArray.length; i++) {
                Date date = new Date();
                // An entry without a colon throws ArrayIndexOutOfBoundsException, and a
                // non-numeric part throws NumberFormatException.
                date.setHours(Integer.valueOf(timeArray[i].split(":")[0]));
                date.setMinutes(Integer.valueOf(timeArray[i].split(":")[1]));
                date.setSeconds(0);
                dates.add(date);
            }

            //判断当前时间是否在小于用药时间
            Date currentDate = new Date();
            // If even one entry is at or after now, today's full list is returned, including
            // entries that have already passed. This is enough for the callers, which only pick
            // the future ones.
            for (Date date : dates) {
                if (currentDate.getTime() <= date.getTime()) {
                    return dates;
                }
            }

            //如果大于最大的用药时间，则为第二天的值
            dates.clear();
            for (int i = 0; i < timeArray.length; i++) {
                // At 21:00 with "08:00,20:00", no entry is left today, so both entries are rebuilt
                // on the date DateUtil.getNextTime returns.
                Date date = DateUtil.getNextTime();
                date.setHours(Integer.valueOf(timeArray[i].split(":")[0]));
                date.setMinutes(Integer.valueOf(timeArray[i].split(":")[1]));
                date.setSeconds(0);
                dates.add(date);
            }
            return dates;
        }
        // The null return covers only a null or empty time.
        return null;
    }
}
