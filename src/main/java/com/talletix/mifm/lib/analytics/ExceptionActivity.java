/*
 * Shows the stored crash events as a text log, reading them from EventDao once when the view is
 * built and putting each event's msg on its own line. The back button closes the screen.
 */
package com.talletix.mifm.lib.analytics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.talletix.mifm.lib.analytics.database.EventDao;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_exception);
        initView();
    }

    /**
     * Runs from onCreate after setContentView, because every findViewById here depends on the
     * activity_exception layout.
     */
    public void initView() {
        TitleBarUtil.enableTranslucentStatus(getWindow());
        findViewById(R.id.title_bg).setBackgroundResource(R.color.color_ce4343);
        TitleBarUtil.setTitleBarPadding(findViewById(R.id.title_bg));
        ((TextView) findViewById(R.id.title_main)).setText("异常日志");
        TextView infoTv = findViewById(R.id.exception_content);
        JSONArray infos = EventDao.getCrashInfo();
        int len = infos.length();
        StringBuilder stringBuilder = new StringBuilder();
        // A record that cannot be read as an object is skipped, and the rest are still shown. A
        // record without msg prints the text null.
        for (int  i=0; i<len;i++){
            try {
                JSONObject jsonObject = infos.getJSONObject(i);
                stringBuilder.append(jsonObject.optString("msg","null"));
                stringBuilder.append("\n");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        infoTv.setText(stringBuilder.toString());
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.exception_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.exception_send) {

        }
    }
}
