/*
 * Lists users from UserController in a ListView backed by AuthorListAdapter, with pull-to-refresh
 * through a SwipeLayout. initData builds an empty list shared with the adapter and requests the
 * users with the value 1. A pull to refresh repeats that same request. handleMsg takes the reply
 * as msg.what 1. When its "success" field reads "true", it replaces the shared list's contents
 * with the Gson-parsed "data" array and tells the adapter to redraw.
 */
package slbw.com.goldenleaf.view.activity.article;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.adapter.AuthorListAdapter;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

/**
 * @description:作者的信息界面
 */
public class AuthorInfoActivity extends BaseActivity {
    NavBar navBar;
    ListView listView;

    /**
     * This same list instance is handed to the adapter, so handleMsg changes its contents in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    List<User> userList;
    private AuthorListAdapter adapter;
    private UserController userController;
    private SwipeLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_info);

        initView();
        initData();
        initListener();
    }

    private void initView(){
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("作者介绍");
        navBar.showLeft(true);
    }

    private void initData(){
        listView = (ListView) findViewById(R.id.listView);
        // The layout is found here rather than in initView, but it must exist before initListener
        // registers the pull listener and before any reply reaches handleMsg, which calls
        // setRefreshing on it.
        swipeRefreshLayout = (SwipeLayout) findViewById(R.id.swipeRefreshLayout);
        userList = new ArrayList<>();
        adapter = new AuthorListAdapter(this,userList);
        listView.setAdapter(adapter);

        userController = new UserController(application,handler);
        // Requests the users with the value 1, the msg.what that handleMsg parses.
        userController.showArcticleDoctors(1);
    }

    private void initListener(){
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

            @Override
            public void onRefresh() {
                // A refresh sends the same request as the first load, so its reply goes through
                // the same branch and replaces the list.
                userController.showArcticleDoctors(1);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        // Stops the refresh indicator for every message, before the what value or the outcome is
        // checked, so a reply with an error or with no object still ends the pull.
        swipeRefreshLayout.setRefreshing(false);
        super.handleMsg(msg);
        switch (msg.what) {
            case 1:
                if (msg.obj != null) {
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        //获取success
                        String success = json.getString("success");
                        // The field is compared as a string, so it must read exactly "true"; any
                        // other value, or a missing field (which throws), leaves the list as it
                        // was.
                        if (!TextUtils.isEmpty(success) && success.equals("true")) {
                            List<User> mUserList = null;
                            //data数据
                            String items = json.getString("data");
                            if (!TextUtils.isEmpty(items)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<User>>() {
                                }.getType();
                                mUserList = gson.fromJson(items, type);
                            }
                            // Cleared even when data is empty or parses to an empty list, so such
                            // a reply empties the screen; each successful reply replaces the list
                            // rather than appending to it.
                            userList.clear();
                            if (mUserList != null && mUserList.size() > 0) {
                                userList.addAll(mUserList);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        //如果根节点下没有文章  会走这里来,暂不处理
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
