/*
 * Base for tab fragments that load data asynchronously. onCreate caches the GLApplication and
 * builds the Handler that subclasses pass to their controllers, and each message on it goes
 * through a shared error check before reaching the hook handleMsg. Subclasses must supply getTitle
 * and needRemove. The handler exists only after onCreate, which Android calls before onCreateView,
 * where the subclasses use it.
 */
package slbw.com.goldenleaf.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.util.LogUtils;
import slbw.com.goldenleaf.view.GLApplication;
import slbw.com.goldenleaf.view.widget.NavBar;

public abstract class BaseFragment extends Fragment {

    protected GLApplication application;
    protected NavBar navBar;
    protected Handler handler;
    private int bindIngd;
    private int bindId;

    public BaseFragment() {
    }


    public void setNavBar(NavBar navBar) {
        this.navBar = navBar;
    }
    public int getBindId() {
        return bindIngd;
    }

    public void setBindId(int bindIngd) {
        this.bindIngd = bindIngd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (GLApplication) getActivity().getApplication();
        initHandler();
    }

    private void initHandler() {
        // A Handler built with no arguments binds to the looper of the thread that creates it, the
        // main thread here, so handleMsg can update views and adapters directly.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject value = (JSONObject) msg.obj;
                // A null obj or a missing res leaves res at 0, which shows the load-failed toast.
                // Codes -1, 0, 400, 401 and 404 show a toast, and the last three also log; any
                // other code shows nothing.
                int res = 0;
                if (value != null) {
                    try {
                        res = value.getInt("res");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                switch (res) {
                    case -1:
                        showToast("网络错误，请重试！");
                        break;
                    case 0:
                        showToast("加载失败！");
                        break;

                    case 404:
                        showToast("请求地址错误！");
                        LogUtils.e("server_error_404");
                        break;

                    case 400:
                        showToast("参数不正确！");
                        LogUtils.e("server_error_400");
                        break;
                    case 401:
                        showToast("获取授权失败！");
                        LogUtils.e("server_error_401");
                        break;

                }
                // Runs for every message, errors included, so subclasses still stop their spinners
                // and must check res themselves.
                handleMsg(msg);
            }
        };
    }

    public void handleMsg(Message msg) {
    }

    protected void showToast(String msg) {
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends and never clears. It parses the named JSON field as a list of itemClass;
     * TypeToken.getParameterized builds List of itemClass at runtime, which an anonymous TypeToken
     * cannot do for a type variable T. An empty string leaves list unchanged, and a missing field
     * is only logged.
     */
    protected <T> void getListModel(String itemName, List<T> list, JSONObject json, Class<T> itemClass) {
        try {
            String items = json.getString(itemName);
            if(!TextUtils.isEmpty(items)) {
                Type type = TypeToken.getParameterized(List.class, itemClass).getType();
                List<T> parsed = new Gson().fromJson(items, type);
                if (parsed != null)
                    list.addAll(parsed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract String getTitle();

    public abstract boolean needRemove();
}
