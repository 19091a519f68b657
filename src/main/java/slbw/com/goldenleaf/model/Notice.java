/*
 * Serializable holder for four strings about a notice: its time, the thing it concerns, and type
 * labels for both the thing and the time. It has no logic, only a plain getter and setter for each
 * field.
 */
package slbw.com.goldenleaf.model;

import java.io.Serializable;

public class Notice implements Serializable {
    private String noticeTime;
    private String thing;
    private String thingType;
    private String timeType;

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getThing() {
        return thing;
    }

    public void setThing(String thing) {
        this.thing = thing;
    }

    public String getThingType() {
        return thingType;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }
}
