/*
 * Binds Topic records to list rows showing the author, title, optional picture, reply count and
 * creation time. Tapping a row's picture opens a full-screen zoomable dialog. getView reuses rows
 * through a ViewHolder kept in each row's tag and reads the owner's list on each call, so the
 * owner edits that list and calls notifyDataSetChanged. One Dialog is created lazily and kept in
 * mDialog for every picture view. showPicDialog puts fresh content into it, shows it, then loads
 * the large image and hides the progress bar once loading completes.
 */
package slbw.com.goldenleaf.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Topic;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.util.image.ImageLoader;
import slbw.com.goldenleaf.view.widget.roundImage.RoundedImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TopicListAdapter extends BaseAdapter {
    private List<Topic> list;
    private Context context;
    private ImageLoader imageLoader;
    private Dialog mDialog;
    public TopicListAdapter(Context context, List<Topic> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_topic, parent, false);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.image);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.replayNumber = (TextView) convertView.findViewById(R.id.reply);
            holder.bottomBar = (LinearLayout) convertView.findViewById(R.id.bottomBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // final so that the click listener below can read this row's topic.
        final Topic topic = list.get(position);
        holder.replayNumber.setText(topic.getReplyCount() + "回复");
        // Doctors get a fixed doctor icon, and their occupation appears in 「」 after the name when
        // one is set, e.g. name「occupation」. Other users get their uploaded avatar, with a female
        // or male placeholder chosen by whether sex is 女.
        if (topic.getUser().getType().equals("doctor")) {
            if (TextUtils.isEmpty(topic.getUser().getOccupation())) {
                holder.userName.setText(topic.getUser().getUser_name());
            } else {
                holder.userName.setText(topic.getUser().getUser_name() + "「" + topic.getUser().getOccupation() + "」");
            }
            holder.icon.setImageResource(R.drawable.ic_topic_doctor);
        } else {
            holder.userName.setText(topic.getUser().getUser_name());
            if (!TextUtils.isEmpty(topic.getUser().getSex()) && topic.getUser().getSex().equals("女")) {
                imageLoader.displayImage(context.getResources().getString(R.string.server_image_addr) + topic.getUser().getPicture(), holder.icon, R.drawable.ic_topic_women);
            } else {
                imageLoader.displayImage(context.getResources().getString(R.string.server_image_addr) + topic.getUser().getPicture(), holder.icon, R.drawable.ic_topic_man);
            }
        }
        holder.content.setText(topic.getTitle());
        // The picture view is hidden when the topic has no picture. Visibility is set in both
        // branches because a recycled row may carry the previous row's state.
        if (!TextUtils.isEmpty(topic.getPicture())) {
            holder.image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(context.getResources().getString(R.string.server_image_addr) + topic.getPicture(), holder.image, R.color.common_bg);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // The listener is attached on every bind, so a recycled row opens the picture of the topic
        // it now shows; while the view is GONE it cannot be tapped.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicDialog(context.getResources().getString(R.string.server_image_addr) + topic.getPicture());
            }
        });
        // created_at goes through DateUtil twice: first to a UTC timestamp, then to display text.
        holder.time.setText(DateUtil.converTime(context, DateUtil.getUtcTimestamps(topic.getCreated_at())));
        return convertView;
    }

    /**
     * 展示大图
     */
    private void showPicDialog(String url) {
        // The dialog, its full-screen window size and its zero padding are set up only on the
        // first call; later calls reuse the same dialog.
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            Window window = mDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A new layout is inflated on each call and set as the dialog content, so every opening
        // gets a new PhotoView and progress bar.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_pic, null);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.pv_image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb);
        mDialog.setContentView(view);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Taps only act while the dialog is showing. The zoom-out animation plays on the
                // image first, and the dialog is dismissed when it ends.
                if (mDialog != null && mDialog.isShowing()) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_full_screen_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mDialog.dismiss();
                        }
                    });
                    imageView.startAnimation(animation);
                }
            }
        });
        // The progress bar is shown only when this call opens the dialog.
        if (mDialog != null && !mDialog.isShowing()) {
            progressBar.setVisibility(View.VISIBLE);
            mDialog.show();
        }
        // The large image is loaded through the ImageLoader returned by getInstance rather than
        // the row loader. The completion callback hides the progress bar and plays the zoom-in
        // animation whether or not isSuccess is true.
        ImageLoader.getInstance(context).DisplayImage(url, imageView, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void complete(ImageView imageView, Bitmap bitmap, String url, boolean isTran, boolean isSuccess) {
                progressBar.setVisibility(View.GONE);
                imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_full_screen_in));
            }
        }, 480);
    }

    class ViewHolder {
        RoundedImageView icon;
        RoundedImageView image;
        TextView userName;
        TextView content;
        TextView time;
        TextView replayNumber;
        LinearLayout bottomBar;
    }
}
