/*
 * Shows a list of strings as a dropdown under an anchor view, through one shared instance.
 * getInstance keeps that instance while the same Context is passed; for any other Context it hides
 * the old window and builds a new one, so the window stays tied to the Context it was built with.
 * The static isPopUp flag tracks whether the window is showing. ShowSelector sets it, and both
 * hidePopWindow and the dismiss listener clear it; the listener covers outside touches.
 */
package slbw.com.goldenleaf.view.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import slbw.com.goldenleaf.R;

/**
 * 标签下方的下拉选择列表。单例，换了 Context（另一个 Activity）时重建窗口。
 */
public class PopSelector {
    public static boolean isPopUp = false;
    private static PopSelector instance;

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public static PopSelector getInstance(Context context) {
        // Contexts are compared by identity, so only the very same Activity object reuses the
        // window.
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.hidePopWindow();
            }
            instance = new PopSelector(context);
        }
        return instance;
    }

    private PopSelector(Context context) {
        this.context = context;
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // The window is focusable, outside-touchable and given a background, so a tap outside it
        // dismisses it.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopUp = false;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void ShowSelector(String[] items, View anchor) {
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.list_item_pop_selector, items));
        // The popup takes the anchor's current width, so the anchor must already be laid out;
        // before layout that width is 0.
        popupWindow.setWidth(anchor.getWidth());
        popupWindow.showAsDropDown(anchor);
        isPopUp = true;
    }

    public void hidePopWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        isPopUp = false;
    }
}
