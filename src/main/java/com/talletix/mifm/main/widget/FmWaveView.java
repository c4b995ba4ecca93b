/*
 * Draws an animated scan graphic by calling four lazily created drawers in order on each frame:
 * ring, arc, wave, then icon. The first three receive phase, which startWave resets to 0 and a
 * WaveThread drives while running is true. onMeasure derives the centre and radius the drawers
 * read. A click reaches the listener only when both the press and the release fall inside a hit
 * area below the scan circle.
 */
package com.talletix.mifm.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talletix.mifm.R;

/** 界面扫描动画视图 */
public class FmWaveView extends ImageView {

	float width = 0;
	float height = 0;
	float scale = 1f;
	RectF bounds;
	RectF hitArea;

	private Thread animationThread = null;
	boolean running = true;
	int phase = 0;
	private ArcDrawer drawer0 = null;
	private RingDrawer drawer1 = null;
	private WaveDrawer drawer2 = null;
	private IconDrawer drawer3 = null;

	boolean animating = false;
	float centerX = 0;
	float centerY = 0;
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;
	private OnWaveClickListener clickListener = null;

	float radius = 0;
	@SuppressLint("HandlerLeak")
	Handler handler = new WaveHandler(this);

	public FmWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FmWaveView(Context context, AttributeSet attrs) {
		// Unlike the dial, no setup happens here; geometry waits for onMeasure and drawers for the
		// first draw.
		super(context, attrs);
	}

	public FmWaveView(Context context) {
		super(context);
	}

	public void startWave() {
		running = true;
		phase = 0;
		animationThread = new WaveThread(this);
		animationThread.start();
	}

	public void stopWave() {
		// Clearing running lets the wave thread end. The calling thread then sleeps 10 ms before
		// sending message 0 to the handler.
		running = false;
		animationThread = null;
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}

	public void start() {
		// The animating flag turns repeated start or stop calls into no-ops, so only one wave
		// thread is started per start.
		if (!animating) {
			animating = true;
			startWave();
		}
	}

	public void stop() {
		if (animating) {
			animating = false;
			stopWave();
		}
	}

	public void handleTap() {
		try {
			// hitArea is created lazily: the first tap hits the null branch, builds the area and
			// is then checked against it.
			if (hitArea.contains(downX, downY) && hitArea.contains(upX, upY)) {
				if (clickListener != null) {
					clickListener.onWaveClick();
				}
			}
		} catch (NullPointerException e) {
			// The area spans centerX plus or minus wave_width_half horizontally, and from the scan
			// radius to the total height below centerY. It is built from the centre as measured at
			// the first tap.
			hitArea = new RectF(centerX
					- getResources().getDimensionPixelSize(
							R.dimen.wave_width_half),
					centerY
							+ getResources().getDimensionPixelSize(
									R.dimen.wave_scan_radius),
					centerX
							+ getResources().getDimensionPixelSize(
									R.dimen.wave_width_half),
					centerY
							+ getResources().getDimensionPixelSize(
									R.dimen.wave_total_height));
			if (hitArea.contains(downX, downY) && hitArea.contains(upX, upY)
					&& clickListener != null) {
				clickListener.onWaveClick();
			}
		} catch (Exception e) {
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// Later drawers paint over earlier ones; all of them share one new white Paint per frame.
		if (drawer1 == null) {
			drawer1 = new RingDrawer(this);
		}
		drawer1.draw(canvas, paint, phase);
		if (drawer0 == null) {
			drawer0 = new ArcDrawer(this);
		}
		drawer0.draw(canvas, paint, phase);
		if (drawer2 == null) {
			drawer2 = new WaveDrawer(this);
		}
		drawer2.draw(canvas, paint, phase);
		if (drawer3 == null) {
			drawer3 = new IconDrawer(this);
		}
		drawer3.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// scale is 1 at a display density of 3 and proportionally smaller below it.
		scale = getResources().getDisplayMetrics().density / 3;
		centerX = width / 2;
		// The centre sits at 42% of the height, and the radius is 7/13 of that. A height of 1000
		// gives centerY 420 and a radius of about 226.2.
		centerY = height * 21 / 50;
		radius = centerY * 7 / 13;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				handleTap();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		// Every touch is consumed, and any exception while handling it is swallowed.
		return true;
	}

	public void setClickListener(OnWaveClickListener listener) {
		clickListener = listener;
	}
}
