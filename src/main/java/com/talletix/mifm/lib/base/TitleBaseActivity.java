/*
 * Activity base that puts a shared title bar above each page: setContentView wraps the page in a
 * vertical LinearLayout whose first child is inflated from R.layout.title, then hands the wrapper
 * to BaseActivity. initView, which BaseActivityRM calls from there, looks up the title views,
 * sends their clicks to onClick, and makes the title background the root view that gets the
 * status-bar padding. Protected setters change text, images, colours, widths and visibility, and
 * clicks go to onStartClick, onEndClick and onEndSecondClick for subclasses. The title view fields
 * stay null until initView has run, so the setters need content to be set first.
 */
package com.talletix.mifm.lib.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

/**
 * 说明：带标题栏的Activity基类，统一处理标题栏的事件与样式
 */

public abstract class TitleBaseActivity extends BaseActivity implements View.OnClickListener {
  /**
   * closeAutoInit must be called before setContentView to skip the wrapper; rootLayout then stays
   * null and BaseActivityRM sets layoutResID by itself.
   */
  private boolean autoInit = true;
  private LinearLayout rootLayout = null;

  @Override
  public void setContentView(int layoutResID, View view) {
    // The single-argument setContentView overloads in BaseActivity also reach this override.
    if (autoInit) {
      rootLayout = new LinearLayout(activity());
      LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT);
      rootLayout.setLayoutParams(mParams);
      rootLayout.setOrientation(LinearLayout.VERTICAL);
      LayoutInflater inflater = LayoutInflater.from(activity());
      // The title is added first, so it sits above the page in the vertical layout.
      rootLayout.addView(inflater.inflate(R.layout.title, null));
      if (null==view) 
        view = inflater.inflate(layoutResID, null);
      view.setLayoutParams(mParams);
      rootLayout.addView(view);
    }
    // With a non-null rootLayout, BaseActivityRM sets the wrapper and ignores layoutResID; super
    // also registers the page with UIManager and creates the PermissionX helper.
    super.setContentView(layoutResID, rootLayout);
  }

  private View titleBg;
  private TextView titleMain;
  private TextView titleSubtitle;
  private TextView titleStart_TV;
  private TextView titleEnd_TV;
  private ImageView titleStart;
  private ImageView titleEndSecond;
  private ImageView titleEnd;

  @Override
  public void initView() {
    // findViewById returns null for an id that is not in the content, and the setOnClickListener
    // calls below would then throw.
    titleBg = findViewById(R.id.title_bg);
    titleMain = findViewById(R.id.title_main);
    titleSubtitle = findViewById(R.id.title_subtitle);
    titleStart_TV = findViewById(R.id.title_start_tv);
    titleEnd_TV = findViewById(R.id.title_end_tv);
    titleStart = findViewById(R.id.title_back);
    titleEnd = findViewById(R.id.title_end);
    titleEndSecond = findViewById(R.id.title_end_second);
    titleStart.setOnClickListener(this);
    titleEnd.setOnClickListener(this);
    titleStart_TV.setOnClickListener(this);
    titleEnd_TV.setOnClickListener(this);
    titleEndSecond.setOnClickListener(this);
    // Because this runs before BaseActivityRM applies the padding, the title bar rather than the
    // page is padded for the translucent status bar.
    setRootView(titleBg);
  }

  protected void closeAutoInit() {
    autoInit = false;
  }

  protected void setBackground(int res) {
    // After closeAutoInit there is no wrapper, so both background setters do nothing.
    if (rootLayout != null) rootLayout.setBackgroundResource(res);
  }

  protected void setBackgroundColor(int res) {
    if (rootLayout != null) rootLayout.setBackgroundColor(res);
  }

  protected void setTitleBackgroundColor(int res) {
    titleBg.setBackgroundColor(res);
  }

  protected void setTitleBackground(int res) {
    titleBg.setBackgroundResource(res);
  }

  protected void setTitleVisibility(int reason) {
    titleBg.setVisibility(reason);
  }

  protected void setTitleMain(int res) {
    titleMain.setText(res);
  }

  protected void setTitleMain(String res) {
    titleMain.setText(res);
  }

  protected void setTitleMainColor(int res) {
    titleMain.setTextColor(res);
  }

  protected void setTitleSubtitle(int res) {
    titleSubtitle.setText(res);
  }

  protected void setTitleSubtitle(String res) {
    titleSubtitle.setText(res);
  }

  protected void setTitleSubtitleColor(int res) {
    titleSubtitle.setTextColor(res);
  }

  protected void setStartImg(int res) {
    titleStart.setImageResource(res);
    // Also gives the icon an accessibility description when res is one of the known drawables.
    setContentDescription(titleStart, res);
  }

  protected void setStartVisibility(int res) {
    titleStart.setVisibility(res);
  }

  protected void setStartTV(int res) {
    // Setting the text also makes the label visible.
    titleStart_TV.setVisibility(View.VISIBLE);
    titleStart_TV.setText(res);
  }

  protected void setStartTV(String text) {
    titleStart_TV.setVisibility(View.VISIBLE);
    titleStart_TV.setText(text);
  }

  protected void setStartTVVisibility(int res) {
    titleStart_TV.setVisibility(res);
  }

  protected void setStartTVTEXTColor(int res) {
    titleStart_TV.setTextColor(res);
  }

  protected void setStartTVBackground(int res) {
    titleStart_TV.setBackgroundResource(res);
  }

  protected void setStartTVWidth(int res) {
    // The width is res in pixels, the height is fixed at dp27 with a dp13_3 start margin, and the
    // label is aligned to the parent's start and centred vertically; these params replace any from
    // the title layout.
    RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(res,
        getResources().getDimensionPixelSize(R.dimen.dp27));
    mLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dp13_3), 0, 0, 0);
    mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
    mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    titleStart_TV.setLayoutParams(mLayoutParams);
  }

  protected void setEndImgSecond(int res) {
    titleEndSecond.setImageResource(res);
    setContentDescription(titleEndSecond, res);
  }

  protected void setEndSecondVisibility(int res) {
    // The cast requires the title text to sit in a RelativeLayout.
    RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleMain.getLayoutParams();
    // Both sides get the same margin, 95dp with the second end icon shown and 60dp otherwise, so
    // the title and subtitle stay centred.
    if (res == View.VISIBLE) {
      titleLayoutParams.setMargins((int) DimensionUtil.dp2px(95), 0, (int) DimensionUtil.dp2px(95), 0);
      titleMain.requestLayout();
      RelativeLayout.LayoutParams subTitleLayoutParams = (RelativeLayout.LayoutParams) titleSubtitle.getLayoutParams();
      subTitleLayoutParams.setMargins((int) DimensionUtil.dp2px(95), 0, (int) DimensionUtil.dp2px(95), 0);
      titleSubtitle.requestLayout();
    } else {
      titleLayoutParams.setMargins((int) DimensionUtil.dp2px(60), 0, (int) DimensionUtil.dp2px(60), 0);
      titleMain.requestLayout();
      RelativeLayout.LayoutParams subTitleLayoutParams = (RelativeLayout.LayoutParams) titleSubtitle.getLayoutParams();
      subTitleLayoutParams.setMargins((int) DimensionUtil.dp2px(60), 0, (int) DimensionUtil.dp2px(60), 0);
      titleSubtitle.requestLayout();
    }
    titleEndSecond.setVisibility(res);
  }

  protected void setEndImg(int res) {
    // setEndImg shows the icon, but setEndImgSecond does not, so the second icon also needs
    // setEndSecondVisibility.
    titleEnd.setVisibility(View.VISIBLE);
    titleEnd.setImageResource(res);
    setContentDescription(titleEnd, res);
  }
  protected void setEndImg(int res, CharSequence charSequence) {
    titleEnd.setVisibility(View.VISIBLE);
    titleEnd.setImageResource(res);
    // Uses the given description instead of the lookup in setContentDescription.
    titleEnd.setContentDescription(charSequence);
  }

  protected void setEndVisibility(int res) {
    titleEnd.setVisibility(res);
  }

  protected void setEndTV(int res) {
    titleEnd_TV.setVisibility(View.VISIBLE);
    titleEnd_TV.setText(res);
  }

  protected void setEndTVVisibility(int res) {
    titleEnd_TV.setVisibility(res);
  }

  protected void setEndTVTextColor(int res) {
    titleEnd_TV.setTextColor(res);
  }

  protected void setEndTVBackground(int res) {
    titleEnd_TV.setBackgroundResource(res);
  }

  protected void setEndTVWidth(int res) {
    RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(res,
        getResources().getDimensionPixelSize(R.dimen.dp27));
    // Mirror of setStartTVWidth: an end margin and alignment to the parent's end.
    mLayoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dp13_3), 0);
    mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    titleEnd_TV.setLayoutParams(mLayoutParams);
  }

  protected void onStartClick() {
    // By default the start icon and the start text both act as back.
    onPressedBack();
  }

  @Override
  public void onClick(View v) {
    // Start and end each have an icon and a text that go to the same handler.
    if ((v.getId() == R.id.title_back) || (v.getId() == R.id.title_start_tv)) {
      onStartClick();
    } else if ((v.getId() == R.id.title_end) || (v.getId() == R.id.title_end_tv)) {
      onEndClick();
    } else if (v.getId() == R.id.title_end_second) {
      onEndSecondClick();
    }
  }

  /**
   * No-op defaults for subclasses to override.
   */
  protected void onEndClick() { }

  protected void onEndSecondClick() { }


  private void setContentDescription(View view, int res) {
    int more = R.drawable.more_tip;
    int more2 = R.drawable.more;
    // Both "more" drawables share one description; a drawable not listed here keeps its current
    // description.
    if (res == more || res == more2 ) {
      view.setContentDescription(getString(R.string.des_menu_more));
    } else if (res ==  R.drawable.title_bar_share) {
      view.setContentDescription(getString(R.string.des_share));
    } else if (res == R.drawable.button_tip_selector) {
      view.setContentDescription(getString(R.string.des_connect_tip));
    } else if (res == R.drawable.error){
      // A fixed literal rather than a string resource, so it does not follow the app language.
      view.setContentDescription("日志");
    }

  }
}
