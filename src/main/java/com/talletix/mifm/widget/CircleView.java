/*
 * Draws one anti-aliased 2px outline circle at the view's center, sized from a 1080px-wide design
 * and colored by the channel type that AppHelper reports for the current context.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.util.AppHelper;

public class CircleView extends View {

	private Paint paint;

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CircleView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// E.g. a 540px-wide view gives a scale of 0.5, so the 309 design radius below becomes
		// 154.5px.
		float scale = (float) getWidth() / 1080.0f;// 按此缩放比例转换设计稿上的控件实际大小dp
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		float radius = 309 * scale;
		// 按频道类型选择圆环颜色
		switch (AppHelper.getChannelType(getContext())) {
		case 1:
			paint.setColor(getResources().getColor(2131165244));
			break;
		case 2:
			paint.setColor(getResources().getColor(2131165245));
			break;
		case 3:
			paint.setColor(getResources().getColor(2131165246));
			break;
		case 5:
			paint.setColor(getResources().getColor(2131165247));
			break;
		// Any other channel type keeps the paint's last color, which on the first draw is the
		// Paint default of opaque black.
		default:
			break;
		}
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
