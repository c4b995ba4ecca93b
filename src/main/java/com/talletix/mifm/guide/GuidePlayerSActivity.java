/*
 * Setup-guide screen where the user picks a default music player and the automatic player mode
 * before reaching the main screen. loadPlayers builds the list with the built-in default music app
 * first, the saved player second and the other player apps after them, and marks the saved player
 * selected. onResume uses the adapter that loadPlayers creates to resync the selection from
 * settings, so loadPlayers must run in onCreate first. Taps on rows, the mode switch and the start
 * button write straight to SettingsPrefs.
 */
package com.talletix.mifm.guide;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.adapter.PlayerAdapter;
import com.talletix.mifm.model.PlayerInfo;
import com.talletix.mifm.utils.SettingsPrefs;
import com.talletix.mifm.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidePlayerSActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView playerList;
    private ImageView modeSwitch;
    private PlayerAdapter playerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_defalut_player);
        setActivityName("GuidePlayerSActivity");
        baseInit();
        initViews();
        setSwitchOn(SettingsPrefs.isPlayerAutoMode());
        loadPlayers();
    }

    private void initViews() {
        modeSwitch = (ImageView) findViewById(R.id.player_chose_mode);
        modeSwitch.setOnClickListener(this);
        playerList = (ListView) findViewById(R.id.listview);
        findViewById(R.id.begin_use).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        playerAdapter.setSelected(SettingsPrefs.getSelectedPlayer(activity()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.player_chose_mode:
                // Toggles from the stored value rather than the icon; setSwitchOn then saves the
                // new state.
                setSwitchOn(!SettingsPrefs.isPlayerAutoMode());
                break;

            case R.id.begin_use:
                // Finishing the guide clears the first-run flag before the main screen opens.
                if (SettingsPrefs.isFirstRun())
                    SettingsPrefs.setFirstRunDone();
                startActivityInRight(null, MainActivity.class);
                finish();
                break;
        }

    }

    private void setSwitchOn(boolean isOn) {
        if (isOn) {
            modeSwitch.setImageResource(R.drawable.switch_on_white);
        } else {
            modeSwitch.setImageResource(R.drawable.switch_off_white);
        }
        SettingsPrefs.setPlayerAutoMode(isOn);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An installed player becomes the default and is selected. An uninstalled row 0, the
        // built-in default app, opens its download URL instead. Any other uninstalled row only
        // shows a note.
        if (playerAdapter.isInstalled(position)) {

            SettingsPrefs.setDefaultPlayer(activity(), playerAdapter.getPlayer(position).getPackageName());
            playerAdapter.setSelected(playerAdapter.getPlayer(position));
            showToast(R.string.music_set_bt_note);

        } else if (position == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(playerAdapter.getPlayer(0).getDownloadUrl());
            intent.setData(content_url);
            startActivity(intent);
        } else {
            showToast(R.string.music_not_install);
        }
    }

    private void loadPlayers() {
        String savePlayer = SettingsPrefs.getDefaultPlayer(activity());

        List<ResolveInfo> systemPlayerList = SettingsPrefs.getPlayerApps(activity());
        List<PlayerInfo> sortPlayerList = new ArrayList<PlayerInfo>();

        playerAdapter = new PlayerAdapter(activity());

        PlayerInfo defaultMusicApp = new PlayerInfo(SettingsPrefs.getDefaultMusicApp(), false);
        sortPlayerList.add(defaultMusicApp);
        // The built-in default app always takes row 0 and is selected if it is the saved player.
        if (defaultMusicApp.getPackageName().equals(savePlayer)) {
            playerAdapter.setSelected(defaultMusicApp);
        }

        for (ResolveInfo resolveInfo : systemPlayerList) {
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.setName(resolveInfo.loadLabel(getPackageManager()).toString());
            playerInfo.setPackageName(resolveInfo.activityInfo.packageName);

            // Skipped so the default app is not listed twice.
            if (playerInfo.isSame(defaultMusicApp))
                continue;

            if (playerInfo.getPackageName().equals(savePlayer)) {
                playerAdapter.setSelected(playerInfo);
                // The saved player goes to row 1, right after the default app, and the others keep
                // the system order. For example, default A, saved C and apps B, A, C, D give A, C,
                // B, D.
                if (sortPlayerList.size() > 0) {
                    sortPlayerList.add(1, playerInfo);
                }
            } else {
                sortPlayerList.add(playerInfo);
            }
        }

        playerAdapter.setPlayers(sortPlayerList);
        playerList.setOnItemClickListener(this);
        playerList.setAdapter(playerAdapter);
    }
}
