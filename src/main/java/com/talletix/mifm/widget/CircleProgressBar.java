/*
 * Draws a thin progress ring: a faint full circle as background and an arc in a settable color
 * over it. In mode 1 the arc shows progress out of max; in mode 2 onDraw animates itself, rotating
 * the canvas one degree further on each draw, growing the arc to full and shrinking it back, and
 * calling invalidate to schedule the next frame. Center and radius are fixed on the first draw.
 */
package com.talletix.mifm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.R;

public class CircleProgressBar extends View {
	/** 圆心 x 坐标 */
	private int centerX;
	
	/** 圆心 y 坐标 */
	private int centerY;
	
	/** 绘制半径 */
	private int radius;

	/** 画笔类型, 1:圆环   2:缺口  */
	private int mode = 1;

	/** 画笔 */
	private Paint paint;
	
	/** 画笔颜色 */
	private int color;
	
	/** 进度条的最大值 */
	private int max = 100;
	
	/** 进度 */
	private int progress = 0;
	
	/** 旋转角度 */
	private int rotation = 0;
	
	private boolean first = true;
	
	/**增加*/
	private boolean ascending = true;
	
	public CircleProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * 初始化paint对象
	 */
	protected void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// Default arc color; setColor replaces it and uses its argument directly as an ARGB color
		// int.
		color = getResources().getColor(R.color.white_50);
	}
	
	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (first) {
			first = false;
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			// One pixel inside half the height so the 2 px stroke, centered on the radius, reaches
			// but does not pass the edge; size changes after the first draw are not picked up.
			radius = centerY - 1;
		}

		paint.setStrokeWidth(2);
		
		/** 进度条背景 */
		paint.setColor(getResources().getColor(R.color.white_10));
		canvas.drawCircle(centerX, centerY, centerY - 1, paint);

		/** 进度圆弧 */
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius);
		paint.setStrokeWidth(2);
		paint.setColor(color);

		if (1 == mode) {
			// Starts at 270 degrees, the top, and sweeps clockwise in integer math, e.g. progress
			// 25 of max 100 gives a 90 degree quarter ring.
			canvas.drawArc(oval, 270, 360 * progress / max, false, paint); 
			
		} else {
			//保存画布状态
			canvas.save();
			//设置旋转中心点和旋转角度
			canvas.rotate(rotation, centerX, centerY);  
			if(ascending){
				canvas.drawArc(oval, 270, 360 * progress / max, false, paint);
				//进度递增
				progress++;
				// The turning points are fixed at 101 going up and -1 going down, whatever max is.
				if(101 == progress){
					ascending = false;
				}
			}else{
				// The start is chosen so the arc always ends at 630 degrees, the same top point as
				// 270; at progress 50 it starts at 450 and sweeps 180, so the arc shrinks toward
				// the top.
				canvas.drawArc(oval, 630 - 360 * progress / max, 360 * progress / max, false, paint);
				//进度递减
				progress--;
				if(-1 == progress){
					ascending = true;
				}
			}
			
			//canvas.save()和canvas.restore()是对应的，要分别使用
			canvas.restore();
			
			//持续刷新界面
			rotation++;  
			invalidate();
		}
		
	}

	/**
	 * 颜色
	 */
	public void setColor(int colorId) {
		color = colorId;
		invalidate();
	}
	/**
	 * 设置最大值
	 */
	public void setMax(int max) {
		// No redraw is requested; the new max shows on the next draw.
		this.max = max;
	}

	/**
	 * 类型
	 * @param mod 1:闭合进度条 2:缺口进度条
	 */
	public void setMod(int mod) {
		switch (mod) {
			case 1:
			case 2:
				this.mode = mod;
				break;
			default:
				this.mode = 1;
				break;
		}
		invalidate();
	}

	/**
	 * 设置进度
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
