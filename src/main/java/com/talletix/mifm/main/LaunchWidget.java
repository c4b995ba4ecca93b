package com.talletix.mifm.main;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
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
		// Only the launcher entry whose package matches the chosen launch package is drawn; with
		// no match the widget is left as it was.
		for (ResolveInfo item : AppHelper.queryLaunchApps(context)) {
			if (item.activityInfo.packageName.equals(AppHelper.getLaunchPackage(context))) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_main_launch);
				// The cast requires the app icon to be a BitmapDrawable; other drawable types
				// would throw here.
				views.setImageViewBitmap(
						R.id.widget_launch_icon,
						((BitmapDrawable) item.loadIcon(context
								.getPackageManager())).getBitmap());
				views.setTextViewText(
						R.id.widget_launch_label,
						item.loadLabel(context.getPackageManager())
								.toString());
				views.setTextViewText(R.id.widget_launch_battery,
						String.valueOf(AppHelper.getWidgetValue(context)));
				mgr.updateAppWidget(name, views);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast this receiver gets redraws the widget, not only the standard update
		// action.
		updateWidgets(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidgets(context);
	}
}
