/*
 * Renders a view into an ARGB_8888 bitmap, can save it through FileUtil, and can shrink a bitmap
 * by repeated JPEG re-encoding. For a ScrollView the bitmap height is the sum of its children's
 * heights, so the whole scrolled content is captured rather than only the visible part. The view
 * must already be laid out, because Bitmap.createBitmap throws IllegalArgumentException when the
 * width or height is zero.
 */
package com.talletix.mifm.lib.common_util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ScreenShot {

    /**
     * Before drawing, each ScrollView child is made visible and given the supplied background
     * colour so the capture has an opaque fill; afterwards every child's background is set to
     * transparent.
     */
    public static Bitmap getBitmapByView(View view, int scollBgColor) {
        int h = 0;

        Bitmap bitmap = null;

        if (view instanceof ScrollView) {
            for (int i = 0; i < ((ScrollView) view).getChildCount(); i++) {
                ((ScrollView) view).getChildAt(i).setVisibility(View.VISIBLE);
                // For children 800 and 1200 pixels high the bitmap becomes 2000 pixels high.
                h += ((ScrollView) view).getChildAt(i).getHeight();
                ((ScrollView) view).getChildAt(i).setBackgroundColor(
                        scollBgColor);
            }

            //创建对应大小的bitmap
            bitmap = Bitmap.createBitmap(view.getWidth(), h,
                    Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            for (int i = 0; i < ((ScrollView) view).getChildCount(); i++) {
                ((ScrollView) view).getChildAt(i).setBackgroundColor(
                        Color.TRANSPARENT);
            }
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Same capture as the two-argument form but leaves child visibility and backgrounds untouched,
     * so transparent areas stay transparent in the bitmap.
     */
    public static Bitmap getBitmapByView(View view) {
        int h = 0;

        Bitmap bitmap = null;

        if (view instanceof ScrollView) {
            for (int i = 0; i < ((ScrollView) view).getChildCount(); i++) {
                h += ((ScrollView) view).getChildAt(i).getHeight();
            }

            bitmap = Bitmap.createBitmap(view.getWidth(), h,
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Returns whatever FileUtil.saveBitmap2Sdcard returns for the captured bitmap.
     */
    public static String getBitmapPath(View view, int scollBgColor) {
        Bitmap bitmap = getBitmapByView(view, scollBgColor);
        // 保存文件
        return FileUtil.saveBitmap2Sdcard(bitmap);
    }

    public static String getBitmapPath(View view) {
        Bitmap bitmap = getBitmapByView(view);
        // 保存文件
        return FileUtil.saveBitmap2Sdcard(bitmap);
    }

    /**
     * Re-encodes the bitmap as JPEG at qualities 100, 100, 90, 80 and so on until it is at most
     * 100 KB or quality 0 has been tried. For example, an image still over the limit at quality 10
     * goes on to quality 0 and stops there.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        int options = 100;
        // The size is compared in whole kilobytes by integer division, so 103,000 bytes counts as
        // 100 and already passes.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is a new bitmap decoded from the JPEG bytes, with the same dimensions but no
        // alpha channel.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}
