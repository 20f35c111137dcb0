// Plain stand-in for the bottom-sheet menu dialog library (g.a.a, a library not served on Maven
// Central), written from the app's calls only.
package g.a.a;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 底部菜单弹窗: 列表(0)或宫格(1)显示 Menu 中可见的菜单项
 */
public class a {

    private static final int GRID_COLUMNS = 4;

    private final Context context;
    private int bgColor = Color.WHITE;
    private int textColor = Color.parseColor("#333333");
    private int mode = 0;
    private int lineFlag = 0;
    private String title;
    private boolean cancelOnTouchOutside = true;
    private Menu menu;
    private c_2 listener;
    private DialogInterface.OnCancelListener cancelListener;

    public a(Context context) {
        this.context = context;
    }

    // 背景色
    public void a(int bgColor) {
        this.bgColor = bgColor;
    }

    // 文字颜色
    public void d(int textColor) {
        this.textColor = textColor;
    }

    // 0 列表, 1 宫格
    public void b(int mode) {
        this.mode = mode;
    }

    // 1 时各行之间画分隔线
    public void c(int lineFlag) {
        this.lineFlag = lineFlag;
    }

    public void a(String title) {
        this.title = title;
    }

    // 点击外部是否取消
    public void a(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void a(Menu menu, c_2 listener) {
        this.menu = menu;
        this.listener = listener;
    }

    public void a(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    // 显示
    public void a() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(bgColor);
        root.setPadding(0, dp(8), 0, dp(8));

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(textColor);
            titleView.setTextSize(16);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(dp(16), dp(8), dp(16), dp(8));
            root.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout row = null;
        int index = 0;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            final int shownIndex = index++;
            View cell = mode == 1 ? makeGridCell(item) : makeListCell(item);
            cell.setClickable(true);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.a(new b_2(item.getItemId(), shownIndex));
                }
            });

            if (mode == 1) {
                // 每行 4 个
                if (shownIndex % GRID_COLUMNS == 0) {
                    if (row != null && lineFlag == 1) {
                        root.addView(makeLine());
                    }
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setWeightSum(GRID_COLUMNS);
                    root.addView(row, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else {
                if (shownIndex > 0 && lineFlag == 1) {
                    root.addView(makeLine());
                }
                root.addView(cell, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        dialog.setContentView(root);
        dialog.show();
    }

    // 列表项: 图标 + 文字 横排
    private View makeListCell(MenuItem item) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(dp(16), dp(12), dp(16), dp(12));

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(16);
        cell.addView(makeIcon(item.getIcon()), iconParams);
        cell.addView(makeLabel(item.getTitle(), 16), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    // 宫格项: 图标在上, 文字在下
    private View makeGridCell(MenuItem item) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(dp(4), dp(12), dp(4), dp(12));

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.bottomMargin = dp(6);
        cell.addView(makeIcon(item.getIcon()), iconParams);
        TextView label = makeLabel(item.getTitle(), 12);
        label.setGravity(Gravity.CENTER);
        cell.addView(label, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    private ImageView makeIcon(Drawable icon) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(icon);
        return imageView;
    }

    private TextView makeLabel(CharSequence text, int sizeSp) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(textColor);
        label.setTextSize(sizeSp);
        return label;
    }

    private View makeLine() {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#1F000000"));
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
