/*
 * Draws a horizontally scrollable bar chart of daily driving duration on a SurfaceView, one bar
 * per day for 30 days, with a fixed marker at the horizontal center. setData turns the caller's
 * records into a 30-entry list and flags a rebuild. On its next successful canvas lock, drawChart
 * lays the bars out leftward from the center, paints them, highlights the bar under the center and
 * fills the caller's date and duration views. Dragging shifts every bar through scrollBy, clamped
 * to minOffset..maxOffset. A tap or a release starts a background thread that posts step messages
 * to scrollHandler until the chosen bar's middle reaches the center. The rebuild reads centerX and
 * viewHeight, which onMeasure sets, so a rebuild before measurement would lay the bars out against
 * a zero center.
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
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.drivingRecords.model.DayDriveRecord;
import com.talletix.mifm.util.DateUtil;
import com.talletix.mifm.util.TimeUtil;

import java.util.ArrayList;

/**
 * The view registers itself as its own holder callback, so the surface lifecycle calls below come
 * back to this instance.
 */
public class OldDayBarChartView extends SurfaceView implements SurfaceHolder.Callback   {
    /**
     * Pixels moved per animation message. animateTo overwrites it at each animation start, and the
     * handler reads it when each message is handled.
     */
    public int scrollStep = 20;
    private SurfaceHolder holder = null;
    private float touchStartX = 0;
    /**
     * Net shift applied to the bars since the last setData. Drags are clamped against minOffset
     * and maxOffset; animated shifts are not.
     */
    private int scrollOffset = 0;
    /**
     * Both bounds are recomputed on each rebuild. minOffset lets the newest bar move only 18dp
     * left of its start.
     */
    private int minOffset = 0;
    private int maxOffset = 0;
    /**
     * Touch-down position, kept to tell a tap from a drag on release.
     */
    private float downX = 0;
    private float downY = 0;
    private float viewWidth = 0;
    private float viewHeight = 0;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Horizontal middle of the view, set in onMeasure. Both the marker and bar selection use it.
     */
    private float centerX = 0;
    private float density = 1;
    private ArrayList<DayDriveRecord> records = new ArrayList<DayDriveRecord>();
    private ArrayList<DayBar> bars = new ArrayList<DayBar>();
    /**
     * Set by setData and consumed by the next drawChart that gets a canvas, so bars are rebuilt
     * only after new data arrives.
     */
    private boolean needsRebuild = false;
    private View dayView = null;
    private TextView durationView = null;
    /**
     * Non-null while an animation is running. animateTo ignores new targets until the final
     * message clears it.
     */
    private Thread scrollThread = null;
    /**
     * Screen rectangle of one day in pixels. The right edge includes a 1.67dp gap that is left
     * unpainted when drawing.
     */
    private class DayBar{
        private String date = null;
        private int duration = 0;
        private float left = 0;
        private float top = 0;
        private float right = 0;
        private float bottom = 0;
        DayBar(String date,int duration,float left,float top,float right,float bottom){
            this.date = date;
            this.duration = duration;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
        public float getLeft(){
            return left;
        }
        public void offset(int x){
            left += x;
            right += x;
        }
        public float getTop(){
            return top;
        }
        public float getRight(){
            return right;
        }
        public float getBottom(){
            return bottom;
        }
        public String getDate(){
            return date;
        }
        public int getDuration(){
            return duration;
        }
        /**
         * Strict comparison, so a center falling exactly on a bar edge matches no bar and nothing
         * gets highlighted.
         */
        public boolean containsCenter(){
            return centerX > left && centerX < right;
        }
    }
    /**
     * Date of the last highlighted bar. The text views are rewritten only when it changes, not on
     * every frame.
     */
    private String lastDate = "";
    public OldDayBarChartView(Context context) {
        super(context);
        init();
    }
    public OldDayBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public OldDayBarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Messages without a distance are intermediate steps of the current scrollStep.
                if (!msg.getData().containsKey("distance")) {
                    scrollBy(scrollStep);
                } else {
                    // The final message carries the signed remainder and ends the animation, so a
                    // later animateTo can start a new thread.
                    scrollBy(msg.getData().getInt("distance"));
                    scrollThread = null;
                }
                break;
            case 1:
                if (!msg.getData().containsKey("distance")) {
                    scrollBy(-scrollStep);
                } else {
                    scrollBy(msg.getData().getInt("distance"));
                    scrollThread = null;
                }
                break;
            }
        }
    };
    private void init(){
        // The surface is placed above the window and made translucent. drawChart repaints the same
        // background color itself on each frame.
        setZOrderOnTop(true);
        setBackgroundColor(Color.parseColor("#00a388"));
        holder=this.getHolder(); 
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        density = getResources().getDisplayMetrics().density;
        drawFilter =  new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG);  
    }
    /**
     * A tap inside a bar animates that bar's middle to the center. A tap in a gap or outside all
     * bars does nothing.
     */
    private void selectBarAt(float x){
        for(DayBar bar:bars){
            if(bar.getLeft() < x && bar.getRight() > x){
                animateTo((bar.getLeft() + bar.getRight()) / 2f);
            }
        }
    }
    /**
     * Shifts the stored rectangles rather than recomputing them, so scrollOffset and the bar
     * positions must always change together.
     */
    private void scrollBy(int step){
        scrollOffset += step;
        for(DayBar bar:bars){
            bar.offset(step);
        }
        drawChart();
    }
    private void drawChart(){
        // lockCanvas yields null when no surface exists yet. In that case nothing is drawn and
        // needsRebuild stays set, so surfaceCreated performs the rebuild later.
        Canvas canvas=holder.lockCanvas();
        if(canvas != null){
            canvas.drawColor(Color.parseColor("#00a388"));
            canvas.setDrawFilter(drawFilter);
            if(needsRebuild){
                needsRebuild = false;
                bars.clear();
                float chartHeight = 220f * density;
                int maxMinute = 0;
                for(int i=0;i<records.size();i++){
                    // Duration is divided by 60 for bar height, and any nonzero value up to 60 is
                    // raised to 1. For example, 30 gives 1, 150 gives 2 and 0 gives 0.
                    int min = records.get(i).getDuration()<=60 && records.get(i).getDuration() != 0? 1:records.get(i).getDuration() / 60 ;
                    if(min > maxMinute) maxMinute = min;
                }
                // Bars are 36.7dp wide, and the first (newest) one spans from centerX-16.7dp to
                // centerX+20dp, so it starts under the marker.
                float currentLeft = centerX + 20f * density;
                // Bars are laid out right to left, starting with the most recent day
                for(int i=records.size()-1;i > -1; i--){
                    // right ends up as the previous currentLeft once 1.67dp is added back in the
                    // constructor call, so adjacent bars share an edge.
                    float right = currentLeft - 1.67f * density;
                    currentLeft -= 36.7f * density;
                    int min = records.get(i).getDuration() <= 60 && records.get(i).getDuration() != 0? 1:records.get(i).getDuration() / 60 ;
                    float bottom = viewHeight - 27 * density;
                    // Height scales against the day with the largest value: a day at half of
                    // maxMinute gets a bar 110dp tall.
                    float top = bottom - ((float)min / maxMinute) * chartHeight ;
                    DayBar bar = new DayBar(records.get(i).getDisplayDate(),records.get(i).getDuration(),currentLeft, top,right + 1.67f * density,bottom);
                    bars.add(bar);
                }
                minOffset = -(int)(18f * density);
                // After 30 bars currentLeft is centerX-1081dp, so dragging right can bring the
                // oldest bar to the marker and no further.
                maxOffset = (int)(centerX - currentLeft);
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(getResources().getColor(R.color.color_e2e8e8 ));
            paint.setTextSize(28);
            //Draw baseline
            canvas.drawRect(0, viewHeight - 27 * density, viewWidth, viewHeight,paint);
            for(DayBar bar:bars){
                if(bar.containsCenter()){
                    if(!lastDate.equals(bar.getDate())){
                        lastDate = bar.getDate();
                        ((TextView)dayView.findViewById(R.id.text_drive_date)).setText(bar.getDate() + "驾驶:");
                        int duration = bar.getDuration();
                        durationView.setText(TimeUtil.formatDuration(getContext(), duration));
                        // Duration is split into units of 60. For 30 it shows "<1" in the minute
                        // field; for 1500 it shows 25 minutes; for 3720 it shows 1 hour and 2
                        // minutes. A zero duration reaches the minute-only branch and shows 0.
                        if (duration < 60 && duration > 0) {
                            dayView.findViewById(R.id.text_drive_duration_day_hour).setVisibility(GONE);
                            dayView.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(GONE);
                            dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.VISIBLE);
                            dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(View.VISIBLE);

                            ((TextView)dayView.findViewById(R.id.text_drive_duration_day_minute)).setText("<1");
                        } else {
                            if (duration / 60 < 60) {
                                dayView.findViewById(R.id.text_drive_duration_day_hour).setVisibility(GONE);
                                dayView.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(GONE);
                                dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.VISIBLE);
                                dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(View.VISIBLE);

                                ((TextView)dayView.findViewById(R.id.text_drive_duration_day_minute)).setText((duration / 60) + "");
                            } else {
                                dayView.findViewById(R.id.text_drive_duration_day_hour).setVisibility(View.VISIBLE);
                                dayView.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(View.VISIBLE);

                                // A whole number of hours, such as 7200, hides the minute fields
                                // entirely.
                                if ((duration / 60) % 60 == 0) {
                                    dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(GONE);
                                    dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(GONE);
                                } else {
                                    dayView.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.VISIBLE);
                                    dayView.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(View.VISIBLE);
                                }

                                ((TextView)dayView.findViewById(R.id.text_drive_duration_day_hour)).setText(((duration / 60) / 60) + "");
                                ((TextView)dayView.findViewById(R.id.text_drive_duration_day_minute)).setText((duration / 60) % 60 + "");
                            }
                        }
                    }
                    // Alpha fades with distance from the marker. A centered bar gets 204, which is
                    // hex cc, giving #ccffffff. A bar middle 18.3dp away gets 204-102, which is
                    // 102.
                    paint.setColor(Color.parseColor("#" + Integer.toHexString((int)(204f - Math.abs((int)((bar.getLeft() + bar.getRight())/2f - centerX)) * 102 / (18.3f * density))) + "ffffff"));
                    canvas.drawRect(bar.getLeft(), bar.getTop(), bar.getRight() - 1.67f * density, bar.getBottom(), paint);
                    paint.setColor(getResources().getColor(R.color.color_999999 ));
                    canvas.drawText(bar.getDate(), (bar.getLeft() + bar.getRight()) / 2f, bar.getBottom() + 17f * density, paint);
                }else{
                    // Bars entirely outside the view are skipped. Only the highlighted bar is
                    // drawn without this check.
                    if(bar.getLeft() < viewWidth && bar.getRight() > 0){
                        paint.setColor(getResources().getColor(R.color.white_40));
                        canvas.drawRect(bar.getLeft(), bar.getTop(), bar.getRight() - 1.67f * density, bar.getBottom(), paint);
                        paint.setColor(getResources().getColor(R.color.color_999999));
                        canvas.drawText(bar.getDate(), (bar.getLeft() + bar.getRight()) / 2f, bar.getBottom() + 17f * density, paint);
                    }
                }
                paint.setColor(getResources().getColor(R.color.color_e2e8e8));
                // Marker triangle whose tip sits 5dp above the band, pointing at centerX.
                Path triangle=new Path();
                triangle.moveTo(centerX, viewHeight - 32 * density);
                triangle.lineTo(centerX - 5.5f * density, viewHeight - 27 * density);
                triangle.lineTo(centerX + 5.5f * density, viewHeight - 27 * density);
                triangle.close();
                canvas.drawPath(triangle, paint);
            }
            holder.unlockCanvasAndPost(canvas); 
        }
    }

    private void animateTo(final float target) {
        if (scrollThread == null) {
            scrollThread = new Thread() {
                @Override
                public void run() {
                    // A positive dist means the target lies left of center, so the bars must move
                    // right (what 0).
                    int dist = (int) (OldDayBarChartView.this.centerX - target);
                    // The step grows with distance. At density 2 and dist 152, the step is
                    // 5*(1+152/76)=15.
                    OldDayBarChartView.this.scrollStep = (int) (5 * (1 + Math.abs(dist) / (38f * density)));
                    if (dist > 0) {
                        // Continuing the example, the loop sends 10 steps of 15, leaving 2 pixels
                        // for the final message. Each step is spaced 15 ms apart.
                        while (dist > OldDayBarChartView.this.scrollStep) {
                            OldDayBarChartView.this.scrollHandler.sendEmptyMessage(0);
                            dist -= OldDayBarChartView.this.scrollStep;
                            try {
                                Thread.sleep(15);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sends the leftover distance, which is at most one step, so the total
                        // shift equals dist exactly.
                        Message msg = new Message();
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putInt("distance", dist);
                        msg.setData(bundle);
                        OldDayBarChartView.this.scrollHandler.sendMessage(msg);
                    } else {
                        while (dist < -OldDayBarChartView.this.scrollStep) {
                            OldDayBarChartView.this.scrollHandler.sendEmptyMessage(1);
                            dist += OldDayBarChartView.this.scrollStep;
                            try {
                                Thread.sleep(15);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("distance", dist);
                        msg.setData(bundle);
                        OldDayBarChartView.this.scrollHandler.sendMessage(msg);
                    }
                }
            };
            scrollThread.start();
        }
    }
    /**
     * Builds one record per day for the last 30 days from the given records and redraws the chart.
     * @param datas recorded days; days without a record are shown with a duration of 0
     */
    public void setData(ArrayList<DayDriveRecord> datas, View dayView, TextView durationView, int todayMinute) {
        // Stored bar positions are discarded on rebuild, so the offset restarts at zero together
        // with them.
        scrollOffset = 0;
        lastDate = "";
        needsRebuild = true;
        this.dayView = dayView;
        this.durationView = durationView;
        ArrayList<String> dateList = DateUtil.getLastDays(DateUtil.getToday());
        records = new ArrayList<DayDriveRecord>();

        // Walks dateList from index 29 down to 0, so records end with the index 0 date, and
        // drawChart places that one under the marker.
        for(int i=29;i > -1;i--){
            boolean found = false;

            // The first record whose date ends the list entry wins. Any later duplicates for that
            // day are ignored.
            if (i > 1) {
                String date = dateList.get(i);
                for(DayDriveRecord data:datas){
                    if(date.endsWith(data.getDate())){
                        records.add(data);
                        found = true;
                        break;
                    }
                }
                if(!found){
                    records.add(new DayDriveRecord(date,0));
                }
            } else if (i == 1) {
                String date = dateList.get(i);
                for(DayDriveRecord data:datas){
                    if(date.endsWith(data.getDate())){
                        // The caller's record object itself gets the fixed label, not a copy.
                        data.setDisplayDate("\u6628\u5929");
                        records.add(data);
                        found = true;
                        break;
                    }
                }
                if(!found){
                    DayDriveRecord record = new DayDriveRecord(date,0);
                    record.setDisplayDate("\u6628\u5929");
                    records.add(record);
                }
            } else {
                String date = dateList.get(i);
                for(DayDriveRecord data:datas){
                    if(date.endsWith(data.getDate())){
                        data.setDisplayDate("今天");
                        // For index 0, the duration comes from todayMinute instead of the stored
                        // record.
                        data.setDuration(todayMinute);
                        records.add(data);
                        found = true;
                        break;
                    }
                }
                if(!found){
                    DayDriveRecord record = new DayDriveRecord(date,0);
                    record.setDisplayDate("今天");
                    record.setDuration(todayMinute);
                    records.add(record);
                }
            }
        }
        drawChart();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the measured spec sizes before super stores the dimensions, so centerX is known
        // before any rebuild after layout.
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        centerX = viewWidth / 2f;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // The event is always consumed (true), so every gesture reaches this view.
        super.onTouchEvent(event);
        switch (event.getAction())  
        {  
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                downX = event.getX();
                downY = event.getY();
                break;  
            case MotionEvent.ACTION_MOVE:
                // A move is applied as a delta from the previous move. For example, with
                // scrollOffset at maxOffset-5 and a +20 move, the step is cut to 5.
                int step = (int)(event.getX() - touchStartX);
                touchStartX = event.getX();
                if(scrollOffset + step  > maxOffset){
                    step = maxOffset - scrollOffset;
                }else if(scrollOffset + step < minOffset){
                    step = minOffset - scrollOffset;
                }
                scrollBy(step);
                break;  
             case MotionEvent.ACTION_UP:
                 // Less than 10 pixels of movement on both axes counts as a tap on the touched
                 // bar.
                 if(Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10){
                     selectBarAt(downX);  
                     downY = 0;
                     downX = 0;
                 }else{
                    // After a drag, the bar under the marker is snapped so its middle lands on the
                    // center. If the marker sits in a gap, no snapping happens.
                    for(DayBar bar:bars){
                        if(bar.containsCenter()){
                            animateTo((bar.getLeft() + bar.getRight()) / 2f);
                        }
                    }
                 }
                 break;
       }
       return true;
    }
    
    @Override 
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
    
    }
    
    @Override 
    public void surfaceCreated(SurfaceHolder holder){
        // Draws, or performs the pending rebuild from setData, once the surface exists.
        drawChart();
    }
    
    @Override 
    public void surfaceDestroyed(SurfaceHolder holder){
    
    }
}
