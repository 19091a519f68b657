/*
 * Shows a paged, pull-to-refresh list of articles that a horizontal strip of categories can
 * filter, and lets a guest open only one article before requiring login. onCreateView finds the
 * views, builds both lists and their adapters, and asks a controller for the categories and the
 * first page of all articles. The controller is bound to the inherited handler, so results come
 * back in handleMsg, where each branch changes articleList or categoryList and then notifies the
 * matching adapter. currentCategoryIndex and pageNumber are state shared between the listeners and
 * handleMsg: the index picks between the unfiltered and the by-category query, and pageNumber
 * records the last page appended so load-more can ask for the next one.
 */
package slbw.com.goldenleaf.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import slbw.com.goldenleaf.business.ArticlesController;
import slbw.com.goldenleaf.model.Article;
import slbw.com.goldenleaf.model.Category;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleDetailActivity;
import slbw.com.goldenleaf.view.adapter.ArticleListAdapter;
import slbw.com.goldenleaf.view.adapter.CategoryListAdapter;
import slbw.com.goldenleaf.view.widget.HorizontialListView;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    HorizontialListView horizontialListView;
    ListView listView;
    private SwipeLayout swipeRefreshLayout;


    /**
     * handleMsg clears and refills this list and then notifies the adapter built over it in
     * initData.
     */
    private List<Article> articleList;
    private ArticleListAdapter adapter;
    private ArticlesController articlesController;

    private List<Category> categoryList;
    private CategoryListAdapter categoryListAdapter;
    /**
     * Position of the selected entry in categoryList. 0 is the synthetic all entry, so 0 selects
     * the unfiltered getArtcles call and any other value filters by that entry's name.
     */
    private int currentCategoryIndex = 0;

    private int pageSize = 20;
    /**
     * Last page merged into articleList. A successful replacing reply resets it to 1, and an
     * appending reply raises it only when it carries items. Example: after a refresh it is 1,
     * load-more requests 2, 20 rows arrive and it becomes 2, so the next load-more requests 3.
     */
    private int pageNumber = 1;


    @Override
    public String getTitle() {
        return "文章索引";
    }

    @Override
    public boolean needRemove() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, null);

        // Order matters: initData uses the views that initView finds, and initListener uses the
        // controller and lists that initData creates. The inherited handler already exists because
        // onCreate runs before onCreateView.
        initView(inflater, view);
        initData();
        initListener();

        return view;
    }

    private void initView(LayoutInflater inflater, View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        horizontialListView = (HorizontialListView) view.findViewById(R.id.horizontalListView);
        swipeRefreshLayout = (SwipeLayout) view.findViewById(R.id.swipeRefreshLayout);

    }

    private void initData() {
        articleList = new ArrayList<>();
        categoryList = new ArrayList<>();

        // Index 0 is a synthetic all-categories entry with id -1, marked current so the strip
        // starts on it; branch 2 of handleMsg rebuilds the same entry.
        Category category = new Category();

        category.setId(-1);

        category.setName("所有");
        category.setIsCurrent(true);
        categoryList.add(category);

        adapter = new ArticleListAdapter(getActivity(), articleList);
        categoryListAdapter = new CategoryListAdapter(getActivity(), categoryList);
        listView.setAdapter(adapter);
        horizontialListView.setAdapter(categoryListAdapter);

        // Both requests go out at once and reply through the inherited handler, so they can arrive
        // in either order.
        articlesController = new ArticlesController(application, handler);
        articlesController.getCategories(2);
        articlesController.getArtcles(1, pageSize, 1);
    }

    private void initListener() {
        swipeRefreshLayout.setOnPullListener( new SwipeLayout.OnPullListener(){
            @Override
            public void onRefresh() {
                // Refresh always restarts from page 1 of the selected filter, where index 0 means
                // unfiltered.
                if(currentCategoryIndex != 0) {
                    articlesController.getArtclesByCategory(categoryList.get(currentCategoryIndex).getName(), 1, pageSize, 1);
                } else {
                    articlesController.getArtcles(1, pageSize, 1);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the page after pageNumber in the current filter; pageNumber
                // itself moves only when that page arrives with rows.
                if(currentCategoryIndex != 0) {
                    articlesController.getArtclesByCategory(categoryList.get(currentCategoryIndex).getName(), pageNumber + 1, pageSize, 3);
                } else {
                    articlesController.getArtcles(pageNumber + 1, pageSize, 3);
                }
            }
        });

        listView.setOnItemClickListener(this);

        horizontialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old flag is cleared before the index moves, so only the tapped entry stays
                // marked current when the adapter redraws.
                categoryList.get(currentCategoryIndex).setIsCurrent(false);
                currentCategoryIndex = position;
                categoryList.get(currentCategoryIndex).setIsCurrent(true);

                categoryListAdapter.notifyDataSetChanged();

                // A filter change reloads from page 1 rather than keeping the previous category's
                // rows.
                if(currentCategoryIndex != 0) {
                    articlesController.getArtclesByCategory(categoryList.get(currentCategoryIndex).getName(), 1, pageSize, 1);
                } else {
                    articlesController.getArtcles(1, pageSize, 1);
                }
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

        switch (msg.what) {

            case 1:
                // Branch 1 replaces the list. The refresh spinner stops before res is read, so it
                // stops even when res is not 1 or reading res throws.
                swipeRefreshLayout.setRefreshing(false);
                JSONObject json = (JSONObject)msg.obj;
                try {
                    if(json.getInt("res") == 1) {
                        // Paging resets and the list clears only on a successful reply, so a
                        // failed refresh keeps the rows already shown.
                        pageNumber = 1;
                        articleList.clear();

                        List<Article> mAticleList = null;
                        // A missing data field is only logged; the list then stays empty after the
                        // clear, and the adapter still redraws.
                        try {
                            String items = json.getString("data");
                            if(!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Article>>() {
                                }.getType();
                                mAticleList = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(mAticleList != null && mAticleList.size() > 0) {
                            articleList.addAll(mAticleList);
                        }


                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                JSONObject json2 = (JSONObject)msg.obj;
                try {
                    if(json2.getInt("res") == 1) {
                        // Rebuilds the strip from scratch: the selection returns to index 0, and
                        // the all entry is re-added first, so server categories start at index 1.
                        categoryList.clear();

                        currentCategoryIndex = 0;
                        Category category = new Category();
                        category.setIsCurrent(true);
                        category.setId(-1);
                        category.setName("所有");
                        categoryList.add(category);

                        List<Category> mCategoryList = null;
                        try {
                            String items = json2.getString("data");
                            if(!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Category>>() {
                                }.getType();
                                mCategoryList = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(mCategoryList != null && mCategoryList.size() > 0) {
                            categoryList.addAll(mCategoryList);
                        }

                        categoryListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Branch 3 appends. The load-more indicator stops first, whatever the reply holds.
                swipeRefreshLayout.setLoading(false);
                JSONObject json3 = (JSONObject)msg.obj;
                try {
                    if(json3.getInt("res") == 1) {


                        List<Article> mAticleList = null;
                        try {
                            String items = json3.getString("data");
                            if(!TextUtils.isEmpty(items)) {
                                Type type = new TypeToken<List<Article>>() {
                                }.getType();
                                mAticleList = new Gson().fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(mAticleList != null && mAticleList.size() > 0) {
                            // Raised only when rows arrive, so after an empty page the next
                            // load-more asks for the same page again.
                            pageNumber++;
                            articleList.addAll(mAticleList);
                        }

                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    // A guest may open one article; opening a different one requires login.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail when no article id is stored yet, when the tapped article is the stored
        // one, or when the user is logged in; any other tap opens login with the tag
        // ArticleFragment.
        if(TextUtils.isEmpty(SharedPreferencesManager.getInstance(getActivity()).getValue("viewed_article_id"))
                ||SharedPreferencesManager.getInstance(getActivity()).getValue("viewed_article_id").equals(articleList.get(position).getId())
                || application.isLogin()
                ) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ArticleDetailActivity.class);
            intent.putExtra("article", articleList.get(position));
            // Only guests store the id. Reading while logged in therefore never uses up a guest's
            // one article, and a guest's first tap stores the id that later taps are compared
            // against.
            if(!application.isLogin()) {
                SharedPreferencesManager.getInstance(getActivity()).setValue("viewed_article_id", articleList.get(position).getId());
            }

            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            intent.putExtra("tag", "ArticleFragment");
            startActivity(intent);
        }
    }
}
