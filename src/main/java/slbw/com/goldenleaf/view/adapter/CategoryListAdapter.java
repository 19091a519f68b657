/*
 * Adapts categories to rows of one text view each, reusing recycled rows through a holder stored
 * in the view's tag. The row of the current category is marked selected and drawn in the
 * navigation colour. Every other row is reset to dark grey, which matters because a recycled row
 * may still carry the highlight of an earlier category.
 */
package slbw.com.goldenleaf.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Category;

/**
 * 文章分类（横向列表），当前分类用导航色标出。
 */
public class CategoryListAdapter extends BaseAdapter {
    private List<Category> list;
    private Context context;

    public CategoryListAdapter(Context context, List<Category> list) {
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.categoryName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Category category = list.get(position);
        holder.name.setText(category.getName());
        holder.name.setSelected(category.isCurrent());
        holder.name.setTextColor(category.isCurrent() ? context.getResources().getColor(R.color.nav_color) : Color.DKGRAY);
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
