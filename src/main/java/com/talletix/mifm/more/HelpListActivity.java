/*
 * Shows a titled help menu with two tappable entries, each opening WebActivity with its own
 * Web_Type value.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletix.mifm.R;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.lib.base.TitleBaseActivity;

public class HelpListActivity extends TitleBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.help);
        // Both entries share this activity as their click listener, so onClick tells them apart by
        // view id.
        findViewById(R.id.bc).setOnClickListener(this);
        findViewById(R.id.cp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs before the id checks, for every click.
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.bc) {
            Intent intent = new Intent(activity(), WebActivity.class);
            // The bc entry sends Web_Type 11 and the cp entry sends 12, and WebActivity reads that
            // value to pick what it shows.
            intent.putExtra("Web_Type", 11);
            startActivityInRight(intent);
        } else if (id == R.id.cp) {
            Intent intent = new Intent(activity(), WebActivity.class);
            intent.putExtra("Web_Type", 12);
            startActivityInRight(intent);
        }
    }
}
