/*
 * Adds pull-up-to-load-more to the platform pull-to-refresh layout by sliding its first ViewGroup
 * child upward while the finger drags. Once the child cannot scroll further down,
 * onInterceptTouchEvent claims upward drags and onTouchEvent shifts the child by half the finger
 * distance. Each shift stores the child's new top in mCurrentTargetOffsetTop, which onLayout
 * reapplies. On release, isLoadMore fires onLoadMore if the child was dragged past loadMoreDelay,
 * and an animation slides the child back to top 0.
 */
package slbw.com.goldenleaf.view.widget.swipe;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.device.DensityUtil;

/**
 * @function 支持上拉加载的下拉刷新控件
 */
public class SwipeLayout extends SwipeRefreshLayout {

    private OnPullListener listener;
    private View childView;
    private float mStartY;
    private int mCurrentTargetOffsetTop = 0;
    /**
     * Release threshold: the child's top must be more than 80dp above zero for onLoadMore to fire;
     * minDelay is the 8dp halved drag a move must exceed before the child shifts.
     */
    private int loadMoreDelay = DensityUtil.dip2px(getContext(), 80);
    private int minDelay = DensityUtil.dip2px(getContext(), 8);
    private static final int ANIMATE_TO_TRIGGER_DURATION = 250;
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;
    private DecelerateInterpolator mDecelerateInterpolator;
    private int mFromPostion = 0;
    private boolean isLoadingMore = false;
    private boolean isBacking = false;
    private boolean isPulldown = false;

