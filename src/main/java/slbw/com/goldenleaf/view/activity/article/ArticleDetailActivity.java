/*
 * Shows one article, first from the serialized copy passed in the intent under "article" and then
 * from the server's reply. initData reads the extra, asks ArticlesController for the article by
 * its id, and fills the views at once. The reply arrives in handleMsg as msg.what 1. Gson parses
 * its "data" field, and a parsed article replaces the field before setViewData runs again.
 * onCreate calls initView before initData because setViewData needs the views already found.
 */
package slbw.com.goldenleaf.view.activity.article;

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
import slbw.com.goldenleaf.business.ArticlesController;
import slbw.com.goldenleaf.model.Article;
import slbw.com.goldenleaf.util.image.ImageLoader;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;

public class ArticleDetailActivity extends BaseActivity {

    /**
     * Set from the intent extra in initData and possibly replaced by the server copy in handleMsg;
     * setViewData always reads whatever this field holds at the time.
     */
    private Article article;
    private NavBar navBar;
    private ImageLoader imageLoader;
    private TextView userName;
    private TextView content;
    private ImageView image;
    private ArticlesController articlesController;
    private TextView articleTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        // A placeholder title, overwritten by setViewData with the article's own title later in
        // the same onCreate.
        navBar.setTitle("文章标题");
        navBar.showLeft(true);

        userName = (TextView) findViewById(R.id.userName);
        content = (TextView) findViewById(R.id.content);
        image = (ImageView) findViewById(R.id.image);
        articleTitle = (TextView) findViewById(R.id.articleTitle);
    }

    private void initData() {
        imageLoader = new ImageLoader(this);
        // The caller must put a Serializable Article under "article"; the next lines call
        // article.getId() and its getters without checking for null.
        article = (Article) getIntent().getSerializableExtra("article");
        articlesController = new ArticlesController(application,handler);
        // The second argument, 1, is the same value handleMsg switches on to parse the article
        // reply.
        articlesController.showArtcle(article.getId(),1);
        // Fills the views from the intent copy right away, before any reply reaches handleMsg.
        setViewData();
    }

    private void setViewData() {
        navBar.setTitle(article.getTitle());
        content.setText(article.getBody());
        userName.setText("作者: "+article.getAuthor().getUser_name());

        // The image address is the server_image_addr string resource with the article's picture
        // value appended directly after it.
        imageLoader.displayImage(getResources().getString(R.string.server_image_addr)+article.getPicture(), image,R.drawable.article_big_image);
        articleTitle.setText(article.getTitle());
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            //显示文章
            case 1:
                // Expects msg.obj to hold the JSON reply object for this request.
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Only a res of 1 is acted upon; any other value leaves the intent copy on
                    // screen. getInt throws JSONException when res is missing, and the outer catch
                    // logs it.
                    int res = json.getInt("res");
                    if(res == 1) {
                        Article mAticle = null;
                        try {
                            //data数据
                            String items = json.getString("data");
                            // An empty data string leaves mAticle null, so the views are simply
                            // redrawn from the article already held.
                            if(!TextUtils.isEmpty(items)) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass captures Article as the target
                                // type that Gson builds from the data string.
                                Type type = new TypeToken<Article>() {
                                }.getType();
                                mAticle = gson.fromJson(items, type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The server copy, when the reply holds one, replaces the article from the
                        // intent, and the views are redrawn.
                        if (mAticle != null)
                            article = mAticle;
                        setViewData();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
