/*
 * Lets the user pick a service area from AreaUtils' list and stores the choice. When logged out, a
 * tap only saves the area. When logged in, an area on the same server is saved and the screen
 * closes, while one that changes server asks for confirmation and, if confirmed, saves it and logs
 * the user out. The screen builds its own TitleBar instead of the base one and calls initView
 * itself.
 */
package com.talletix.mifm.more;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.talletix.mifm.R;
import com.talletix.mifm.adapter.SelectAreaAdapter;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.widget.TitleBar;

public class SetAreaActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener {
    private SelectAreaAdapter adapter;
    private RoidmiDialog dialog;
    private int areaId;
    private TitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base title bar because TitleBar wraps the layout and supplies its own.
        setNeedTitleBar(false);

        titleBar = new TitleBar(this, R.layout.activity_set_area);
        titleBar.setOnTitleBarClickListener(this);
        setContentView(titleBar.getRootLayout());
        // Called directly once the TitleBar layout is set, since initView looks up views inside
        // it.
        initView();
    }

    @Override
    public void initView() {
        TitleBarUtil.enableTranslucentStatus(getWindow());
        // Logged-in users get the colored title; otherwise the title bar and status bar use dark
        // mode.
        if (LoginManager.getInstance().isLogin()) {
            titleBar.setTitleBackground(R.color.title_bg);
        }else {
            titleBar.enableDarkMode(true);
            TitleBarUtil.enableDarkMode(getWindow(), true);
        }
        titleBar.setTitleMain(R.string.area_title);

        ListView listView = findViewById(R.id.area_select_list);
        adapter =  new SelectAreaAdapter(AreaUtils.getAreaList(getResources()));
        listView.setAdapter(adapter);
        adapter.setSelectId(AreaUtils.getSelectId());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Kept in a field because the reused dialog's listener reads it when the user
            // confirms, so the dialog applies the area tapped most recently.
            areaId = adapter.getItem(position).getId();
            if (LoginManager.getInstance().isLogin()) {
                if (AreaUtils.isChangeServer(areaId)) {
                    // The dialog is built once and shown again on later taps.
                    if (dialog == null) {
                        dialog = new RoidmiDialog(activity()).setTitleText(R.string.server_change_title)
                                .setMessage(R.string.server_change_msg)
                                .setRight(R.string.server_change_btn)
                                .setRightColor(Color.parseColor("#D80D18"))
                                .setRightListener((dialogInterface, which) -> {
                                    dialogInterface.dismiss();
                                    adapter.setSelectId(areaId);
                                    AreaUtils.setSelectId(areaId);
                                    LoginManager.getInstance().loginOut(activity());
                                });
                    }
                    dialog.show();
                }else {
                    adapter.setSelectId(areaId);
                    AreaUtils.setSelectId(areaId);
                    onStartClick();
                }
            } else {
                adapter.setSelectId(areaId);
                AreaUtils.setSelectId(areaId);
            }
        });
    }

    @Override
    public void onStartClick() {
        // A same-server change and the title bar's start button both close the screen this way.
        finishOutRight();
    }

    @Override
    public void onEndClick() {

    }

    @Override
    public void onEndSecondClick() {

    }
}
