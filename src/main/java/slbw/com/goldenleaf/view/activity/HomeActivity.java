/*
 * Drives the home screen: a three-image carousel, an announcement ticker, a random daily article,
 * up to two clinic cards, a reminder marquee, weather and the user's avatar. Each business
 * controller is built with the shared handler, and its replies come back through handleMsg, where
 * the message code picks a branch: 1 weather, 2 avatar upload, 3 announcements, 4 articles, 5
 * clinics, 6 reminders, 7 update. Each data branch parses the "data" JSON with Gson and then
 * updates fields and views. onCreate must run initView, initData and initListener in that order,
 * because initData needs the views and also creates the listener that location registration uses.
 * A location result fills in the city and requests weather. Avatar changes run from the picker
 * dialog through onActivityResult: camera or gallery, then crop, save and, for logged-in users,
 * upload.
 */
package slbw.com.goldenleaf.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.AnnouncementController;
import slbw.com.goldenleaf.business.ArticlesController;
import slbw.com.goldenleaf.business.ClinicsController;
import slbw.com.goldenleaf.business.CommonController;
import slbw.com.goldenleaf.business.ReminderController;
import slbw.com.goldenleaf.business.UpdateController;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.Announcement;
import slbw.com.goldenleaf.model.Article;
import slbw.com.goldenleaf.model.Clinic;
import slbw.com.goldenleaf.model.Reminder;
import slbw.com.goldenleaf.model.Update;
import slbw.com.goldenleaf.util.AppHelper;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.util.ImageUtil;
import slbw.com.goldenleaf.util.LogUtils;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.util.device.DensityUtil;
import slbw.com.goldenleaf.util.image.ImageLoader;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.announcement.AnnouncementDetailActivity;
import slbw.com.goldenleaf.view.activity.announcement.DoctorAnnouncementListActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleDetailActivity;
import slbw.com.goldenleaf.view.activity.clinics.ClinicActivity;
import slbw.com.goldenleaf.view.activity.clinics.HospitalActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;
import slbw.com.goldenleaf.view.activity.mine.DoctorMainActivity;
import slbw.com.goldenleaf.view.activity.mine.UserMainActivity;
import slbw.com.goldenleaf.view.activity.selfdiagnosis.SelfDiagnosisActivity;
import slbw.com.goldenleaf.view.activity.setting.SettingActivity;
import slbw.com.goldenleaf.view.activity.topic.TopicListActivity;
import slbw.com.goldenleaf.view.adapter.BaseViewPagerAdapter;
import slbw.com.goldenleaf.view.widget.VerticalAnimTextView;
import slbw.com.goldenleaf.view.widget.dialog.CustomDialog;
import slbw.com.goldenleaf.view.widget.dialog.PopBox;
import slbw.com.goldenleaf.view.widget.roundImage.RoundedImageView;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity {
    /**
     * 弹出对话框
     */
    private CustomDialog mDialog = null;
    /**
     * Sent as the "tag" extra when a guest is sent to LoginActivity from the daily article block.
     */
    private final String Tag = "HomeActivity";
    //服务控制类
    private ClinicsController clinicsController;
    /**
     * Each controller gets the same handler, and the last int passed to its request methods
     * matches the case in handleMsg that reads the reply.
     */
    private UserController userController;
    private ReminderController reminderController;
    private ArticlesController articlesController;
    private AnnouncementController announcementController;
    private CommonController commonController;
    private UpdateController updateController;
    //控件
    private LinearLayout btnDiagonsis, btnArticle, btnSocial, btnMine,
            dailyArticleContainer;
    /**
     * Home blocks. hospitalContainer1 and hospitalContainer2 stay hidden until setClinic finds a
     * first and a second clinic to show.
     */
    private RelativeLayout doctorNotice, dailyArticle, clinicContainer,
            remiderContainer,hospitalContainer1,hospitalContainer2;
    private RoundedImageView avatar;
    private ImageView setting, articleImage,icon1,icon2;
    private TextView textUserName, textCity, textTime, textWeather,
            articleText, articleTitle,metroText,hospital1,city1,info1,hospital2,city2,info2;
    private VerticalAnimTextView verticalAnimTextView;
    private LinearLayout mLinearLayout;
    private ViewPager mViewPager;// 轮播图控件
    /**
     * Drawable resource IDs shown by the carousel. mLinearLayout must have one indicator dot per
     * entry, because page indexes are used as child indexes.
     */
    private List<Integer> picList;// 轮播图图片集合
    private ImageLoader imageLoader;
    private SwipeLayout swipeLayout;
    /**
     * Indexes here line up with the title strings given to verticalAnimTextView, so the ticker's
     * current index selects the announcement to open.
     */
    private List<Announcement> announcements;//公告列表
    /**
     * Null until an article reply picks one, and the daily-article click checks for that.
     */
    private Article article;//文章
    /**
     * Filled by the clinic reply. Entry 0 backs hospitalContainer1 and entry 1 backs
     * hospitalContainer2.
     */
    private List<Clinic> clinics;
    /**
     * 照片文件
     */
    private File profilePath = null;

    /*************************
     * 定位和百度地图
     ******************************/
    public LocationClient mLocationClient = null;
    /**
     * Created in initData, which runs before onCreate registers it, so registration gets a
     * non-null listener.
     */
    public MyLocationListener myListener = null;

    // Activity回调标记 拍照
    public static final int ACTIVITY_RESULT_CAMERA = 1;

    //from gallary
    public static final int ACTIVITY_RESULT_GALLARY=2;
    // Activity回调标记 图片裁剪
    private static final int ACTIVITY_RESULT_CROP = 3;

    /**
     * Location setup comes after initData because myListener is only created there. setLocOption
     * is applied before start, so the first request already uses these options.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isOpen = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        initData();
        initListener();
        /*******************
         * 定位和百度地图
         ***********************/
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        this.initLocation();
        mLocationClient.start();
    }

    /**
     * 定位
     */
    private void initLocation() {
        // With scan span 0 each start() gives one fix, so onRestart's start() asks for a single
        // new location.
        LocationClientOption option = new LocationClientOption();
        /**
         * 设置定位模式默认高精度
         * LocationMode.Hight_Accuracy：高精度；
         * LocationMode. Battery_Saving：低功耗；
         * LocationMode.Device_Sensors：仅使用设备；
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        /**
         * 设置发起定位请求的间隔，int类型，单位ms
         * 如果设置为0，则代表单次定位，即仅定位一次，默认为0
         * 如果设置非0，需设置1000ms以上才有效
         */
        option.setScanSpan(0);

        /**
         * 设置定位坐标系，默认bd09ll
         * gcj02国测局加密坐标
         * bd09ll百度经纬度坐标
         * bd09百度墨卡托坐标
         * 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
         */
        option.setCoorType("bd09ll");

        /**
         * 设置是否需要地址信息，默认为无地址
         */
        option.setIsNeedAddress(true);

        option.setOpenGps(true);                // 打开gps

        // Asks for location descriptions and nearby POIs along with the address. Only the city is
        // read in this class.
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);

        /**
         * 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，
         * 即setIgnoreKillProcess(true)
         * 注意：如果开发者调用stop之后，不希望当前工程运行的进程被系统Kill调，请设置为true
         * 否则，stop 5分钟后，没有任何进程运行，工程进程会被系统自动结束掉
         */
        option.setIgnoreKillProcess(false);

        /**
         * 设置是否收集crash信息，默认收集，即参数为false
         */
        option.SetIgnoreCacheException(false);

        /**
         * 设置是否需要过滤GPS仿真结果，默认需要，即参数为false
         */
        option.setEnableSimulateGps(false);
        // Options are set once here. The client keeps them across the stop and start calls in
        // onStop and onRestart.
        mLocationClient.setLocOption(option);
    }

    /**
     * Listener registration is paired with onRestart, so the client has one registration at a
     * time.
     */
    @Override
    protected void onStop() {
        // Location is stopped before the base onStop, and the listener is unregistered after it.
        // onRestart registers it and starts again.
        mLocationClient.stop(); // 停止定位
        super.onStop();
        mLocationClient.unRegisterLocationListener(myListener); // 注销定位监听
    }

    /**
     * Re-registers the listener removed in onStop and starts a new single-shot fix.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    /**
     * 定位
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Called on each location fix. It only acts the first time a city is known for the
         * application.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null) {
                // The city is taken only while the application has none, so later fixes never
                // overwrite a city already set this session.
                if (location.getCity() != null&&TextUtils.isEmpty(application.getCity())) {
                    textCity.setText(location.getCity());
                    application.setCity(location.getCity());
                    SharedPreferencesManager.getInstance(HomeActivity.this)
                            .setValue("city", location.getCity());
                    // Weather is requested only if nothing is shown yet. If initData already got
                    // weather for the cached city, this skips a second request.
                    if (TextUtils.isEmpty(textWeather.getText().toString())) {
                        commonController.getWeather(location.getCity(), 1);
                    }
                }
            }
        }
    }
    /**
     * 初始化所有组件
     */
    private void initView() {
        // Every lookup assumes activity_home contains the ID. A missing ID gives null, and a later
        // setText or listener call on it throws.
        btnDiagonsis = (LinearLayout) findViewById(R.id.btnDiagonsis);
        btnArticle = (LinearLayout) findViewById(R.id.btnArticle);
        btnSocial = (LinearLayout) findViewById(R.id.btnSocial);
        btnMine = (LinearLayout) findViewById(R.id.btnMine);
        swipeLayout = (SwipeLayout) findViewById(R.id.swipe);
        // Refresh colours only. The refresh handler in initListener just stops the spinner.
        swipeLayout.setColorSchemeResources(R.color.nav_color, R.color.green, R.color.blue,
                R.color.green);
        textUserName = (TextView) findViewById(R.id.textUserName);
        textTime = (TextView) findViewById(R.id.textTime);
        doctorNotice = (RelativeLayout) findViewById(R.id.doctorNotice);
        dailyArticle = (RelativeLayout) findViewById(R.id.dailyArticle);
        clinicContainer = (RelativeLayout) findViewById(R.id.clinicContainer);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
        textCity = (TextView) findViewById(R.id.textCity);
        textWeather = (TextView) findViewById(R.id.textWeather);
        verticalAnimTextView = (VerticalAnimTextView) findViewById(R.id.verticalAnimTextView);
        avatar = (RoundedImageView) findViewById(R.id.avatar);
        setting = (ImageView) findViewById(R.id.setting);
        dailyArticleContainer=(LinearLayout)findViewById(R.id.dailyArticleContainer);
        remiderContainer=(RelativeLayout)findViewById(R.id.remiderContainer);
        hospitalContainer1=(RelativeLayout)findViewById(R.id.hospitalContainer1);
        hospitalContainer2=(RelativeLayout)findViewById(R.id.hospitalContainer2);
        icon1=(ImageView)findViewById(R.id.icon);
        icon2=(ImageView)findViewById(R.id.icon2);
        hospital1=(TextView)findViewById(R.id.hospital);
        hospital2=(TextView)findViewById(R.id.hospital2);
        city1=(TextView)findViewById(R.id.city);
        city2=(TextView)findViewById(R.id.city2);
        info1=(TextView)findViewById(R.id.info);
        info2=(TextView)findViewById(R.id.info2);
        //设置轮播图
        picList = new ArrayList<>();
        // Three pages in carousel order. Adding one needs a matching dot in mLinearLayout.
        picList.add(R.drawable.home_page_1);
        picList.add(R.drawable.home_page_2);
        picList.add(R.drawable.home_page_3);
        //文章组件
        articleImage = (ImageView) findViewById(R.id.articleImage);
        articleText = (TextView) findViewById(R.id.articleText);
        articleTitle = (TextView) findViewById(R.id.articleTitle);
        //设置跑马灯
        metroText=(TextView)findViewById(R.id.metroText);
        // Placeholder text, replaced by refreshRemind once a reminder reply has data.
        metroText.setText("暂无提醒");
    }

    /**
     * getCurrentUser() must return a user object even for guests, because the name and picture are
     * read here without a login check.
     */
    private void initData() {
        clinics = new ArrayList<>();
        myListener = new MyLocationListener();
        textUserName.setText(application.getCurrentUser().getUser_name());
        imageLoader = new ImageLoader(HomeActivity.this);
        // Avatar URL is the server image prefix plus the user's picture path. The launcher icon
        // shows while loading or when it fails.
        imageLoader.displayImage(
                getResources().getString(
                        R.string.server_image_addr)
                        + application.getCurrentUser()
                        .getPicture(), avatar, R.mipmap.ic_launcher);
        textTime.setText(AppHelper.getCurrentDateStr() + "  "
                + DateUtil.getWeek());
        //初始化公告列表
        announcements = new ArrayList<>();

        //初始化各个控制类
        commonController = new CommonController(application, handler);
        // These controllers are created before the requests below and before onResume, which calls
        // announcementController again.
        clinicsController = new ClinicsController(application, handler);
        userController = new UserController(application, handler);
        reminderController = new ReminderController(application, handler);
        articlesController = new ArticlesController(application, handler);
        announcementController = new AnnouncementController(application, handler);

        //设置轮播图
        BaseViewPagerAdapter<Integer> adapter = new BaseViewPagerAdapter<Integer>(this,
                picList, R.layout.view_image) {
            // Remembers the previously shown page so its dot can be cleared. It starts at 0,
            // matching the first page.
            private int lastIndex;

            // Example: swiping from page 0 to 1 selects dot 1, clears dot 0 and stores 1 for the
            // next swipe.
            @Override
            public void onPageSelected(int postion) {
                setCirClePointState(postion, lastIndex);
                lastIndex = postion;
            }

            // Binds each page view, inflated from view_image, to its drawable ID. The view's root
            // must be an ImageView for this cast.
            @Override
            public void Operate(View view, Integer t) {
                ((ImageView) view).setImageResource(t);
            }
        };

        // The adapter is also the page-change listener, which is how onPageSelected gets called.
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(adapter);
        mViewPager.setCurrentItem(0);
        // Sets the first dot by hand because no page-selected callback fires for the first page.
        // Passing 1 as the last index needs at least two dots.
        setCirClePointState(0, 1);

        //获取天气（上次定位的城市）
        String currentCity = SharedPreferencesManager
                .getInstance(HomeActivity.this).getValue("city");
        // Uses the city saved by an earlier location fix, so weather can show before the new fix
        // arrives. On first run nothing is saved and weather waits for the location listener.
        if(!TextUtils.isEmpty(currentCity)){
            textCity.setText(currentCity);
            commonController.getWeather(currentCity, 1);
        }

        //获取公告列表
        announcementController.getAnnouncementsByTimeDesc(3);
        //获取文章列表
        articlesController.getArtcles(1, 1, 4);

        //获取临床列表
        clinicsController.getClinics(1, 2, 5);

        // Asks for version data. Case 7 of handleMsg shows the update prompt only when the server
        // version is newer.
        updateController=new UpdateController(application,handler);
        updateController.getUpdate(7);
    }

    /**
     * Several buttons only call checkLogin with a tag. The actual navigation for those tags is in
     * afterLogin, so a tag string must match one of its cases.
     */
    private void initListener() {
        // 自我诊断
        btnDiagonsis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag "btnDiagonsis" is the key afterLogin switches on to open
                // SelfDiagnosisActivity.
                if(checkLogin("btnDiagonsis")){
                }
            }
        });
        // 专家讲堂
        btnArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lecture and topic screens open with no login check.
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, DoctorTellActivity.class);
                startActivity(intent);
            }
        });
        // 战"炎"之家
        btnSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, TopicListActivity.class);
                startActivity(intent);
            }
        });
        // 我的信息
        btnMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLogin("btnMine")){

                }
            }
        });
        //医生公告
        doctorNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            // Opens the doctor announcement list directly, with no login check.
            HomeActivity.this.startActivity(new Intent(HomeActivity.this,
                    DoctorAnnouncementListActivity.class));

            }
        });
        //医生文章
        dailyArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ArticleActivity.class));
            }
        });

        //临床外来资源
        clinicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ClinicActivity.class));
            }
        });

        //刷新
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            // Pull-to-refresh only clears the spinner and reloads nothing.
            swipeLayout.setRefreshing(false);
            }
        });

        //设置按钮
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings go through afterLogin's "setting" case.
                if (checkLogin("setting")) {
                }
            }
        });

        //修改头像
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog is built on first use, and later taps reuse it.
                if (mDialog == null)
                    initDialog();
                if (!mDialog.isShowing())
                    mDialog.show();
            }
        });

        //阅读文章
        dailyArticleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest may open one article at a time. The stored "viewed_article_id" records
                // it.
                if(article==null){
                    showToast("没有新文章哦");
                }else{
                        // Opens the article if no ID is stored, if the stored ID matches this
                        // article, or if the user is logged in. Example: a guest opens article A,
                        // so A is stored. A later visit that draws B sends the guest to login,
                        // while drawing A opens it again.
                        if(TextUtils.isEmpty(SharedPreferencesManager
                                .getInstance(HomeActivity.this).getValue("viewed_article_id"))
                                ||SharedPreferencesManager
                                .getInstance(HomeActivity.this).getValue("viewed_article_id").
                                        equals(article.getId()) ||
                                application.isLogin()){
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, ArticleDetailActivity.class);
                        intent.putExtra("article",article);
                        startActivity(intent);
                        // Only guests record the ID. Logged-in users never reach the login branch.
                        if(!application.isLogin()){//如果没登陆，本地存储浏览文章ID
                            SharedPreferencesManager
                                    .getInstance(HomeActivity.this)
                                    .setValue("viewed_article_id", article.getId());
                        }
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            intent.putExtra("tag",Tag);
                            startActivity(intent);
                        }
                }
            }
        });

        //查看公告
        verticalAnimTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Guards against an empty list or a ticker index past the loaded announcements, for
            // example before the first reply arrives.
            if(verticalAnimTextView.getCurrentIndex()<announcements.size()){
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, AnnouncementDetailActivity.class);
                intent.putExtra("announcement",
                        announcements.get(verticalAnimTextView.getCurrentIndex()));
                startActivity(intent);
            }else{
                showToast("暂时没有公告哦");
            }
            }
        });

        //临床公告
        hospitalContainer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clinic card is visible only when setClinic found a clinic at its index, so
                // a tap reads an entry that was there when the card was shown.
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, HospitalActivity.class);
                // The card stands for the first clinic from the last reply. The Clinic object goes
                // to HospitalActivity as the "clinic" extra.
                intent.putExtra("clinic",clinics.get(0));
                startActivity(intent);
            }
        });

        hospitalContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, HospitalActivity.class);
                // The second card is shown only when the reply had at least two clinics.
                intent.putExtra("clinic",clinics.get(1));
                startActivity(intent);
            }
        });
    }

    /**
     * 底部小圆点状态设置
     *
     * @param index
     *            当前显示点坐标
     * @param lastIndex
     *            前一次显示点坐标
     */
    private void setCirClePointState(int index, int lastIndex) {
        // Both indexes must be valid children of mLinearLayout. The old dot is cleared after the
        // new one is set, so when both are the same index the dot ends up unselected.
        mLinearLayout.getChildAt(index).setSelected(true);
        mLinearLayout.getChildAt(lastIndex).setSelected(false);
    }

    /**
     * Every controller reply arrives here. msg.obj holds the parsed JSONObject when the request
     * produced one.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 1:
                LogUtils.e(msg.obj+"");
                // This variable is declared in case 1 but is in scope for the whole switch, so
                // later cases reuse it after assigning it.
                JSONObject json = null;
                // A null object is the only case reported as a fetch failure. A reply whose status
                // is not "success" is dropped silently.
                if(msg.obj!=null){
                    json = (JSONObject) msg.obj;
                    try {
                        // Weather reply layout: results[0].pm25, and results[0].weather_data[0]
                        // with temperature and weather.
                        if(json.has("status")&&json.getString("status").equalsIgnoreCase("success")){
                            // The values are stored on the application before display, so they are
                            // available outside this screen.
                            application.setPm25(json.getJSONArray("results")
                                    .getJSONObject(0).getString("pm25"));
                            application.setTemp(json.getJSONArray("results")
                                    .getJSONObject(0).getJSONArray("weather_data")
                                    .getJSONObject(0).getString("temperature"));
                            application.setWeather(json.getJSONArray("results")
                                    .getJSONObject(0).getJSONArray("weather_data")
                                    .getJSONObject(0).getString("weather"));
                            // Example: weather "Sunny", temperature "20°C" and pm25 "35" show as
                            // "Sunny 20°C   PM2.5  35".
                            textWeather.setText(application.getWeather() + " "
                                    + application.getTemp() + "   PM2.5  "
                                    + application.getPm25());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Stops any refresh spinner so a parse failure does not leave it running.
                        swipeLayout.setRefreshing(false);
                        showToast("天气数据解析失败");
                    }
                }else{
                    swipeLayout.setRefreshing(false);
                    showToast("天气数据获取失败");
                }
                break;

            // Avatar upload reply, from the updateUserPictrue call in onActivityResult.
            case 2:
                if (msg.obj != null) {
                    JSONObject items = (JSONObject) msg.obj;
                    try {
                        String flag = items.getString("success");
                        // The server sends success as a string, so only the exact text "true"
                        // counts. Any other value, including "false", is reported as failure.
                        if (!TextUtils.isEmpty(flag) && flag.equals("true")) {
                            showToast("修改成功");
                            // The server's new picture path replaces the user's, and the avatar
                            // reloads from it so it matches the upload.
                            application.getCurrentUser().setPicture(
                                    items.getJSONObject("data").getString("picture"));
                            imageLoader.displayImage(
                                    getResources().getString(
                                            R.string.server_image_addr)
                                            + application.getCurrentUser().getPicture(), avatar,
                                    R.mipmap.ic_launcher);

                        } else {
                            showToast("修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("修改失败");
                    }
                } else {
                    showToast("修改失败");
                }
                break;

            case 3://获取公告列表
                // Announcement reply. Only res == 1 changes anything, and other codes leave the
                // list and ticker as they were.
                json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("res") == 1) {
                        // The list is cleared before parsing so indexes keep matching the ticker.
                        // A reply with empty data leaves it empty.
                        announcements.clear();
                        List<Announcement> mAnnouncementList = null;
                        String items = null;
                        try {
                            items = json.getString("data");
                            // An empty data string skips Gson, leaves the parsed list null and
                            // falls through to clearing the ticker.
                            if(!TextUtils.isEmpty(items)){
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Announcement>>() {}.getType();
                                mAnnouncementList = gson.fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mAnnouncementList != null && mAnnouncementList.size() > 0) {
                            announcements.addAll(mAnnouncementList);
                            // Titles are copied in list order, so ticker index i shows
                            // announcement i.
                            String[] strList=new String[announcements.size()];
                            for(int i=0;i<announcements.size();i++){
                                strList[i]=announcements.get(i).getTitle();
                            }
                            verticalAnimTextView.setTextList(strList);
                        }else{//如果没有数据，清空显示
                            // Passing null clears the ticker, and the click handler then sees an
                            // index past the now-empty list.
                            verticalAnimTextView.setTextList(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;
            case 4://获取文章列表
                // Article reply. A successful reply with no articles keeps any article already
                // shown.
                json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("res") == 1) {
                        List<Article> mAticleList = null;
                        String items = null;
                        try {
                            items = json.getString("data");
                            if(!TextUtils.isEmpty(items)){
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Article>>() {}.getType();
                                mAticleList = gson.fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The article block shows body, title and picture, and the article is kept
                        // in the field for the container's click handler.
                        if (mAticleList != null && mAticleList.size() > 0) {
                            //取一篇随机文章显示
                            int randomId=(int)(Math.random()*mAticleList.size());
                            // Random pick: Math.random() is in [0,1), so the index is 0..size-1.
                            // Example: size 4 and random 0.73 give 2.92, cast to index 2.
                            articleText.setText(mAticleList.get(randomId).getBody());
                            articleTitle.setText(mAticleList.get(randomId).getTitle());
                            article=mAticleList.get(randomId);
                            // Articles with no picture hide the image view. Otherwise the image
                            // loads with the background colour as placeholder.
                            if(TextUtils.isEmpty(mAticleList.get(randomId).getPicture())){
                                articleImage.setVisibility(View.GONE);
                            }else{
                                imageLoader.displayImage(getResources().getString(R.string.server_image_addr)
                                        + mAticleList.get(randomId).getPicture(), articleImage,
                                        R.color.common_bg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            case 5://获取临床医院列表
                // Clinic reply. res == 1 rebuilds the list and redraws both cards.
                json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("res") == 1) {
                        // Cleared before parsing so old clinics never mix with the new reply.
                        clinics.clear();
                        List<Clinic> mClinicList = null;
                        String items = null;
                        try {
                            items = json.getString("data");
                            if(!TextUtils.isEmpty(items)){
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Clinic>>() {}.getType();
                                mClinicList = gson.fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mClinicList != null && mClinicList.size() > 0) {
                           clinics.addAll(mClinicList);
                        }
                        // Called even when the list is empty, so both cards get hidden rather than
                        // showing stale clinics.
                        setClinic(clinics);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;
            case 6://获取提醒列表
                // Reminder reply, requested from onResume for logged-in users who are not doctors.
                json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("res") == 1) {
                        List<Reminder> mReminderList = null;
                        String items = null;
                        try {
                            items = json.getString("data");
                            if(!TextUtils.isEmpty(items)){
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Reminder>>() {}.getType();
                                mReminderList = gson.fromJson(items, type);
                                // Only non-empty data reaches refreshRemind. An empty reply leaves
                                // the marquee showing its previous text.
                                refreshRemind(mReminderList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            case 7://获取更新数据
                // Update reply. data holds one object, not a list.
                json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("res") == 1) {
                        Update update = null;
                        String items = null;
                        try {
                            items = json.getString("data");
                            if(!TextUtils.isEmpty(items)){
                                Gson gson = new Gson();
                                // Gson maps the object onto Update. update() then reads its
                                // version and URL.
                                Type type = new TypeToken<Update>() {}.getType();
                                update = gson.fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A null update, from empty data or a parse failure, shows no prompt.
                        if(update!=null){
                            update(update);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;
        }
    }

    /**
     * 更新
     */
    private void update(final Update update) {
        // Compares the server's version number with the installed version code.
        int verionCode= AppHelper.getVersionCode(this);
        // Only a strictly higher server version prompts. Example: server 7 against installed 5
        // shows the dialog, and 5 against 5 shows nothing.
        if(update.getVersion()>verionCode){
            final PopBox popBox=new PopBox(this);
            popBox.hideTipsImg();
            popBox.showContent("发现新版本，是否更新？");
            popBox.showBtnOk("更新");
            popBox.showBtnCancel("下次再说");
            // "Update" opens the download URL in whatever app handles ACTION_VIEW for it, then
            // closes the prompt.
            popBox.setOKClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // update is final so this listener can read the URL when the button is tapped.
                    Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(update.getUrl()));
                    startActivity(i);
                    popBox.dismiss();
                }
            });
            popBox.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBox.dismiss();
                }
            });
            // "Later" only closes the prompt. The check runs again on the next initData, that is,
            // the next time this screen is created.
            popBox.showDialog();
        }
    }

    /**
     * Runs after each return to this screen, so it reloads announcements and picks up login or
     * avatar changes made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The controller exists from initData onward. The null check keeps the request from
        // throwing if it is not set.
        if (announcementController != null) {
            announcementController.getAnnouncementsByTimeDesc(3);
        }
        // Logged-in users get their name and avatar refreshed, so a change made in another screen
        // shows here.
        if (application.isLogin()) {
            textUserName.setText(application.getCurrentUser().getUser_name());
            imageLoader.displayImage(
                    getResources().getString(R.string.server_image_addr)
                            + application.getCurrentUser().getPicture(), avatar,
                    R.mipmap.ic_launcher);
            //已登录时，医生不显示每日提醒，其他用户加载提醒
            if(application.getCurrentUser().getType().equals("doctor")){
                // The type check here is an exact match on "doctor", while afterLogin compares it
                // ignoring case.
                remiderContainer.setVisibility(View.GONE);
            }else{
                remiderContainer.setVisibility(View.VISIBLE);
                // The user ID and code 6 route the reply to handleMsg's reminder case, which fills
                // the marquee.
                reminderController.getReminderList(application.getCurrentUser().getId(),6);
            }
        } else {
            //未登录，不显示
            remiderContainer.setVisibility(View.GONE);
            // Guests still have a current user object, and its name is shown.
            textUserName.setText(application.getCurrentUser().getUser_name());
        }
    }

    /**
     * Builds one HTML string, an icon plus a line of text for each daily reminder, and shows it in
     * metroText.
     */
    private void refreshRemind(List<Reminder> reminders) {
        // Html.fromHtml calls this for each img tag and passes the src text.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The src must be a decimal resource ID. Any other text makes parseInt throw.
                int id=Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                // The icon is drawn 16dp square, converted to pixels for the screen density.
                d.setBounds(0, 0,
                        DensityUtil.dip2px(application, 16),
                        DensityUtil.dip2px(application, 16));
                return d;
            }
        };
        // Reminders not marked daily add nothing. If none are daily the marquee ends up empty.
        String html="";
        // The order of entries in the marquee follows the order of the server's list.
        for(Reminder reminder:reminders){
            // The src value is passed to imgGetter above and must stay a plain integer resource
            // ID, the reminder icon's.
            String str="<img src='"+R.drawable.ic_reminder+"'/><font>&nbsp;别忘了";
            // The daily flag is compared ignoring case, so "Y" and "y" both count. Any other value
            // skips the reminder.
            if(!reminder.getDaily().equalsIgnoreCase("y")){
                continue;
            }
            // pad "n" and medicine "n" means a hospital follow-up. It uses a day-level date from
            // the hospital next-remind time.
            if(reminder.getPad().equalsIgnoreCase("n")&&reminder.getMedicine().equalsIgnoreCase("n")){
                // Follow-up reminders use getNextRemindTimeForHospital, and the other kinds use
                // getNextRemindTime.
                long time=reminder.getNextRemindTimeForHospital();
                String date=DateUtil.getLastDateDay(time);
                str+=date+"后随诊";
                // Eleven non-breaking spaces after each entry keep consecutive reminders apart in
                // the scrolling line.
                for(int i=0;i<11;i++){
                    str+="&nbsp;";
                }
                str+="</font>";
            }else{
                // Medicine and patch reminders show a minute-level date.
                long time=reminder.getNextRemindTime();
                String date= DateUtil.getLastDateMinute(time);
                str+=date;
                // pad "n" with medicine "y" is a pill reminder. Any other pair, including pad "y",
                // falls through to the patch wording.
                if(reminder.getPad().equalsIgnoreCase("n")&&reminder.getMedicine().equalsIgnoreCase("y")){
                    str+="后服用"+reminder.getMedicine_name()+"药品";
                    for(int i=0;i<11;i++){
                        str+="&nbsp;";
                    }
                    str+="</font>";
                }else{
                    str+="后使用"+reminder.getMedicine_name()+"贴剂";
                    for(int i=0;i<11;i++){
                        str+="&nbsp;";
                    }
                    str+="</font>";
                }
            }
            html+=str;
        }
        // Clears the view before setting the new Spanned text.
        metroText.setText("");
        metroText.setText(Html.fromHtml(html,imgGetter,null));
    }

    /**
     * Only calls the base class. Location stop and start are in onStop and onRestart.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // Builds the avatar picker: camera, gallery or cancel. Each choice first dismisses the
        // dialog.
        View view = LayoutInflater.from(HomeActivity.this).inflate(
                R.layout.layout_dialog_select_pic, null);
        TextView tvCamera = (TextView) view
                .findViewById(R.id.tv_dialog_select_pic_camera);
        TextView tvGallary = (TextView) view
                .findViewById(R.id.tv_dialog_select_pic_select);
        TextView tvCancel = (TextView) view
                .findViewById(R.id.tv_dialog_select_pic_cancel);

        // The click handlers read mDialog when tapped. It is assigned at the end of this method,
        // before the dialog can be shown.
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                // The camera writes a full image to the file given as EXTRA_OUTPUT, and
                // onActivityResult reads it back from profilePath.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // File name is the profile directory plus the formatted current time plus ".png".
                // getProfilePath() is concatenated directly, so it must end with a separator.
                String headiconPa = application
                        .getProfilePath() + DateUtil.formatDateTime(new Date())
                        + ".png";
                // Creates the profile directory if needed, so the camera has somewhere to write.
                new File(application.getProfilePath()).mkdirs();
                // Stored in the field because the camera result only reports success, not the
                // file.
                profilePath = new File(headiconPa);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(profilePath));
                // The result comes back to onActivityResult as ACTIVITY_RESULT_CAMERA.
                startActivityForResult(intent, ACTIVITY_RESULT_CAMERA);
            }
        });

        tvGallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                // Lets the user pick an existing image. Its content URI comes back in the result
                // intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTIVITY_RESULT_GALLARY);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
            }
        });
        // The dialog wraps the inflated view. Later taps on the avatar reuse this instance.
        mDialog = new CustomDialog(HomeActivity.this, view);
    }

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode为RESULT_OK
        if (resultCode == RESULT_OK) {
            // 1.拍照
            if (requestCode == ACTIVITY_RESULT_CAMERA) {
                // Camera result. The photo is in profilePath, set when the camera option was
                // chosen.
                LogUtils.d("HomeActivity拍照");
                // A missing file or null path means there is no photo to crop, so it reports and
                // stops.
                if (profilePath == null || !profilePath.exists()) {
                    showToast("读取照片失败");
                    return;
                }
                Uri uri = Uri.fromFile(profilePath);
                LogUtils.e("照片uri=" + uri.getPath());
                // Both photo sources go to the same crop step, which gives a square 300x300 bitmap
                // in the result extras.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                // aspectX , aspectY :宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX , outputY : 裁剪图片宽高
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                // The crop result returns as ACTIVITY_RESULT_CROP, with the bitmap under the
                // "data" extra.
                intent.putExtra("return-data", true);
                startActivityForResult(intent, ACTIVITY_RESULT_CROP);

            } else if (requestCode == ACTIVITY_RESULT_GALLARY) { //  2.从图库
                LogUtils.d("HomeActivity图库");
                // The gallery pick's content URI is handed straight to the crop intent.
                Uri uri = data.getData();
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                // aspectX , aspectY :宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX , outputY : 裁剪图片宽高
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, ACTIVITY_RESULT_CROP);
            } else if (requestCode == ACTIVITY_RESULT_CROP) { // 3.裁剪
                LogUtils.d("HomeActivity裁剪");
                // Crop result. The bitmap comes from the "data" extra that "return-data" asked
                // for.
                Bitmap photo = null;
                // Reads the crop bundle. The cropped bitmap is in it under "data".
                Bundle extras = data.getExtras();
                // 获取剪裁的bitmap数据
                photo = extras.getParcelable("data");
                // The cropped image is saved under a new timestamped name, not over the camera
                // file.
                String dir = application
                        .getProfilePath();
                // Example: formatDateTime output plus ".png". The same fileName is used for saving
                // and for the upload path below, so both refer to one file.
                String fileName = DateUtil.formatDateTime(new Date())
                        + ".png";
                // The preview is shown before saving, so it appears even if saving fails.
                avatar.setImageBitmap(photo);
                try {
                    // A save failure reports and returns, so no upload is tried for a file that
                    // was not written.
                    ImageUtil.saveFile(photo, dir, fileName);
                } catch (IOException e) {
                    showToast("图片裁剪失败");
                    e.printStackTrace();
                    return;
                }

                // Logged-in users upload the saved file, and handleMsg case 2 applies the returned
                // picture path.
                if (application.isLogin()) {
                    userController.updateUserPictrue(new File(application
                            .getProfilePath() + fileName), application.getCurrentUser(), application.getCurrentUser().getId(),  2);
                } else {
                    // Guests keep the local preview only.
                    Toast.makeText(HomeActivity.this,
                            "注册后体验更多精彩内容！", Toast.LENGTH_LONG).show();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled camera, gallery or crop step only logs.
            LogUtils.w("HomeActivityresultCode-->取消");
        } else {
            LogUtils.e("HomeActivity未知ResultCode" + resultCode);
        }
        // The base class gets every result, including the three codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 进入临床外来资源
     *
     * @param view
     */
    public void goClinic(View view) {
        // Same target as the clinicContainer click handler.
        startActivity(new Intent(this, ClinicActivity.class));
    }

    // 按返回键退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event exits the app. Repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AppHelper.exitApplication(HomeActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the action behind each tag passed to checkLogin in this class, such as "setting",
     * "btnDiagonsis" and "btnMine".
     */
    @Override
    protected void afterLogin(String tag) {
        super.afterLogin(tag);
        switch (tag) {
            case "setting":// 跳转到设置
                startActivity(new Intent(HomeActivity.this,
                        SettingActivity.class));
                break;
            case "btnDiagonsis":
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, SelfDiagnosisActivity.class);
                startActivity(intent);
                break;
            case "btnMine":
                // Users whose type is not "doctor", ignoring case, go to the user profile, and
                // doctors go to their own main screen.
                if (!application.getCurrentUser().getType().equalsIgnoreCase("doctor")) {
                    HomeActivity.this.startActivity(new Intent(HomeActivity.this,
                            UserMainActivity.class));
                }else{
                    HomeActivity.this.startActivity(new Intent(HomeActivity.this,
                            DoctorMainActivity.class));
                }
                break;
            case "doctorNotice":
                HomeActivity.this.startActivity(new Intent(
                        HomeActivity.this, DoctorAnnouncementListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 设置临床
     * @param clinics
     */
    private void setClinic(List<Clinic> clinics) {
        // Both cards are hidden first, so the card count matches the list: 0 shows none, 1 shows
        // the first, and 2 or more show both.
        hospitalContainer1.setVisibility(View.GONE);
        hospitalContainer2.setVisibility(View.GONE);
        // Example: a reply with one clinic fills and shows card 1 only, and card 2 stays hidden.
        if(clinics.size()>0){
            hospitalContainer1.setVisibility(View.VISIBLE);
            hospital1.setText(clinics.get(0).getName());
            city1.setText(clinics.get(0).getCity());
            info1.setText(clinics.get(0).getDescription());
            imageLoader.displayImage(getResources().getString(R.string.server_image_addr)
                    + clinics.get(0).getPicture(),icon1,R.color.common_bg);
        }
        // Only the first two clinics are shown, and any further entries are ignored.
        if(clinics.size()>1){
            hospitalContainer2.setVisibility(View.VISIBLE);
            hospital2.setText(clinics.get(1).getName());
            city2.setText(clinics.get(1).getCity());
            info2.setText(clinics.get(1).getDescription());
            imageLoader.displayImage(getResources().getString(R.string.server_image_addr)
                    + clinics.get(1).getPicture(),icon2,R.color.common_bg);
        }
    }
}
