/*
 * Draws one day's drive records on a SurfaceView as a horizontally scrollable bar chart, one bar
 * per record grouped into hour columns, with a fixed marker at the view's horizontal center.
 * setRecords stores the records and the companion views and triggers drawChart, which rebuilds bar
 * geometry when needsRebuild is set, updates the day totals and paints the frame. Drags shift the
 * bars through scrollBy. A tap or release animates the bar under the marker to the center, using a
 * worker thread that posts step messages to the handler, and pops up summaryView. A second thread
 * hides summaryView after about one second without touch. centerX, offset, scrollStep, countdown,
 * touching and animating are shared between the touch path, the handler and these threads.
 */
package com.talletix.mifm.drivingRecords.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.drivingRecords.model.DriveRecord;
import com.talletix.mifm.util.DurationFormatter;

import java.util.ArrayList;

/**
 * Registers itself as the holder callback so surfaceCreated can paint the first frame; draws
 * requested before the surface exists find no canvas and are skipped.
 */
public class TodayBarChartView extends SurfaceView implements SurfaceHolder.Callback{
	
	private SurfaceHolder sfh;

    /**
     * Set on every canvas in drawChart to turn on bitmap filtering and anti-aliasing.
     */
    private PaintFlagsDrawFilter pfd;
    /**
     * 柱条数据
     */
    private class Bar{
    	
    	/**
    	 * Coordinates are view pixels at the current scroll position; right already includes the
    	 * trailing gap, so adjacent bars' spans meet edge to edge.
    	 */
    	public Bar(String label, int count, float left, float top, float right, float bottom){
    		this.label = label;
    		this.count = count;
    		this.left = left;
    		this.top = top;
    		this.right = right;
    		this.bottom = bottom;
    		
    	}
    	public float getLeft() {
    		return left;
    	}
    	/**
    	 * 移动
    	 * @param scroll
    	 */
    	public void shift(int scroll) {
    		// Only the horizontal edges move because scrolling is horizontal; top and bottom stay
    		// fixed.
    		this.left += scroll;
    		this.right += scroll;
    	}
    	public float getTop() {
    		return top;
    	}
    	public float getRight() {
    		return right;
    	}
    	public float getBottom() {
    		return bottom;
    	}
    	
    	/**
    	 * 显示的时间
    	 * @return
    	 */
    	public String getLabel(){
    		return this.label;
    	}
    	
    	/**
    	 * 驾驶时长
    	 * @return
    	 */
    	public int getCount(){
    		return this.count;
    	}
    	/**
    	 * @return 该数据是否是当前选择显示的
    	 */
    	public boolean isCentered() {
    		// Reads the enclosing view's centerX with strict bounds, so a center lying exactly on
    		// an edge matches neither bar; the trailing gap counts as part of this bar.
    		if(centerX > left && centerX < right) {
    			return true;
    		}
    		return false;
    	}
    	
    	/**
    	 * label holds the record's time text, count the record's raw duration as passed to the
    	 * constructor.
    	 */
    	private String label = null;
    	private int count = 0; 
    	private float left = 0;
    	private float top = 0;
    	private float right = 0;
    	private float bottom = 0;
    }
    /**
     * 点击时动画移动条形图的步数
     */
    public int scrollStep = 20;
    /**
     * 上一次触摸移动时的x坐标
     */
    private float downX = 0L;
    /**
     * 图表x轴当前位置
     */
    private int offset = 0;
    /**
     * Drag clamp range for offset; drawChart replaces both values once bars are built.
     */
    private int minOffset = -2100;
    private int maxOffset = 600;
    
    /**
     * 最后一次手指按下时的位置
     */
    private float pressX = 0;
    private float pressY = 0;
    
    /**
     * 视图长度
     */
    private float viewWidth = 0;
    /**
     * 视图高度
     */
    private float viewHeight = 0;
    /**
     * 视图的中心坐标
     */
    private float centerX = 0;
    /**
     * 屏幕分辨率比率
     */
    private float density = 1.0f;
    
