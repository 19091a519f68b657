/*
 * Fills list rows with an author's user name, hospital and department, reusing recycled rows
 * through a ViewHolder kept in each row's tag.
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
import slbw.com.goldenleaf.model.User;

/**
 * 文章作者列表
 */
public class AuthorListAdapter extends BaseAdapter {
    /**
     * Held by reference; changes to it need notifyDataSetChanged before the list shows them.
     */
    private List<User> list;
    private Context context;

    public AuthorListAdapter(Context context, List<User> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated; a recycled row gets its views back from the tag set when it
        // was created.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_author, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.authorName);
            holder.hospital = (TextView) convertView.findViewById(R.id.authorHospital);
            holder.department = (TextView) convertView.findViewById(R.id.authorDepartment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = list.get(position);
        // Shows user_name, not name, and all three fields are set on every call so a recycled row
        // never keeps the previous author's text.
        holder.name.setText(user.getUser_name());
        holder.hospital.setText(user.getHospital());
        holder.department.setText(user.getDepartment());
        return convertView;
    }

    /**
     * Caches one row's three text views.
     */
    class ViewHolder {
        TextView name;
        TextView hospital;
        TextView department;
    }
}
