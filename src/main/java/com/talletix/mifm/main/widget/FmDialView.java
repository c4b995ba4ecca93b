/*
 * Draws an FM tuning dial from 87.5 to 108.0 MHz as arcs of ticks spaced one degree apart, with
 * each tick worth 0.1 MHz. Swipes and edge taps change frequency and mirror it into channelText,
 * with a beep. Leaving the band records overshoot, which SnapThread uses after release, while
 * tuneTo starts a TuneThread. The idle and locked flags block touch while a thread is moving the
 * dial or input is disabled.
 */
package com.talletix.mifm.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.R;

/** 频率调节盘控件 */
public class FmDialView extends ImageView {

	private boolean firstDraw = true;
	private Paint paint;
	private float touchStartX = 0;
	private float pixelsPerStep = 0;
	private float fraction = 0;
	TextView channelText = null;
	/**
	 * Frequency in MHz, kept unclamped while dragging; the display text alone is clamped.
	 */
	float frequency = 94.5f;
	/**
	 * Holds the signed distance in MHz past a band edge or, for tuneTo, to the target.
	 */
	float overshoot = 0;
	private boolean touching = false;
	private boolean outOfRange = false;
	boolean idle = true;
	private boolean locked = true;
	private float centerX;
	private float centerY;
	private float radius;
	private AnimationThread animationThread = null;
	private SoundPool soundPool = null;
	private int soundId = 0;

	Context context = null;
	Handler channelHandler;

	@SuppressLint("HandlerLeak")
	Handler tickHandler = new TickHandler(this);

	public FmDialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public FmDialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public FmDialView(Context context) {
		super(context);
		initialize(context);
	}