    /**
     * 驾驶记录
     */
    private ArrayList<DriveRecord> records = new ArrayList<DriveRecord>();
    /**
     * 柱条数据集合
     */
    private ArrayList<Bar> bars = new ArrayList<Bar>();
    /**
     * 绘图属性变量改变，需要重画图表
     */
    private boolean needsRebuild = false;
    
    /**
     * 每小时最大的驾驶条目数
     */
    private int maxPerHour = 2;
    /**
     * 最小的驾驶记录小时
     */
    private int minHour = -1; 
    /**
     * 最大的驾驶记录小时
     */
    private int maxHour = -1;
    
    /**
     * 当前选择的条形图时间，驾驶时长的显示视图
     */
    private View summaryView = null;
    
    /**
     * 今日，驾驶时长的显示视图（选中条形图时显示summaryView)
     */
    private View dayView = null;
    
    /**
     * 总计时间
     */
    private TextView totalText = null;
    /**
     * 动画正在执行中，不能重复触发
     */
    private boolean animating = false;
    
    // summaryView显示后倒计时，无触摸时倒计时结束则隐藏summaryView
    private Thread hideThread = null;
    /**
     * 隐藏summaryView前的倒计时（每100毫秒减一）
     */
    private int countdown = 10;
    
    /**
     * 自动平移线程，平移是会根据距离的远近是的速度有快慢之分
     */
    private Thread scrollThread = null;
    /**
     * 当前是否正在触摸屏幕
     */
    private boolean touching = false;
    /**
     * 当前小时内的柱条数量
     */
    private int hourSlot = 0;
    
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the view; the
     * scroll and hide threads post here instead of drawing or touching views themselves.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			// what 0 moves bars right and what 1 moves them left by scrollStep; what 2 animates
			// summaryView away.
			switch(msg.what){
			
			case 0:
				// Only the final message of a centering run carries "distance"; it applies the
				// signed remainder and clears scrollThread so another centering can start. For
				// example, a remainder of 3 moves right 3, and -4 in case 1 moves left 4.
				if(msg.getData().containsKey("distance")) {
					scrollBy(msg.getData().getInt("distance"));
					scrollThread = null;
				}
				else {
					scrollBy(scrollStep);
				} 
				break;
			case 1:
				if(msg.getData().containsKey("distance")) {
					scrollBy(msg.getData().getInt("distance"));
					scrollThread = null;
				}
				else {
					scrollBy(-scrollStep);
				} 
				break;
			case 2:
				
				// The hide thread ran countdown down to zero, so it is restored here for the next
				// time the summary is shown.
				countdown = 10;
				
				// Shrinks summaryView to nothing around its own center over 200 ms.
				ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f,
			            1.0f, 0.0f,
			            Animation.RELATIVE_TO_SELF, 0.5f,
			            Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(200);
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// animating is cleared only when the hide finishes, so the show animation
						// cannot replay while the summary is visible; clearing hideThread lets the
						// next show start a fresh countdown thread.
						animating = false;
						hideThread = null;
						summaryView.setVisibility(View.INVISIBLE);
					}
				});
				
				summaryView.startAnimation(sa);
				
				break;
			}
		}
    	
    };

    

    

	public TodayBarChartView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Every constructor ends in init, so the holder callback and density are always set up.
		init();
	}

	public TodayBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TodayBarChartView(Context context) {
		super(context);
		init();
	}
		
	
	/**
	 * 初始化
	 */
	private void init() {
		
		sfh = getHolder();
        sfh.addCallback(this);
        // 设置SurfaceView背景透明 
        sfh.setFormat(PixelFormat.TRANSPARENT);
        // density converts the dp-style constants used below into pixels; for example, a 22dp bar
        // is 44 px at density 2.
        density = getResources().getDisplayMetrics().density;
        pfd = new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * 选择了某条记录
	 * @param x 点击的x坐标
	 */
	private void onBarSelected(float x) {
		// Scrolls to the center of each bar whose span contains the tapped x; centered records
		// whether any bar was hit.
		boolean centered = false;
		for(Bar b : bars) {
			// 跟进点击的位置中心平移
			if(b.getLeft() < x && b.getRight() > x) {
				float center = (b.getLeft() + b.getRight()) / 2;
				scrollToCenter(center);
				centered = true;
			}
		}
		
		if(centered && this.summaryView != null) {
			this.summaryView.setVisibility(View.VISIBLE);
			// If the summary is already showing or animating, the countdown is reset instead,
			// which keeps it visible for another second.
			if(!animating) {
				animating = true;
				// 执行summaryView显示的动画
				ScaleAnimation sa  =new ScaleAnimation(0.0f, 1.0f,
				            0.0f, 1.0f,
				            Animation.RELATIVE_TO_SELF, 0.5f,
				            Animation.RELATIVE_TO_SELF, 0.5f);
			  	sa.setDuration(300);
			  	sa.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// 显示完毕后，开始计时监控是否需要隐藏summaryView
						if(hideThread == null) {
							hideThread = new Thread() {
								@Override
								public void run() {
									while(countdown > 0) {
										// 未触摸屏幕时才倒计时
										if(!touching) {
											countdown--;
										}
										
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
	
									handler.sendEmptyMessage(2);
								}
							};
							
							hideThread.start();
						}
					}
				});
		        this.summaryView.startAnimation(sa);
			}
			else {
				// 重置倒计时
				countdown = 10;
			}
			
		}
	}
	/**
	 * 移动绘图
	 * @param  scroll 需要移动的距离
	 */
	private void scrollBy(int scroll) {
		// offset accumulates every shift applied to the bars; drag clamping and hour-label
		// placement both use it.
		offset += scroll;
		for(Bar b : bars) {
			b.shift(scroll);
		}
		// Repaints right away; callers run on the main thread, through the handler or the touch
		// events.
		drawChart();
	}
	/**
	 * 绘图
	 */
	private void drawChart() {
		// lockCanvas gives null when no surface is available; returning here leaves needsRebuild
		// set, so the next successful draw still builds the bars.
		Canvas canvas = sfh.lockCanvas();
		if(canvas == null) {
			return;
		}
		// Filling the whole canvas each frame erases the previous frame before anything is
		// painted.
		canvas.drawColor(Color.parseColor("#00a388"));
		canvas.setDrawFilter(pfd);
		if(records.size() > 0){
			if(needsRebuild) {
				needsRebuild = false;
				bars.clear();
				
				// 柱条数据更新
				float maxBarHeight =  ((float)220 * density);
				int maxMinutes = 0;
				
				// 找到驾驶时长的最大值
				for(int i = 0; i < records.size(); i++) {
					// A duration in 1..60 counts as 1 so short drives stay visible, 0 stays 0, and
					// larger values are divided by 60; for example, 45 gives 1 and 150 gives 2.
					// The largest result scales every bar.
					int dm = records.get(i).getDuration() <= 60 && records.get(i).getDuration() != 0? 1 : records.get(i).getDuration() / 60;
					maxMinutes = (dm > maxMinutes) ? dm : maxMinutes;
				}
				
			    // A 1.67dp gap is left on each side of a bar.
			    float gapWidth = ((float)1.67f * density);
			   	// 当前记录所在的小时
			   	int hourIndex = -1;
			   	
			   	
			   	// The first bar spans from centerX - 10.23dp to centerX + 11.77dp, roughly
			   	// straddling the marker before the final shift.
			   	float start = centerX -11.9f * density;
			   	
			   	
			   	// 驾驶总时长
			   	int totalDuration = 0;
			   	for(int i = 0; i < records.size(); i++) {
			   		// 小时改变
			   		if(hourIndex == -1) {
			   			// minHour comes from the first record and is never lowered afterwards, so
			   			// column positions are measured from the first record's hour.
			   			hourIndex = records.get(i).getHour();
			   			minHour = records.get(i).getHour();
			   			maxHour = records.get(i).getHour();
			   		}
			   		else if(hourIndex != records.get(i).getHour()) {
			   			// A new hour restarts the slot count and jumps start to that hour's
			   			// column, each reserving maxPerHour slots of 23.7dp. For example, with
			   			// maxPerHour 2 and an hour 3 after minHour, start moves 142.2dp right of
			   			// the first column.
			   			hourSlot = 0;
			   			hourIndex = records.get(i).getHour();
			   			maxHour = ((hourIndex > maxHour) ? hourIndex : maxHour);
			   			// 按照小时的跨度计算起始位置
			   			start = centerX -11.9f * density + (float) ((hourIndex - minHour) * 23.7 * density * maxPerHour);
			   		}
			   		// After the loop, hourSlot holds the number of bars in the last hour
			   		// processed; maxOffset and the hour labels depend on it.
			   		hourSlot++;
			   		// Each bar is 22dp wide; start becomes its right edge, so the next bar in the
			   		// same hour begins one gap later.
			   		float left = start + gapWidth ;//柱状条距离左边的坐标值
			   		float right = left + ((float)22f* density); // 柱状条距离右边的坐标值（不含间隔）
			   		// 同一小时内的下一条记录紧接在本条之后
			   		start = right;
			   		
			   		// 计算该记录在柱状条形图中的高度
			   		int minutes =(records.get(i).getDuration() <= 60 && records.get(i).getDuration() != 0)? 1 : records.get(i).getDuration() / 60;
			   		// Height is proportional to minutes over maxMinutes, up to 220dp, above the
			   		// 27dp time strip; for example, 30 of 60 gives 110dp.
			   		float top =  viewHeight - ((float)27 * density) - ((float)minutes / (float)maxMinutes) * maxBarHeight;
			   		
			   		// 底部坐标值
			   		float bottom =  viewHeight - ((float)27 * density);
			   		
			   		totalDuration += records.get(i).getDuration();

			 				Bar bar = new Bar(records.get(i).getTimeText(),records.get(i).getDuration(), 
			 						left, top, right + gapWidth, bottom);
			 				bars.add(bar);
					}
			
			   		// 最小平移边界值
			   		this.minOffset = (int) -(10f * density);
			   		// 全部数据绘制完成后，根据绘制的数据最终宽度计算最大的平移数值
			   		this.maxOffset = (int) (((maxHour - minHour) * maxPerHour + hourSlot - 1) * 23.7 * density + 10.0);
			   		for(Bar b : this.bars) {
			   			b.shift(-this.maxOffset + 10);
			   		}

					String total = DurationFormatter.format(this.getContext(), 
							totalDuration);
					this.totalText.setText(total);
					
					// 选择已开始就显示日统计总时长信息
					if(totalDuration < 60 && totalDuration > 0) {
						
						// A positive total under 60 shows "<1" in the minute field with the hour
						// fields hidden.
						this.dayView.findViewById(R.id.text_drive_duration_day_hour).setVisibility(View.GONE);
						this.dayView.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(View.GONE);
						
						this.dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.VISIBLE);
						this.dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(View.VISIBLE);
						
						((TextView)this.dayView.findViewById(R.id.text_drive_duration_day_minute)).setText("<1");
					}
					else {
						// Otherwise the total is divided by 60. Under 60, only minutes are shown;
						// from 60 up, hours and remaining minutes are shown, and the minute field
						// is hidden when the remainder is 0. For example, 7500 gives 125, shown as
						// 2 and 5.
						int minute = totalDuration / 60;
						if(minute < 60) {
							this.dayView.findViewById(R.id.text_drive_duration_day_hour).setVisibility(View.GONE);
							this.dayView.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(View.GONE);
							
							this.dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.VISIBLE);
							this.dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(View.VISIBLE);
							((TextView)this.dayView.findViewById(R.id.text_drive_duration_day_minute)).setText(minute + "");
						}
						else {
							this.dayView.findViewById(R.id.text_drive_duration_day_hour).setVisibility(View.VISIBLE);
							this.dayView.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(View.VISIBLE);
							if(minute % 60 == 0) {
								this.dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.GONE);
								this.dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(View.GONE);
							}
							else {
								this.dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.VISIBLE);
								this.dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(View.VISIBLE);
							}

							((TextView)this.dayView.findViewById(R.id.text_drive_duration_day_hour)).setText((minute / 60) + "");
							((TextView)this.dayView.findViewById(R.id.text_drive_duration_day_minute)).setText((minute % 60) + "");
						}
					}
						
					
			}
			
			/*** 不同时刻的Canvas按照数据绘制 **/
			Paint paint = new Paint();
			// A new Paint is built each frame; its color is changed before each shape.
			paint.setAntiAlias(true);
			// 柱条数据绘图
			paint.setTextAlign(Paint.Align.CENTER);
			
        paint.setColor(getResources().getColor(R.color.color_e2e8e8));
			paint.setTextSize(28f);
		     
		     
			// 时间背景
		   	canvas.drawRect(0, viewHeight - ((float)27 * density), viewWidth, viewHeight , paint);
		     
			// 柱条
			for(Bar b : bars) {
				
				// The bar under the marker rewrites summaryView's time and duration on every
				// frame, so while scrolling the summary follows whichever bar is at the center.
				boolean centered = b.isCentered();
				// 某一处在中线，则显示驾驶时间段和驾驶时长
				if(centered) {
					int minutes = b.getCount();
					((TextView)this.summaryView.findViewById(R.id.text_drive_time)).setText(b.getLabel());
						
					// Same bucketing as the day total but on the bar's count; here `hour` holds
					// count / 60. For example, 3720 gives 62, shown as 1 and 2.
					if(minutes < 60 && minutes > 0) {
						
						this.summaryView.findViewById(R.id.text_drive_duration_hour).setVisibility(View.GONE);
						this.summaryView.findViewById(R.id.text_drive_duration_hour_hour).setVisibility(View.GONE);
						
						this.summaryView.findViewById(R.id.text_drive_duration_minute).setVisibility(View.VISIBLE);
						this.summaryView.findViewById(R.id.text_drive_duration_minute_minute).setVisibility(View.VISIBLE);
						
						((TextView)this.summaryView.findViewById(R.id.text_drive_duration_minute)).setText("<1");
						
					}
					else {
						
						int hour = minutes / 60;
						if(hour < 60) {
							this.summaryView.findViewById(R.id.text_drive_duration_hour).setVisibility(View.GONE);
							this.summaryView.findViewById(R.id.text_drive_duration_hour_hour).setVisibility(View.GONE);
							
							this.summaryView.findViewById(R.id.text_drive_duration_minute).setVisibility(View.VISIBLE);
							this.summaryView.findViewById(R.id.text_drive_duration_minute_minute).setVisibility(View.VISIBLE);
							
							((TextView)this.summaryView.findViewById(R.id.text_drive_duration_minute)).setText(hour + "");
						}
						else {
							this.summaryView.findViewById(R.id.text_drive_duration_hour).setVisibility(View.VISIBLE);
							this.summaryView.findViewById(R.id.text_drive_duration_hour_hour).setVisibility(View.VISIBLE);
							if(hour % 60 == 0) {
								this.summaryView.findViewById(R.id.text_drive_duration_minute).setVisibility(View.GONE);
								this.summaryView.findViewById(R.id.text_drive_duration_minute_minute).setVisibility(View.GONE);
							}
							else {
								this.summaryView.findViewById(R.id.text_drive_duration_minute).setVisibility(View.VISIBLE);
								this.summaryView.findViewById(R.id.text_drive_duration_minute_minute).setVisibility(View.VISIBLE);
							}

							((TextView)this.summaryView.findViewById(R.id.text_drive_duration_hour)).setText((hour / 60) + "");
							((TextView)this.summaryView.findViewById(R.id.text_drive_duration_minute)).setText((hour % 60) + "");
							
						}
					}
					
					
					// Alpha fades from 204 at the exact center by 102 per 11dp of distance. For
					// example, a bar center 5.5dp away gives 204 - 51 = 153, formatted as
					// "#99ffffff".
					int color = (int)((float)204 - ((Math.abs((int)((b.getLeft() + b.getRight()) / 2 - centerX)) * 102) / (11 * density)));
					paint.setColor(Color.parseColor("#" + Integer.toHexString(color) + "ffffff"));
					// The drawn width stops before the trailing gap, which leaves visible spacing
					// between bars.
					canvas.drawRect(b.getLeft(), b.getTop(), b.getRight() - ((float)1.67f * density) , b.getBottom(), paint);
				}
				// 非中线位置，固定颜色为白色
				else {
					// Bars away from the marker use the fixed white_40 color.
					paint.setColor(getResources().getColor(R.color.white_40));
					canvas.drawRect(b.getLeft(), b.getTop(), b.getRight() - ((float)1.67f * density) , b.getBottom(), paint);
				}
					
			}
			//**** 绘制24小时时间刻度(根据最大最小时间的差值矫正)
			int hourOffset = maxHour - minHour + 2;
			// Labels hours minHour through maxHour + 1. With the same column widths and shift used
			// for the bars, plus offset, each label sits under the first slot of its hour, 17dp
			// below the top of the time strip.
			for(int i = hourOffset - 1; i > -1; i--) {
				paint.setColor(getResources().getColor(R.color.color_999999));
				canvas.drawText((minHour + i) + "", (i - hourOffset + 2) * 23.7f * density * maxPerHour + centerX - (hourSlot - 1) * 23.7f * density + offset,
						viewHeight - ((float)27f*density) + ((float)17f*density), paint);
			}

			// 绘制中点定位三角形
			paint.setColor(getResources().getColor(R.color.color_e2e8e8));
			// An upward triangle 11dp wide and 5dp tall, sitting on the time strip at centerX,
			// marks the selection line.
			Path myPath = new Path();
			myPath.moveTo(centerX, viewHeight - ((float)32 * density));
			myPath.lineTo(centerX - ((float)5.5f * density), viewHeight - ((float)27 * density));
			myPath.lineTo(centerX + ((float)5.5f * density), viewHeight - ((float)27 * density));
			myPath.close();
			canvas.drawPath(myPath, paint);

		}
		else if(summaryView != null && dayView != null) {
			// With no records, the summary is hidden and the day statistics and total are reset to
			// zero.
			this.summaryView.setVisibility(View.INVISIBLE);
			this.dayView.findViewById(R.id.text_drive_duration_day_hour).setVisibility(View.GONE);
			this.dayView.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(View.GONE);
			
			// 统计信息清空
			((TextView)this.dayView.findViewById(R.id.text_drive_duration_day_minute)).setText("0");
			
			String total = DurationFormatter.format(this.getContext(), 0L);
			this.totalText.setText(total);
		}

        // The canvas is posted in both branches, so every successful lock is released.
        sfh.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * 启动线程滚动至中心点
	 */
	private void scrollToCenter(final float target) {
		
		
		// Only one centering runs at a time; taps and releases while it is running do not start
		// another.
		if( scrollThread == null) {
			scrollThread = new Thread() {
				@Override
				public void run() {
					
					// remain is how far the bars must move, positive meaning right. The step grows
					// with distance. For example, remain 190 at density 2 gives (2.5 + 1) × 5 =
					// 17, so there are eleven 17 px steps, 15 ms apart, and then a final remainder
					// of 3.
					int remain = (int) (centerX - target);
					scrollStep = (int) ((Math.abs(remain) / (38f * density) + 1f) * 5f);
					if(remain > 0) {
						while(remain > scrollStep) {
							handler.sendEmptyMessage(0);
							remain -= scrollStep;
							
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// 补充平移
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putInt("distance", remain);
						msg.setData(b);
						handler.sendMessage(msg);
						
					}
					else {
						// Mirror of the branch above for leftward moves; the remainder sent at the
						// end is negative or zero.
						while(remain < -scrollStep) {
							handler.sendEmptyMessage(1);
							remain += scrollStep;
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// 补充平移
						Message msg = new Message();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putInt("distance", remain);
						msg.setData(b);
						handler.sendMessage(msg);
					}
					
				}
			};
			scrollThread.start();		
		}
	}
	
	
	/**
	 * 设置驾驶记录
	 * @param records 记录信息
	 * @param summaryView 概况统计
	 * @param dayView 概况统计（统计天全天总数据）
	 * @param totalText 总计时间
	 */
	public void setRecords(ArrayList<DriveRecord> records, View summaryView, View dayView, TextView totalText) {
		// Resets scroll state and flags a rebuild; the bars are recomputed from these records on
		// the next successful draw.
		this.offset = 0;
		hourSlot = 0;
		// 图表开始绘制
		needsRebuild = true;
		this.summaryView = summaryView;
		this.records = records;
		this.totalText = totalText;
		this.dayView = dayView;
		// 统计每小时最多的驾驶条目数
		int[] hours = new int[24];
		// hours数组全部置零
		for(int i = 0; i < 24; i++) {
			// Per-hour counts; every getHour() must be in 0..23 or the array index throws.
			hours[i] = 0;
		}
		for (DriveRecord driveRecord : records) {
			hours[driveRecord.getHour()]++;
		}
		// 统计每小时最多的条目
		for (int i : hours) {
			// maxPerHour only grows, starting from 2 and keeping values from earlier calls; it
			// sets how many slots each hour column reserves.
			maxPerHour = (maxPerHour > i ? maxPerHour : i);
		}
		
		// If the surface does not exist yet, this draw is skipped and surfaceCreated paints later
		// with the rebuild still pending.
		drawChart();
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// centerX is taken from the measured width; bars built later are laid out around it.
		this.viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        this.viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        centerX = this.viewWidth / 2.0f;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true at the end consumes the whole gesture so move and up events keep
		// arriving.
		super.onTouchEvent(event);
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// downX follows each move for incremental deltas, while pressX and pressY keep the
				// press point for tap detection.
				this.downX = event.getX();
				this.pressX = event.getX();
				this.pressY = event.getY();
				touching = true;
				break;
			case MotionEvent.ACTION_UP:
				// Clearing touching lets a running hide countdown resume.
				touching = false;
				// 没有移动，都是点击事件
				if(Math.abs(event.getX() - pressX) < 10
						&& Math.abs(event.getY() - pressY) < 10) {
					// A release within 10 px of the press on both axes is treated as a tap on that
					// x.
					this.onBarSelected(pressX);
					pressX = pressY = 0;
				}
				else {
					// 手指放开时平移到中线
					boolean centered = false;
					// After a drag, the bar under the marker is scrolled to the exact center and
					// the summary is shown, as on a tap.
					for(Bar b : bars) {
						// 将处于中线的柱条平移至中心
						if(b.isCentered()) {
							float center = (b.getLeft() + b.getRight()) / 2;
							scrollToCenter(center);
							centered = true;
						}
					}
					
					if(centered && this.summaryView != null) {
						this.summaryView.setVisibility(View.VISIBLE);
						if(!animating) {
							animating = true;
							// 执行summaryView显示的动画
							ScaleAnimation sa  =new ScaleAnimation(0.0f, 1.0f,
							            0.0f, 1.0f,
							            Animation.RELATIVE_TO_SELF, 0.5f,
							            Animation.RELATIVE_TO_SELF, 0.5f);
						  	sa.setDuration(300);
						  	sa.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
		
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									// 显示完毕后，开始计时监控是否需要隐藏summaryView
									if(hideThread == null) {
										hideThread = new Thread() {
											@Override
											public void run() {
												while(countdown > 0) {
													// 未触摸屏幕时才倒计时
													if(!touching) {
														countdown--;
													}
													
													try {
														Thread.sleep(100);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
		
												handler.sendEmptyMessage(2);
											}
										};
										
										hideThread.start();
									}
								}
							});
					        this.summaryView.startAnimation(sa);
						}
						else {
							// 重置倒计时
							countdown = 10;
						}
						
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				

				
				// The incremental delta is clamped so offset stays in [minOffset, maxOffset]; for
				// example, offset 590 with maxOffset 600 turns a 25 px drag into 10.
				int scroll = (int) (event.getX() - this.downX);
				this.downX = event.getX();
				if((offset + scroll) > maxOffset){
					scroll = maxOffset - offset;
				}
				else if((offset + scroll) < minOffset){
					scroll = minOffset - offset;
				}
				scrollBy(scroll);
				break;
		}
		return true;
	}
	/**
	 * The first frame, or any draw attempted before the surface existed, is painted here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        //绘图
        drawChart();
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
