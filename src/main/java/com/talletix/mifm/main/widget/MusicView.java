/*
 * Builds a vertical stack of up to three music category blocks from JSON strings read through
 * MusicManager. initMusicList clears the view and rebuilds it. A category is shown only if its
 * string is non-empty and parses to exactly three non-empty channels; otherwise it is skipped with
 * no gap. Each block shows three channel images and names, plus a description or intro for the
 * second and third categories. Tapping a block's header opens MusicMiActivity with a category
 * code, and tapping a channel opens WebActivity for that channel's nid. The image layout params
 * are computed once when the view is constructed and shared by every image.
 */
package com.talletix.mifm.main.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.domain.MIChannel;
import com.talletix.mifm.lib.common_ui.ui.widget.roundedimageview.RoundedImageView;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.net.ImageManager;
import com.talletix.mifm.more.MusicMiActivity;
import com.talletix.mifm.util.MusicManager;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicView extends LinearLayout {

    /**
     * This single params object is reused for all nine images: full width, with a height derived
     * from the screen width.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Indexed by the category loop index, so the order must match cases 0 to 2 of initMusicList.
     */
    private final int[] TITLE_NAME = {R.string.music_title1, R.string.music_title2, R.string.music_title3};

    public MusicView(Context context) {
        super(context);
        initView(context);
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // The height is a third of the screen width less two dp20 margins, truncated by integer
        // division. For example, if the screen is 1080 px and dp20 is 60 px, (1080 - 120) / 3 =
        // 320 px.
        params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (DisplayUtil.getScreenWidth() - 2 * getResources().getDimensionPixelSize(R.dimen.dp20)) / 3);
    }

    public void initMusicList(final Activity activity) {
        // Clearing first means a repeated call replaces the blocks instead of appending to them.
        removeAllViews();
        for (int i = 0; i < 3; i++) {
            // A JSONException from parsing or from getJSONObject is caught inside the loop, so it
            // drops only the current category.
            try {
                JSONArray jsonArray;
                switch (i) {
                    case 0:
                        // Inside the switch, continue jumps to the next iteration of the for loop.
                        // The getter is called twice: once to test for emptiness and once to
                        // parse.
                        if (StringUtil.isEmpty(MusicManager.getRecommendMusic())) {
                            //没有相关数据跳过不显示
                            continue;
                        } else {
                            jsonArray = new JSONArray(MusicManager.getRecommendMusic());
                        }
                        break;
                    case 1:
                        if (StringUtil.isEmpty(MusicManager.getListMusic())) {
                            //没有相关数据跳过不显示
                            continue;
                        } else {
                            jsonArray = new JSONArray(MusicManager.getListMusic());
                        }
                        break;
                    case 2:
                        if (StringUtil.isEmpty(MusicManager.getFMMusic())) {
                            //没有相关数据跳过不显示
                            continue;
                        } else {
                            jsonArray = new JSONArray(MusicManager.getFMMusic());
                        }
                        break;
                    // This case is not reached for i from 0 to 2; it exists so that jsonArray is
                    // definitely assigned for the compiler.
                    default:
                        jsonArray = null;
                        break;
                }

                // The layout has exactly three slots, so an array of 2 or 4 entries skips the
                // whole category.
                if (jsonArray.length() != 3) {
                    continue;
                }

                //读取解析返回的数据
                final MIChannel[] channels = new MIChannel[3];
                for (int j = 0; j < 3; j++) {
                    // getJSONObject throws JSONException if the element is not an object, which
                    // ends this category.
                    MIChannel channel = new MIChannel(jsonArray.getJSONObject(j));
                    // An empty channel leaves its slot null, and the whole category is then
                    // skipped below.
                    if (!channel.isEmpty()) {
                        channels[j] = channel;
                    }
                }
                // All three slots must be filled, because the binding below dereferences each one.
                if (channels[0] == null || channels[1] == null || channels[2] == null) {
                    continue;
                }

                // With a null root the inflated view is returned unattached; addView at the end of
                // this iteration adds it with this layout's default params.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_music_brief, null, true);
                TextView className = (TextView) view.findViewById(R.id.music_class_name);
                View music1 = view.findViewById(R.id.music_channel1);
                RoundedImageView musicImg1 = (RoundedImageView) view.findViewById(R.id.music_channel1_img);
                TextView musicTitle1 = (TextView) view.findViewById(R.id.music_channel1_title);
                TextView musicIntro1 = (TextView) view.findViewById(R.id.music_channel1_intro);
                View music2 = view.findViewById(R.id.music_channel2);
                RoundedImageView musicImg2 = (RoundedImageView) view.findViewById(R.id.music_channel2_img);
                TextView musicTitle2 = (TextView) view.findViewById(R.id.music_channel2_title);
                TextView musicIntro2 = (TextView) view.findViewById(R.id.music_channel2_intro);
                View music3 = view.findViewById(R.id.music_channel3);
                RoundedImageView musicImg3 = (RoundedImageView) view.findViewById(R.id.music_channel3_img);
                TextView musicTitle3 = (TextView) view.findViewById(R.id.music_channel3_title);
                TextView musicIntro3 = (TextView) view.findViewById(R.id.music_channel3_intro);

                // Every image gets the same params object computed in initView.
                musicImg1.setLayoutParams(params);
                musicImg2.setLayoutParams(params);
                musicImg3.setLayoutParams(params);

                className.setText(TITLE_NAME[i]);
                ImageManager.getInstance().displayImage(musicImg1, channels[0].getUrl());
                ImageManager.getInstance().displayImage(musicImg2, channels[1].getUrl());
                ImageManager.getInstance().displayImage(musicImg3, channels[2].getUrl());
                musicTitle1.setText(channels[0].getName());
                musicTitle2.setText(channels[1].getName());
                musicTitle3.setText(channels[2].getName());
                // Intro views are made visible only for categories 1 and 2; category 0 keeps the
                // visibility set by the layout.
                if (i >= 1) {
                    musicIntro1.setVisibility(View.VISIBLE);
                    musicIntro2.setVisibility(View.VISIBLE);
                    musicIntro3.setVisibility(View.VISIBLE);
                }
                // Category 1 fills the intro lines from getDescription and category 2 from
                // getIntro.
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        musicIntro1.setText(channels[0].getDescription());
                        musicIntro2.setText(channels[1].getDescription());
                        musicIntro3.setText(channels[2].getDescription());
                        break;
                    case 2:
                        musicIntro1.setText(channels[0].getIntro());
                        musicIntro2.setText(channels[1].getIntro());
                        musicIntro3.setText(channels[2].getIntro());
                        break;
                }

                // The loop variable changes on each pass, so a final copy is captured by the
                // header listener.
                final int categoryIndex = i;
                view.findViewById(R.id.music_class).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The extra type_music is the category index plus one, that is 1 to 3.
                        switch (categoryIndex) {
                            case 0:
                                intent.putExtra("type_music", 1);
                                break;
                            case 1:
                                intent.putExtra("type_music", 2);
                                break;
                            case 2:
                                intent.putExtra("type_music", 3);
                                break;
                        }
                        intent.setClass(activity, MusicMiActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                });

                // Each channel view opens the detail page for the nid of the channel in its own
                // slot.
                music1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWeb(activity, channels[0].getNid());
                    }
                });
                music2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWeb(activity, channels[1].getNid());
                    }
                });
                music3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWeb(activity, channels[2].getNid());
                    }
                });
                // Blocks are appended in category order, so a skipped category leaves no empty
                // space.
                addView(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens WebActivity on a fixed detail address with the nid appended, passing Web_Type 2, using
     * the same slide transition as the category screen.
     */
    private static void startWeb(Activity activity, int nid) {
        Intent intent = new Intent();
        intent.putExtra("url", "http://app.fm.duokanbox.com/detail/" + nid);
        intent.putExtra("Web_Type", 2);
        intent.setClass(activity, WebActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

}
