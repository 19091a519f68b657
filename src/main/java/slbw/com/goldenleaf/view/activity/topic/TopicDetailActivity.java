/*
 * Shows one topic with its replies and lets a logged-in user post a reply. A Topic passed in the
 * intent under the key "topic" fills the list header at once. TopicController and ReplyController
 * then fetch the fresh topic and the reply list, and handleMsg takes their JSON results under what
 * values 1, 2 and 3 to update the header, refill replyList and confirm a new reply. replyList is
 * the same object the adapter holds, so it is cleared and refilled in place before
 * notifyDataSetChanged. Tapping the topic picture opens a full-screen zoomable dialog, and reply
 * actions by a user who is not logged in open LoginActivity instead.
 */
package slbw.com.goldenleaf.view.activity.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.ReplyController;
import slbw.com.goldenleaf.business.TopicController;
import slbw.com.goldenleaf.model.Reply;
import slbw.com.goldenleaf.model.Topic;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.util.image.ImageLoader;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.adapter.ReplyListAdapter;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.roundImage.RoundedImageView;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * <datalist>
 * <p/>
 * 帖子详情
 * <p/>
 * </datalist>
 */
public class TopicDetailActivity extends BaseActivity {

    private SwipeLayout swipeLayout;
    private ListView listView;
    private ReplyListAdapter adapter;

    /**
     * Shared with ReplyListAdapter and assigned only once, in initData; handleMsg clears and
     * refills it so the adapter sees every update.
     */
    private List<Reply> replyList;//回复列表
    /**
     * Inflated separately and added as a ListView header, so the topic body scrolls together with
     * the replies.
     */
    private View headerView;
    private RoundedImageView avatar;
    private TextView userName;
    private TextView time;
    private TextView content;
    private RoundedImageView image;
    private TextView replyCount;
    private TextView seeCount;
    private NavBar navBar;
    private TextView location;

    private EditText sendReply;//回复

    /**
     * Starts as the intent's copy and is replaced by the server version in handleMsg when one
     * parses; the reply and refresh calls use its id.
     */
    private Topic topic;//帖子对象

