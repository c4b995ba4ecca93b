/*
 * Hosts the login screens in one activity by creating a NavHostFragment for the login navigation
 * graph and making it the primary navigation fragment, so it handles back presses first.
 */
package com.talletix.mifm.login;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;

/**
 * 登录 共有多个登录页面 通过导航结构放于此Activty
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedTitleBar(false);
        setContentView(R.layout.activity_login);
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing host, and adding another would stack a second one.
        if (savedInstanceState == null) {
            TitleBarUtil.enableTranslucentStatus(getWindow());
            NavHostFragment host = NavHostFragment.create(R.navigation.nav_login);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, host)
                    .setPrimaryNavigationFragment(host) // this is the equivalent to app:defaultNavHost="true"
                    .commit();
        }
    }


    @Override
    public void initView() {

    }
}
