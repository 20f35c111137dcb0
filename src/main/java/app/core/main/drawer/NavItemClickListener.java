/*
 * Receives drawer row clicks and long clicks from NavMenuAdapter, with the row view and its
 * adapter position.
 */
package app.core.main.drawer;

import android.view.View;

/** 侧滑菜单条目点击监听 */
public interface NavItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
