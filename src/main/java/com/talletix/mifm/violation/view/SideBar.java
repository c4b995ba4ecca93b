/*
 * Builds a vertical index of province initials from the data loaded by ViolationDataLoader and
 * lets the user drag along it to pick one. init pairs each province with its cities to fill
 * initials, and onDraw spreads them over equal slots and rings the letter given to
 * setSelectedLetter with a filled circle. Touch down and move map the finger's y to a slot, show
 * that initial in the CircleColor bubble and scroll the ListView to the row its CityListAdapter
 * reports; lifting or cancelling hides the bubble.
 */
package com.talletix.mifm.violation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talletix.mifm.R;
import com.talletix.mifm.bean.CarQueryBean;
import com.talletix.mifm.violation.adapter.CityListAdapter;
import com.talletix.mifm.violation.data.ViolationDataLoader;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
	
	private CircleColor textView;
	private ListView listView;
	ArrayList<CarQueryBean.GuanjuBean> cityInfos;
	ArrayList<CarQueryBean.ListBean> provinces;
	/**
	 * One entry per province in list order; a province with no matching city stays null and is
	 * skipped when drawing.
	 */
	private String[] initials; //city initials
	private List<String> initialList;
	private ViolationDataLoader dataLoader;
	private Paint textPaint;
	private Paint initialPaint;
	private Paint circlePaint;
	private String selectedLetter;
	private Rect textBounds;
	private String currentInitial = "";
	int index = 0;
	private float scale = 2F;
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void init(Context context) {
        initialList = new ArrayList<String>();
        dataLoader = new ViolationDataLoader(context);
        cityInfos = dataLoader.getCarQueryBean().getGuanju();
        provinces = dataLoader.getCarQueryBean().getList();
        initials = new String[provinces.size()];
        // Every city whose province name matches is visited; initials[i] keeps the last match's
        // jiancen, while initialList gains one entry per match and can hold repeats.
        for (int i = 0; i < provinces.size(); i++) {
            for (int j = 0; j < cityInfos.size(); j++) {
                if (provinces.get(i).getName().equals(cityInfos.get(j).getProvince())) {
                    currentInitial = cityInfos.get(j).getJiancen();
                    initialList.add(currentInitial);
                    initials[i] = cityInfos.get(j).getJiancen();
                }
            }
        }
        int density = dpToPx(context, 8);
        initialPaint = new Paint();
        initialPaint.setColor(getResources().getColor(R.color.black_50));
        initialPaint.setAntiAlias(true);
        initialPaint.setTextSize(getResources().getDimension(R.dimen.text_size_30pt));
        initialPaint.setStyle(Paint.Style.FILL);
        initialPaint.setTextAlign(Paint.Align.CENTER);
        initialPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.white_90));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_30pt));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getResources().getColor(R.color.BT_bc_link));
        circlePaint.setStyle(Paint.Style.FILL);
        textBounds = new Rect();
    }

    public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SideBar(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Set yText and the content of scroll within the listView
	 * 
	 * @param event
	 */
	private void setDialogTextAndscroll(MotionEvent event) {
		// The height is split into initials.length + 1 integer slots and the touch y divided by
		// the slot size picks the index; with 8 initials on 270 px each slot is 30 px, so y = 95
		// gives 3.
		int index = (int) ((event.getY() / (getMeasuredHeight() / (initials.length + 1))));
		// if touch is out of range
		if (index >= initials.length) {
			index = initials.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		String text = String.valueOf(initials[index]);
		// Show the yText
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.settxt(text);
		}
		// Scroll to the selected Position
		if (listView != null) {
			int selectedPos = ((CityListAdapter) listView.getAdapter()).getPositionForInitial(text);
			if (selectedPos != -1) {
				listView.setSelection(selectedPos);
			}
		}

	}
	public void setSelectedLetter(String letter) {
		selectedLetter = letter;
	}
	public void drawSelectedLetter(String letter, Canvas canvas) {
		for (int i = 0; i < initials.length; i++) {
			if (initials[i] != null && initials[i].equals(letter)) {
				float y = 0F;
				int height = getMeasuredHeight() / (initials.length + 1);
				int width = getMeasuredWidth() / 2;
				float x = getMeasuredWidth() / 2;
				y = height * (i + 1);

				// The radius is the slot height divided by scale, half a slot by default; when
				// half a slot is wider than half the view, scale becomes height / width and the
				// radius equals half the view width, e.g. 60 px slots in a 40 px bar give scale 3
				// and radius 20. Scale is a field, so the raised value carries into later draws.
				if (height / 2f > width) {
					scale = (float) height / width;
				}
				canvas.drawCircle(x, y, height / scale, circlePaint);
				String text = initials[i];
				textPaint.getTextBounds(text, 0, text.length(), textBounds);
				canvas.drawText(text, x, y + textBounds.height() / 2, textPaint);
				invalidate();
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float x = getMeasuredWidth() / 2;
		if (initials.length > 0) {
			int height = getMeasuredHeight() / (initials.length + 1);
			for (int i = 0; i < initials.length; i++) {
				int y = height * (i + 1);
				String text = initials[i];
				if (text == null) {
					continue;
				}
				textPaint.getTextBounds(text, 0, text.length(), textBounds);
				// Bounds come from textPaint but drawing uses initialPaint; both have the same
				// text size, so adding half the bound height lowers each initial to sit centered
				// on its slot line.
				canvas.drawText(text, x, y + textBounds.height()/2, initialPaint);
			}
		}
		drawSelectedLetter(selectedLetter, canvas);
		super.onDraw(canvas);
	}
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setDialogTextAndscroll(event);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (textView != null)
				textView.setVisibility(View.GONE);
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	public void setListView(ListView _list) {
		this.listView = _list;
	}

	public void setTextView(CircleColor circleColor) {
		this.textView = circleColor;
	}
	
}
