/*
 * Gives fragments shared helpers that act through the hosting activity: opening a URL, closing
 * with a slide-out animation, colours, the navigation controller, dark title-bar mode, toasts and
 * a wait dialog. Most helpers check getActivity() or getContext() first and do nothing when the
 * fragment is detached.
 */
package com.talletix.mifm;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;
import com.talletix.mifm.util.WaitDialog;

public abstract class BaseFragment extends Fragment {
    /**
     * Created on the first showWaitProgress call and then reused, so show and dismiss always act
     * on one instance; dismissWaitProgress tolerates it still being null.
     */
    private WaitDialog waitDialog;
    /**
     * 打开浏览器界面
     *
     * @param url 地址
     */
    protected void openWeb(String url) {
        // A null or empty URL or a detached fragment is ignored; VIEW with the BROWSABLE category
        // limits handlers to activities that accept browsable links.
        if (!StringUtil.isEmpty(url) && getActivity() != null) {
            Intent intent = new Intent();
            Uri uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 获取当前窗口
     */
    protected Window getWindow() {
        if (getActivity() != null) {
            return getActivity().getWindow();
        }
        return null;
    }

    /**
     * 统一处理所有的finish
     */
    public void finishOutRight() {
        if (getActivity() != null) {
            getActivity().finish();
            // Called after finish so the closing activity slides out to the right instead of using
            // the default transition.
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    public int getColor(int color) {
        if (getContext() != null) {
            return ContextCompat.getColor(getContext(), color);
        } else {
            return getResources().getColor(color);
        }
    }

    public NavController getNavController() {
        // findNavController throws when the fragment is not hosted by a NavHostFragment; callers
        // get null instead and must check it, as onStartClick does.
        try {
            return NavHostFragment.findNavController(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 支持深色模式
     */
    protected void enableDarkMode(boolean enable) {
        if (getWindow() != null) {
            TitleBarUtil.enableDarkMode(getWindow(), enable);
        }
    }

    /**
     * 设置 titleBar 的padding
     */
    protected void setTitleBarPadding(View titleBar) {
        TitleBarUtil.setTitleBarPadding(titleBar);
    }

    protected void showToast(String msg) {
        ToastManager.getInstance().showLong(msg);
    }

    public void showToast(int strInt) {
        ToastManager.getInstance().showLong(strInt);
    }

    /**
     * 开始圆形进度条
     */
    protected void showWaitProgress(int message) {
        if (this.getActivity() == null) {
            return;
        }
        // Only the tip message changes between shows.
        if (waitDialog == null) {
            waitDialog = new WaitDialog(getActivity());
        }
        waitDialog.setTipMag(message);
        waitDialog.show();
    }

    /**
     * 关闭圆形进度条
     */
    protected void dismissWaitProgress() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
