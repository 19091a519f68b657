/*
 * Shows one row per doctor: photo, name, and department with occupation. Rows are recycled through
 * a holder in the view tag. Photos go through a single ImageLoader that is created with the
 * adapter and shared by all of its rows.
 */
package slbw.com.goldenleaf.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Doctor;
import slbw.com.goldenleaf.util.image.ImageLoader;

/**
 * 门诊医生列表
 */
public class DoctorListAdapter extends BaseAdapter {
    private List<Doctor> list;
    private Context context;
    private ImageLoader imageLoader;

    public DoctorListAdapter(Context context, List<Doctor> list) {
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_doctor, parent, false);
            holder.pic = (ImageView) convertView.findViewById(R.id.docPic);
            holder.name = (TextView) convertView.findViewById(R.id.docName);
            holder.info = (TextView) convertView.findViewById(R.id.docInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Doctor doctor = list.get(position);
        holder.name.setText(doctor.getName());
        // For example, department "Cardiology" and occupation "Surgeon" show as "Cardiology
        // Surgeon", joined by two spaces; a null part prints as the text null.
        holder.info.setText(doctor.getDepartment() + "  " + doctor.getOccupation());
        // The image address is the server image address string resource with the doctor's picture
        // path appended, and a default colour resource is passed along with it for the image view.
        imageLoader.displayImage(context.getResources().getString(R.string.server_image_addr) + doctor.getPicture(), holder.pic, R.color.common_pic_default);
        return convertView;
    }

    class ViewHolder {
        ImageView pic;
        TextView name;
        TextView info;
    }
}
