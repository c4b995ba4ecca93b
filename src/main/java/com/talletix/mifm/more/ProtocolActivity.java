/*
 * Shows two entries, the user license and the privacy policy. Each opens WebActivity with a
 * Web_Type extra that picks the page: 20 for the privacy policy, 21 for the user license.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletix.mifm.R;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.lib.base.TitleBaseActivity;

public class ProtocolActivity extends TitleBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.user_privacy_title);

        findViewById(R.id.user_license).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Other ids, including those the base class handles in super.onClick, fall through
        // untouched.
        if (view.getId() == R.id.user_license || view.getId() == R.id.privacy_policy) {
            Intent intent = new Intent(this, WebActivity.class);
            if (view.getId() == R.id.privacy_policy) {
                intent.putExtra("Web_Type", 20);
            } else {
                intent.putExtra("Web_Type", 21);
            }
            startActivityInRight(intent);
        }
    }
}
