/*
 * A bottom-style dialog with a title, a message and cancel/confirm buttons. Button clicks go to an
 * optional listener. Every constructor runs init, which inflates the layout, wires the buttons and
 * sizes the window to full width and content height. If the caller passes a View, that View
 * becomes the dialog content in place of the inflated layout. The title, message and button
 * setters still change the inflated layout's views in that case.
 */
package slbw.com.goldenleaf.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.LogUtils;

/**
 * 自定义Dialog
 */

public class CustomDialog extends Dialog{

    private final String TAG = "CustomDialog-";
    private Context context;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnCancel;
    private Button btnConfirm;
    /**
     * Caller-supplied content; when non-null it replaces the inflated layout as what the dialog
     * shows.
     */
    private View view = null;
    private View contentView = null;
    private LinearLayout llayoutDialog = null;

    /**
     * May be null; button clicks are then ignored.
     */
    private OnCustomDialgClickListener onCustomDialogClickListener;

    public CustomDialog(Context context, View v) {
        super(context, R.style.custom_dialog_style);
        this.context = context;
        this.view = v;
        init();
    }

    public CustomDialog(Context context, View v, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.view = v;
        init();
    }

    public CustomDialog(Context context) {
        this(context, false);
    }

    public CustomDialog(Context context, boolean progressDialog) {
        // Passes a null view, so the inflated layout becomes the dialog content.
        this(context, null);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG + "onCreate");
    }

    /**
     * Must run before any setter, because every setter uses the views looked up here.
     */
    public void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_dialog, null);
        llayoutDialog = (LinearLayout) contentView.findViewById(R.id.llayout_custom_dialog);
        tvTitle = (TextView) llayoutDialog.findViewById(R.id.tv_custom_dialog_title);
        tvContent = (TextView) llayoutDialog.findViewById(R.id.tv_custom_dialog_content);
        btnCancel = (Button) llayoutDialog.findViewById(R.id.btn_custom_dialog_cancel);
        btnConfirm = (Button) llayoutDialog.findViewById(R.id.btn_custom_dialog_confirm);
        // The buttons do not dismiss the dialog themselves; the listener has to call dismiss if
        // that is wanted.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCustomDialogClickListener != null) {
                    onCustomDialogClickListener.onCancel();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCustomDialogClickListener != null) {
                    onCustomDialogClickListener.onConfirm();
                }
            }
        });
        if (view != null) {
            setContentView(view);
        } else {
            setContentView(contentView);
        }
        Window window = getWindow();
        window.setWindowAnimations(R.style.custom_dialog_anim);
        window.setBackgroundDrawableResource(R.color.no_color);
        // Removing the decor padding lets the MATCH_PARENT width reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        window.setAttributes(lp);
        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
    }

    public void setTitle(String title) {
        // A null title is shown as empty text.
        tvTitle.setText(title == null ? "" : title);
    }

    @Override
    public void setTitle(int res) {
        tvTitle.setText(res);
    }

    /**
     * 设置Dialog显示消息
     *
     * @param msg
     */
    public void setMessage(String msg) {
        tvContent.setText(msg == null ? "" : msg);
    }

    public void setMessage(int res) {
        tvContent.setText(res);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setCancelBtnVisibility(int visibility) {
        btnCancel.setVisibility(visibility);
    }

    public void setConfirmBtnVisibility(int visibility) {
        btnConfirm.setVisibility(visibility);
    }

    public void setCancelBtnText(String text) {
        btnCancel.setText(text);
    }

    public void setCancelBtnText(int res) {
        btnCancel.setText(res);
    }

    public void setConfirmBtnText(String text) {
        btnConfirm.setText(text);
    }

    public void setConfirmBtnText(int res) {
        btnConfirm.setText(res);
    }

    public void setOnCustomDialogClickListener(OnCustomDialgClickListener onCustomDialogClickListener) {
        this.onCustomDialogClickListener = onCustomDialogClickListener;
    }

    public interface OnCustomDialgClickListener {
        void onCancel();

        void onConfirm();
    }
}
