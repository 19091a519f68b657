/*
 * Shows one ViewPager page per list element. instantiateItem inflates each page from the one
 * layout, hands it to the subclass's Operate and adds it to the container, and destroyItem removes
 * it again. Because the page view itself is returned as the page key, isViewFromObject can compare
 * by identity. The page-change callbacks are empty, so a subclass registered as listener overrides
 * only the ones it needs.
 */
package slbw.com.goldenleaf.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器：每项一页，页面由 layoutResId 生成，交给 Operate 填充。
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private Context context;
    private List<T> list;
    private int layoutResId;

    public BaseViewPagerAdapter(Context context, List<T> list, int layoutResId) {
        this.context = context;
        this.list = list;
        this.layoutResId = layoutResId;
    }

    /**
     * Called once for each page the pager creates, before the page is attached; the view is always
     * freshly inflated, never reused.
     */
    public abstract void Operate(View view, T t);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(layoutResId, container, false);
        Operate(view, list.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
