/*
 * Binds ButtonItem rows into a RecyclerView using the item_menu layout, each row an icon-font
 * glyph, a label and a divider, and forwards row clicks and long clicks to a listener of type L.
 * Subclasses fix L and implement the two abstract methods to call the matching method on their
 * listener type. The text and line colours given to the constructor are applied to every row as it
 * is bound.
 */
package app.core.main;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bcloud.DDDRPILD.R;
import com.brivafen.utils.IconFontUtils;
import com.brivafen.wrap.config.ButtonItem;

import java.util.List;

/** 侧滑菜单和下拉菜单共用的列表适配器（行布局 item_menu），L 为各自的点击监听 */
public abstract class MenuListAdapter<L> extends RecyclerView.Adapter<MenuListAdapter.MenuViewHolder> {
    public Context context;
    public List<ButtonItem> items;
    public int textColor;
    public int lineColor;
    /**
     * Stays null until setOnItemClickListener; both row handlers check it, so clicks before then
     * do nothing.
     */
    public L listener;

    public MenuListAdapter(Context context, List<ButtonItem> items, int textColor, int lineColor) {
        this.context = context;
        this.items = items;
        this.textColor = textColor;
        this.lineColor = lineColor;
    }

    public void setOnItemClickListener(L listener) {
        this.listener = listener;
    }

    // 交给子类调用各自监听的方法
    public abstract void onItemClick(L listener, View view, int position);

    public abstract void onItemLongClick(L listener, View view, int position);

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        ButtonItem item = items.get(position);

        holder.icon.setTypeface(IconFontUtils.typeface);
        // The icon is text drawn in the icon font: getFontString turns item.icon into markup that
        // Html.fromHtml renders, so the typeface must be set first for the glyph to appear.
        holder.icon.setText(Html.fromHtml(IconFontUtils.getFontString(item.icon)));
        holder.icon.setTextColor(textColor);
        holder.label.setText(item.label);
        holder.label.setTextColor(textColor);
        holder.line.setBackgroundColor(lineColor);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays right after rows move; it can be RecyclerView.NO_POSITION (-1)
                    // while the row is being removed.
                    onItemClick(listener, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    onItemLongClick(listener, v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even with no listener, so no ordinary
                // click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the three row views once per inflated row, so rebinding does not search the layout
     * again.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView icon;
        public TextView label;
        public View line;

        public MenuViewHolder(View itemView) {
            super(itemView);
            icon = (TextView) itemView.findViewById(R.id.menu_item_icon);
            label = (TextView) itemView.findViewById(R.id.menu_item_label);
            line = itemView.findViewById(R.id.menu_item_line);
        }
    }
}
