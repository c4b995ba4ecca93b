/*
 * Base for activities that share a title bar. Either form of baseInit runs the parent status bar
 * setup and then binds the bar's views by id, so it must be called after setContentView with a
 * layout that contains them. Clicks on the left icon or left text go to LeftClick, and clicks on
 * the right icon or right text go to RightClick; both are empty hooks for subclasses. Each setter
 * changes one bar view and assumes baseInit has already run.
 */
package com.talletix.mifm;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBaseActivity extends BaseActivity implements View.OnClickListener{

	private View titleBg;
	private TextView titleMain;
	private TextView titleSubtitle;
	private TextView titleLeft_TV;
	private TextView titleRight_TV;
	private ImageView titleLeft;
	private ImageView titleRight;
	
	private void initView() {
		titleBg = findViewById(R.id.title_bg);
		titleMain = (TextView) findViewById(R.id.title_main);
		titleSubtitle = (TextView) findViewById(R.id.title_subtitle);
		titleLeft_TV = (TextView) findViewById(R.id.title_left_tv);
		titleRight_TV = (TextView) findViewById(R.id.title_right_tv);
		titleLeft = (ImageView) findViewById(R.id.title_back);
		titleRight = (ImageView) findViewById(R.id.title_right);
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		titleLeft_TV.setOnClickListener(this);
		titleRight_TV.setOnClickListener(this);
	}
	
	
	/**
	 * Empty by default; subclasses override these to handle the left and right title actions.
	 */
	protected void LeftClick() {
		
	}
	protected void RightClick() {
		
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		initView();
	}
	@Override
	protected void baseInit(int type) {
		super.baseInit(type);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
		case R.id.title_back:
			LeftClick();
			break;
		case R.id.title_right_tv:
		case R.id.title_right:
			RightClick();
			break;
		}
	}
	/**
	 * Unlike setRightImg, this leaves the left icon's visibility unchanged.
	 */
	protected void setLeftImg(int rId){
		titleLeft.setImageResource(rId);
		
	}
	/**
	 * Makes the left text visible before setting it; call setLeftTVVisibility afterwards to hide
	 * it again.
	 */
	protected void setLeftTV(int rId){
		titleLeft_TV.setVisibility(View.VISIBLE);
		titleLeft_TV.setText(rId);
	}
	protected void setLeftTVTEXTColor(int color){
		titleLeft_TV.setTextColor(color);
	}
	protected void setLeftTVBackground(int rId){
		titleLeft_TV.setBackgroundResource(rId);
	}
	protected void setLeftTVVisibility(int v){
		titleLeft_TV.setVisibility(v);
	}
	/**
	 * Replaces the left text's layout params entirely. The new params use width p in pixels,
	 * height R.dimen.dp27 and left margin R.dimen.dp13_3, and pin the view to the parent's left,
	 * centred vertically. Rules from the XML layout are not kept.
	 */
	protected void setLeftTVWidth(int p){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(p, getResources().getDimensionPixelSize(R.dimen.dp27));
		param.setMargins(getResources().getDimensionPixelSize(R.dimen.dp13_3), 0, 0, 0);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLeft_TV.setLayoutParams(param);
	}
	protected void setLeftVisibility(int v){
		titleLeft.setVisibility(v);
	}
	/**
	 * Also forces the right icon visible.
	 */
	protected void setRightImg(int rId){
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setImageResource(rId);
	}
	protected void setRightTV(int rId){
		titleRight_TV.setVisibility(View.VISIBLE);
		titleRight_TV.setText(rId);
	}
	protected void setRightTVBackground(int rId){
		titleRight_TV.setBackgroundResource(rId);
	}
	protected void setRightTVVisibility(int v){
		titleRight_TV.setVisibility(v);
	}
	protected void setRightTVTEXTColor(int color){
		titleRight_TV.setTextColor(color);
	}
	/**
	 * Mirrors setLeftTVWidth: the margin goes on the right and the view is pinned to the parent's
	 * right edge.
	 */
	protected void setRightTVWidth(int p){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(p, getResources().getDimensionPixelSize(R.dimen.dp27));
		param.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dp13_3), 0);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		titleRight_TV.setLayoutParams(param);
	}
	protected void setRightVisibility(int v){
		titleRight.setVisibility(v);
	}
	protected void setTitleBackground(int rId){
		titleBg.setBackgroundResource(rId);
	}
	protected void setTitleMain(int rId){
		titleMain.setText(rId);
	}
	protected void setTitleMain(String str){
		titleMain.setText(str);
	}
	protected void setTitleSubtitle(int rId){
		titleSubtitle.setText(rId);
	}
	protected void setTitleVisibility(int v){
		titleBg.setVisibility(v);
	}
	
}
