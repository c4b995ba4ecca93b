/*
 * Shows a titled help screen whose list adapter is built from a help type read off the starting
 * intent, and refreshes that list each time the screen resumes.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.talletix.mifm.R;
import com.talletix.mifm.adapter.HelpListAdapter;
import com.talletix.mifm.lib.base.TitleBaseActivity;

public class HelpActivity extends TitleBaseActivity {
    public static final String HELP_TYPE = "help_type";

    /**
     * Values for HELP_TYPE.
     */
    public static int BLUE_C = 1;
    public static int CAR_P = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the adapter that initView assigns; if initView has not run by now, this call has
        // no adapter to refresh.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.help);
        Intent intent = getIntent();
        // With no help_type extra, the type falls back to 1, the same value as BLUE_C.
        int helpType = intent.getIntExtra(HELP_TYPE, 1);
        ListView listView = (ListView) findViewById(R.id.help_list);
        adapter = new HelpListAdapter(activity(), helpType);
        listView.setAdapter(adapter);
    }

    private HelpListAdapter adapter;
}
