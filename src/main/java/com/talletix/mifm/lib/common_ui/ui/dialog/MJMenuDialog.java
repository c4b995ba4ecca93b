/*
 * Drives an in-layout menu overlay rather than a real dialog: a ViewStub is inflated once into a
 * full-area view holding a top panel with a list of item strings plus close and blank areas. show
 * takes the host window, turns its dark mode on and fades the overlay in while the panel slides in
 * from the top; dismiss reverses both and restores the window. Choosing a list row dismisses first
 * and then reports the row position, while tapping close or the blank area only dismisses.
 * onDestroy clears the list wiring and held references.
 */
package com.talletix.mifm.lib.common_ui.ui.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.widget.CHListView;
import com.talletix.mifm.lib.common_ui.util.AnimationUtils;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;

public class MJMenuDialog implements View.OnClickListener {

    private View menuDialog;
    private View menuConnect;
    private Window window;
    private OnItemClickListener listener;
    private String[] items;
    private CHListView listView;
    private DialogListAdapter listAdapter;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public MJMenuDialog(ViewStub viewStub, String[] items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;

        // A null array fails here with a NullPointerException; an empty one is rejected before any
        // view is inflated.
        if (items.length == 0) {
            throw new ArrayIndexOutOfBoundsException("items length must > 0");
        }

        initMenuDialog(viewStub);
    }


    private void initMenuDialog(ViewStub viewStub) {

        // With a null stub nothing is inflated, and later show and dismiss calls do nothing.
        if (menuDialog == null && viewStub != null) {

            menuDialog = viewStub.inflate();
            menuConnect = menuDialog.findViewById(R.id.mj_more_menu_connect);
            listView = menuDialog.findViewById(R.id.mj_more_menu_list);
            menuDialog.findViewById(R.id.mj_more_menu_close).setOnClickListener(this);
            menuDialog.findViewById(R.id.mj_more_menu_kong).setOnClickListener(this);

            TitleBarUtil.setTitleBarPadding(menuConnect);

            listAdapter = new DialogListAdapter(menuDialog.getContext(), items, Gravity.TOP);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }


    public void show(Window window) {
        if (menuDialog != null && menuConnect != null) {

            TitleBarUtil.enableDarkMode(window, true);
            // Kept so dismiss can switch the same window's dark mode back off.
            this.window = window;

            menuDialog.startAnimation(AnimationUtils.creatAlpha(0, 1, 100, 0));
            menuDialog.setVisibility(View.VISIBLE);
            menuConnect.startAnimation(AnimationUtils.creatTranslateInY(-1, 300, 100));
            menuConnect.setVisibility(View.VISIBLE);

            // Moves accessibility focus to the close button so screen readers start on it.
            menuDialog.findViewById(R.id.mj_more_menu_close).performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

        }
    }

    public void dismiss() {
        // The panel's visibility guards against running the exit animations or restoring dark mode
        // twice.
        if (menuDialog != null && menuConnect.getVisibility() == View.VISIBLE) {

            if (window != null) {
                TitleBarUtil.enableDarkMode(window, false);
                window = null;
            }

            menuConnect.startAnimation(AnimationUtils.creatTranslateOutY(-1, 300, 0));
            menuConnect.setVisibility(View.GONE);
            menuDialog.startAnimation(AnimationUtils.creatAlpha(1, 0, 100, 300));
            menuDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored when the stub was null, since no adapter exists then.
     */
    public void setTipPosition(int position) {
        if (listAdapter != null)
            listAdapter.setTipPosition(position);
    }

    /**
     * The overlay views themselves stay referenced, so dismiss still works afterward but item
     * clicks no longer reach the listener.
     */
    public void onDestroy() {
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter((DialogListAdapter) null);
            listView.removeAllViewsInLayout();
            listView = null;
        }

        if (listAdapter != null) {
            listAdapter = null;
        }

        if (items != null) {
            items = null;
        }

        if (listener != null) {
            listener = null;
        }

        if (window != null) {
            window = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both the close and blank areas are wired to this handler.
        dismiss();
    }
}
