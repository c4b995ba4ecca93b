/*
 * Hands out shared Typeface objects through a lazily created singleton and caches each one by its
 * constant name. The holder class only loads on the first getInstance call, which makes creation
 * thread-safe without locks. The cache map is guarded by the synchronized getTypeface. The lookup
 * does not use the context parameters it accepts.
 */
package com.talletix.mifm.lib.common_ui.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义字体
 * <p>
 * Each font is a system family with its weight, created once and then shared, so callers apply
 * them with Typeface.NORMAL.
 */
public class TypefaceManager {

    private static final String FONT_NUM = "sans-serif-condensed";
    private static final String FONT_DDC_BOLD = "sans-serif-condensed-bold";
    private static final String FONT_CHANNEL_BOLD = "sans-serif-bold";
    private static final String FONT_CHANNEL_NORMAL = "sans-serif-light";
    private static final String FONT_VIOLATION = "monospace";

    private static class Inner {
        private static final TypefaceManager INSTANCE = new TypefaceManager();
    }

    public static TypefaceManager getInstance() {
        return Inner.INSTANCE;
    }

    private final Map<String, Typeface> typefaces = new HashMap<>();

    private TypefaceManager() {
    }

    /**
     * 数字字体
     */
    public Typeface getTypefaceNum(Context context) {
        return getTypeface(context, FONT_NUM);
    }

    /**
     * 数值粗体(PM2.5 等读数)
     */
    public Typeface getTypefaceDdcBold(Context context) {
        return getTypeface(context, FONT_DDC_BOLD);
    }

    /**
     * 频道数字粗体
     */
    public Typeface getTypefaceChannelBold(Context context) {
        return getTypeface(context, FONT_CHANNEL_BOLD);
    }

    /**
     * 频道数字常规体
     */
    public Typeface getTypefaceChannelNomal(Context context) {
        return getTypeface(context, FONT_CHANNEL_NORMAL);
    }

    /**
     * 违章卡片字体
     */
    public Typeface getTypefaceViolation(Context context) {
        return getTypeface(context, FONT_VIOLATION);
    }

    private synchronized Typeface getTypeface(Context context, String font) {
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            // A "-bold" suffix becomes the BOLD style, and 5 is that suffix's length. For example,
            // sans-serif-condensed-bold becomes family sans-serif-condensed with BOLD.
            boolean bold = font.endsWith("-bold");
            typeface = Typeface.create(bold ? font.substring(0, font.length() - 5) : font,
                    bold ? Typeface.BOLD : Typeface.NORMAL);
            // Stored under the full constant name, so each constant is created at most once.
            typefaces.put(font, typeface);
        }
        return typeface;
    }
}
