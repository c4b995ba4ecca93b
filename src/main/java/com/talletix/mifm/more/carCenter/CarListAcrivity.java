/*
 * Shows the signed-in user's cars in a swipeable list, first from the local table and then
 * refreshed from the server each time the screen resumes. initView fills the adapter from CarDao
 * and appends a "添加新车" row that acts as an add button. getDate fetches the car list and replaces
 * the local table with it. It then moves cars marked selected to the front and appends the add row
 * again. Tapping the add row opens ViolationActicity with no car, and tapping a car opens it with
 * that CarInfo attached.
 */
package com.talletix.mifm.more.carCenter;

import android.content.Intent;
import android.os.Bundle;

import com.talletix.mifm.R;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.lib.analytics.statistics.StatisticsManager;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.more.carCenter.adaper.CarListAdapter;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.violation.ViolationActicity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆中心
 * 
 */
public class CarListAcrivity extends TitleBaseActivity implements SwipeListView.ItemClickListener, CarListAdapter.DeleteClickListener {

	CarDao carDao;
	SwipeListView listView;
	CarListAdapter adapter;
	/**
	 * Once initView or a successful response has run, this list ends with the add row, and
	 * listView.listSize is set to its size, add row included.
	 */
	ArrayList<CarInfo> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carlist);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from ViolationActicity triggers a new fetch and
		// redraw.
		getDate();
	}

	@Override
	public void initView() {
		super.initView();
		setTitleBackground(R.color.title_bg);
		setTitleMain(R.string.personal_car_center);
		carDao = new CarDao();
		listView = (SwipeListView) this.findViewById(R.id.listview);
		listView.swipeCode = 2;
		adapter = new CarListAdapter(this, listView);
		listView.setAdapter(adapter);
		listView.setItemClickListener(this);
		adapter.setDeleteClickListener(this);
		list = carDao.getCarList();
		// The add row is a bare CarInfo told apart only by its plate text; the adapter and
		// onItemClick both match on that exact string.
		CarInfo add = new CarInfo();
		add.setCar_plates("添加新车");
		list.add(add);
		listView.listSize = list.size();
		// The adapter stores this same list object, so the field and the adapter share one list
		// until the next setList.
		adapter.setList(list);
	}

	private void getDate() {
		// The request parameter is this JSON object, serialised and then URL-encoded into the
		// param query value.
		JSONObject date = new JSONObject();
		try {
			date.put("uid", UserInfoCache.getUserID());
			date.put("type", "4");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		NetWorkHelper.get("carinfo?param=" + StringUtil.URLEncodeCode(date.toString()), new OkHttpCallBack() {

			@Override
			public void onResponse(Call call, NetResult response) {
				String body;
				// Only HTTP 200 goes on to parsing; any other code logs, shows the no-data toast
				// and leaves the shown list untouched.
				if (response.getCode() == 200) {
					body = response.body();
				} else {
					LogUtil.e("车辆信息-onFail", "code:" + response.getCode());
					showToast(R.string.nodate);
					return;
				}
				LogUtil.e("车辆中心", body);
				try {
					// The body is parsed only when its application-level code equals
					// CAR_INFO_QUERY; any other code leaves the current list on screen.
					if (NetWorkHelper.code(body) == NetWorkHelper.CAR_INFO_QUERY) {
						// "data" is read as a string holding a JSON array; when it is absent the
						// empty default makes JSONArray throw, which the catch below prints.
						String title = new JSONObject(body).optString("data", "");
						JSONArray ja = new JSONArray(title);
						list = new ArrayList<>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject obj = (JSONObject) ja.get(i);
							CarInfo carInfo = new CarInfo();
							// Missing fields fall back to car_type "01", selected 0 and empty
							// strings for the rest.
							carInfo.setCar_type(obj.optString("car_type", "01"));
							carInfo.setUser_carid(obj.optString("user_carid", ""));
							carInfo.setCar_plates(obj.optString("car_plates", ""));
							carInfo.setEngine_num(obj.optString("engine_num", ""));
							carInfo.setSelected(obj.optInt("selected", 0));
							carInfo.setFrame_num(obj.optString("frame_num", ""));
							list.add(carInfo);
						}
						// Stored before sorting and before the add row is appended, so the table
						// holds only real cars; insertDate also wipes the previous rows first.
						carDao.insertDate(list);
						list = sort(list);
						CarInfo add = new CarInfo();
						add.setCar_plates("添加新车");
						list.add(add);
						listView.listSize = list.size();
						adapter.setList(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.e("车辆信息-onFail","onFailure");
				showToast(R.string.nodate);
			}
		});
	}

	/**
	 * Builds a new list with the selected == 1 cars first and the others after, each group in its
	 * original order. For example, A(0), B(1), C(0) becomes B, A, C. removeAll changes the
	 * argument list as well.
	 */
	private ArrayList<CarInfo> sort(ArrayList<CarInfo> list) {
		ArrayList<CarInfo> llist = new ArrayList<CarInfo>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSelected() == 1) {
				llist.add(list.get(i));
			}
		}
		list.removeAll(llist);
		llist.addAll(list);
		return llist;
	}

	private String carId;

	@Override
	public void onDeleteClick(final int position) {
		// Only records the user_carid of the row whose delete button was tapped; the row and the
		// table stay as they are.
		carId = adapter.getItem(position).getUser_carid();
	}

	@Override
	public void onItemClick(int position) {
		// Matching on the plate text sends the add row to an empty ViolationActicity and logs the
		// "app_11" statistics event.
		if (adapter.getItem(position).getCar_plates().equals("添加新车")) {
			startActivityInRight(ViolationActicity.class);
			StatisticsManager.getInstance().writeMessage("app_11");
		} else {
			Intent intent = new Intent(activity(), ViolationActicity.class);
			// The tapped CarInfo goes in the "date" extra for ViolationActicity to read.
			intent.putExtra("date", adapter.getItem(position));
			startActivityInRight(intent);
		}
	}

}
