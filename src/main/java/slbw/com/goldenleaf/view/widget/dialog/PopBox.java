/*
 * A dialog with no title that back or an outside touch cannot cancel, so it closes only when code
 * dismisses it, usually inside the button listeners. Callers set it up step by step (content text,
 * OK and cancel labels, listeners, progress bar) and then call showDialog. Each show method makes
 * its part visible, and only the tips image has a method to hide it.
 */
package slbw.com.goldenleaf.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import slbw.com.goldenleaf.R;

/**
 * 模态提示框：提示图、内容、进度条与确定/取消按钮，按钮默认隐藏，由监听者自行 dismiss。
 */
public class PopBox extends Dialog {
    private ImageView tipsImg;
    private TextView content;
    private ProgressBar progress;
    private Button btnOk;
    private Button btnCancel;

    public PopBox(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_pop_box);
        setCancelable(false);
        tipsImg = (ImageView) findViewById(R.id.popTipsImg);
        content = (TextView) findViewById(R.id.popContent);
        progress = (ProgressBar) findViewById(R.id.popProgress);
        btnOk = (Button) findViewById(R.id.popOk);
        btnCancel = (Button) findViewById(R.id.popCancel);
    }

    public void hideTipsImg() {
        tipsImg.setVisibility(View.GONE);
    }

    public void showContent(String text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
    }

    public void showBtnOk(String label) {
        btnOk.setText(label);
        btnOk.setVisibility(View.VISIBLE);
    }

    public void showBtnCancel(String label) {
        btnCancel.setText(label);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * The listener replaces the button's default behaviour, so it must call dismiss itself to
     * close the box.
     */
    public void setOKClickListener(View.OnClickListener listener) {
        btnOk.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    public void showProcessBar() {
        progress.setVisibility(View.VISIBLE);
    }

    public void showDialog() {
        show();
    }
}
