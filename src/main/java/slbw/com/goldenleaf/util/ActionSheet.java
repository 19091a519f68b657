/*
 * Only holds a callback interface that reports the position of the clicked menu item.
 */
package slbw.com.goldenleaf.util;

public class ActionSheet {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}
}
