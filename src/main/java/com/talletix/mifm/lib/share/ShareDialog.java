/*
 * A bottom-sheet share dialog whose whole view tree is built in code on each show(Bitmap) call.
 * show saves the bitmap to a file, builds the content and then displays it. A tap on a target
 * passes that file to ShareUtil.share and closes the dialog, and clear dismisses the dialog and
 * recycles the bitmap. The saved path decides whether the target row exists, so saving has to
 * finish before buildContent runs.
 */
package com.talletix.mifm.lib.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.lib.common_util.FileUtil;

import java.io.File;

/**
 * 截图分享框：a bottom dialog showing the screenshot above a row of the apps that can take it (icon
 * and name) and a cancel button. A tap on an app sends it the picture and closes the dialog. The
 * content is built in code.
 */
public class ShareDialog extends Dialog {
    private final Activity activity;
    private Bitmap picture;
    /**
     * Where the picture was saved; null when saving failed.
     */
    private String picturePath;

    public ShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before any content is set, which is why it sits in the constructor rather than
        // in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Saves the picture with FileUtil.saveBitmap2Sdcard and shows it. Only a saved picture can be
     * sent, so when saving fails the dialog shows the picture without any app.
     */
    public void show(Bitmap bitmap) {
        picture = bitmap;
        picturePath = FileUtil.saveBitmap2Sdcard(bitmap);
        // Each show builds a fresh view tree, so calling it again with another bitmap rebuilds
        // both the preview and the targets.
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            // Places the window at the bottom of the screen across its full width, with height
            // fitting the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    /**
     * Closes the dialog and frees the screenshot.
     */
    public void clear() {
        dismiss();
        if (picture != null && !picture.isRecycled()) {
            // Recycling frees the pixel memory at once. The preview must not draw after that,
            // which is why dismiss comes first.
            picture.recycle();
        }
        picture = null;
        picturePath = null;
    }

    private View buildContent() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp in pixels, for example 48px at density 3. It is halved for item padding and used
        // above and below the cancel text.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, 0);

        // The screenshot, scaled into half the screen height.
        ImageView preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(picture);
        // A fixed height of half the screen, for example 960px on a 1920px-tall display, whatever
        // the picture's size; FIT_CENTER keeps its aspect inside that box.
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2));

        if (picturePath != null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            PackageManager pm = context.getPackageManager();
            int iconSize = (int) (48 * density);
            int itemWidth = (int) (72 * density);
            // One item per app from ShareUtil.getTargets; an empty result leaves an empty
            // scrolling row.
            for (ResolveInfo target : ShareUtil.getTargets(context)) {
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setPadding(0, padding / 2, 0, padding / 2);
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(target.loadIcon(pm));
                item.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
                TextView name = new TextView(context);
                name.setText(target.loadLabel(pm));
                name.setTextSize(12);
                name.setTextColor(Color.parseColor("#cc000000"));
                name.setGravity(Gravity.CENTER);
                name.setSingleLine(true);
                name.setEllipsize(TextUtils.TruncateAt.END);
                // A fixed 72dp width with one ellipsized line keeps every item the same width, so
                // long labels are cut.
                item.addView(name, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                item.setContentDescription(target.loadLabel(pm));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target captured for this item decides which app receives the saved
                        // file.
                        ShareUtil.share(activity, target, new File(picturePath));
                        dismiss();
                    }
                });
                row.addView(item);
            }
            // The row sits in a horizontal scroller, so any number of targets fits by scrolling
            // sideways.
            HorizontalScrollView targets = new HorizontalScrollView(context);
            targets.addView(row);
            root.addView(targets, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setTextSize(15);
        cancel.setTextColor(Color.parseColor("#cc000000"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, padding, 0, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the bitmap stays until clear is called.
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
