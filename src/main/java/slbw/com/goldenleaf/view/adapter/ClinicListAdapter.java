/*
 * Binds a list of Clinic records to rows that show a picture, the hospital name, the city and a
 * description. Recycled rows are reused through a ViewHolder stored in each row's tag. The adapter
 * reads the list it was given on every call, so the caller changes that list and notifies the
 * adapter to refresh.
 */
package slbw.com.goldenleaf.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Clinic;
import slbw.com.goldenleaf.util.image.ImageLoader;

public class ClinicListAdapter extends BaseAdapter {
    private List<Clinic> list;
    private Context context;
    private ImageLoader imageLoader;

    public ClinicListAdapter(Context context, List<Clinic> list) {
        this.list = list;
        this.context = context;
        imageLoader = new ImageLoader(context);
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
        // The id is just the row position, so it does not stay with a clinic when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its views; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_menopause_clinic, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.hospital = (TextView) convertView.findViewById(R.id.hospital);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.bottomBar = (LinearLayout) convertView.findViewById(R.id.bottomBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Clinic clinic = list.get(position);
        holder.hospital.setText(clinic.getName());
        holder.city.setText(clinic.getCity());
        holder.info.setText(clinic.getDescription());
        // The bottom bar is hidden on the last row and shown on every other row. Both branches are
        // needed because a recycled row may still carry the other state.
        if (position == list.size() - 1) {
            holder.bottomBar.setVisibility(View.GONE);
        } else {
            holder.bottomBar.setVisibility(View.VISIBLE);
        }
        // The picture path is appended to the server image address resource, and the common
        // background colour is shown as the placeholder.
        imageLoader.displayImage(context.getResources().getString(R.string.server_image_addr) + clinic.getPicture(), holder.icon, R.color.common_bg);
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView hospital;
        TextView city;
        TextView info;
        LinearLayout bottomBar;
    }
}
