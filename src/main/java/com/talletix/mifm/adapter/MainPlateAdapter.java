/*
 * Builds the home screen's cards from a list of FunctionModel items and picks the layout by each
 * item's id: 1 is a weather card, 2 is a violation summary for the default car, and 3 shows
 * traffic restriction numbers for today and tomorrow. Each card is inflated once, kept in
 * sparseArray under its id and handed back on every later call, so convertView is ignored and each
 * rebind refreshes the same view. Binding reads the default car from CarDao, saved query results
 * from the "car" SharedPreferences, restriction rows from MIFMDatabase, and the weather JSON from
 * InfoUtil. Binding also writes back: CarInfoCache gets the default car's fields, InfoUtil gets
 * the restriction city, and MIFMDataManager gets a spoken weather sentence.
 */
package com.talletix.mifm.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.bean.LimitLineBean;
import com.talletix.mifm.database.MIFMDatabase;
import com.talletix.mifm.lib.analytics.statistics.StatisticsManager;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.common_ui.adapter.AdapterBase;
import com.talletix.mifm.lib.common_ui.util.TypefaceManager;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.main.configuration.FunctionModel;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.traffic.TrafficControlsActivity;
import com.talletix.mifm.traffic.TrafficHelper;
import com.talletix.mifm.util.CarInfoCache;
import com.talletix.mifm.util.InfoUtil;
import com.talletix.mifm.violation.ViolationActicity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：主页面adapter
 */
public class MainPlateAdapter extends AdapterBase<FunctionModel> {

    private final BaseActivity activity;
    /**
     * Holds one inflated card per function id, keyed by FunctionModel.getId(). A card is created
     * only while its key is absent, and the same object is returned for that id for as long as
     * this adapter lives.
     */
    private final SparseArray<View> sparseArray;
    /**
     * Created lazily on the first bind of the violation card, and reused after that for the
     * "cartype", "size", "manney", "fen" and "time" keys.
     */
    private SharedPreferences preferences;
    /**
     * Created lazily by whichever card is bound first, violation or traffic. Both cards, and the
     * violation click listener, share this one instance.
     */
    private CarDao carDao;

