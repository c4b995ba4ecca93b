/*
 * Renders the home-screen launch widget for the one app that AppHelper names as the launch
 * package. Every broadcast and every update request runs the same refresh. The refresh scans the
 * launchable apps, finds the match, and pushes its icon, label and AppHelper's widget value to all
 * instances of this provider at once.
 */
package com.talletix.mifm.main;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.talletix.mifm.R;
import com.talletix.mifm.util.AppHelper;

/** 快捷启动的小部件 */
public class LaunchWidget extends AppWidgetProvider {

	/** 未使用 */
	@SuppressWarnings("unused")
	private boolean initialized = false;

	/** 刷新小部件的内容 */
	private void updateWidgets(Context context) {
		ComponentName name = new ComponentName(context, LaunchWidget.class);
		RemoteViews views;
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// Only the entry whose package equals the launch package updates the widget. If none
		// matches, the widget keeps its previous content.
		for (ResolveInfo item : AppHelper.queryLaunchApps(context)) {
			if (item.activityInfo.packageName.equals(AppHelper.getLaunchPackage(context))) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_main_launch);
				// The app icon is drawn into a bitmap, whatever its drawable type.
				views.setImageViewBitmap(
						R.id.widget_launch_icon,
						toBitmap(item.loadIcon(context
								.getPackageManager())));
				views.setTextViewText(
						R.id.widget_launch_label,
						item.loadLabel(context.getPackageManager())
								.toString());
				views.setTextViewText(R.id.widget_launch_battery,
						String.valueOf(AppHelper.getWidgetValue(context)));
				// The ComponentName form updates every placed instance, not only the ids passed to
				// onUpdate.
				mgr.updateAppWidget(name, views);
			}
		}
	}

	/** 将图标转换为位图 */
	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so both sides are floored to 1 to give a
		// valid bitmap size.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Overriding onReceive without calling super means onUpdate and the other provider
		// callbacks are not dispatched from here. Each broadcast simply refreshes the widget.
		updateWidgets(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidgets(context);
	}
}
