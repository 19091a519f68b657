/*
 * Shows topic replies, each with the replier's name, body, time and a reply button, in rows
 * recycled through a tag holder. A tap on the button reaches the listener set through
 * setOnReplyClickListener as the row's position. The caller can use that position to look the
 * reply up in its own list. The listener can be set or replaced at any time, because it is read
 * only when a click happens.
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
import slbw.com.goldenleaf.model.Reply;
import slbw.com.goldenleaf.util.DateUtil;

/**
 * 话题回复列表，点击“回复”回调该回复在列表中的位置。
 */
public class ReplyListAdapter extends BaseAdapter {
    private List<Reply> list;
    private Context context;
    private OnReplyClickListener onReplyClickListener;

    /**
     * Receives the list index of the reply whose button was tapped.
     */
    public interface OnReplyClickListener {
        void onReplyClick(int index);
    }

    public ReplyListAdapter(Context context, List<Reply> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        onReplyClickListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_reply, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.replyName);
            holder.body = (TextView) convertView.findViewById(R.id.replyBody);
            holder.time = (TextView) convertView.findViewById(R.id.replyTime);
            holder.reply = (TextView) convertView.findViewById(R.id.replyBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reply reply = list.get(position);
        holder.name.setText(reply.getUser().getUser_name());
        holder.body.setText(reply.getBody());
        holder.time.setText(DateUtil.converTime(context, DateUtil.getUtcTimestamps(reply.getCreated_at())));
        // A new click listener is attached on every bind, replacing the one a recycled row had, so
        // the captured position always matches the reply now shown. A click before any listener is
        // set does nothing.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyClickListener != null) {
                    onReplyClickListener.onReplyClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView body;
        TextView time;
        TextView reply;
    }
}
