/*
 * Shows one announcement passed in through the intent: its title, body and author are drawn at
 * once from that copy. It also asks AnnouncementController to fetch the same announcement. When
 * the reply comes back to handleMsg, a parsed server copy replaces the local one and the same
 * setViewData call redraws the screen.
 */
package slbw.com.goldenleaf.view.activity.announcement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.AnnouncementController;
import slbw.com.goldenleaf.model.Announcement;
import slbw.com.goldenleaf.util.image.ImageLoader;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;

/**
 * 文章详情界面
 */

public class AnnouncementDetailActivity extends BaseActivity {

    /**
     * 顶部导航栏
     */
    private NavBar navBar;

    /**
     * 文章的作者
     */
    private TextView userName;

    /**
     * 文章的主题
     */
    private TextView content;

    /**
     * 文章的图片信息
     */
    private ImageView image;

    /**
     * 该界面的主角客户传递进来的公告，在初始化时，获取该数据
     */
    private Announcement announcement;

    private AnnouncementController announcementController;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        initView();
        initData();
        initListener();
    }

    /**
     * 实例化组件
     */
    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("文章标题");
        navBar.showLeft(true);
        userName=(TextView)findViewById(R.id.userName);
        content=(TextView)findViewById(R.id.content);
        image=(ImageView)findViewById(R.id.image);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        imageLoader=new ImageLoader(this);
        // The "announcement" extra must be present, because its id and fields are read straight
        // away below.
        announcement=(Announcement)getIntent().getSerializableExtra("announcement");
        announcementController=new AnnouncementController(application,handler);
        //run(1) 获取资讯信息
        announcementController.showAnnouncement(announcement.getId(),1);
        setViewData();
    }

    /**
     * 主要负责将数据显示到对应的组件上
     */
    private void setViewData(){
        // The title, body and author all come from the current announcement field, so calling this
        // again after a replace refreshes everything.
        navBar.setTitle(announcement.getTitle());
        //前端界面无法直接显示的数据，需要在这里进行界面显示的格式装换
        content.setText(announcement.getBody());
        // The author's user_name is shown after the "作者：" prefix, so a user_name of "Li" shows
        // "作者：Li".
        userName.setText("作者："+announcement.getAuthor().getUser_name());
        //这一阶段不处理Images其他业务数据
    }

    /**
     * 初始化页面的监听
     */
    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 使用消息机制对获取的公告进行更新
     * @param msg
     */
    @Override
    public void handleMsg(Message msg){
        super.handleMsg(msg);
        // Only code 1 is handled. Other codes pass through after the base class's handling.
        switch (msg.what){
            case 1:
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Only res equal to 1 updates the screen. Any other value, or a missing "res"
                    // key, leaves the current display as it is.
                    int res = json.getInt("res");
                    if (res == 1) {
                        Announcement mAnnouncement = null;
                        // A missing "data" key is caught here on its own, so setViewData still
                        // runs and redraws the passed-in copy.
                        try {
                            String item = json.getString("data");
                            if (!TextUtils.isEmpty(item)) {
                                java.lang.reflect.Type ptype = new TypeToken<Announcement>() {
                                }.getType();
                                mAnnouncement = new Gson().fromJson(item, ptype);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The server's version, when the reply holds one, replaces the passed-in
                        // copy before the view is redrawn.
                        if (mAnnouncement != null)
                            announcement=mAnnouncement;
                        setViewData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
