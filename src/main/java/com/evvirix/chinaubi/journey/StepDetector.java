/*
 * Counts steps from accelerometer events. Each sample's three axes are scaled and averaged into
 * one value. A change between rising and falling marks the previous value as a peak or a trough. A
 * step counts when the swing between the latest peak and trough passes SENSITIVITY, resembles the
 * previous swing, and comes over 500 ms after the last counted step. The count and its timing are
 * static, while the peak history belongs to the single instance.
 */
package com.evvirix.chinaubi.journey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步传感器 计算加速度
 * 检测步子，并开始计步 1.传入sersor中的数据 2.如果检测到了波峰，并且符合时间差以及阈值的条件，则判定为1步
 */
public class StepDetector implements SensorEventListener {
	/**
	 * Single shared detector, so step count and peak history accumulate across every caller that
	 * registers it.
	 */
	private static StepDetector instance = null;

	private StepDetector() {
	}

	public static synchronized StepDetector getInstance()
	{
		if (instance==null)
		{
			instance=new StepDetector();
		}
		return instance;
	}

	/**
	 * This field is public and static, so every reader shares it. In this class only a counted
	 * step increases it.
	 */
	public static int CURRENT_STEP = 0;
	/**
	 * Time of the last counted step. Because it starts at 0, the first qualifying peak always
	 * counts.
	 */
	private static long start = 0;
	private static long end = 0;

	/**
	 * Measured in scaled units. A swing of 10 in the averaged value is about 10 / 12.2 ≈ 0.82 m/s²
	 * of the axes' mean, or about 2.45 m/s² of their sum.
	 */
	public static float SENSITIVITY = 10; // SENSITIVITY灵敏度

	/**
	 * 存放上一次的加速度平均值
	 */
	private float mLastValues[] = new float[6];
	private float mScale[] = new float[2];
	private float mYOffset;

	private float mLastDirections[] = new float[6];
	private float mLastExtremes[][] = { new float[6], new float[6] };
	private float mLastDiff[] = new float[6];
	private int mLastMatch = -1;

	private int graphHeight=480;

	{
		mYOffset = graphHeight * 0.5f;
		// Maps acceleration onto a 480-pixel graph centred at 240 and inverted; 2 g spans half the
		// height, so each m/s² moves about 12.2 units.
		mScale[0] = - (graphHeight* 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
		mScale[1] = - (graphHeight * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
	}

	private OnSensorChangeListener onSensorChangeListener;

	public OnSensorChangeListener getOnSensorChangeListener() {
		return onSensorChangeListener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Index 0 picks the accelerometer scale in mScale; index 0 of the slot arrays is the only
		// one tracked.
		int j=0;
		Sensor sensor = event.sensor;

		synchronized (this)
		{
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				float vSum=0;
				for (int i=0; i < 3; i++)
				{
					// Example: a phone lying flat reads about (0, 0, 9.81). That gives 240, 240
					// and 240 − 120 = 120, so v averages 200.
					final float v=mYOffset + event.values[i] * mScale[j];
					vSum+=v;
				}
				int k=0;
				float v=vSum/3;

				// A reversal of direction means the previous sample was a local peak or trough.
				float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
				if (direction == -mLastDirections[k]) {
					// Direction changed
					int extType = (direction > 0 ? 0 : 1); // minimum or maximum?
					// Index 0 holds the last minimum, index 1 the last maximum.
					mLastExtremes[extType][k] = mLastValues[k];
					// Swing between the latest maximum and minimum, in scaled units; it must
					// exceed SENSITIVITY to count.
					float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

					if (diff > SENSITIVITY) {
						// The swing must be comparable to the last one: above two thirds of it,
						// and the last above a third of this one, which filters isolated spikes.
						boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k]*2/3);
						// For example, after a swing of 30 the next swing qualifies only strictly
						// between 20 and 90.
						boolean isPreviousLargeEnough = mLastDiff[k] > (diff/3);
						// Rejects a peak of the opposite kind to the one that last counted a step.
						boolean isNotContra = (mLastMatch != 1 - extType);

						if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
							end = System.currentTimeMillis();
							// At most one step per 500 ms; a peak inside that window is matched
							// but not counted and does not move start.
							if (end - start > 500) {
								CURRENT_STEP++;
								mLastMatch = extType;
								start = end;
							}

						} else {
							// A swing that fails the shape test clears mLastMatch, so a peak of
							// either kind may count next.
							mLastMatch = -1;
						}
					}
					// Stored even when below SENSITIVITY, so small swings still shape the next
					// comparison.
					mLastDiff[k] = diff;
				}
				mLastDirections[k] = direction;
				mLastValues[k] = v;
				if (null != onSensorChangeListener)
				{
					// Fires on every accelerometer sample, not only when a step is counted.
					onSensorChangeListener.onChange();
				}
			}
		}


	}

	public interface OnSensorChangeListener {
		public void onChange();
	}

	public void setOnSensorChangeListener(
			OnSensorChangeListener onSensorChangeListener) {
		this.onSensorChangeListener = onSensorChangeListener;
	}
}
