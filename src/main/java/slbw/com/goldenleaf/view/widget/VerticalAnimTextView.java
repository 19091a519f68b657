/*
 * Shows the entries of a string array one after another, each with a down-to-up animation. When an
 * animation ends it starts the next entry, and after the last entry it goes back to the first.
 * Once setTextList is called, this loop runs on with no timer. currentIndex always points one past
 * the entry on screen.
 */
package slbw.com.goldenleaf.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.LogUtils;

/**
 * 字符串文字动画view
 */

public class VerticalAnimTextView extends TextView {

    private String[] textList;
    /**
     * 当前正在显示的字段索引
     */
    private int currentIndex = 0;

    public VerticalAnimTextView(Context context) {
        super(context);
    }

    public VerticalAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalAnimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call starts a display and animation chain through nextText.
     */
    public void setTextList(String[] textList) {
        this.textList = textList;
        nextText();
    }

    private void nextText() {
        if (textList == null || textList.length == 0) {
            LogUtils.e("没有设置显示数组");
            return;
        }
        // Wrap-around: with three entries it shows 0, 1 and 2, and then index 3 resets to 0.
        if (currentIndex >= textList.length) {
            currentIndex = 0;
        }
        setText(textList[currentIndex]);
        // Increments before the animation starts, so currentIndex is left one past the shown
        // entry.
        currentIndex++;
        startDowntoupAnim();
    }

    /**
     * 根据当前currentIndex，向前切换显示文字
     */
    private void preText() {
        if (textList == null || textList.length == 0) {
            LogUtils.e("没有设置显示数组");
            return;
        }
        // Steps backwards: at 0 or below it jumps to the last entry, shows it, then decrements. It
        // plays no animation.
        if (currentIndex <= 0) {
            currentIndex = textList.length - 1;
        }
        setText(textList[currentIndex]);
        currentIndex--;
    }

    /**
     * 控件文字动画
     */
    private void startDowntoupAnim() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_down_to_up);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the next entry from the end callback is what keeps the cycle running.
                nextText();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    /**
     * 返回当前正在显示文字数组索引
     * @return
     */
    public int getCurrentIndex() {
        // Subtracts one to undo the post-increment. Example: while entry 2 shows, currentIndex is
        // 3 and this returns 2; a currentIndex of 0 returns 0.
        return currentIndex-1==-1?0:(currentIndex-1);
    }

    /**
     * 设置当前显示文字数组索引
     */
    public void setCurrentIndex(int currentIndex) {
        // Sets the index that nextText will show next; a value at or past the array length wraps
        // to 0 at that step.
        this.currentIndex = currentIndex;
    }
}
