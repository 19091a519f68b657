/*
 * Lays out every adapter item side by side from the left padding and scrolls them horizontally by
 * moving the view's scroll offset. fillChildren creates all children at once, on setAdapter and on
 * each data change the adapter reports. Each child is measured at its natural width, and onLayout
 * records the total content width that bounds scrolling. Children keep taps until the finger moves
 * past the touch slop. After that the content is dragged, and on release it is flung with a
 * Scroller that computeScroll advances frame by frame.
 */
package slbw.com.goldenleaf.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把适配器的每一项从左到右排开，可左右拖动/滑动，点击项回调 OnItemClickListener。
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX, lastX;
    private int contentWidth;

    /**
     * Rebuilds all children whenever the adapter reports a data change, so the row mirrors the
     * adapter's current items.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillChildren();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillChildren() {
        // Every child is dropped and rebuilt from getView with no recycled view. Each child gets a
        // click listener that calls performItemClick with its position and the adapter's id, which
        // reaches any OnItemClickListener set on this AdapterView.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final View child = adapter.getView(i, null, this);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, adapter.getItemId(position));
                }
            });
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        // An UNSPECIFIED width lets each child take its natural width, since the row may be wider
        // than the view. Heights follow the parent's spec minus the vertical padding.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The view's own height is the tallest child plus padding, resolved against the parent's
        // spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: left and right padding of 10 and three children 100 wide give a content width
        // of 320. In a view 200 wide the scroll range is then 0 to 120, and the current offset is
        // clamped into it in case the content shrank.
        contentWidth = x + getPaddingRight();
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        return Math.max(0, contentWidth - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move beyond the touch slop takes the gesture from the children, so a
                // short tap still reaches their click listeners.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    lastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                // The velocity is negated because a finger moving left must raise the scroll
                // offset. ACTION_UP then falls through into ACTION_CANCEL, so the tracker is
                // recycled after the fling is started.
                scroller.fling(getScrollX(), 0, -(int) velocityTracker.getXVelocity(), 0, 0, maxScroll(), 0, 0);
                invalidate();
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