    private TopicController topicController;//帖子控制器
    private ReplyController replyController;//回复控制器

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        // initView must come first because refreshData writes into the header views; initListener
        // must come after initData because it sets a listener on the adapter created there.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("帖子");
        initHeadView();
        listView = (ListView) findViewById(R.id.listView);
        // The header is added here, before setAdapter runs in initData, the order older ListView
        // versions require.
        listView.addHeaderView(headerView);
        swipeLayout = (SwipeLayout) findViewById(R.id.swipeLayout);
        sendReply = (EditText) findViewById(R.id.sendReply);
        replyCount = (TextView) findViewById(R.id.replyCount);
        seeCount = (TextView) findViewById(R.id.seeCount);
        location=(TextView)findViewById(R.id.location);
    }

    private void initHeadView() {
        headerView = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.header_topic_detail, null);

        avatar = (RoundedImageView) headerView.findViewById(R.id.icon);
        userName = (TextView) headerView.findViewById(R.id.name);
        time = (TextView) headerView.findViewById(R.id.time);
        content = (TextView) headerView.findViewById(R.id.content);
        image = (RoundedImageView) headerView.findViewById(R.id.image);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        imageLoader = new ImageLoader(this);
        // The intent must carry a topic, as its id is used below; the header is filled from it
        // right away so the screen is not blank while the requests run.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        refreshData(topic);
        replyList = new ArrayList<Reply>();
        adapter = new ReplyListAdapter(this, replyList);
        listView.setAdapter(adapter);

        topicController = new TopicController(application, handler);
        // The trailing numbers 1 and 2 are the what values that handleMsg switches on to refresh
        // the header and the reply list.
        topicController.showTopic(topic.getId(), 1);
        replyController = new ReplyController(application, handler);
        replyController.getReplies(topic.getId(), 2);
    }

    /**
     * 数据改变
     * @param topic
     */
    private void refreshData(Topic topic){
        userName.setText(topic.getUser().getUser_name());
        // A user of type doctor gets a fixed icon and no download; otherwise the picture is loaded
        // from the server image address, with the female placeholder when sex is 女 and the male
        // one in every other case, including an empty sex.
        if (topic.getUser().getType().equals("doctor")) {
            avatar.setImageResource(R.drawable.ic_topic_doctor);
        } else if (!TextUtils.isEmpty(topic.getUser().getSex()) && topic.getUser().getSex().equals("女")) {
            imageLoader.displayImage(getResources().getString(R.string.server_image_addr) + topic.getUser().getPicture(), avatar, R.drawable.ic_topic_women);
        } else {
            imageLoader.displayImage(getResources().getString(R.string.server_image_addr) + topic.getUser().getPicture(), avatar, R.drawable.ic_topic_man);
        }
        content.setText(topic.getBody());

        // The picture view is hidden when the topic has no picture, so it cannot be tapped to open
        // an empty path.
        if (!TextUtils.isEmpty(topic.getPicture())) {
            image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(getResources().getString(R.string.server_image_addr) + topic.getPicture(), image, R.color.common_bg);
        } else {
            image.setVisibility(View.GONE);
        }
        // The creation time goes through DateUtil for display; the reply count shown here comes
        // from the topic and is overwritten when a non-empty reply list loads.
        time.setText(DateUtil.converTime(this, DateUtil.getUtcTimestamps(topic.getCreated_at())));
        replyCount.setText("回复:" + topic.getReplyCount());

        location.setText(topic.getUser().getCity());
        // For a doctor with an occupation, the line shows the occupation in brackets and then the
        // city, e.g. 「内科」 北京; every other case shows the city alone.
        if (topic.getUser().getType().equals("doctor")) {//如果是医生
            if (TextUtils.isEmpty(topic.getUser().getOccupation())) {
                location.setText(topic.getUser().getCity());
            } else {
                location.setText(topic.getUser().getCity());
                location.setText("「" + topic.getUser().getOccupation() + "」 " + topic.getUser().getCity());
            }
        } else {
            location.setText(topic.getUser().getCity());
        }
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads only the replies, with what value 2; the header is not
                // fetched again, and load-more does nothing.
                replyController.getReplies(topic.getId(), 2);
            }

            @Override
            public void onLoadMore() {
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the full URL from the server image address and the same picture path that
                // refreshData displays.
                showPicDialog(getApplication().getResources().getString(R.string.server_image_addr) + topic.getPicture());
            }
        });

        adapter.setOnReplyClickListener(new ReplyListAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(int index) {
                // A logged-in user gets the input replaced by a mention of that reply's author,
                // e.g. 回复 @name: , which drops anything already typed; other users are sent to
                // LoginActivity.
                if(application.isLogin()){
                    sendReply.setText("");
                    sendReply.append("回复 @"+replyList.get(index).getUser().getUser_name()+": ");
                }else{
                    Intent intent = new Intent();
                    intent.setClass(TopicDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        /**
         * 发送回复内容
         */
        sendReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action is acted on; false is returned in every case, so
                // the event is never marked as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if(application.isLogin()){
                        addReply(sendReply.getText().toString());
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(TopicDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 添加回复
     * @param content
     */
    private void addReply(String content) {
        // Empty input stops here with a toast, while text made only of whitespace is still sent.
        if(TextUtils.isEmpty(content)){
            showToast("请输入回复内容");
            return;
        }
        // The result comes back to handleMsg as what value 3; the user id is read here, after the
        // caller has checked the login.
        replyController.createPeply(topic.getId(), application.getCurrentUser().getId(), "回复", content, 3);
    }

    /**
     * 消息处理
     *
     * @param msg
     */
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 1://刷新数据
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // A res other than 1 leaves the header as it was; a missing res key lands in
                    // the outer catch.
                    if (json.getInt("res") == 1) {
                        Topic mtopic = null;
                        String items = "";
                        try {
                            items = json.getString("data");
                            // If data is missing or empty, mtopic stays null and the current topic
                            // is drawn again; otherwise Gson maps the JSON string onto a Topic.
                            if (!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<Topic>() {}.getType();
                                mtopic = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mtopic != null)
                            topic = mtopic;
                        refreshData(topic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2://刷新列表
                // The pull indicator stops first, so it ends even when the response cannot be
                // parsed.
                swipeLayout.setRefreshing(false);
                json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("res") == 1) {
                        List<Reply> mreplys = null;
                        String items = "";
                        try {
                            items = json.getString("data");
                            if (!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Reply>>() {}.getType();
                                mreplys = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Once res is 1, the list is cleared before the data is checked, so an
                        // empty result removes the old rows while both counters keep their
                        // previous text.
                        replyList.clear();
                        if (mreplys != null && mreplys.size() > 0) {
                            replyList.addAll(mreplys);
                            // Both counters take the number of replies received, e.g. 5 replies
                            // show 回复:5 and 浏览:5.
                            replyCount.setText("回复:" + mreplys.size());
                            seeCount.setText("浏览:" + mreplys.size());
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3://回复发表结果
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    // On success the replies are fetched again with what value 2 and the input is
                    // cleared; a failed or unreadable response keeps the text so the user can
                    // retry.
                    if (obj.getInt("res") == 1) {
                        showToast("回复成功");
                        replyController.getReplies(topic.getId(), 2);
                        sendReply.setText("");
                    } else {
                        showToast("回复失败，请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("回复失败，请重试");
                }
                break;
        }
    }

    private Dialog mDialog;

    private void showPicDialog(String url) {
        // The dialog and its full-screen window settings are created once and reused, while the
        // content view is inflated again on each call.
        if (mDialog == null) {
            mDialog = new Dialog(TopicDetailActivity.this, R.style.Dialog_Fullscreen);
            Window window = mDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        View view = LayoutInflater.from(TopicDetailActivity.this).inflate(R.layout.layout_dialog_pic, null);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.pv_image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb);
        mDialog.setContentView(view);
        // A tap plays the exit animation, and the dialog is dismissed only when that animation
        // ends, so the image animates out first.
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mDialog != null && mDialog.isShowing()) {
                    Animation animation = AnimationUtils.loadAnimation(getApplication(), R.anim.dialog_full_screen_out);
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
        // The spinner is shown only when the dialog was not already open.
        if (mDialog != null && !mDialog.isShowing()) {
            progressBar.setVisibility(View.VISIBLE);
            mDialog.show();
        }
        // The completion callback hides the spinner and plays the entrance animation whether or
        // not the load succeeded.
        ImageLoader.getInstance(TopicDetailActivity.this).DisplayImage(url, imageView, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void complete(ImageView imageView, Bitmap bitmap, String url, boolean isTran, boolean isSuccess) {
                progressBar.setVisibility(View.GONE);
                imageView.startAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.dialog_full_screen_in));
            }
        }, 480);
    }
}
