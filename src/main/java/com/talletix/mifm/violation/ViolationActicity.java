/*
 * Collects a car's plate (a province-and-letter prefix plus a number), chassis number and engine
 * number into CarInfoCache, checks them, and then opens a web page whose query URL carries these
 * values along with the user id and phone. When it starts, it makes sure a phone number is known,
 * either by fetching it or by sending the user to SMS verification. It then downloads a
 * per-province table of required code lengths into the violate DAO when that DAO is empty, and
 * builds a province roller dialog and one shared edit dialog. The vCodeSize and eCodeSize fields
 * on MIFMDataManager are shared state: updateMessageView writes them, and the edit dialogs,
 * updateView and the query checks read them. Each onResume redraws the fields and refetches the
 * user's car list, whose rows replace the cached car when tapped.
 */
package com.talletix.mifm.violation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.bean.ViolateBean;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.base.oneClick;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.RollerListView;
import com.talletix.mifm.lib.common_ui.ui.widget.SelectorTextView;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.login.SMSVerificationActivity;
import com.talletix.mifm.more.PersonalInfoActivity;
import com.talletix.mifm.more.carCenter.adaper.CarListAdapter;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.util.CarInfoCache;
import com.talletix.mifm.util.InfoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from the car list through onItemClick, and handles all view clicks in onClick.
 */
