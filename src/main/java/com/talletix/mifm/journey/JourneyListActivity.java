/*
 * Shows the full journey history as an endless list. The first page loads on create and on each
 * pull to refresh, which resets pageNo to 1. Scrolling near the end loads the next page while
 * hasMore is set and no request is outstanding. One callback handles both cases: page 1 replaces
 * the adapter's rows, later pages are appended, and a short page stops paging. A UbiReceiver is
 * registered for the start and stop broadcasts with a handler that only passes messages to its
 * superclass.
 */
package com.talletix.mifm.journey;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletix.mifm.R;
import com.talletix.mifm.TitleBaseActivity;
import com.talletix.mifm.adapter.JourneyAdapter;
import com.talletix.mifm.bean.JourListHistoryBean;
import com.talletix.mifm.bean.JsonToBean;
import com.talletix.mifm.callback.ApiCallback;
import com.talletix.mifm.service.ubi.JourneyApi;
import com.talletix.mifm.service.ubi.UbiReceiver;
import com.talletix.mifm.widget.PullRefreshLayout;

public class JourneyListActivity extends TitleBaseActivity implements View.OnClickListener {

    private ListView                    listview;
    private PullRefreshLayout           ubi_pull;
    private JourneyAdapter              adapter;
    private UbiReceiver                 reciver;

    /**
     * Page number of the latest request; it is raised before a scroll load and reset to 1 by a
     * pull to refresh.
     */
    private int                         pageNo          = 1;
    /**
     * Starts false, so scrolling cannot load more until page 1 has arrived and set it.
     */
    private boolean                     hasMore         = false;
    /**
     * True while a page request is outstanding, so scrolling does not request further pages.
     */
    private boolean                     loading         = false;

    /**
     * Handles nothing itself; it exists only to be handed to the UbiReceiver.
     */
    private Handler                     mHandler        = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void LeftClick() {
        onBack();
    }

    @Override
    protected void RightClick() {
    }

    private void initView() {
        setTitleBackground(R.color.title_bg);

        setTitleMain(R.string.ubi_his_title);

        listview = (ListView) findViewById(R.id.listview);
        ubi_pull = (PullRefreshLayout) findViewById(R.id.ubi_pull);
        adapter = new JourneyAdapter(activity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while the pull layout reports items as unclickable only turns clicking
                // back on.
                if (ubi_pull.isItemClickable()) {
                    Intent intent = new Intent(activity(), JourneyDetailActivity.class);
                    intent.putExtra("starttime", adapter.getJourney(position).getStartTime());
                    intent.putExtra("endtime", adapter.getJourney(position).getEndTime());
                    startActivityInRight(intent);
                } else {
                    ubi_pull.setListViewItemClickAble(true);
                }
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page when the list is scrolled close to its end
                if (!loading && hasMore && (firstVisibleItem + visibleItemCount >= adapter.getCount() - 2)) {
                    // loading is set before the request, because onScroll fires often while
                    // scrolling and would otherwise request the same page again. For example, with
                    // 10 rows, row 3 first visible and 5 rows visible, 3 + 5 = 8 >= 10 - 2, so
                    // page 2 is requested.
                    loading = true;
                    pageNo++;
                    getHisJourney();
                }
            }
        });
        ubi_pull.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageNo makes the callback treat the reply as page 1, which clears the
                // list and re-enables paging.
                pageNo = 1;
                getHisJourney();
            }
        });

        getHisJourney();
    }

    private void getHisJourney() {
        JourneyApi.getHistoryPage(pageNo, new ApiCallback() {

            @Override
            public void onSuccess(String result) {
                JourListHistoryBean person = JsonToBean.getPerson(result, JourListHistoryBean.class);
                // loading is cleared on every success, whatever the status, and on failure, so
                // scrolling can ask again.
                loading = false;
                ubi_pull.completeRefresh();

                // A nonzero status or a null journey list changes nothing beyond stopping the
                // refresh.
                if (person.getStatus() == 0) {
                    if (person.getJourneys() != null) {
                        // pageNo is read when the reply arrives, not when the request was sent.
                        if ( 1 == pageNo) {
                            hasMore = true;
                            adapter.clear();
                            // Page 1 assumes more pages until a later short page proves otherwise,
                            // and removes any no-more marker left by an earlier end.
                            adapter.setNoMore(false);
                            adapter.addData(person.getJourneys());
                            ubi_pull.completeRefresh();
                        } else {
                            // Evaluated after the new page is added: a page of fewer than ten
                            // leaves the total below pageNo * 10 and marks the end. With ten items
                            // per page this check compares all pages' total.
                            adapter.addData(person.getJourneys());
                            // For example, after pages of 10 and 4 rows, pageNo is 2 and 14 < 20,
                            // so paging stops. After 10 and 10 rows, 20 is not below 20, so page 3
                            // may still load.
                            if (adapter.getCount() < pageNo * 10) {
                                hasMore = false;
                                adapter.setNoMore(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String errorInfo) {
                Log.e("onFail", errorInfo);
                loading = false;
                ubi_pull.completeRefresh();
            }
        });
    }

    private void registerReceiver() {
        // The null check keeps a single registration; unregisterReceiver, called from onDestroy,
        // clears the field.
        if (reciver == null) {
            reciver = new UbiReceiver(mHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("roidmi.action.ubi.start");
            filter.addAction("roidmi.action.ubi.stop");
            registerReceiver(reciver, filter);
        }

    }

    private void unregisterReceiver() {
        unregisterReceiver(reciver);
        reciver = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journeyhisttorylist);

        baseInit();
        registerReceiver();
        initView();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        finishOutRight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
