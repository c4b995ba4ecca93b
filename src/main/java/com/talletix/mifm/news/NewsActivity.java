/*
 * Shows the news screen on top of the titled base activity, with a translucent navigation bar, and
 * inflates its layout.
 */
package com.talletix.mifm.news;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.news.view.WaveView;

public class NewsActivity extends TitleBaseActivity {
    private WaveView voiceView;
    private ImageView play;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before the layout is inflated, so the content is laid out under a
        // see-through navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_news);
    }

}
