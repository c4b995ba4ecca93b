/*
 * Draws a voice-state indicator centred in the view: a cyan circle with an expanding, fading ring
 * while running, a faint track with a white progress arc while loading, and a plain white circle
 * once stopped. A background thread started from init ticks every 55 ms once a canvas is stored.
 * Each tick posts an invalidate to the handler and advances the ring radius, its alpha and the arc
 * sweep. drawRing reads those shared fields on the handler's thread and restarts the ring once it
 * passes outerRadius.
 */
package com.talletix.mifm.device.blueC.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.R;

public class VoiceView extends View
{
    Paint paint;
    RectF arcBounds;
    /**
     * Radii start in dp and init converts them to pixels once.
     */
    private int innerRadius = 45;
    private int extraRadius = 0;
    private int outerRadius = 67;
    private int ringSpan;
    public boolean running = true;
    private Thread animThread = null;
    /**
     * Alpha of the expanding ring; each tick lowers it and it is set back to 255 when the ring
     * restarts.
     */
    private int alpha = 255;
    /**
     * Canvas from the latest onDraw; drawRing draws on it, and the thread waits until it is
     * non-null.
     */
    private Canvas canvas;
    /**
     * Half the side of the loading arc's square; each non-loading draw sets it to innerRadius.
     */
    private int arcHalfSize;
    /**
     * sweepAngle counts toward sweepMax, so 100 units map to a full 360 degrees.
     */
    private int sweepMax = 100;
    private int sweepAngle = 90;
    public boolean loading = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    VoiceView.this.invalidate();
                    break;
            }
        }
    };


    public VoiceView(Context context)
    {
        super(context);
        init(context);
    }

    public VoiceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }

    public static int dpToPx(Context context, float dp)
    {
        // Rounds to the nearest pixel: at density 3, 45 dp gives 135 px and 67 dp gives 201 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    private Paint createPaint(int color, Paint.Style style, int width)
    {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(style);
        p.setAntiAlias(true);
        p.setStrokeWidth(width);
        return p;
    }

    private void init(Context context)
    {
        innerRadius = VoiceView.dpToPx(context, innerRadius);
        outerRadius = VoiceView.dpToPx(context, outerRadius);
        // Each tick grows extraRadius by a twentieth of ringSpan, and by 1 px where ringSpan is
        // under 20 px.
        ringSpan = outerRadius - innerRadius;
        arcBounds = new RectF();
        // The tick thread starts with the view, before it is drawn.
        start();
    }

    private Paint createAlphaPaint(int color, Paint.Style style, int width)
    {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(style);
        p.setAntiAlias(true);
        p.setStrokeWidth(width);
        // setAlpha comes after setColor because setColor also sets alpha from the colour value.
        p.setAlpha(alpha);
        return p;
    }

    private void drawRing()
    {
        if (running)
        {
            if (loading)
            {
                paint = createPaint(getResources().getColor(R.color.white_20), Paint.Style.STROKE, 3);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);
                arcBounds.set(getWidth() / 2 - arcHalfSize, getHeight() / 2 - arcHalfSize, getWidth() / 2 + arcHalfSize, getHeight() / 2 + arcHalfSize);
                paint.setStrokeWidth(4.0F);
                paint.setColor(getResources().getColor(R.color.white));
                // Example: sweepAngle 25 gives 25 * 360 / 100 = 90 degrees, measured from the top
                // (270); at 4 per tick, a lap takes 25 ticks.
                canvas.drawArc(arcBounds, 270, sweepAngle * 360 / sweepMax, false, paint);
                if (sweepAngle >= 100)
                {
                    sweepAngle = 0;
                }
            } else
            {
                paint = VoiceView.this.createPaint(Color.parseColor("#00dafa"), Paint.Style.STROKE, 3);
                Paint paint2 = VoiceView.this.createAlphaPaint(Color.parseColor("#00dafa"), Paint.Style.STROKE, 3);
                canvas.drawCircle(VoiceView.this.getWidth() / 2, VoiceView.this.getHeight() / 2, innerRadius, paint);
                // The second circle is the pulse, drawn with the fading alpha.
                canvas.drawCircle(VoiceView.this.getWidth() / 2, VoiceView.this.getHeight() / 2, innerRadius + extraRadius, paint2);
                arcHalfSize = innerRadius;
                // With ringSpan 66 and steps of 3, the ring restarts on the first draw after
                // extraRadius reaches 69.
                if (innerRadius + extraRadius > outerRadius)
                {
                    extraRadius = 0;
                    alpha = 255;
                }
            }
        } else
        {
            Paint paint2 = VoiceView.this.createPaint(Color.parseColor("#ffffff"), Paint.Style.STROKE, 3);
            canvas.drawCircle(VoiceView.this.getWidth() / 2, VoiceView.this.getHeight() / 2, innerRadius, paint2);
        }
    }

    public void start()
    {
        running = true;
        animThread = new Thread()
        {
            @Override
            public void run()
            {
                while (running)
                {
                    try
                    {
                        // Ticks begin only after the first onDraw has stored a canvas.
                        if (VoiceView.this.canvas != null)
                        {
                            Thread.sleep(55);
                            handler.sendEmptyMessage(0);
                            extraRadius += Math.max(1, ringSpan / 20);
                            sweepAngle += 4;
                            if (alpha < 40)
                            {
                                alpha = 0;
                            } else
                            {
                                // Alpha drops by 255 divided by the number of steps across
                                // ringSpan. Example: ringSpan 66 gives a step of 3, 22 steps and
                                // 11 per tick; after 20 ticks alpha is 35, so the next tick sets
                                // it to 0.
                                alpha -= 255 / (ringSpan / Math.max(1, ringSpan / 20));
                            }
                        }
                    } catch (InterruptedException e)
                    {
                        // Restores the interrupt flag; the loop keeps running until running is
                        // false.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        animThread.start();
    }

    public void resume()
    {
        // Only a stopped view restarts, so resume never adds a second thread, and the pulse starts
        // again from the inner circle.
        if (!running)
        {
            running = true;
            extraRadius = 0;
            alpha = 255;
            start();
        }
    }

    public void stop()
    {
        // With loading and running cleared, the redraw posted after the short wait shows the white
        // idle circle.
        loading = false;
        running = false;
        animThread = null;
        try
        {
            Thread.sleep(10);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Storing the canvas also lets the tick thread begin counting.
        this.canvas = canvas;
        this.drawRing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = this.getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = this.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
    }

    public void setloadind(boolean loading)
    {
        // drawRing reads this on the next redraw, but only while running; stop clears it.
        this.loading = loading;
    }
}
