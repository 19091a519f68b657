/*
 * A serializable reminder variant. Its time field holds comma-separated "HH:mm" entries, and
 * afterDate holds comma-separated "yyyy/MM/dd" entries. Each next-remind method returns the whole
 * seconds to the earliest future entry of its list, or 0 when none is ahead. times and type are
 * stored as set and are not derived from time.
 */
package slbw.com.goldenleaf.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReminderBak implements Serializable {
    private String user_id;
    private boolean isEnable;
    private String medName;
    private String time;
    /**
     * This value is separate from the number of entries in time, and nothing here keeps the two in
     * step.
     */
    private int times;
    private int type;
    private String afterDate;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMedName() {
        return medName;
    }

    public void setMedName(String medName) {
        this.medName = medName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * time must be non-null. The split is returned as-is, so a trailing comma is dropped and an
     * empty time yields one empty entry.
     */
    public String[] getTimesArray() {
        return time.split(",");
    }

    /**
     * Unlike Reminder.getDates, every entry stays on today's date and past times are not moved
     * forward. For example, at 21:00 with "08:00,20:00", getNextRemindTime returns 0.
     */
    public List<Date> getDates() {
        List<Date> dates = new ArrayList<>();
        String[] timeArray = time.split(",");
        for (int i = 0; i < timeArray.length; i++) {
            Date date = new Date();
            date.setHours(Integer.valueOf(timeArray[i].split(":")[0]));
            date.setMinutes(Integer.valueOf(timeArray[i].split(":")[1]));
            date.setSeconds(0);
            dates.add(date);
        }
        return dates;
    }

    public List<Date> getDatesForHospital() {
        //时间格式转换
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        List<Date> dates = new ArrayList<>();
        // afterDate must be non-null. An entry that fails to parse with "yyyy/MM/dd" is left out.
        String[] timeArray = afterDate.split(",");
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
     * The candidate dates come from afterDate, each at local midnight. The nearest future one
     * gives the result in seconds, and 0 is returned if all of them have passed.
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
        return temptimes / 1000;
    }

    /**
     * This method measures the gap from now to today's "HH:mm" entries. For example, at 12:00 with
     * "08:00,20:00", it returns 28800.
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

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public String getAfterDate() {
        return afterDate;
    }

    public void setAfterDate(String afterDate) {
        this.afterDate = afterDate;
    }
}