    public MainPlateAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        sparseArray = new SparseArray<>();
    }

    /**
     * Gets the item for this position and branches on its id. It either builds the card or fetches
     * the cached one, then refills the card's text from current data and returns that one view,
     * whatever convertView holds.
     */
    @Override
    protected View getExView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        FunctionModel functionModel = (FunctionModel) getItem(position);
        View view = null;
        switch (functionModel.getId()) {
            case 2://违章查询模块
                ViewHolder viewHolder;
                // A null entry means this id has not been shown yet. The card is inflated and
                // stored, and later calls take the else branch and read the holder back from the
                // view's tag.
                if (sparseArray.get(functionModel.getId()) == null) {
                    viewHolder = new ViewHolder();
                    // Inflating with a null root means the layout's root layout params from XML
                    // are not applied here; the list's parent sets them.
                    view = inflater.inflate(R.layout.activity_main_violation, null);
                    viewHolder.violation = view.findViewById(R.id.violation);
                    viewHolder.count = (TextView) view.findViewById(R.id.size);
                    viewHolder.money = (TextView) view.findViewById(R.id.manny);
                    viewHolder.fens = (TextView) view.findViewById(R.id.fens);
                    viewHolder.carTyp = (TextView) view.findViewById(R.id.cartype);
                    viewHolder.carType2 = (TextView) view.findViewById(R.id.cartype2);
                    viewHolder.carType3 = (TextView) view.findViewById(R.id.cartype3);
                    viewHolder.queryTime = (TextView) view.findViewById(R.id.neartime);
                    // All six number and plate fields get the same typeface, fetched from
                    // TypefaceManager on each call.
                    viewHolder.count.setTypeface(TypefaceManager.getInstance().getTypefaceViolation(activity));
                    viewHolder.fens.setTypeface(TypefaceManager.getInstance().getTypefaceViolation(activity));
                    viewHolder.money.setTypeface(TypefaceManager.getInstance().getTypefaceViolation(activity));
                    viewHolder.carTyp.setTypeface(TypefaceManager.getInstance().getTypefaceViolation(activity));
                    viewHolder.carType2.setTypeface(TypefaceManager.getInstance().getTypefaceViolation(activity));
                    viewHolder.carType3.setTypeface(TypefaceManager.getInstance().getTypefaceViolation(activity));
                    sparseArray.put(functionModel.getId(), view);
                    view.setTag(viewHolder);
                } else {
                    view = sparseArray.get(functionModel.getId());
                    viewHolder = (ViewHolder) view.getTag();
                }

                // carType2 is null only if the layout has no view with that id, so this check
                // guards against a missing view before anything is filled in.
                if (viewHolder != null && viewHolder.carType2 != null) {
                    if (preferences == null) {
                        preferences = activity.getSharedPreferences("car", Context.MODE_PRIVATE);
                    }
                    if (carDao == null) {
                        carDao = new CarDao();
                    }

                    // Only the first row of getDefaultCar() is used. With no rows, the else branch
                    // shows the placeholder plate and zero counts.
                    if (carDao.getDefaultCar().size() > 0) {
                        CarInfo carInfo = carDao.getDefaultCar().get(0);
                        // The car type is stored as text and parsed here. A value that is not a
                        // decimal integer throws NumberFormatException, and nothing in this case
                        // catches it.
                        CarInfoCache.setCarType(activity, Integer.parseInt(carInfo.getCar_type()));
                        CarInfoCache.setChassisNum(carInfo.getFrame_num());
                        CarInfoCache.setEngineNum(carInfo.getEngine_num());
                        CarInfoCache.setPlateNumber(carInfo.getCar_plates());

                        // The plate is read back from the cache just written. If it equals the
                        // default placeholder string, the whole display block is skipped and the
                        // card keeps whatever text it had before.
                        String plateNumber = CarInfoCache.getPlateNumber(activity);
                        String carTyp = preferences.getString("cartype", "0");
                        if (!plateNumber.equals(activity.getString(R.string.personal_plate_number_def))) {
                            String carT = CarInfoCache.getCarLocation();
                            // After the dot is stripped, the first character goes in carTyp and
                            // the rest is joined in front of the plate. For example "X·Y" becomes
                            // "XY", so s is "X" and carType2 is "Y" followed by the plate number.
                            // An empty location makes substring(0, 1) throw.
                            carT = carT.replace("·", "");
                            String s = carT.substring(0, 1);
                            String carType2 = carT.substring(1) + plateNumber;
                            viewHolder.carType2.setVisibility(View.VISIBLE);
                            viewHolder.carType3.setVisibility(View.VISIBLE);
                            viewHolder.carTyp.setText(s);
                            viewHolder.carType2.setText(carType2);
                            viewHolder.carType3.setVisibility(View.VISIBLE);
                            // Saved counts are shown only when the stored "cartype" string equals
                            // the plate text shown here, s + carType2. Results saved for any other
                            // plate fall to the else branch and show zeros, with the query time
                            // hidden.
                            if (carTyp.equals(s + carType2)) {
                                viewHolder.queryTime.setVisibility(View.VISIBLE);
                                viewHolder.count.setText(preferences.getString("size", "0"));
                                viewHolder.money.setText(preferences.getString("manney", "0"));
                                viewHolder.fens.setText(preferences.getString("fen", "0"));
                                // The query time is the localized "search_near" prefix with the
                                // saved "time" value appended, and "0" when the key is missing.
                                viewHolder.queryTime.setText(activity.getString(R.string.search_near) + preferences.getString("time", "0"));
                            } else {
                                viewHolder.count.setText("0");
                                viewHolder.money.setText("0");
                                viewHolder.fens.setText("0");
                                viewHolder.queryTime.setVisibility(View.INVISIBLE);
                            }
                            // A dark text color marks a real plate. The no-car branch below uses
                            // the lighter black_30.
                            viewHolder.carTyp.setTextColor(activity.getResources().getColor(R.color.black_90));
                        }
                    } else {
                        // With no default car, carType2 and carType3 are set to GONE and the query
                        // time to INVISIBLE. carTyp then holds the "personal_plate_number" prompt.
                        viewHolder.carTyp.setText(R.string.personal_plate_number);
                        viewHolder.count.setText("0");
                        viewHolder.money.setText("0");
                        viewHolder.fens.setText("0");
                        viewHolder.carTyp.setTextColor(activity.getResources().getColor(R.color.black_30));
                        viewHolder.carType2.setVisibility(View.GONE);
                        viewHolder.carType3.setVisibility(View.GONE);
                        viewHolder.queryTime.setVisibility(View.INVISIBLE);
                    }
                    // A new listener is set on every bind. It queries the default car again when
                    // clicked, so it sees a car added or removed after the card was drawn.
                    viewHolder.violation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (carDao.getDefaultCar().size() > 0) {
                                StatisticsManager.getInstance().writeMessage("app_16");
                                Intent intent = new Intent(activity, ViolationActicity.class);
                                // The default car is passed under the "date" extra. The cast means
                                // CarInfo must implement Parcelable, or a ClassCastException is
                                // thrown at click time.
                                intent.putExtra("date", (Parcelable) carDao.getDefaultCar().get(0));
                                activity.startActivityInRight(intent);
                            } else {
                                // Without a default car, the violation screen opens with no extra.
                                activity.startActivityInRight(ViolationActicity.class);
                            }

                        }
                    });
                }
                break;
            case 3://限行信息
                // Same one-time inflate-and-cache rule as the violation card, here for the
                // restriction layout.
                if (sparseArray.get(functionModel.getId()) == null) {
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.activity_main_traffic, null);
                    viewHolder.restriction = (RelativeLayout) view.findViewById(R.id.restriction);
                    viewHolder.toady = (TextView) view.findViewById(R.id.todays);
                    viewHolder.tra_tip = (TextView) view.findViewById(R.id.tra_tip);
                    viewHolder.tomorrow = (TextView) view.findViewById(R.id.tomos);
                    viewHolder.cityName = (TextView) view.findViewById(R.id.cityname);
                    sparseArray.put(functionModel.getId(), view);
                    view.setTag(viewHolder);
                } else {
                    view = sparseArray.get(functionModel.getId());
                    viewHolder = (ViewHolder) view.getTag();
                }

                // tomorrow is the guard field for this card. It is null only if the layout lacks
                // that id.
                if (viewHolder != null && viewHolder.tomorrow != null) {

                    viewHolder.restriction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsManager.getInstance().writeMessage("app_20");
                            activity.startActivityInRight(TrafficControlsActivity.class);
                        }
                    });

                    if (carDao == null) {
                        carDao = new CarDao();
                    }
                    try {
                        // There are three outcomes. With a default car in a supported city, both
                        // days are filled. With a default car in an unsupported city, both days
                        // show "- -" and a tip. With no default car, both days show "- -" and a
                        // prompt to add a car.
                        if (carDao.getDefaultCar().size() > 0) {//已添加默认车辆

                            if (TrafficHelper.isInTrafficCity(activity)) {//车牌所在城市支持限行查询
                                viewHolder.tra_tip.setText("根据您的车牌尾号提醒");
                                // The true and false arguments select two different city values.
                                // Both are stored in InfoUtil for other code, and the number form
                                // is the key used to look up the restriction row.
                                String tcityNum = TrafficHelper.getCityType(activity, true);
                                String tCity = TrafficHelper.getCityType(activity, false);
                                InfoUtil.setTcitynum(tcityNum);
                                InfoUtil.setTcity(tCity);

                                // One row per day is looked up by city number and date. Either
                                // lookup may return null, which the display logic below treats as
                                // "- -".
                                LimitLineBean limitLine = MIFMDatabase.getMIFMDatabase()
                                        .limitLineDao().getLimitLine(tcityNum, TimeUtil.getNowTime());

                                LimitLineBean limitLine2 = MIFMDatabase.getMIFMDatabase()
                                        .limitLineDao().getLimitLine(tcityNum, TimeUtil.getTomorrowTime());
                                // When sureTraffic is true for tomorrow, the row's number text is
                                // shown. When it is false, the label is "notraffic" if a row
                                // exists and "- -" if none does.
                                if (TrafficHelper.sureTraffic(TimeUtil.getTomorrowTime(), false)) {//明天
                                    if (limitLine2 != null) {
                                        if (limitLine2.getNumber() != null) {
                                            String s = limitLine2.getNumber();//明天
                                            if (s != null) {
                                                if (StringUtil.isEmpty(s)) {
                                                    viewHolder.tomorrow.setText(R.string.notraffic);
                                                    viewHolder.tomorrow
                                                            .setTextColor(activity.getResources().getColor(R.color.black_50));
                                                } else {
                                                    // Separators are made uniform before shortening. For
                                                    // example "1、6" becomes "1和6", which is 3 characters
                                                    // and shown whole. "1和6和2" is 5 characters, so it is
                                                    // cut to its first 3 plus "..", giving "1和6..".
                                                    if (!s.contains("和")) {
                                                        s = s.replace("、", "和");
                                                    }
                                                    if (s.length() > 4) {
                                                        s = s.substring(0, 3) + "..";
                                                    }
                                                    viewHolder.tomorrow.setText(s);//明天
                                                    viewHolder.tomorrow
                                                            .setTextColor(activity.getResources().getColor(R.color.black_90));
                                                }
                                            }
                                        }
                                    } else {
                                        viewHolder.tomorrow.setText("- -");
                                        viewHolder.tomorrow
                                                .setTextColor(activity.getResources().getColor(R.color.black_50));
                                    }
                                } else {//不限行
                                    // An absent row shows "- -" and an existing row shows the
                                    // no-restriction text, both in the lighter black_50 color.
                                    if (limitLine2 == null) {
                                        viewHolder.tomorrow.setText("- -");
                                    } else {
                                        viewHolder.tomorrow.setText(R.string.notraffic);
                                    }
                                    viewHolder.tomorrow.setTextColor(activity.getResources().getColor(R.color.black_50));
                                }

                                // Today follows the same rules as tomorrow. The one difference is
                                // that commas in the number are turned into "和" first, so "1,6"
                                // becomes "1和6" before the length check.
                                if (TrafficHelper.sureTraffic(TimeUtil.getNowTime(),false)) {//今天
                                    if (limitLine != null) {
                                        String ss = limitLine.getNumber().replace(",", "和");

                                        if (limitLine.getNumber() != null) {//今天
                                            if (ss != null) {
                                                if (StringUtil.isEmpty(ss)) {
                                                    viewHolder.toady.setText(R.string.notraffic);
                                                    viewHolder.toady
                                                            .setTextColor(activity.getResources().getColor(R.color.black_50));
                                                } else {
                                                    if (!ss.contains("和")) {
                                                        ss = ss.replace("、", "和");
                                                    }
                                                    if (ss.length() > 4) {
                                                        ss = ss.substring(0, 3) + "..";
                                                    }
                                                    viewHolder.toady.setText(ss);//今天
                                                    viewHolder.toady
                                                            .setTextColor(activity.getResources().getColor(R.color.black_90));
                                                }
                                            }
                                        }
                                    } else {
                                        viewHolder.toady.setText("- -");
                                        viewHolder.toady.setTextColor(activity.getResources().getColor(R.color.black_50));
                                    }
                                } else {//不限行
                                    if (limitLine == null) {
                                        viewHolder.toady.setText("- -");
                                    } else {
                                        viewHolder.toady.setText(R.string.notraffic);
                                    }
                                    viewHolder.toady.setTextColor(activity.getResources().getColor(R.color.black_50));
                                }

                                // The city label is fetched again with false, the same call whose
                                // result went to InfoUtil.setTcity above.
                                viewHolder.cityName.setText(TrafficHelper.getCityType(activity, false));//城市名称
                            } else {
                                // Both day fields show "- -", and the tip explains that the
                                // plate's city has no restriction lookup. The city label is
                                // cleared.
                                viewHolder.cityName.setText("");
                                viewHolder.tomorrow.setText("- -");
                                viewHolder.toady.setText("- -");
                                viewHolder.tra_tip.setText("暂时不支持 您的车辆车牌对应的城市限行查询");
                            }
                        } else {//添加车辆
                            viewHolder.cityName.setText("");
                            viewHolder.tomorrow.setText("- -");
                            viewHolder.toady.setText("- -");
                            viewHolder.tra_tip.setText("请输入车辆信息，我们会帮助判断您的车辆是否限行");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1://要闻信息

                // The weather card is cached by id like the others and only refilled when weather
                // data is present.
                if (sparseArray.get(functionModel.getId()) == null) {
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.activity_main_roidmi_news, null);
                    viewHolder.roidNews = (RelativeLayout) view.findViewById(R.id.roid_news);
                    viewHolder.weather = (TextView) view.findViewById(R.id.weather);
                    viewHolder.wd = (TextView) view.findViewById(R.id.wd);
                    viewHolder.tg = (TextView) view.findViewById(R.id.tg);
                    viewHolder.washCar = (TextView) view.findViewById(R.id.washcar);
                    viewHolder.city = (TextView) view.findViewById(R.id.city);
                    sparseArray.put(functionModel.getId(), view);
                    view.setTag(viewHolder);
                } else {
                    view = sparseArray.get(functionModel.getId());
                    viewHolder = (ViewHolder) view.getTag();
                }

                // With empty weather data, the card keeps its previous content, and
                // MIFMDataManager.weather is not updated on this call.
                if (viewHolder != null && viewHolder.roidNews != null && !StringUtil.isEmpty(InfoUtil.getNewsWeatherData())) {
                    try {
                        // The payload is read in two stages. The "data" field is read as a string
                        // and parsed as a JSON object in its own right, and an empty "data" skips
                        // the refill.
                        JSONObject jsonObject = new JSONObject(InfoUtil.getNewsWeatherData());
                        String data = jsonObject.optString("data", "");
                        if (!StringUtil.isEmpty(data)) {
                            JSONObject object = new JSONObject(data);
                            String dressingIndex = object.optString("dressingIndex", "");
                            String city = object.optString("city", "");
                            String weather = object.optString("weather", "");
                            String washIndex = object.optString("washIndex", "");
                            // A missing temperature defaults to "20", which then shows as "20℃"
                            // and is spoken as "20".
                            String temperature = object.optString("temperature", "20");
                            // A sentence for speaking is built from city, weather, temperature and
                            // dressing index. It overwrites MIFMDataManager's shared weather field
                            // on every successful parse.
                            MIFMDataManager.getInstance().weather = "下面播报一条天气预报："+city+"今日的天气是 "+weather+","+temperature+",舒适度为"+dressingIndex;
                            // An empty wash index ends the spoken sentence with a full stop and
                            // clears the wash label. Otherwise the wash advice is added to both
                            // the sentence and the label.
                            if (StringUtil.isEmpty(washIndex)) {
                                viewHolder.washCar.setText("");
                                MIFMDataManager.getInstance().weather = MIFMDataManager.getInstance().weather + "。";
                            } else {
                                MIFMDataManager.getInstance().weather = MIFMDataManager.getInstance().weather +",今日"+ washIndex + "洗车。";
                                viewHolder.washCar.setText("今日" + washIndex + "洗车");
                            }
                            viewHolder.weather.setText(weather);
                            viewHolder.wd.setText(temperature + "℃");
                            viewHolder.tg.setText(dressingIndex);
                            viewHolder.city.setText(city);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // The returned view is the cached card for this id, or null when the id matched no case.
        return view;
    }

    /**
     * Holds the views for all three card types. Each card fills only the fields of its own layout,
     * and the rest stay null.
     */
    private static class ViewHolder {
        RelativeLayout roidNews;
        TextView washCar;
        RelativeLayout violation;
        TextView count;
        TextView fens;
        TextView money;
        TextView carTyp;
        TextView carType2;
        TextView carType3;
        TextView toady;
        TextView tra_tip;
        TextView tomorrow;
        TextView queryTime;
        TextView city;
        TextView cityName;
        RelativeLayout restriction;
        TextView weather;
        TextView wd;
        TextView tg;
    }
}