	/** 初始化控件,包括声音，画笔。 */
	private void initialize(Context context) {
		this.context = context;
		// The pool allows 3 streams on the voice-call stream. Beeps stay silent until loadSound
		// sets soundId.
		soundPool = new SoundPool(3, AudioManager.STREAM_VOICE_CALL, 5);
		paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24);
	}

	private void updateChannelText() {
		// The frequency is rounded to one decimal: 94.46 becomes 944.6, rounds to 945 and gives
		// 94.5.
		float temp = Math.round(frequency * 10) / 10.f;
		if (channelText != null
				&& !channelText.getText().toString()
						.equals(String.valueOf(temp))) {
			if (temp >= 87.5f && temp <= 108.0f) {
				channelText.setText(String.valueOf(temp));
				soundPool.play(soundId, 1, 1, 1, 0, 1);
			} else if (temp < 97.95f) {
				channelText.setText("87.5");
			} else {
				channelText.setText("108.0");
			}
		}
		invalidate();
	}

	/** 捕捉频率数值对接 */
	private void snapToBand() {
		outOfRange = false;
		if (overshoot == 0) {
			return;
		}
		// Snapping starts only when there is overshoot and the frequency sits on or beyond an
		// edge. Clearing idle then blocks touches while idle stays false.
		if (frequency > 87.5f && frequency < 108.0f) {
			return;
		}
		idle = false;
		new SnapThread(this).start();
	}

	final void restartAnimation() {
		if (animationThread != null) {
			animationThread.interrupt();
		}
		animationThread = null;
		animationThread = new AnimationThread(this);
		animationThread.start();
	}

	public void loadSound() {
		soundId = soundPool.load(context, R.raw.beep_2, 1);
	}

	public void tuneTo(float f, boolean block) {
		// Returns early when the target equals the displayed rounded frequency. channelHandler
		// must be set beforehand, or the message send below fails.
		if (f == Math.round(frequency * 10) / 10.0f) {
			return;
		}
		outOfRange = false;
		idle = false;
		channelHandler.sendEmptyMessage(102);
		if (f > 108.0f) {
			f = 108.0f;
		}
		if (f < 87.5f) {
			f = 87.5f;
		}
		// The target is clamped first; moving from 94.5 to 100.0 gives an overshoot of -5.5.
		overshoot = frequency - f;
		new TuneThread(this, f).start();
	}

	public void setLocked(boolean value) {
		locked = value;
	}

	public void unloadSound() {
		soundPool.unload(soundId);
	}

	public void release() {
		soundPool.release();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Sizes are designed for a 1080-pixel width and scaled. The pointer is a white triangle 45
		// units wide and 39 units tall at the top centre.
		float scale = getWidth() / 1080f;
		int index;
		float radius2;
		int a;
		Path path = new Path();
		path.moveTo(getWidth() / 2 - 22.5f * scale, 0);
		path.lineTo(getWidth() / 2 + 22.5f * scale, 0);
		path.lineTo(getWidth() / 2, 39 * scale);
		paint.setColor(Color.WHITE);
		canvas.drawPath(path, paint);
		// Geometry is cached from the first draw's width. pixelsPerStep is the chord length of one
		// degree: 1327 times sin 1°, about 23.16 px at scale 1.
		if (firstDraw) {
			firstDraw = false;
			centerX = getWidth() / 2;
			centerY = 1394 * scale;
			radius = 1327 * scale;
			pixelsPerStep = (float) (radius * Math.sin(Math.PI / 180));
		}
		float temp = frequency * 10;
		index = Math.round(temp);
		// index is the frequency in tenths and fraction its rounding remainder in [-0.5, 0.5]. For
		// 94.53, index is 945 and fraction is -0.3, so ticks shift 0.3 degrees.
		fraction = index - temp;
		for (int i = 0; i < 30; i++) {
			float x0;
			float y0;
			float x1;
			float y1;
			// Positive angles are drawn left of centre, so this side shows index minus i.
			// Whole-MHz ticks are 120 units long; the others are 80.
			if ((index - i) % 10 == 0) {
				x0 = (float) (centerX - radius * Math.sin((i - fraction)
						* Math.PI / 180));
				y0 = (float) (centerY - radius * Math.cos((i - fraction)
						* Math.PI / 180));
				x1 = (float) (centerX - (radius - 120 * scale)
						* Math.sin((i - fraction) * Math.PI / 180));
				y1 = (float) (centerY - (radius - 120 * scale)
						* Math.cos((i - fraction) * Math.PI / 180));
			} else {
				x0 = (float) (centerX - radius * Math.sin((i - fraction)
						* Math.PI / 180));
				y0 = (float) (centerY - radius * Math.cos((i - fraction)
						* Math.PI / 180));
				x1 = (float) (centerX - (radius - 80 * scale)
						* Math.sin((i - fraction) * Math.PI / 180));
				y1 = (float) (centerY - (radius - 80 * scale)
						* Math.cos((i - fraction) * Math.PI / 180));
			}

			// Alpha fades from 128 at the pointer to 83 at i=15. It then falls by 5 per step and
			// is floored at 30.
			if (i <= 15) {
				a = 128 - (3 * i);
			} else {
				a = 158 - (5 * i);
			}

			if (a <= 30) {
				a = 30;
			}

			// Ticks below 87.5 fade from 30 by one per step past the edge, down to 20. If the dial
			// itself is below the edge, they fade with distance from the pointer.
			if (index - i < 875) {
				a = 30 - (i - (index - 875));
				if (a <= 20) {
					a = 20;
				}
				if (index < 875) {
					a = 30 - i;
					if (a <= 20) {
						a = 20;
					}
				}
			}
			paint.setAlpha(a);
			canvas.drawLine(x0, y0, x1, y1, paint);
			// i=0 is the centre tick, already drawn. Here the mirror tick index plus i is drawn on
			// the right.
			if (i != 0) {
				if ((index + i) % 10 == 0) {
					x0 = (float) (centerX - radius
							* Math.sin((-i - fraction) * Math.PI / 180));
					y0 = (float) (centerY - radius
							* Math.cos((-i - fraction) * Math.PI / 180));
					radius2 = (float) (centerX - (radius - 120 * scale)
							* Math.sin((-i - fraction) * Math.PI / 180));
					y1 = (float) (centerY - (radius - 120 * scale)
							* Math.cos((-i - fraction) * Math.PI / 180));
				} else {
					x0 = (float) (centerX - radius
							* Math.sin((-i - fraction) * Math.PI / 180));
					y0 = (float) (centerY - radius
							* Math.cos((-i - fraction) * Math.PI / 180));
					radius2 = (float) (centerX - (radius - 80 * scale)
							* Math.sin((-i - fraction) * Math.PI / 180));
					y1 = (float) (centerY - (radius - 80 * scale)
							* Math.cos((-i - fraction) * Math.PI / 180));
				}

				if (i <= 15) {
					a = 128 - (3 * i);
				} else {
					a = 158 - (5 * i);
				}

				if (a <= 30) {
					a = 30;
				}

				// Right-side ticks above 108.0 fade like the low edge: from 30, floored at 20.
				if (index + i > 1080) {
					a = 30 - (i - (1080 - index));
					if (a <= 20) {
						a = 20;
					}
					if (index > 1080) {
						a = 30 - i;
						if (a <= 20) {
							a = 20;
						}
					}
				}
				paint.setAlpha(a);
				canvas.drawLine(x0, y0, radius2, y1, paint);
			}
		}
		// Alpha is restored because the same paint draws the white pointer on the next frame.
		paint.setAlpha(255);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed rather than passed on while the dial is locked, which is the
		// default, or while a thread is moving it.
		if (locked || !idle) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!touching) {
				touching = true;
				if (animationThread != null) {
					animationThread.interrupt();
				}
				touchStartX = event.getX();
				// A tap in the left or right sixth of the width steps the dial by 0.1 MHz.
				if (event.getX() < getWidth() / 6) {
					frequency -= 0.1f;
					updateChannelText();
				} else if (event.getX() > getWidth() * 5 / 6) {
					frequency += 0.1f;
					updateChannelText();
				}
				// overshoot is captured only on the first step past an edge. Later moves adjust it
				// incrementally.
				if (frequency < 87.5f) {
					if (!outOfRange) {
						overshoot = frequency - 87.5f;
					}
					outOfRange = true;
				} else if (frequency > 108.0f) {
					if (!outOfRange) {
						overshoot = frequency - 108.0f;
					}
					outOfRange = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			snapToBand();
			restartAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			float offset = event.getX() - touchStartX;
			// pixelsPerStep times 10 pixels make 1 MHz. At scale 1, dragging 46.3 px right lowers
			// the frequency by about 0.2, so the dial follows the finger.
			float temp = offset / (pixelsPerStep * 10);
			frequency -= temp;
			if (outOfRange) {
				overshoot -= offset / (pixelsPerStep * 10);
			}
			if (frequency < 87.5f) {
				if (!outOfRange) {
					overshoot = frequency - 87.5f;
				}
				outOfRange = true;
			} else if (frequency > 108.0f) {
				if (!outOfRange) {
					overshoot = frequency - 108.0f;
				}
				outOfRange = true;
			}
			// Resetting the start point makes each move apply only the delta since the previous
			// event.
			touchStartX = event.getX();
			updateChannelText();
			break;
		default:
			break;
		}
		return true;
	}

	public void setChannelHandler(Handler h) {
		channelHandler = h;
	}

	public void setChannelText(TextView view) {
		channelText = view;
		// The view's text must parse as a float, or this throws.
		frequency = Float.parseFloat(channelText.getText().toString());
		invalidate();
	}

	public void setCurrentChannel(float value) {
		// Sets the frequency without invalidating, so the dial shows it on its next redraw.
		frequency = value;
	}
}
