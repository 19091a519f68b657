/*
 * Requests article lists, single articles and the category list, all through the token GET helper.
 * The paged variants turn a 1-based page number into an offset.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;
import android.text.TextUtils;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.view.GLApplication;

public class ArticlesController extends BaseController {

	public ArticlesController(GLApplication application, Handler handler) {
		super(application, handler);
	}

	/**
	 * 获取文章列表
	 */
	public void getArtcles(int pageNumber,int PageSize, int tag) {
		AjaxParams params = new AjaxParams();
		// Offset is (pageNumber-1)*PageSize, so page 3 with size 10 sends limit=10&offset=20, and
		// page 1 starts at offset 0.
		getWithToken("/articles?sort=created_at,desc"+"&limit="+PageSize+"&offset="+(pageNumber-1)*PageSize, null, tag);
	}
	/**
	 * 获取文章列表
	 */
	public void getArtcles(int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/articles", null, tag);
	}
	/**
	 * 获取指定分类的文章列表
	 */
	public void getArclesByCategory(String category, int tag) {
		// A null or empty category falls back to the full "/articles" list.
		if (!TextUtils.isEmpty(category)) {
			getWithToken("/articles?category="+category, null, tag);
		} else {
			getArtcles(tag);
		}
	}

	public void getArtclesByCategory(String category,int pageNumber,int PageSize, int tag) {
		AjaxParams params = new AjaxParams();
		// Adds the category filter to the same newest-first paging as getArtcles; page 2 with size
		// 5 gives offset 5.
		getWithToken("/articles?category="+category+"&sort=created_at,desc"+"&limit="+PageSize+"&offset="+(pageNumber-1)*PageSize, null, tag);
	}

	/**
	 * 获取指定文章
	 */
	public void showArtcle(String article_id, int tag) {
		AjaxParams params = new AjaxParams();
		getWithToken("/articles/" + article_id, null, tag);
	}

	/**
	 * 获取分类信息
	 * 
	 * @param tag
	 */
	public void getCategories(int tag) {
		getWithToken("/categories", null, tag);
	}
}
