/*
 * Drawer-menu form of MenuListAdapter that fixes the listener type to NavItemClickListener and
 * passes each click and long click straight to it. The base adapter calls these methods only after
 * checking that a listener is set.
 */
package app.core.main.drawer;

import android.content.Context;
import android.view.View;

import app.core.main.MenuListAdapter;

import com.brivafen.wrap.config.ButtonItem;

import java.util.List;

/** 侧滑菜单列表适配器 */
public class NavMenuAdapter extends MenuListAdapter<NavItemClickListener> {

    public NavMenuAdapter(Context context, List<ButtonItem> items, int textColor, int lineColor) {
        super(context, items, textColor, lineColor);
    }

    @Override
    public void onItemClick(NavItemClickListener listener, View view, int position) {
        listener.onItemClick(view, position);
    }

    @Override
    public void onItemLongClick(NavItemClickListener listener, View view, int position) {
        listener.onItemLongClick(view, position);
    }
}
