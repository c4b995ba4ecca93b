/*
 * Shows a list of music channels of one of three kinds, chosen by the MUSIC_TYPE extra of the
 * launching intent and fetched over HTTP as JSON. onCreate sets the title, attaches an
 * MIMusicAdapter and a scroll listener, then requests page 1 when the network is up. The scroll
 * listener asks getMusicInfo for later pages, and a tap opens the row's detail page in
 * WebActivity. PAGE is shared between the scroll listener and getMusicInfo. The loading view is
 * hidden on an HTTP error, on a transport failure, on a non-empty result, or when there is no
 * network at start.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talletix.mifm.R;
import com.talletix.mifm.adapter.MIMusicAdapter;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.domain.MIChannel;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.util.MusicManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Music mi activity
 */
public class MusicMiActivity extends TitleBaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Final String music type
     */
    public final static String MUSIC_TYPE = "type_music";

    /**
     * Music type recommend
     */
    public final static int MUSIC_TYPE_RECOMMEND = 1;

    /**
     * Music type playlist
     */
    public final static int MUSIC_TYPE_LIST = 2;

    /**
     * Music type broadcast
     */
    public final static int MUSIC_TYPE_FM = 3;

    private MIMusicAdapter adapter;

    /**
     * Music list
     */
    private ListView playerList;

    /**
     * Loading view
     */
    private RelativeLayout loading;

    /**
     * Falls back to the playlist kind when the extra is absent. A value outside 1 to 3 leaves the
     * title unset and fetches the recommend URL without paging parameters.
     */
    private int type = MUSIC_TYPE_LIST;

    /**
     * Enter the page number
     */
    private int PAGE = 1;
    /**
     * Page size, sent as the size parameter and also used to tell a full page: after page 1
     * returns 25 rows, the total is 25 == 1 * 25, so page 2 may be requested.
     */
    private final int SIZE = 25;

    /**
     * Replaced on every successful response, so it holds only the rows parsed from the latest
     * page.
     */
    private List<MIChannel> channels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_mi);
        setTitleBackground(R.color.title_bg);
        type = getIntent().getIntExtra(MUSIC_TYPE, MUSIC_TYPE_LIST);
        switch (type) {
            case MUSIC_TYPE_RECOMMEND:
                setTitleMain(R.string.music_title1); //Ranking recommended
                break;
            case MUSIC_TYPE_LIST:
                setTitleMain(R.string.music_title2); //Music play
                break;
            case MUSIC_TYPE_FM:
                setTitleMain(R.string.music_title3); //broadcast
                break;
            default:
                break;
        }
        playerList = findViewById(R.id.mi_music_listview);
        loading = findViewById(R.id.loading);
        adapter = new MIMusicAdapter(this, type);
        playerList.setAdapter(adapter);
        // No request is made offline, so the loader is hidden here; otherwise it would stay
        // visible over an empty list.
        if (!PhoneState.checkNet()) {
            playerList.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
        playerList.setOnItemClickListener(this);
        playerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int totalItemCount) {
                // The playlist URL carries no page or size parameters, so this kind never pages.
                if (type == MUSIC_TYPE_LIST) return;
                // Fires when the last row is visible and every page so far was full. Incrementing
                // PAGE first also blocks duplicate requests: once PAGE is 2, 2 * 25 = 50 differs
                // from 25 until page 2 arrives. A short page, for example 10 rows giving 35 != 50,
                // ends paging.
                if (i + i1 == totalItemCount && PAGE * SIZE == totalItemCount) {
                    PAGE++;
                    getMusicInfo(PAGE);
                }
            }
        });
        if(PhoneState.checkNet()){
            getMusicInfo(PAGE);
        }else{
            showToast(R.string.Net_not_connected);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity(), WebActivity.class);
        // The detail address is built from the nid of the tapped adapter item, and WebActivity
        // receives Web_Type 2.
        intent.putExtra("url", "http://app.fm.duokanbox.com/detail/" + adapter.getItem(position).getNid());
        intent.putExtra("Web_Type", 2);
        startActivityInRight(intent);
    }

    /**
     * Loads the music list for the current type
     *
     * @param page incoming page number
     */
    private void getMusicInfo(int page) {
        // Only the recommend and FM kinds get the pn and size query parameters.
        String url = switch (type) {
            case MUSIC_TYPE_RECOMMEND -> MusicManager.URL_MI_MUSIC_RECOMMEND + "?pn=" + page + "&size=" + SIZE;
            case MUSIC_TYPE_LIST -> MusicManager.URL_MI_MUSIC_LIST;
            case MUSIC_TYPE_FM -> MusicManager.URL_MI_MUSIC_FM + "?pn=" + page + "&size=" + SIZE;
            default -> MusicManager.URL_MI_MUSIC_RECOMMEND;
        };
        MusicManager.getMusicInfo(new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult response) {
                // A non-200 status still reveals the list and hides the loader, so the screen is
                // not stuck on loading.
                if (response.getCode() != 200) {
                    Log.e("音乐-onFail", "code:" + response.getCode());
                    playerList.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject body = new JSONObject(response.body());
                    // Only state 1 counts as success. A missing state defaults to -1 and falls
                    // into the logging branch.
                    if (1 == body.optInt("state", -1)) {
                        JSONArray liveJson = body.getJSONArray("list");
                        if (liveJson.length() > 0) {
                            channels = new ArrayList<MIChannel>();
                            for (int i = 0; i < liveJson.length(); i++) {
                                MIChannel channel = new MIChannel(liveJson.getJSONObject(i));
                                // Entries that MIChannel reports as empty are dropped, so a page
                                // can add fewer than SIZE rows, which then stops paging through
                                // the PAGE * SIZE check.
                                if (!channel.isEmpty()) {
                                    channels.add(channel);
                                }
                            }
                            adapter.add(channels);
                            playerList.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                        }
                    } else {
                        body.optString("msg", null);
                        Log.e("音乐-msg", body.optString("msg", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is handled like a non-200 response: the list stays as it is
                // and the loader goes away.
                playerList.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }, url);
    }

}
