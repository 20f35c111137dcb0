/*
 * Receives dropdown row clicks and long clicks from DropdownMenuAdapter, with the row view and its
 * adapter position.
 */
package app.core.main.dropdown;

import android.view.View;

/** 下拉菜单条目点击监听 */
public interface DropdownItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
