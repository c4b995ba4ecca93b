/*
 * Shows a list dialog whose content depends on the integer intent extra DIALOG_BOTTOM_MODE: 1 is
 * car type, 2 shake style, 3 shake level and 4 city. setupViews fills the list and preselects the
 * stored value. A list click only moves the adapter's selection, and only the right button writes
 * that selection back to storage before dismiss plays the hide animation and finishes. Modes 2 and
 * 4 depend on the Bluetooth connection and the device language, and mode 2 repeats the same check
 * at load and at save so list positions and stored values stay aligned.
 */
package com.talletix.mifm.dialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.DialogBaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.adapter.SelectableListAdapter;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.user.CarInfoStore;
import com.talletix.mifm.util.AnimationUtil;
import com.talletix.mifm.util.SettingsPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ListDialogActivity extends DialogBaseActivity implements android.view.View.OnClickListener, OnItemClickListener  {
	/**
	 * Makes onResume play the fade-in and show animation only once, not on every return to the
	 * foreground.
	 */
	private boolean 			firstResume = true;

	/**
	 * Cleared on the first dismiss, so repeated back presses, taps or button clicks start only one
	 * hide animation and one finish.
	 */
	private boolean 			dismissable = true;

	private View 				baseLayout;
	private TextView 			titleView;
	private ListView 			listView;

	private SelectableListAdapter adapter;

	/**
	 * Texts shown in the list; in mode 4, values holds the city codes at the same indexes, so one
	 * position selects both a name and a code.
	 */
	private List<String> 		displayItems;
	private List<String> 		values;
	/**
	 * Stays -1 when the intent carries no mode, and setupViews then finishes the activity.
	 */
	private int 				mode = -1;

	private void setupViews() {
		baseLayout = findViewById(R.id.dialog_bottom_base_layout);
		titleView = (TextView) findViewById(R.id.dialog_bottom_title);
		listView = (ListView) findViewById(R.id.dialog_bottom_listview);

		baseLayout.setOnClickListener(this);
		findViewById(R.id.dialog_bottom_left).setOnClickListener(this);
		findViewById(R.id.dialog_bottom_right).setOnClickListener(this);

		switch(mode) {
		case -1:
			finishWithoutAnimation();
			break;
		case 1:// 车辆类型
			titleView.setText(R.string.personal_cartype);
			displayItems =  Arrays.asList(getResources().getStringArray(R.array.car_type));
			break;
		case 2:
			// 设置  摇摆样式
			setActivityName("ListDialogActivity");
			titleView.setText(R.string.shake_type);
			String[] types = getResources().getStringArray(R.array.shake_type);
			// only the second and third types are offered unless connected and in Chinese
			if (!BluetoothManager.getInstance().isConnected() || !Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
				types = new String[] { types[1], types[2] };
			}
			displayItems = Arrays.asList(types);
			break;
		case 3:
			// 设置  摇摆等级
			setActivityName("ListDialogActivity");
			titleView.setText(R.string.shake_size);
			String[] levels = getResources().getStringArray(R.array.shake_size);
			displayItems = Arrays.asList(levels);
			break;
		case 4: // 城市
			titleView.setText(R.string.choossecity);
			displayItems = new ArrayList<String>();
			values = new ArrayList<String>();
			for (int i = 0; i < AppConfig.getInstance().getCityCodes().length; i++) {
				displayItems.add(AppConfig.getInstance().getCityNames()[i]);
				values.add(AppConfig.getInstance().getCityCodes()[i]);
			}
			break;
		default:
			break;
		}
		if(displayItems==null || displayItems.size()<=0) {
			finishWithoutAnimation();
		}
		adapter = new SelectableListAdapter(this, displayItems);
		switch(mode) {
		case 1:// 车辆类型
			adapter.setSelectedPosition(CarInfoStore.getCarType());
			break;
		case 2:
			// 设置  摇摆样式
			int selected=SettingsPrefs.getShakeType();
			// The reduced list starts at stored type 1, so position equals stored type minus 1;
			// for example, a stored 2 is shown at position 1.
			if (!BluetoothManager.getInstance().isConnected() || !Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
				selected = selected -1;
			}
			adapter.setSelectedPosition(selected);
			break;
		case 3:
			// 设置  摇摆等级
			adapter.setSelectedPosition(SettingsPrefs.getShakeSize());
			break;
		case 4: // 城市
			// Compares each code with the stored city code; if none matches, no position is set,
			// and if several match, the last one wins.
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).equals( SettingsPrefs.getCityCode())) {
					adapter.setSelectedPosition(i);
				}
			}
			break;
		default:
			break;
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Starts the 200 ms hide animation and hides the layout at once, then calls finish from a
	 * background thread after 100 ms.
	 */
	public void dismiss() {
		if(dismissable) {
			dismissable = false;
			baseLayout.startAnimation(AnimationUtil.createHideAnimation(1.0F, 200L, 0L));
			baseLayout.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The left button saves nothing but still reaches dismiss below.
		case R.id.dialog_bottom_left:
			break;
		case R.id.dialog_bottom_right:
			switch(mode) {
			case 1:// 车辆类型
				CarInfoStore.setCarType(adapter.getSelectedPosition());
				break;
			case 2:
				// 设置  摇摆样式
				int select = adapter.getSelectedPosition();
				if (!BluetoothManager.getInstance().isConnected() || !Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
					// Reverses the shift made in setupViews, so position 1 in the reduced list is
					// saved as type 2.
					select = select +1;
				}
				SettingsPrefs.setShakeType(select);
				break;
			case 3:
				// 设置  摇摆等级
				SettingsPrefs.setShakeSize(adapter.getSelectedPosition());
				break;
			case 4: // 城市
				// Name and code are read at the same index of the two parallel lists.
				SettingsPrefs.setCityName(displayItems.get(adapter.getSelectedPosition()));
				SettingsPrefs.setCityCode(values.get(adapter.getSelectedPosition()));
				break;
			default:
				break;
			}
			break;
		default:
			// Taps on the base layout end here without dismissing.
			return;
		}
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra("DIALOG_BOTTOM_MODE", -1);
		// The city list is offered only when the device language is Chinese; otherwise the
		// activity closes before any layout is set.
		if(4 == mode && !Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ){
			finishWithoutAnimation();
		} else {
			setContentView(R.layout.activity_dialog_bottom_list);
			baseInit();	
			setupViews();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectedPosition(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(firstResume) {
			firstResume = false;
			fadeInBackground();
			baseLayout.startAnimation(AnimationUtil.createShowAnimation(1.0F,200L,10L));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		if(MotionEvent.ACTION_UP == event.getAction()) {
			dismiss();
		} else {
			consumed = super.onTouchEvent(event);
		}
		return consumed;
	}
}
