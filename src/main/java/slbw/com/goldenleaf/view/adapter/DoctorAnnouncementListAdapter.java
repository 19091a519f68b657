/*
 * Fills announcement rows with title, author name, location and creation time. The four text views
 * are kept in a tag holder, so recycled rows skip the lookups. Each getView call overwrites all
 * four fields, so nothing from a recycled row's earlier announcement stays visible.
 */
package slbw.com.goldenleaf.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Announcement;
import slbw.com.goldenleaf.util.DateUtil;

/**
 * 医生公告列表：标题、作者、地点、日期
 */
public class DoctorAnnouncementListAdapter extends BaseAdapter {
    private List<Announcement> list;
    private Context context;

    public DoctorAnnouncementListAdapter(Context context, List<Announcement> list) {
        this.context = context;
        this.list = list;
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
        // Ids are list positions, not announcement ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_announcement, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.annTitle);
            holder.author = (TextView) convertView.findViewById(R.id.annAuthor);
            holder.location = (TextView) convertView.findViewById(R.id.annLocation);
            holder.date = (TextView) convertView.findViewById(R.id.annDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Announcement announcement = list.get(position);
        holder.title.setText(announcement.getTitle());
        // The author object is dereferenced directly, so every announcement must carry one.
        holder.author.setText(announcement.getAuthor().getUser_name());
        holder.location.setText(announcement.getLocation());
        // created_at is first turned into a UTC timestamp and then handed with the context to
        // DateUtil.converTime, which decides the displayed wording.
        holder.date.setText(DateUtil.converTime(context, DateUtil.getUtcTimestamps(announcement.getCreated_at())));
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView author;
        TextView location;
        TextView date;
    }
}
