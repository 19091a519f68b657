/*
 * Supplies the title 首页 and a false needRemove, and adds no view or message handling.
 */
package slbw.com.goldenleaf.view.fragment;

public class DiagonsisFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return "首页";
    }

    @Override
    public boolean needRemove() {
        return false;
    }
}
