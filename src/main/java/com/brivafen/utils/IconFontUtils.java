/*
 * Holds the icon font in a static Typeface that init loads, and builds HTML character references
 * for its glyphs.
 */
package com.brivafen.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.bcloud.DDDRPILD.R;

/**
 * 图标字体(res/font/iconfont)
 */
public class IconFontUtils {

    public static Typeface typeface;

    public static void init(Context ctx) {
        typeface = ResourcesCompat.getFont(ctx, R.font.iconfont);
    }

    /**
     * @param icon 十六进制码位, 如 "2302"
     * @return 供Html.fromHtml使用的字符实体
     */
    public static String getFontString(String icon) {
        // For example, "2302" gives "&#x2302;"; the glyph only shows when rendered with typeface,
        // which stays null until init has run.
        return "&#x" + icon + ";";
    }
}
