/*
 * Shows a paged list of topics that can be pulled to refresh or to load more. TopicController
 * fetches the pages, and its replies come back through handleMsg. There, what 1 replaces the
 * contents of the shared topics list and what 2 appends to it, and then TopicListAdapter is told
 * to redraw. The adapter holds the same list object created in initData, so the list is changed in
 * place and never reassigned. The right nav button goes through the login check to afterLogin, and
 * tapping a row opens that topic's detail screen.
 */
package slbw.com.goldenleaf.view.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.TopicController;
import slbw.com.goldenleaf.model.Topic;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.adapter.TopicListAdapter;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

public class TopicListActivity extends BaseActivity {

    private SwipeLayout swipeLayout;
    private ListView listView;
    private NavBar navBar;
    // 页码
    private int pageNumber = 1;
    // 每页条数
    private int pageSize = 20;
    // 话题List
    private List<Topic> topics;
    private TopicListAdapter adapter;
    private TopicController topicController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        // Order matters: initView must bind the widgets before initData attaches the adapter and
        // initListener sets listeners on them.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        swipeLayout = (SwipeLayout) findViewById(R.id.swipeLayout);
        listView = (ListView) findViewById(R.id.topicList);
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.showRight(true);
        navBar.setRightImage(R.drawable.add);
        navBar.setTitle("抱团取暖");
    }

    private void initData() {
        // This one list instance is shared with the adapter, which is why handleMsg uses clear and
        // addAll rather than replacing it.
        topics = new ArrayList<>();
        adapter = new TopicListAdapter(TopicListActivity.this, topics);
        listView.setAdapter(adapter);
        topicController = new TopicController(application, handler);
        // The last argument selects the reply mode, matching the cases in handleMsg: 1 replaces
        // the list and 2 appends to it.
        topicController.getTopics(pageNumber, pageSize, 1);
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navBar.onRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已登录时由afterLogin跳转
                if (checkLogin("addTopic")) {
                }
            }
        });
        swipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1 and leaves pageNumber for handleMsg to reset once
                // results arrive.
                topicController.getTopics(1, pageSize, 1);
            }

            @Override
            public void onLoadMore() {
                // Example: with pages 1 and 2 loaded, pageNumber is 2, so this requests page 3;
                // pageNumber only moves if that page has items.
                topicController.getTopics(pageNumber + 1, pageSize, 2);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the same list the adapter shows, so the tapped row's Topic is
                // passed to TopicDetailActivity under the key topic.
                intent.putExtra("topic", topics.get(position));
                intent.setClass(TopicListActivity.this, TopicDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes back to the front, for example after returning
        // from AddTopicActivity; the null check skips this until initData has created the
        // controller.
        if (topicController != null) {
            topicController.getTopics(1, pageSize, 1);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 1:
                // The spinner is stopped before parsing, so it ends even when res is not 1 or the
                // JSON cannot be read.
                swipeLayout.setRefreshing(false);
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // A reply whose res is not 1 leaves topics and pageNumber untouched.
                    if (json.getInt("res") == 1) {
                        List<Topic> mtopics = null;
                        try {
                            String items = json.getString("data");
                            // An empty data string leaves mtopics null, which the code below
                            // treats like an empty page.
                            if (!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Topic>>() {
                                }.getType();
                                mtopics = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The list is cleared even when the new page is empty, so a refresh that
                        // returns nothing empties the screen while pageNumber keeps its old value.
                        topics.clear();
                        if (mtopics != null && mtopics.size() > 0) {
                            pageNumber = 1;
                            topics.addAll(mtopics);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                swipeLayout.setLoading(false);
                JSONObject json2 = (JSONObject) msg.obj;
                try {
                    if (json2.getInt("res") == 1) {
                        List<Topic> mtopics = null;
                        try {
                            String items = json2.getString("data");
                            if (!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Topic>>() {
                                }.getType();
                                mtopics = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty or missing page means the end was reached: pageNumber stays put
                        // and the toast says all data is loaded, so the next pull asks for the
                        // same page again.
                        if (mtopics != null && mtopics.size() > 0) {
                            pageNumber++;
                            topics.addAll(mtopics);
                        } else {
                            showToast("已经加载全部数据");
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void afterLogin(String tag) {
        super.afterLogin(tag);
        // Only the addTopic tag is handled; any other tag does nothing here.
        switch (tag) {
            case "addTopic":
                Intent intent = new Intent();
                intent.setClass(TopicListActivity.this, AddTopicActivity.class);
                startActivity(intent);
                break;
        }
    }
}