    /**
     * Moves the child itself with offsetTopAndBottom on each frame rather than applying a
     * transformation, so layout positions and touch targets move with it.
     */
    private final Animation mAnimateToCorrectPosition = new Animation() {

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Interpolates from mFromPostion toward 0; for example from -120 at interpolatedTime
            // 0.25 the target is -120 + 30 = -90.
            int targetTop = mFromPostion + (int) ((0 - mFromPostion) * interpolatedTime);
            // The offset is relative to the child's current top, so frames stay correct whatever
            // the previous frame achieved.
            int offset = targetTop - childView.getTop();

            setTargetOffsetTopAndBottom(offset);
            // isBacking is cleared on any frame that needs no movement, such as when the child
            // already sits at 0.
            if (offset == 0) {
                isBacking = false;
            }
        }
    };

    public SwipeLayout(Context context) {
        super(context);
        init();
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);
        super.setColorSchemeResources(R.color.nav_color, R.color.green,
                R.color.blue, R.color.green);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isConsum = true;
        int currentY = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive delY means the finger moved up; zero or negative counts as a pull-down.
                int delY = (int) (mStartY - currentY);
                if (delY > 0) isPulldown = false;
                else isPulldown = true;
                // Intercepts when the child is at its bottom and the finger moves up, or when the
                // child is already displaced. Resetting mStartY makes later deltas incremental.
                if (!canChildScrollDown() && (!isPulldown || mCurrentTargetOffsetTop != 0)) {
                    mStartY = currentY;
                    return isConsum;
                }
                // Other moves go to the base class so its pull-to-refresh still works.
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                animToBottom();
                break;
            default:
                break;
        }
        // DOWN, UP and CANCEL also reach the base class so it can track the whole gesture.
        isConsum = super.onInterceptTouchEvent(ev);
        return isConsum;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                int delY = (int) (mStartY - currentY);
                // Halving gives drag resistance: a 40px upward move becomes 20, which shifts the
                // child only if it exceeds minDelay (16px at density 2).
                delY /= 2;

                if (delY > 0) isPulldown = false;
                else isPulldown = true;

                if (!canChildScrollDown() && delY > minDelay) {
                    // If the child's top is at least delY, the shift becomes the whole top; with
                    // top 30 and delY 20 the child moves by -30 to exactly 0.
                    delY = childView.getTop() - delY >= 0 ? childView.getTop() : delY;
                    setTargetOffsetTopAndBottom(-delY);
                    // mStartY is reset only after a shift, so small moves accumulate until they
                    // pass minDelay.
                    mStartY = currentY;
                } else {
                    // Hands the move back to the intercept logic, which may refresh mStartY and
                    // the pull direction.
                    onInterceptTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                animToBottom();
                break;
            default:
                break;
        }
        // The base class still receives every event for its own refresh handling.
        return super.onTouchEvent(event);
    }

    /**
     * Picks the first ViewGroup child; plain View children are skipped, and childView stays null
     * when there is none, which callers check before using it.
     */
    private void ensureChildView() {
        if (childView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ViewGroup) {
                    childView = child;
                    break;
                }
            }
            if (childView == null) return;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (childView == null) ensureChildView();
        if (childView == null) return;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() == 0) return;
        if (childView == null) ensureChildView();
        if (childView == null) return;

        final View child = childView;
        final int childLeft = getPaddingLeft();
        // Reapplying the stored offset keeps a relayout during a drag from snapping the child
        // back.
        final int childTop = mCurrentTargetOffsetTop + getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    /**
     * 设置偏移量
     * @param offset 偏移量
     */
    private void setTargetOffsetTopAndBottom(int offset) {
        childView.offsetTopAndBottom(offset);
        // Stores the absolute top rather than the offset, which is what the release threshold and
        // the animation start read.
        mCurrentTargetOffsetTop = childView.getTop();
    }

    /**
     * 子View是否可以向下滑动
     */
    public boolean canChildScrollDown() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (childView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) childView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return childView.getScrollY() > 0;
            }
        } else {
            // True while the child has more content below, in which case drags belong to the
            // child.
            return ViewCompat.canScrollVertically(childView, 1);
        }
    }

    private void animToBottom() { // 释放时的动画
        isLoadMore();
        animateOffsetToCorrectPosition(mCurrentTargetOffsetTop);
    }

    /**
     * 加载更多
     */
    private void isLoadMore() {
        isBacking = true;
        // With loadMoreDelay 160px, a top of -170 passes because -160 > -170; isLoadingMore blocks
        // repeat calls until setLoading(false).
        if (-loadMoreDelay > mCurrentTargetOffsetTop && !isLoadingMore) {
            System.out.println("正在加载更多");
            isLoadingMore = true;
            if (listener != null) listener.onLoadMore();
        }
    }

    /**
     * 设置加载结束
     * @param isLoading false:结束；true:加载中
     */
    public void setLoading(boolean isLoading) {
        // Callers must pass false when loading finishes, or later releases never call onLoadMore
        // again.
        isLoadingMore = isLoading;
    }

    /**
     * 回弹动画
     */
    private void animateOffsetToCorrectPosition(int from) {
        mFromPostion = from;
        // The shared animation must be reset before reuse, and clearAnimation stops a bounce
        // already running.
        mAnimateToCorrectPosition.reset();
        mAnimateToCorrectPosition.setDuration(ANIMATE_TO_TRIGGER_DURATION);
        mAnimateToCorrectPosition.setInterpolator(mDecelerateInterpolator);
        childView.clearAnimation();
        childView.startAnimation(mAnimateToCorrectPosition);
    }

    /**
     * @function 下拉刷新或上拉加载监听类
     */
    public interface OnPullListener extends SwipeRefreshLayout.OnRefreshListener{
        void onRefresh(); // 下拉刷新
        void onLoadMore(); // 上拉加载更多
    }

    /**
     * 设置监听类（仅限下拉刷新和上拉加载监听类）
     * @param listener 监听类
     */
    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
        // The same object is kept for onLoadMore and registered with the base class for onRefresh.
        super.setOnRefreshListener(listener);
    }

    /**
     * 获取是否处于回弹动画过程
     * @return true - 回弹动画中
     */
    public boolean isBacking() {
        // True from release until an animation frame finds no offset left to apply.
        return isBacking;
    }
}
