/*
 * Dropdown-menu form of MenuListAdapter that fixes the listener type to DropdownItemClickListener
 * and passes each click and long click straight to it. The base adapter calls these methods only
 * after it has checked that a listener is set.
 */
package app.core.main.dropdown;

import android.content.Context;
import android.view.View;

import app.core.main.MenuListAdapter;

import com.brivafen.wrap.config.ButtonItem;

import java.util.List;

/** 下拉菜单列表适配器 */
public class DropdownMenuAdapter extends MenuListAdapter<DropdownItemClickListener> {

    public DropdownMenuAdapter(Context context, List<ButtonItem> items, int textColor, int lineColor) {
        super(context, items, textColor, lineColor);
    }

    @Override
    public void onItemClick(DropdownItemClickListener listener, View view, int position) {
        listener.onItemClick(view, position);
    }

    @Override
    public void onItemLongClick(DropdownItemClickListener listener, View view, int position) {
        listener.onItemLongClick(view, position);
    }
}
