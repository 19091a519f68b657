/*
 * Turns each Reminder into one numbered line of mixed-style text in a ColorText row, reusing a
 * ViewHolder for each row. The pad and medicine flags pick the wording. Medicine alone gives a
 * reminder to take a medicine, pad alone gives a reminder to use a patch, and neither gives a
 * hospital follow-up counted from a separate time.
 */
package slbw.com.goldenleaf.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Reminder;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.view.widget.ColorText;

public class NoticeListAdapter extends BaseAdapter {
    private List<Reminder> list;
    private Context context;

    public NoticeListAdapter(Context context, List<Reminder> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notice, parent, false);
            holder.notice = (ColorText) convertView.findViewById(R.id.colorText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reminder reminder = list.get(position);
        // Clearing first is needed because a recycled row still holds the previous reminder's
        // text, and addText appends to it.
        holder.notice.clearText();
        // The flags are compared case-insensitively; when both are y, no branch matches and the
        // row stays blank.
        if (reminder.getPad().equalsIgnoreCase("n") && reminder.getMedicine().equalsIgnoreCase("y")) {
            // Numbering starts at 1 from position, so the third row reads 3. The fixed words are
            // small and grey, while the time and the name are larger and coloured orange and
            // green.
            holder.notice.addText((position + 1) + ". 别忘了 ", "#3c3c3c", "small", true);
            long time = reminder.getNextRemindTime();
            holder.notice.addText(DateUtil.getLastDateMinute(time),"#ff601a", "big", false);
            holder.notice.addText(" 后服用 ", "#3c3c3c", "small", true);
            holder.notice.addText(reminder.getMedicine_name(), "#8cb444", "big", false);
            holder.notice.addText(" 药品", "#3c3c3c", "small", true);
        } else if (reminder.getPad().equalsIgnoreCase("y") && reminder.getMedicine().equalsIgnoreCase("n")) {
            holder.notice.addText((position + 1) + ". 别忘了 ", "#3c3c3c", "small", true);
            long time = reminder.getNextRemindTime();
            holder.notice.addText(DateUtil.getLastDateMinute(time),"#ff601a", "big", false);
            holder.notice.addText(" 后使用 ", "#3c3c3c", "small", true);
            holder.notice.addText(reminder.getMedicine_name(), "#8cb444", "big", false);
            holder.notice.addText(" 贴剂", "#3c3c3c", "small", true);
        } else if (reminder.getPad().equalsIgnoreCase("n") && reminder.getMedicine().equalsIgnoreCase("n")) {
            holder.notice.addText((position + 1) + ". 别忘了 ", "#3c3c3c", "small", true);
            // Follow-up reminders use the hospital time and day-level formatting, instead of the
            // minute-level formatting used for medicines and patches.
            long time = reminder.getNextRemindTimeForHospital();
            holder.notice.addText(DateUtil.getLastDateDay(time),"#ff601a", "big", false);
            holder.notice.addText(" 后随诊", "#3c3c3c", "small", true);
        }
        return convertView;
    }

    class ViewHolder {
        ColorText notice;
    }
}
