/*
 * Lets the user pick which installed music player to use, and toggle the auto-play setting stored
 * in SettingsPrefs. loadPlayers builds the list with the default player fixed at index 0. It adds
 * the resolved music apps after it, moves the saved player to index 1 and marks the saved player
 * as selected. A tap on the already saved player launches it. A tap on another installed player
 * saves it as the choice. A tap on an item that is not installed opens index 0's download URL, or
 * for any other item shows a not-installed toast. The selection is re-applied from preferences on
 * every resume.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talletix.mifm.R;
import com.talletix.mifm.TitleBaseActivity;
import com.talletix.mifm.a.PlayerAdapter;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.c.PlayerInfo;
import com.talletix.mifm.e.b.GuideTracker;
import com.talletix.mifm.h.GuideManager;
import com.talletix.mifm.h.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class PlayerChoseActivity extends TitleBaseActivity {

    private ListView playerListView;
    private PlayerAdapter playerAdapter;

    private ImageView modeSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_chose);
        setActivityName("PlayerChoseActivity");
        baseInit();
        initViews();
        // setModeSwitch both draws the switch image and writes the value back to preferences, so
        // here it redraws the stored state and stores it again unchanged.
        setModeSwitch(SettingsPrefs.isAutoPlay());
        loadPlayers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in loadPlayers during onCreate, so it already exists by the first
        // resume.
        playerAdapter.setSelected(SettingsPrefs.getSelectedPlayer(activity()));
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void LeftClick() {
        goBack();
    }

    public void goBack() {
        finishOutRight();
    }

    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * The image and the stored preference are always updated together, so the switch cannot show a
     * state different from the one saved.
     */
    private void setModeSwitch(boolean pattern) {
        if (pattern) {
            modeSwitch.setImageResource(R.drawable.switch_on2);
        } else {
            modeSwitch.setImageResource(R.drawable.switch_off_white);
        }
        SettingsPrefs.setAutoPlay(pattern);
    }

    private void initViews() {
        setTitleMain(R.string.music_set_title);
        setTitleBackground(R.color.title_bg);
        modeSwitch = (ImageView) findViewById(R.id.player_chose_mode);
        playerListView = (ListView) findViewById(R.id.player_chose_listview);

        modeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is flipped rather than the image state, so the preference is
                // the single source of truth.
                setModeSwitch(!SettingsPrefs.isAutoPlay());
            }
        });
    }

    private void loadPlayers() {
        String label;
        String packageName = SettingsPrefs.getPlayerPackage(activity());
        PackageManager pManager = getPackageManager();
        List<ResolveInfo> list = SettingsPrefs.getMusicPlayers(activity());
        List<PlayerInfo> allPlayer = new ArrayList<PlayerInfo>();

        playerAdapter = new PlayerAdapter(activity());

        // Index 0 is the default player. It can be selected only if it needs no download and its
        // package equals the saved one.
        PlayerInfo playerInfo = new PlayerInfo(SettingsPrefs.getDefaultPlayer(), false);
        allPlayer.add(playerInfo);
        // The saved package is re-read from the adapter's point of view below, so setSelected may
        // be called more than once, and the later call takes effect in loading order.
        if (!playerInfo.needsDownload() && playerInfo.getPackageName().equals(packageName))
            playerAdapter.setSelected(playerInfo);

        for (ResolveInfo resolveInfo : list) {
            playerInfo = new PlayerInfo();
            label = resolveInfo.loadLabel(pManager).toString();
            playerInfo.setName(label);
            playerInfo.setPackageName(resolveInfo.activityInfo.packageName);
            // 跳过与第一项重复的应用
            if (!allPlayer.get(0).needsDownload() && playerInfo.isSamePlayer(allPlayer.get(0))) {
                // A resolved app that matches the installed default at index 0 is skipped, so that
                // player is listed only once.
                continue;
            }
            // The saved player goes to index 1 and all others are appended. For example, with the
            // saved package b and the resolved apps a, b, c, the order becomes default, a, then
            // default, b, a, and finally default, b, a, c.
            if (playerInfo.getPackageName().equals(packageName)) {
                playerAdapter.setSelected(playerInfo);
                // This check is always true here, because the default player was added before the
                // loop began.
                if (allPlayer.size() > 0)
                    allPlayer.add(1, playerInfo);
            } else {
                allPlayer.add(playerInfo);
            }
        }

        playerAdapter.setPlayers(allPlayer);
        playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // The saved package is read again at tap time, so a choice saved by an earlier tap
                // is seen without rebuilding the list.
                String packageName = SettingsPrefs.getPlayerPackage(activity());
                // If the tapped player is the one already saved, it is launched. Otherwise the tap
                // tries to make it the saved choice.
                if (packageName.equals(playerAdapter.getPlayer(i).getPackageName())) {
                    if (!packageName.isEmpty()) {
                        GuideManager.getInstance().setLaunchState(1);
                        String appPackageName = SettingsPrefs.getPlayerPackage(activity());
                        Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
                        // getLaunchIntentForPackage returns null when the package has no launcher
                        // activity, and in that case nothing happens.
                        if (intent != null) {
                            GuideTracker.onPlayerLaunched(activity());
                            // One specific package gets its own action string and runs in a new
                            // task. Every other package uses its plain launch intent.
                            if ("fm.qingting.qtradio".equals(appPackageName)) {
                                intent.setAction("fm.qingting.qtradio.CAR_PLAY");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            startActivityInRight(intent);
                        }
                    }
                } else {
                    if (playerAdapter.isInstalled(i)) {
                        SettingsPrefs.setPlayerPackage(activity(), playerAdapter.getPlayer(i).getPackageName());
                        playerAdapter.setSelected(playerAdapter.getPlayer(i));

                        // The toast depends on both the connection and the auto-play setting.
                        // Either one missing gives the Bluetooth note instead of the play message.
                        if (BluetoothManager.getInstance().isConnected() && SettingsPrefs.isAutoPlay()) {
                            showToast(R.string.music_set_play);
                        } else {
                            showToast(R.string.music_set_bt_note);
                        }
                    } else {
                        // Only the default entry at index 0 carries a download URL that is opened.
                        // Other players that are not installed just show a toast.
                        if (i == 0) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(playerAdapter.getPlayer(0).getDownloadUrl());
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            showToast(R.string.music_not_install);
                        }
                    }
                }

            }
        });

        playerListView.setAdapter(playerAdapter);
    }
}