public class ViolationActicity extends TitleBaseActivity implements SwipeListView.ItemClickListener{
	private TextView chassisNumber;
	private TextView engineNumber;
	/**
	 * Holds the roller view. Its right button stores the chosen prefix and opens the plate editor.
	 */
	private RoidmiDialog dialogProvince;
	/**
	 * A single edit dialog is reused for the plate, chassis and engine numbers. editType records
	 * which of these the right-button listener should validate and save.
	 */
	private RoidmiDialog dialogEdit;
	private SelectorTextView province;
	private TextView plateNumber;
	private View hintDialog;
	private RollerListView roller;
	public static final String TYPE="type";
	public static final int TYPE_NO_CAR=2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation);

	}

	@Override
	public void onResume() {
		super.onResume();
		// updateView reads whatever CarInfoCache holds now, so returning from another screen shows
		// fresh values. getDate then refetches the car list on every resume.
		updateView();
		getDate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// -1 is the value meaning "no required length known". Resetting it stops the next screen
		// instance from inheriting the last province's lengths before updateMessageView runs
		// again.
		MIFMDataManager.getInstance().vCodeSize=-1;
		MIFMDataManager.getInstance().eCodeSize=-1;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleBackground(R.color.title_bg);
		setTitleMain(R.string.query_violation);
		// With no network the activity finishes immediately and returns, so none of the views
		// below are bound and no dialogs are built.
		if(!PhoneState.checkNet()) {
			showToast(R.string.please_opennet);
			finish();
			return;
		}
		// carDao must exist before any network callback fires, because updateCar and getDate both
		// use it.
		carDao=new CarDao();
		// The phone is needed for the tel parameter of the query URL. getPhone fetches it, and
		// getViolate runs directly only when a phone is already cached.
		if(StringUtil.isEmpty(UserInfoCache.getPhone())) {
			getPhone();
		} else {
			getViolate();
		}
		// The car passed in may be null. firstInitDate then clears the cached car fields rather
		// than keeping stale ones.
		item = getIntent().getParcelableExtra("date");
		province = (SelectorTextView)findViewById(R.id.personal_plate_number_state1);
		plateNumber = (TextView)findViewById(R.id.personal_plate_number_state2);
		chassisNumber = (TextView)findViewById(R.id.personal_chassis_number_state);
		engineNumber = (TextView)findViewById(R.id.personal_engine_number_state);
		hintDialog = findViewById(R.id.dialog_hint_img);
		hintDialog.setOnClickListener(this);
		findViewById(R.id.personal_cartype).setOnClickListener(this);
		findViewById(R.id.personal_chassis_number).setOnClickListener(this);
		findViewById(R.id.personal_engine_number).setOnClickListener(this);
		findViewById(R.id.personal_chassis_number_title).setOnClickListener(this);
		findViewById(R.id.personal_engine_number_title).setOnClickListener(this);
		findViewById(R.id.personal_chassis_number_icon).setOnClickListener(this);
		findViewById(R.id.personal_engine_number_icon).setOnClickListener(this);
		findViewById(R.id.personal_chassis_name).setOnClickListener(this);
		findViewById(R.id.personal_chassis_shenfen).setOnClickListener(this);
		findViewById(R.id.personal_chassis_guanju).setOnClickListener(this);
		findViewById(R.id.personal_chassis_zhen).setOnClickListener(this);
		findViewById(R.id.personal_plate_number).setOnClickListener(this);
		findViewById(R.id.query).setOnClickListener(new oneClick(this));
		listview=(SwipeListView)findViewById(R.id.list_car);
		listview.swipeCode=2;
		listview.setScrollable(false);
		adapter=new CarListAdapter(this,listview);
		listview.setAdapter(adapter);
		listview.setItemClickListener(this);
		firstInitDate(item);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_roller, null, true);
		roller = (RollerListView)view.findViewById(R.id.dialog_roller);
		// The roller has two columns: province names and letters A to Z. Its first item plus its
		// second item form the stored location.
		roller.setData(Arrays.asList(getResources().getStringArray(R.array.provinces_zh_CN)),true,
				Arrays.asList(getResources().getStringArray(R.array.Char_A_Z)),true);
		roller.setShowLines(5);
		String pro = CarInfoCache.getCarLocation();
		if(!StringUtil.isEmpty(pro)) {
			// The cached location is read as two characters, the province first and the letter
			// second, so it must be at least two characters long here.
			roller.setFirstItem(pro.substring(0, 1));
			roller.setSecondItem(pro.substring(1, 2));
		}else {
			roller.setFirstIndex(1);
			roller.setSecondIndex(1);
		}
		// Sets the required code lengths and the visibility of the chassis and engine rows for the
		// restored province before anything reads them.
		updateMessageView(CarInfoCache.getCarLocation());
		view.findViewById(R.id.dialog_roller_left).setOnClickListener(this);
		view.findViewById(R.id.dialog_roller_right).setOnClickListener(this);
		dialogProvince = new RoidmiDialog(this);
		dialogProvince.setView(view);
		// The dialog is built with setAutoDismiss(false), so invalid input leaves it open with a
		// toast. Each branch calls dismiss only after the value has been saved.
		DialogInterface.OnClickListener on = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (editType) {
					case TYPE_CAR_NUM:
						String cNum = dialogEdit.getEditValue();
						// The plate must be letters or digits and at least 5 long. It is stored
						// with the location in front and upper-cased. For example, input ab123 is
						// saved as the location followed by AB123.
						if(StringUtil.checkNumAndChar(cNum)) {
							if(cNum.length()>=5){
								dialog.dismiss();
								CarInfoCache.setPlateNumber(CarInfoCache.getCarLocation()+cNum.toUpperCase(Locale.getDefault()));
								updateView();
							} else {
								showToast(R.string.car_number_must);
							}
						} else {
							showToast(R.string.Must_Num_Char);
						}
						break;
					case TYPE_CHASSIS_NUM:
						String Chum = dialogEdit.getEditValue();
						if(StringUtil.checkNumAndChar(Chum)) {
							// The length check applies only when vCodeSize is positive. With -1 or
							// 0, any alphanumeric length is accepted. With vCodeSize 6, a
							// 4-character input gets a toast and the dialog stays open.
							if(MIFMDataManager.getInstance().vCodeSize !=-1 && MIFMDataManager.getInstance().vCodeSize !=0
									&& Chum.length()<MIFMDataManager.getInstance().vCodeSize) {
								String str=getString(R.string.chassis_number_must,MIFMDataManager.getInstance().vCodeSize);
								showToast(str);
							} else {
								dialog.dismiss();
								CarInfoCache.setChassisNum(Chum.toUpperCase(Locale.getDefault()));
								updateView();
							}
						} else {
							showToast(R.string.Must_Num_Char);
						}
						break;
					case TYPE_ENGINE_NUM:
						String Enum = dialogEdit.getEditValue();
						if(StringUtil.checkNumAndChar(Enum)) {
							// Same rule as the chassis branch, using eCodeSize. For example,
							// eCodeSize 6 rejects the 5-character input A1234.
							if(MIFMDataManager.getInstance().eCodeSize !=-1 && MIFMDataManager.getInstance().eCodeSize !=0
									&& Enum.length()<MIFMDataManager.getInstance().eCodeSize) {
								String str=getString(R.string.engine_number_must,MIFMDataManager.getInstance().eCodeSize);
								showToast(str);
							} else {
								dialog.dismiss();
								CarInfoCache.setEngineNum(Enum.toUpperCase(Locale.getDefault()));
								updateView();
							}
						} else {
							showToast(R.string.Must_Num_Char);
						}
						break;
				// editType 0, its starting value, only closes the dialog.
				default:
					dialog.dismiss();
					break;
				}
			}
		};
		dialogEdit = new RoidmiDialog(this).setAutoDismiss(false).setUsEdit().setRightListener(on);
	}
	/**
	 * Posts the uid to "telphone". A non-200 status or any code other than 4005 finishes the
	 * activity. Code 4005 with a non-empty data field caches the phone and continues to
	 * getViolate. Empty data sends the user to SMS verification.
	 */
	private void getPhone() {
		findViewById(R.id.guide_link_progressBar).setVisibility(View.VISIBLE);
		JSONObject json = new JSONObject();
		try {
			json.put("uid", UserInfoCache.getUserID());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		NetWorkHelper.post("telphone", json, new OkHttpCallBack() {
			@Override
			public void onResponse(Call call, NetResult response) {
				if (response.getCode() != 200) {
					showToast(R.string.please_opennet);
					finish();
					return;
				}
				final String res = response.body();
				try {
					int code = NetWorkHelper.code(res);
					if (code == 4005) {
						findViewById(R.id.guide_link_progressBar).setVisibility(View.GONE);
						String s = (new JSONObject(res)).optString("data", "");
						LogUtil.e("手机号码",s);
						if (!StringUtil.isEmpty(s)) {
							UserInfoCache.setPhone(s);
							getViolate();
						} else {
							goSMS();
						}
					} else {
						showToast(R.string.please_opennet);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				showToast(R.string.please_opennet);
				finish();
			}
		});
	}

	/**
	 * Uses request code 10 and the extra violate=1. onActivityResult closes this screen when
	 * verification reports result code 11 with types=1.
	 */
	private void goSMS() {
		Intent intent = new Intent(activity(), SMSVerificationActivity.class);
		intent.putExtra("violate", 1);
		startActivityForResultInRight(intent, 10);
	}


	private CarInfo item;
	private String carid = "";
	/**
	 * A car with a non-empty plate is copied into CarInfoCache, its id is kept for updateCar, and
	 * type_car becomes 1. Otherwise the cached fields are set to empty with car type 2 and
	 * type_car becomes 2. Car_type must parse as an integer. getDate's default of "01" parses to
	 * 1.
	 */
	private void firstInitDate(CarInfo carInfo) {
		if(carInfo!=null && !carInfo.getCar_plates().equals("")){
			//如果有默认车辆信息
			CarInfoCache.setCarType(activity(),Integer.parseInt(carInfo.getCar_type()));
			CarInfoCache.setChassisNum(carInfo.getFrame_num());
			CarInfoCache.setEngineNum(carInfo.getEngine_num());
			CarInfoCache.setPlateNumber(carInfo.getCar_plates());
			carid = carInfo.getUser_carid();
			type_car=1;

		}else{
			//没有车辆信息
			CarInfoCache.setCarType(activity(), 2);
			CarInfoCache.setChassisNum("");
			CarInfoCache.setEngineNum("");
			CarInfoCache.setPlateNumber("");
			type_car=2;
		}
	}
	/**
	 * Turns the text into UTF-8 bytes, rebuilds a String from them with the platform default
	 * charset, and URL-encodes the result as UTF-8. If encoding throws, it returns the empty
	 * string it started with.
	 */
	public static String getUTF8XMLString(String xml) {
		StringBuilder sb = new StringBuilder();
		sb.append(xml);
		String xmString = "";
		String xmlUTF8 = "";
		try {
			xmString = new String(sb.toString().getBytes(StandardCharsets.UTF_8));
			xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return xmlUTF8;
	}

	/**
	 * Each field is compared with its placeholder resource string. A match is drawn in the grey
	 * colour, and any other value in the normal text colour.
	 */
	private void updateView(){
		province.setText(CarInfoCache.getCarLocation());
		String plateNum = CarInfoCache.getPlateNumber(activity());
		plateNumber.setText(plateNum);
		if(plateNum.equals(getString(R.string.personal_plate_number_def))){
			plateNumber.setTextColor(getResources().getColor(R.color.black_30));
		}else{
			plateNumber.setTextColor(getResources().getColor(R.color.personal_tv));
		}
		plateNumber.setText(plateNum);
		String chassisNum = CarInfoCache.getChassisNum(activity());
		// When no chassis number is set, the placeholder depends on vCodeSize. -1 or 0 gives the
		// generic text, and a positive size gives the formatted text with that length, for example
		// 6.
		if(chassisNum.equals(getString(R.string.personal_chassis_number_def2))){
			chassisNumber.setTextColor(getResources().getColor(R.color.black_30));
			if(MIFMDataManager.getInstance().vCodeSize!=-1) {
				if(MIFMDataManager.getInstance().vCodeSize == 0) {
					chassisNumber.setText(R.string.personal_chassis_number_def2);
				} else {
					String str=getString(R.string.personal_chassis_number_def,MIFMDataManager.getInstance().vCodeSize);
					chassisNumber.setText(str);
				}
			}else {
				chassisNumber.setText(R.string.personal_chassis_number_def2);
			}
		}else{
			chassisNumber.setTextColor(getResources().getColor(R.color.personal_tv));
			chassisNumber.setText(chassisNum);
		}
		String engineNum = CarInfoCache.getEngineNum(activity());
		// The engine placeholder follows the same rule as the chassis, using eCodeSize.
		if(engineNum.equals(getString(R.string.personal_engine_number_def2))){
			if(MIFMDataManager.getInstance().eCodeSize != -1) {
				if(MIFMDataManager.getInstance().eCodeSize == 0) {
					engineNumber.setText(R.string.personal_engine_number_def2);
				} else {
					String str = getString(R.string.personal_engine_number_def,MIFMDataManager.getInstance().eCodeSize);
					engineNumber.setText(str);
				}
			} else {
				engineNumber.setText(R.string.personal_engine_number_def2);
			}
			engineNumber.setTextColor(getResources().getColor(R.color.black_30));
		}else{
			engineNumber.setTextColor(getResources().getColor(R.color.personal_tv));
			engineNumber.setText(engineNum);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.query:
				// The URL is built in stages: user_id and tel, then carnumber, then carcode and
				// cardrive. The last two are added only when their rows are visible, and any
				// failed check returns before the web page opens.
				String url = NetWorkHelper.URL_HEAD() + "car/vi?user_id=";
				url = url + UserInfoCache.getUserID() + "&tel=" + UserInfoCache.getPhone();
				if(!PhoneState.checkNet())
				{
					showToast(R.string.Net_not_connected);
					return;
				}
				if(CarInfoCache.getPlateNumber(activity()).equals(getString(R.string.personal_plate_number_def)))
				{
					showToast(R.string.please_put_cartype);
					return;
				}
				// The location and plate are joined and URL-encoded because the location holds
				// non-ASCII characters. If encoding fails, the raw text is appended.
				String number = CarInfoCache.getCarLocation() + CarInfoCache.getPlateNumber(activity());
				try {
					number = URLEncoder.encode(number, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = url + "&carnumber=" + number;
				// updateMessageView hides this row when the province needs no chassis number,
				// which skips both the check and the carcode parameter.
				if (findViewById(R.id.personal_chassis_number).getVisibility() == View.VISIBLE) {
					if (CarInfoCache.getChassisNum(activity()).equals(getString(R.string.personal_chassis_number_def2))) {
						showToast(R.string.personal_chassis_number_def2);
						return;
					}
					// When vCodeSize is -1, every length passes, because any length is at least 0.
					if (CarInfoCache.getChassisNum(activity()).length() < MIFMDataManager.getInstance().vCodeSize) {
						String str = getString(R.string.chassis_number_must, MIFMDataManager.getInstance().vCodeSize);
						showToast(str);
						return;
					}
					url = url + "&carcode=" + CarInfoCache.getChassisNum(activity());
				}
				if (findViewById(R.id.personal_engine_number).getVisibility() == View.VISIBLE) {
					if (CarInfoCache.getEngineNum(activity()).equals(getString(R.string.personal_engine_number_def2))) {
						showToast(R.string.please_put_fdj);
						return;
					}
					if (CarInfoCache.getEngineNum(activity()).length() < MIFMDataManager.getInstance().eCodeSize) {
						String str = getString(R.string.engine_number_must, MIFMDataManager.getInstance().eCodeSize);
						showToast(str);
						return;
					}
					url = url + "&cardrive=" + CarInfoCache.getEngineNum(activity());
				}
				LogUtil.e("违章查询链接",url);
				// Sends the current car to the server in the background. The web page opens
				// without waiting for that reply.
				updateCar();
				Intent i = new Intent(activity(), WebActivity.class);
				i.putExtra("Web_Type", 13);
				i.putExtra("URL", url);
				startActivityInRight(i);
				break;
			case R.id.personal_plate_number:
				if(dialogProvince!=null&&!dialogProvince.isShowing()) {
					dialogProvince.show();
				}
				break;
			// Confirming the roller stores the two-character location and recomputes the required
			// lengths before updateView draws the hints. It then opens the plate editor and closes
			// the roller.
			case R.id.dialog_roller_right:
				CarInfoCache.setCarLocation(roller.getFirstItem()+roller.getSecondItem());
				updateMessageView(CarInfoCache.getCarLocation());
				updateView();
				if(dialogEdit!=null&&!dialogEdit.isShowing()) {
					dialogEdit.setEditMaxLength(6).setEditGravity(Gravity.CENTER);
					dialogEdit.setEditHint(R.string.personal_plate_number_def);
					String value = CarInfoCache.getPlateNumber(activity());
					if (!StringUtil.isEmpty(value) && !getString(R.string.personal_plate_number_def).equals(value)) {
						// Cuts a stored plate of 7 or more characters to its first 6 so it fits
						// the editor's maximum length of 6.
						if (value.length() >= 7) {
							value = value.substring(0, 6);
						}
						value = value.toUpperCase(Locale.getDefault());
						dialogEdit.setEdit(value);
					} else {
						dialogEdit.setEdit(null);
					}
					editType = TYPE_CAR_NUM;
					dialogEdit.show();
				}
				if(dialogProvince!=null) {
					dialogProvince.dismiss();
				}
				break;
			case R.id.dialog_roller_left:
				if(dialogProvince!=null) {
					dialogProvince.dismiss();
				}
				break;
			case R.id.personal_chassis_number:
				if(dialogEdit!=null&&!dialogEdit.isShowing()) {
					dialogEdit.setEditMaxLength(20).setEditGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					if(MIFMDataManager.getInstance().vCodeSize !=-1) {
						if(MIFMDataManager.getInstance().vCodeSize == 0) {
							dialogEdit.setEditHint(R.string.personal_chassis_number_def2);
						} else {
							String str=getString(R.string.personal_chassis_number_def,MIFMDataManager.getInstance().vCodeSize);
							dialogEdit.setEditHint(str);
						}
					} else {
						dialogEdit.setEditHint(R.string.personal_chassis_number_def2);
					}
					String value1 = CarInfoCache.getChassisNum(activity());
					if (!StringUtil.isEmpty(value1) && !getString(R.string.personal_chassis_number_def2).equals(value1)) {
						// Values of 21 or more characters are cut to 20 to match the editor's
						// maximum length of 20.
						if (value1.length() >= 21) {
							value1 = value1.substring(0, 20);
						}
						value1 = value1.toUpperCase(Locale.getDefault());
						dialogEdit.setEdit(value1);
					} else {
						dialogEdit.setEdit(null);
					}
					editType = TYPE_CHASSIS_NUM;
					dialogEdit.show();
				}
				break;
			case R.id.personal_engine_number:
				if(dialogEdit!=null&&!dialogEdit.isShowing()) {
					dialogEdit.setEditMaxLength(20).setEditGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					if(MIFMDataManager.getInstance().eCodeSize != -1) {
						if(MIFMDataManager.getInstance().eCodeSize == 0) {
							dialogEdit.setEditHint(R.string.personal_engine_number_def2);
						} else {
							String str = getString(R.string.personal_engine_number_def,MIFMDataManager.getInstance().eCodeSize);
							dialogEdit.setEditHint(str);
						}
					} else {
						dialogEdit.setEditHint(R.string.personal_engine_number_def2);
					}
					String value2 = CarInfoCache.getEngineNum(activity());
					if (!StringUtil.isEmpty(value2) && !getString(R.string.personal_engine_number_def2).equals(value2)) {
						if (value2.length() >= 21) {
							value2 = value2.substring(0, 20);
						}
						value2 = value2.toUpperCase(Locale.getDefault());
						dialogEdit.setEdit(value2);
					} else {
						dialogEdit.setEdit(null);
					}
					editType = TYPE_ENGINE_NUM;
					dialogEdit.show();
				}
				break;
			// The titles and icons of both rows show the hint image, and tapping the image hides
			// it again.
			case R.id.personal_chassis_number_title:
			case R.id.personal_engine_number_title:
			case R.id.personal_chassis_number_icon:
			case R.id.personal_engine_number_icon:
				hintDialog.setVisibility(View.VISIBLE);
				break;
			case R.id.dialog_hint_img:
				hintDialog.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * Looks up the province in the violate DAO. A cityID of 0 makes both rows visible and leaves
	 * the lengths as they were. A length of 99 is stored as -1, and a length of 0 hides its row.
	 */
	private void updateMessageView(String pro) {
		if (!StringUtil.isEmpty(pro)) {
			// A two-character location starting with this literal is looked up by that single
			// character alone. For example, that character plus A is looked up as just the
			// character.
			if (pro.length() == 2 && pro.charAt(0) == '京') {
				pro = "京";
			}
		}
		ViolateBean.CitiesBean bean = MIFMDataManager.getInstance().getViolateDao().getData(pro);
		if(bean.getCityID() != 0) {
			if(bean.getCarCodeLen() == 99) {
				MIFMDataManager.getInstance().vCodeSize =-1;
			} else {
				MIFMDataManager.getInstance().vCodeSize =bean.getCarCodeLen();
			}
			 if(bean.getCarCodeLen() == 0){
			 	findViewById(R.id.personal_chassis_number).setVisibility(View.GONE);
			 }else {
				 findViewById(R.id.personal_chassis_number).setVisibility(View.VISIBLE);
			 }
			if(bean.getCarEngineLen() == 0){
				findViewById(R.id.personal_engine_number).setVisibility(View.GONE);
			}else {
				findViewById(R.id.personal_engine_number).setVisibility(View.VISIBLE);
			}
			if(bean.getCarEngineLen() == 99) {
				MIFMDataManager.getInstance().eCodeSize =-1;
			} else {
				MIFMDataManager.getInstance().eCodeSize =bean.getCarEngineLen();
			}
		}
		else
		{	findViewById(R.id.personal_engine_number).setVisibility(View.VISIBLE);
			findViewById(R.id.personal_chassis_number).setVisibility(View.VISIBLE);

		}
	}
	
	/**
	 * 以下为修改 用车  的数据
	 */	
	private static final int TYPE_CAR_NUM = 1;
	private static final int TYPE_CHASSIS_NUM = 2;
	private static final int TYPE_ENGINE_NUM = 3;
	/**
	 * Set just before dialogEdit.show(), so the shared listener knows which field it is saving.
	 */
	private int  editType = 0;
	
	/**
	 * Sends type "1" to "carinfo". With no carid, selected is "0" and no user_carid is sent, which
	 * makes the server add a car. With a carid, user_carid is sent and selected comes from item,
	 * or, when item is null, is "1" only if carDao has no default car.
	 */
	private void updateCar(){
		JSONObject json = new JSONObject();
		try {
			json.put("uid", UserInfoCache.getUserID());
			json.put("type","1");
			if (StringUtil.isEmpty(carid)) {
				//如果没查到车辆信息，新增车辆
				json.put("selected", "0");
			} else {
				//如果存在车辆信息就修改车辆
				if (item != null) {
					json.put("selected", item.getSelected());
				} else {
					if (carDao.getDefaultCar().size() == 0) {
						json.put("selected", "1");
					} else {
						json.put("selected", "0");
					}
				}
				json.put("user_carid", carid);
			}
			json.put("car_type",CarInfoCache.getCarType());
			json.put("car_plates", StringUtil.getUTF8XMLString(CarInfoCache.getCarLocation())
					+CarInfoCache.getPlateNumber(activity()));
			// A cached value containing this literal is the placeholder text, so an empty string
			// is sent instead.
			if (CarInfoCache.getChassisNum(activity()).contains("请输入")) {
				json.put("frame_num","");
			}else{
				json.put("frame_num",CarInfoCache.getChassisNum(activity()));
			}
			if (CarInfoCache.getEngineNum(activity()).contains("请输入")) {
				json.put("engine_num","");
			}else{
				json.put("engine_num",CarInfoCache.getEngineNum(activity()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		NetWorkHelper.get("carinfo"+"?param="+ StringUtil.URLEncodeCode(json.toString()), new OkHttpCallBack() {
			@Override
			public void onResponse(Call call, NetResult response) {
				if (response.getCode() != 200) {
					LogUtil.e("车辆信息-onFail", "code:" + response.getCode());
					return;
				}

				final String res = response.body();

				try {
					int code = NetWorkHelper.code(res);
					switch (code) {
						// After an add, the returned user_carid is kept, so the next updateCar
						// sends it and modifies that car instead of adding another.
						case NetWorkHelper.CAR_INFO_UPLOAD:
							Log.e("车辆新增-onSuccess", res);
							String s=(new JSONObject(res)).optString("data", "");
							JSONObject jor=new JSONObject(s);
							if(!jor.optString("user_carid","").equals("")){
								carid=jor.optString("user_carid","");
							}
							// Both the add and the modify branches refresh the shared car list
							// through MIFMDataManager.
							MIFMDataManager.getInstance().insertCarList();
							break;
						case NetWorkHelper.CAR_INFO_MODIFY:
							Log.e("车辆更新-onSuccess", res);
							MIFMDataManager.getInstance().insertCarList();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("车辆信息-onFail", "onFailure");

			}
		});
	}
	/**
	 * Downloads the province table only when the DAO is empty. Later visits read the stored copy
	 * through updateMessageView.
	 */
	public void getViolate(){
		if(MIFMDataManager.getInstance().getViolateDao().getAllData().size()==0) {
			findViewById(R.id.guide_link_progressBar).setVisibility(View.VISIBLE);
			// The base location comes from the system property mifm.storage, with a built-in
			// default when it is unset.
			NetWorkHelper.get(false, System.getProperty("mifm.storage", "https://storage.example/") + "datafiles/CarEazy.txt", new OkHttpCallBack() {
				@Override
				public void onResponse(Call call, NetResult response) {
					if (response.getCode() != 200) {
						LogUtil.e("getViolate", "fail code:" + response.getCode());
						showToast(R.string.nodate);
						return;
					}
					final String res = response.body();
					if (!StringUtil.isEmpty(res)) {
						// CRLF pairs are removed before the body is parsed as one JSON array.
						String s = res.replace("\r\n", "");
						try {
							JSONArray jsonArray = new JSONArray(s);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray.get(i);
								ViolateBean bean = BeanUtil.toBean(object.toString(), ViolateBean.class);
								// The progress bar is hidden only when an entry has at least one
								// city. If none has, it stays shown. Each such entry is saved,
								// marked as saved through InfoUtil, and the lengths and view are
								// redrawn for the cached location.
								if (bean != null && bean.getCities() != null&&bean.getCities().size()>0) {
									findViewById(R.id.guide_link_progressBar).setVisibility(View.GONE);
									MIFMDataManager.getInstance().getViolateDao().saveData(bean.getCities());
									InfoUtil.setSaveViolate();
									updateMessageView(CarInfoCache.getCarLocation());
									updateView();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("getViolate", "onFailure");

			}
		});

	}
	}

	/**
	 * 车辆列表
	 */
	private CarDao carDao;
	/**
	 * listSize is set to the list length, including the trailing sentinel entry.
	 */
	SwipeListView listview;
	ArrayList<CarInfo> list;
	CarListAdapter adapter;
	/**
	 * Starts as TYPE_NO_CAR (2), and firstInitDate sets it to 1 or 2.
	 */
	int type_car=TYPE_NO_CAR;
	/**
	 * Asks "carinfo" with type "4". On CAR_INFO_QUERY, it builds CarInfo rows from the data array,
	 * stores them in carDao, sorts selected cars first, appends a sentinel entry and hands the
	 * list to the adapter.
	 */
	private void getDate(){

		JSONObject json = new JSONObject();
		try {
			json.put("uid", UserInfoCache.getUserID());
			json.put("type","4");

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		NetWorkHelper.get("carinfo"+"?param="+ StringUtil.URLEncodeCode(json.toString()), new OkHttpCallBack() {
			@Override
			public void onResponse(Call call, NetResult response) {
				if (response.getCode() != 200) {
					LogUtil.e("车辆信息-onFail", "code:" + response.getCode());
					showToast(R.string.nodate);
					return;
				}

				final String res = response.body();

				LogUtil.e("车辆中心",res);

				try {
					int code = NetWorkHelper.code(res);
					switch (code) {
						case NetWorkHelper.CAR_INFO_QUERY:
							// The list area is shown only after a successful query reply.
							findViewById(R.id.carListLayout).setVisibility(View.VISIBLE);
							String s=(new JSONObject(res)).optString("data", "");
							JSONArray jsonArray=new JSONArray(s);
							list=new ArrayList<>();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object=(JSONObject)jsonArray.get(i);
								CarInfo bean=new CarInfo();
								// Missing fields get defaults: car_type "01", selected 0 and empty
								// strings for the rest.
								bean.setCar_type(object.optString("car_type","01"));
								bean.setUser_carid(object.optString("user_carid",""));
								bean.setCar_plates(object.optString("car_plates",""));
								bean.setEngine_num(object.optString("engine_num",""));
								bean.setSelected(object.optInt("selected", 0));
								bean.setFrame_num(object.optString("frame_num",""));
								list.add(bean);
							}
							carDao.insertDate(list);
							list = sort(list);
							// This entry has only its plate set, to the fixed literal that
							// onItemClick checks in order to open the car centre.
							CarInfo item = new CarInfo();
							item.setCar_plates("前往车辆中心");
							list.add(item);
							listview.listSize = list.size();
							adapter.setList(list);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.e("车辆信息-onFail", "onFailure");
				showToast(R.string.nodate);

			}
		});
	}
	/**
	 * 排序
	 */
	private ArrayList<CarInfo> sort(ArrayList<CarInfo> list){
		// Moves cars with selected == 1 to the front and keeps the rest in their original order.
		// For example, A(0), B(1), C(0) becomes B, A, C.
		ArrayList<CarInfo> carData=new ArrayList<>();
		for(int i=0;i<list.size();i++) {
			if(list.get(i).getSelected() == 1){
				carData.add(list.get(i));
				list.remove(i);
			}
		}
		carData.addAll(list);
		return carData;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 with the extra types=1 closes this screen too. In that case data must not
		// be null.
		if(resultCode==11)
		{
			if(data.getIntExtra("types",0)==1){
				finishOutRight();
			}
		}

	}

	@Override
	public void onItemClick(int id) {
		// The sentinel row is recognised by its plate literal. Any other row becomes item and is
		// copied into CarInfoCache, and then the view and the province-dependent rows are
		// refreshed.
		if(adapter.getItem(id).getCar_plates().equals("前往车辆中心")) {
			//跳转车辆中心
			startActivityInRight(PersonalInfoActivity.class);
		}else {
			item = adapter.getItem(id);
			firstInitDate(adapter.getItem(id));
			updateView();
			updateMessageView(CarInfoCache.getCarLocation());
		}
	}
}
