/*
 * Inflates the bar layout into itself and offers setters for a title, a left button and a right
 * button that is either text or an image. The right side keeps two flags, whether it is shown and
 * whether it is an image. updateRight derives both right views' visibility from these flags, so at
 * most one is visible and the setters can be called in any order.
 */
package slbw.com.goldenleaf.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import slbw.com.goldenleaf.R;

/**
 * 顶部导航栏：左侧返回、居中标题、右侧文字或图片按钮。左右按钮默认隐藏。
 */
public class NavBar extends RelativeLayout {
    private TextView navLeft;
    private TextView navTitle;
    private TextView navRight;
    private ImageView navRightImage;
    private boolean rightShown;
    private boolean rightIsImage;

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_nav_bar, this, true);
        setBackgroundResource(R.color.nav_color);
        // The minimum height is 48 dp converted to pixels; for example, a density of 2.0 gives 96
        // pixels.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        navLeft = (TextView) findViewById(R.id.navLeft);
        navTitle = (TextView) findViewById(R.id.navTitle);
        navRight = (TextView) findViewById(R.id.navRight);
        navRightImage = (ImageView) findViewById(R.id.navRightImage);
    }

    public void setTitle(CharSequence title) {
        navTitle.setText(title);
    }

    public void showLeft(boolean show) {
        navLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public void showRight(boolean show) {
        rightShown = show;
        updateRight();
    }

    public void setRightText(CharSequence text) {
        navRight.setText(text);
        rightIsImage = false;
        updateRight();
    }

    public void setRightImage(int resId) {
        navRightImage.setImageResource(resId);
        rightIsImage = true;
        updateRight();
    }

    public void onLeftClick(View.OnClickListener listener) {
        navLeft.setOnClickListener(listener);
    }

    /**
     * The same listener goes to both right views, so it keeps working when the right side switches
     * between text and image.
     */
    public void onRightClick(View.OnClickListener listener) {
        navRight.setOnClickListener(listener);
        navRightImage.setOnClickListener(listener);
    }

    private void updateRight() {
        navRight.setVisibility(rightShown && !rightIsImage ? VISIBLE : GONE);
        navRightImage.setVisibility(rightShown && rightIsImage ? VISIBLE : GONE);
    }
}
