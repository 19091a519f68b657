/*
 * Fills list rows with an article's title, body and optional picture. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag. Images come from this adapter's own ImageLoader,
 * which shares its cache and thread pool with every other loader.
 */
package slbw.com.goldenleaf.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Article;
import slbw.com.goldenleaf.util.image.ImageLoader;

/**
 * 文章列表：标题、正文摘要、配图（没有配图时隐藏）
 */
public class ArticleListAdapter extends BaseAdapter {
    /**
     * Held by reference; after changing the list the caller must call notifyDataSetChanged so the
     * ListView stays consistent with getCount.
     */
    private List<Article> list;
    private Context context;
    private ImageLoader imageLoader;

    public ArticleListAdapter(Context context, List<Article> list) {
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
        // Only a new row is inflated and searched with findViewById; a recycled row gets its views
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_article, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.artTitle);
            holder.body = (TextView) convertView.findViewById(R.id.artBody);
            holder.pic = (ImageView) convertView.findViewById(R.id.artPic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Article article = list.get(position);
        holder.title.setText(article.getTitle());
        holder.body.setText(article.getBody());
        // Visibility is set in both branches because a recycled row may still be hidden or visible
        // from the article it showed before.
        if (!TextUtils.isEmpty(article.getPicture())) {
            holder.pic.setVisibility(View.VISIBLE);
            // The common_bg color placeholder replaces the recycled row's old image at once, and
            // displayImage drops a late result once the row has been given another image.
            imageLoader.displayImage(context.getResources().getString(R.string.server_image_addr) + article.getPicture(), holder.pic, R.color.common_bg);
        } else {
            holder.pic.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's views so scrolling does not repeat findViewById.
     */
    class ViewHolder {
        TextView title;
        TextView body;
        ImageView pic;
    }
}
