/*
 * Draws a rotating FM frequency dial and lets the user tune it by touch. A fixed white needle sits
 * at top centre. Ticks one tenth of a unit apart are laid one degree apart on a large circle that
 * is turned by the fractional part of mCurrentChannel. Drags and edge taps change mCurrentChannel
 * and update the ChannelNumView label. Going past the range is tracked in mOverChannel and springs
 * back on release. Five seconds after a release, moveTo animates the dial to
 * BCInfoUtil.getCurrentChannel(). These animations run on ThreadPool or CountdownThread threads
 * and share mCurrentChannel, mOverChannel and canScroll with the UI thread. setChannelHandler must
 * be called before any touch or moveTo, and setChannelText before moveTo.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;

public class FmDialView extends View {
    private static final float DIAL_ROTA_SPEED = 10;

    /**
     * Centre and radius of the tick circle, set once on the first draw. circleY is larger than
     * circleR, so the circle's top lies just inside the view and only a shallow arc of it shows.
     */
    private float circleX;
    private float circleY;
    private float circleR;

    /**
     * Makes the circle geometry and mMinMovedX depend on the width seen at the first onDraw only.
     */
    private boolean isFirst = true;
    /**
     * Used both as the message code mHandler redraws on and as the factor for the 20 ms sleep
     * between animation steps.
     */
    private static final int SCROLL_AND_DRAW = 1;
    /**
     * Tick lengths and label baseline are given in pixels for a 1080-wide view and are multiplied
     * by point_scale when drawn.
     */
    private static final int SHORT_LINE_LENGTH = 80;
    private static final int LONG_LINE_LENGTH = 120;
    private static final int NUM_LENGTH = 220;
    /**
     * Tunable range in the same units as mCurrentChannel. setChannelRange replaces it.
     */
    private float CHANNEL_MAX = 108;
    private float CHANNEL_MIN = 87.5f;

    private float mLastLocX = 0;
    /**
     * Horizontal length of one degree of arc, which is one 0.1 tick. At width 1080, 1327 × sin(1°)
     * gives about 23.2 px.
     */
    private float mMinMovedX = 0;

    private ChannelNumView mChannelText = null;
    private float mCurrentChannel = 96.4f;
    /**
     * Distance dragged past a range edge: positive above CHANNEL_MAX, negative below CHANNEL_MIN,
     * 0 when inside. moveTo reuses it as the distance still to travel.
     */
    private float mOverChannel = 0;

    private boolean isTouch = false;
    private boolean isOver = false;
    /**
     * canScroll is cleared while a spring-back or moveTo animation runs. closeScroll starts true,
     * so touches do nothing until closeScroll(false) is called.
     */
    private boolean canScroll = true;
    private boolean closeScroll = true;

    private Paint paint;
    Path path;
    /**
     * Offset of the nearest tick from the needle in degrees, between -0.5 and 0.5. Written by each
     * onDraw.
     */
    float mRotaDegree = 0f;

    private SoundPool mSoundPool = null;
    private int soundId = 0;

    /**
     * Codes sent to ChannelHandler. MSG_SEND_NOT goes out when moveTo starts and MSG_SEND_OK when
     * it ends. MSG_NOT_SEND goes out when the dial lands on the playing channel, and MSG_HINT_SEND
     * when it lands on another channel in range.
     */
    public static final int MSG_SEND_OK = 101;
    public static final int MSG_SEND_NOT = 102;
    public static final int MSG_NOT_SEND = 103;
    public static final int MSG_HINT_SEND = 104;

    /**
     * Stays null until setChannelHandler runs; the touch and move paths call it without a null
     * check.
     */
    private Handler ChannelHandler;

    public FmDialView(Context context) {
        super(context);
        init();
    }

    public FmDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FmDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. The tick sound only becomes playable after load().
     */
    private void init() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                .build();
        // Up to three click sounds can overlap during fast drags.
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(attributes)
                .build();
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_30pt));
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|
                Paint.FILTER_BITMAP_FLAG));

        // Scales every coordinate below from a 1080 px wide layout to the actual width.
        float point_scale = getWidth() / 1080f;
        path.reset();
        // 热区-针
        path.moveTo(getWidth() / 2f - 22.5f * point_scale, 0);
        path.lineTo(getWidth() / 2f + 22.5f * point_scale, 0);
        path.lineTo(getWidth() / 2f, 39 * point_scale);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);

        if(isFirst) {
            isFirst = false;
            circleX = getWidth()/2f; // 刻度尺的中心X
            circleY = 1394f * point_scale; // 刻度尺的中心Y
            circleR = 1327f * point_scale; // 刻度尺的半径， 即指针长度
            // X轴移动的最小值（一个刻度，即1度对应的弧长）
            mMinMovedX = (float) (circleR * Math.sin(Math.PI / 180.0));
        }
        // Works in tenths, so tick index and degree match. At 96.43: num 964.3, intNum 964,
        // mRotaDegree -0.3, so the 96.4 tick sits 0.3° left of the needle.
        float num = mCurrentChannel * 10;
        int intNum = Math.round(num);
        int CHANNEL_MIN_TEMP = Math.round( CHANNEL_MIN * 10);
        int CHANNEL_MAX_TEMP = Math.round( CHANNEL_MAX * 10);
        // 刻度旋转的偏移角
        mRotaDegree = intNum - num;

        // Each pass draws tick intNum - i on the left at angle i - mRotaDegree and, for i > 0,
        // tick intNum + i on the right, giving 59 ticks.
        for (int i = 0; i < 30; i++) {
            float startX;
            float startY;
            float endX;
            float endY;
            // Ticks on whole units are long and get a label. For example, 960 is labelled 96 by
            // integer division.
            if ((intNum - i) % 10 == 0) {
                startX = (float) (circleX - circleR * Math.sin((i-mRotaDegree) * Math.PI / 180));
                startY = (float)(circleY - circleR * Math.cos((i-mRotaDegree) * Math.PI / 180));
                endX = (float) (circleX - (circleR - LONG_LINE_LENGTH*point_scale) * Math.sin((i-mRotaDegree) * Math.PI / 180));
                endY = (float)(circleY - (circleR - LONG_LINE_LENGTH*point_scale) * Math.cos((i-mRotaDegree) * Math.PI / 180));
            } else {
                startX = (float)(circleX - circleR * Math.sin((i-mRotaDegree) * Math.PI / 180));
                startY = (float)(circleY - circleR * Math.cos((i-mRotaDegree) * Math.PI / 180));
                endX = (float) (circleX - (circleR - SHORT_LINE_LENGTH*point_scale) * Math.sin((i-mRotaDegree) * Math.PI / 180));
                endY = (float)(circleY - (circleR - SHORT_LINE_LENGTH*point_scale) * Math.cos((i-mRotaDegree) * Math.PI / 180));
            }
            int alpha;
            // Ticks fade with distance from the needle: 128 at i=0, 83 at i=15, 78 at i=16,
            // reaching the floor of 30 from i=26.
            if (i <= 15) {
                alpha = 128 - 3*i;
            } else {
                alpha = 158 - 5*i;
            }
            alpha = Math.max(alpha,30);
            // Ticks below the minimum are dimmed further, to between 20 and 30. With intNum 880
            // and minimum 875, i=7 (873) gives 30 - (7 - 5) = 28. If the dial itself is below the
            // minimum, the fade counts from the needle instead.
            if (intNum - i < CHANNEL_MIN_TEMP) {
                alpha = 30 - (i - (intNum - CHANNEL_MIN_TEMP));
                alpha = Math.max(alpha,20);
                if (intNum < CHANNEL_MIN_TEMP) {
                    alpha = 30 - i;
                    alpha = Math.max(alpha,20);
                }
            }
            paint.setAlpha( alpha);
            canvas.drawLine(startX, startY, endX, endY, paint);
            if ((intNum - i) % 10 == 0) {
                canvas.save();
                // Turns the canvas by the tick's angle around the circle centre, so text drawn at
                // top centre lands over that tick and follows the arc.
                canvas.rotate(-i+mRotaDegree, circleX, circleY);
                canvas.drawText(""+(intNum - i) / 10, circleX, NUM_LENGTH*point_scale, paint);
                canvas.restore();
            }
            // The tick at i=0 was drawn by the left half already.
            if (i == 0) {
                continue;
            }
            // Mirror of the left half: angle -(i + mRotaDegree), with dimming for ticks above the
            // maximum.
            if ((intNum + i) % 10 == 0) {
                startX = (float) (circleX - circleR * Math.sin(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
                startY = (float) (circleY - circleR * Math.cos(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
                endX = (float) (circleX - (circleR - LONG_LINE_LENGTH*point_scale) * Math.sin(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
                endY = (float) (circleY - (circleR - LONG_LINE_LENGTH*point_scale) * Math.cos(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
            } else {
                startX = (float) (circleX - circleR * Math.sin(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
                startY = (float) (circleY - circleR * Math.cos(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
                endX = (float) (circleX - (circleR - SHORT_LINE_LENGTH*point_scale) * Math.sin(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
                endY = (float) (circleY - (circleR - SHORT_LINE_LENGTH*point_scale) * Math.cos(-i * Math.PI / 180 - mRotaDegree * Math.PI / 180));
            }
            int alpha1;
            if (i <= 15) {
                alpha1 = 128 - 3*i;
            } else {
                alpha1 = 158 - 5*i;
            }
            alpha1 = Math.max(alpha1,30);
            if (intNum + i > CHANNEL_MAX_TEMP) {
                alpha1 = 30 - (i - (CHANNEL_MAX_TEMP - intNum));
                alpha1 = Math.max(alpha1,20);
                if (intNum > CHANNEL_MAX_TEMP) {
                    alpha1 = 30 - i;
                    alpha1 = Math.max(alpha1,20);
                }
            }
            paint.setAlpha(alpha1);
            canvas.drawLine(startX, startY, endX, endY, paint);
            if ((intNum + i) % 10 == 0) {
                canvas.save();
                canvas.rotate(i+mRotaDegree, circleX, circleY);
                canvas.drawText(""+(intNum + i) / 10, circleX, NUM_LENGTH*point_scale, paint);
                canvas.restore();
            }
        }
        // The paint is shared by every draw, so its alpha goes back to fully opaque.
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events are consumed even when ignored, so they never pass to views underneath.
        if (closeScroll) {
            return true;
        }
        // 不能滑动时，消费事件但不响应
        if(!canScroll){
            return true;
        }

        // 按触摸事件类型处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float updatePos_x = event.getX() - mLastLocX;
                // Dragging right lowers the channel: one mMinMovedX of movement (about 23 px at
                // 1080 wide) changes it by 0.1.
                mCurrentChannel = mCurrentChannel - updatePos_x / (mMinMovedX * 10);
                if (isOver) {
                    mOverChannel = mOverChannel - updatePos_x / (mMinMovedX * 10);
                }

                // The first crossing records the overshoot measured from the edge. Later moves add
                // to it directly at the mOverChannel line. MSG_NOT_SEND repeats on each move while
                // the playing channel equals that edge.
                if(mCurrentChannel < CHANNEL_MIN) {
                    if (!isOver) {
                        mOverChannel = mCurrentChannel - CHANNEL_MIN;
                    }
                    isOver = true;
                    if(BCInfoUtil.getCurrentChannel() == CHANNEL_MIN){
                        ChannelHandler.sendEmptyMessage(MSG_NOT_SEND);
                    }
                }else if(mCurrentChannel > CHANNEL_MAX){
                    if (!isOver) {
                        mOverChannel = mCurrentChannel - CHANNEL_MAX;
                    }
                    isOver = true;
                    if(BCInfoUtil.getCurrentChannel() == CHANNEL_MAX){
                        ChannelHandler.sendEmptyMessage(MSG_NOT_SEND);
                    }
                }

                mLastLocX = event.getX();
                updateOnTouch();
                break;
            case MotionEvent.ACTION_DOWN:
                // Only the first ACTION_DOWN before an ACTION_UP is handled. It also cancels any
                // pending 5 s return to the playing channel.
                if (!isTouch) {
                    isTouch = true;
                    stopCountdown();
                    mLastLocX = event.getX();
                    // A tap in the left or right sixth of the width steps the channel by 0.1. A
                    // tap in the middle only starts a drag.
                    if (event.getX() < getWidth() / 6f) {
                        mCurrentChannel = mCurrentChannel - 0.1f;
                        updateOnTouch();
                    } else if (event.getX() > getWidth() * 5 / 6f) {
                        mCurrentChannel = mCurrentChannel + 0.1f;
                        updateOnTouch();
                    }

                    if(mCurrentChannel < CHANNEL_MIN) {
                        if (!isOver) {
                            mOverChannel = mCurrentChannel - CHANNEL_MIN;
                        }
                        isOver = true;
                        if(BCInfoUtil.getCurrentChannel() == CHANNEL_MIN){
                            ChannelHandler.sendEmptyMessage(MSG_NOT_SEND);
                        }
                    }else if(mCurrentChannel > CHANNEL_MAX){
                        if (!isOver) {
                            mOverChannel = mCurrentChannel - CHANNEL_MAX;
                        }
                        isOver = true;
                        if(BCInfoUtil.getCurrentChannel() == CHANNEL_MAX){
                            ChannelHandler.sendEmptyMessage(MSG_NOT_SEND);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release springs back any overshoot, then restarts the 5 s countdown.
                isTouch = false;
                updateActionUp();
                startCountdown();
                break;
        }
        return true;
    }

    /**
     * 按下，移动时调用，更新radio text和页面效果
     */
    private void updateOnTouch() {
        // Rounds to one decimal: 96.43 becomes 96.4. Nothing below runs unless that string differs
        // from the label, so each tick change clicks once.
        float text = ((float) Math.round(mCurrentChannel * 10)) / 10;
        if (mChannelText!=null && !mChannelText.getText().toString().equals(String.valueOf(text))) {
            // Only in-range values notify ChannelHandler, appear in the label and play the click
            // sound.
            if (text >= CHANNEL_MIN && text <= CHANNEL_MAX) {
                if(text == BCInfoUtil.getCurrentChannel()){
                    ChannelHandler.sendEmptyMessage(MSG_NOT_SEND);
                }else{
                    ChannelHandler.sendEmptyMessage(MSG_HINT_SEND);
                }
                mChannelText.setText(String.valueOf(text));
                mSoundPool.play(soundId, 1.0f,1.0f,1,0,1.0f);
            } else {
                // Out of range, the label shows the nearer edge. With range 87.5–108, 87.3 gives
                // -0.2 < 20.7, so it shows 87.5.
                if (text - CHANNEL_MIN < CHANNEL_MAX - text) {
                    mChannelText.setText(String.valueOf(CHANNEL_MIN));
                } else {
                    mChannelText.setText(String.valueOf(CHANNEL_MAX));
                }
            }
        }
        this.invalidate();
    }

    /**
     * 松开手时，若超出频率范围，动画回弹到边界频率
     */
    private void updateActionUp() {
        // Nothing is animated when there is no recorded overshoot or the channel lies strictly
        // inside the range.
        isOver = false;
        if(mOverChannel == 0){
            return;
        }
        if(mCurrentChannel > CHANNEL_MIN && mCurrentChannel < CHANNEL_MAX) {
            return;
        }
        canScroll = false;
        // Steps back 0.1 every 20 ms on a pool thread and redraws through postInvalidate. The
        // label is not touched here; it already shows the edge.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // From 108.25 with overshoot 0.25, the channel goes 108.15, 108.05, then 107.95,
                // which is snapped to 108. The loop stops once the overshoot drops to 0 or below.
                if (mOverChannel > 0) {
                    while (mOverChannel > 0) {
                        mOverChannel = mOverChannel - 0.1f;
                        mCurrentChannel = mCurrentChannel - 0.1f;
                        if (mCurrentChannel <= CHANNEL_MAX) {
                            mCurrentChannel = CHANNEL_MAX;
                        }
                        /*
                         * 自动回弹时重绘刻度
                         * */
                        postInvalidate();
                        try {
                            Thread.sleep(SCROLL_AND_DRAW * 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    while (mOverChannel < 0) {
                        mOverChannel = mOverChannel + 0.1f;
                        mCurrentChannel = mCurrentChannel + 0.1f;
                        if (mCurrentChannel >= CHANNEL_MIN) {
                            mCurrentChannel = CHANNEL_MIN;
                        }
                        postInvalidate();
                        try {
                            Thread.sleep(SCROLL_AND_DRAW * 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Clears any float leftover and lets touches scroll again.
                mOverChannel = 0;
                canScroll = true;
            }
        });
    }

    /**
     * 开始倒计时。
     */
    private void startCountdown(){
        // Interrupts any earlier countdown, so only the latest one can fire.
        if(mCountdownThread != null){
            mCountdownThread.interrupt();
        }
        mCountdownThread = null;
        mCountdownThread = new CountdownThread();
        mCountdownThread.start();
    }

    /**
     * 停止倒计时。
     */
    private void stopCountdown(){
        if(mCountdownThread != null){
            mCountdownThread.interrupt();
        }
        mCountdownThread = null;
    }

    private CountdownThread mCountdownThread = null;
    /**
     * 5秒后滚动到当前播放频率。
     */
    private class CountdownThread extends Thread{

        @Override
        public void run() {
            try{
                // An interrupt during this sleep ends the thread without moving. Otherwise it
                // calls moveTo from this thread, which only posts work.
                Thread.sleep(5000);
                moveTo(BCInfoUtil.getCurrentChannel(),false);
            }catch (InterruptedException e){
            }
        }
    }
    /**
     * 设置频率显示,和频率值
     * @param text
     */
    public void setChannelText(ChannelNumView text) {
        this.mChannelText = text;
        // The label text must parse as a float; it becomes the starting channel.
        this.mCurrentChannel = Float.parseFloat(text.getText().toString());
        this.invalidate();
    }

    /**
     * 设置Channel发生变化的事件
     * @param mChannelHandler
     */
    public void setChannelHandler(Handler mChannelHandler) {
        this.ChannelHandler = mChannelHandler;
    }

    /**
     * 设置当前频率值
     * @param channel
     */
    public void setCurrentChannel(float channel){
        // Doesn't redraw; the dial shows the new value on its next invalidate.
        this.mCurrentChannel = channel;
    }

    /**
     * 设置频率允许频率范围
     * @param min
     * @param max
     */
    public void setChannelRange(float min, float max){
        // The current channel is not clamped; the new limits apply from the next draw or touch.
        CHANNEL_MAX = max;
        CHANNEL_MIN = min;
    }

    /**
     * 自动移动到指定频率
     * @param channel
     * @param skipState
     */
    public void moveTo(float channel, boolean skipState){
        // Ends early when the target equals the current channel rounded to one decimal. This also
        // stops the countdown restarted at the end of this method from repeating forever.
        if(channel == (Math.round(mCurrentChannel * 10)) / 10f ){
            return;
        }
        if(channel == BCInfoUtil.getCurrentChannel()){
            ChannelHandler.sendEmptyMessage(MSG_NOT_SEND);
        }
        isOver = false;
        canScroll = false;
        // Sent on every move that passes the early return, after the optional MSG_NOT_SEND.
        ChannelHandler.sendEmptyMessage(MSG_SEND_NOT);
        if(channel > CHANNEL_MAX)
            channel = CHANNEL_MAX;
        if(channel < CHANNEL_MIN)
            channel = CHANNEL_MIN;
         // Signed distance still to travel: positive moves down, negative moves up.
         mOverChannel = mCurrentChannel - channel;
        // The anonymous Runnable can only capture an effectively final variable, and channel was
        // reassigned by the clamps.
        float finalChannel = channel;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mOverChannel > 0) {
                    // From 96.4 to 96.0, the channel steps 96.3, 96.2, 96.1, then snaps to exactly
                    // 96.0 once its rounded value reaches the target. It runs about four 20 ms
                    // steps, or five if float drift leaves a small remainder.
                    while (mOverChannel > 0) {
                        mOverChannel = mOverChannel - 0.1f;
                        mCurrentChannel = mCurrentChannel - 0.1f;
                        if (Math.round(mCurrentChannel * 10) / 10f <= finalChannel) {
                            mCurrentChannel = finalChannel;
                        }
                        // The label and redraw are posted to mHandler because this loop runs off
                        // the main thread.
                        mHandler.sendEmptyMessage(SCROLL_AND_DRAW);
                        try {
                            Thread.sleep(SCROLL_AND_DRAW * 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    while (mOverChannel < 0) {
                        mOverChannel = mOverChannel + 0.1f;
                        mCurrentChannel = mCurrentChannel + 0.1f;
                        if (Math.round(mCurrentChannel * 10) / 10f >= finalChannel) {
                            mCurrentChannel = finalChannel;
                        }
                        mHandler.sendEmptyMessage(SCROLL_AND_DRAW);
                        try {
                            Thread.sleep(SCROLL_AND_DRAW * 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mOverChannel = 0;
                canScroll = true;
                // Sent after the dial has settled and touches are enabled again. The countdown
                // then restarts and will return to the playing channel unless a touch cancels it.
                ChannelHandler.sendEmptyMessage(MSG_SEND_OK);
                startCountdown();
            }
        });
    }

    /**
     * Bound to the main looper, so setText and invalidate from animation steps run on the UI
     * thread. mChannelText must be set by then.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_AND_DRAW) {
                float text = ((float) Math.round(mCurrentChannel * 10)) / 10;
                mChannelText.setText(String.valueOf(text));
                FmDialView.this.invalidate();
            }
        }
    };

    /**
     * Passing true makes onTouchEvent consume every event without acting on it.
     */
    public void closeScroll(boolean isClose){
        this.closeScroll = isClose;
    }

    public void load() {
        // Until this runs, soundId stays 0 and the click in updateOnTouch plays nothing.
        soundId = mSoundPool.load(getContext(), R.raw.dial_voice, 1);
    }

    /**
     * Stops the pending countdown and blocks touches before the sound pool is released, so a later
     * drag can't play on it.
     */
    public void onDestroy(){
        stopCountdown();
        closeScroll = true;
        mSoundPool.unload(soundId);
        mSoundPool.release();
    }
}
