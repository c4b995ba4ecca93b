/*
 * Keeps app-wide state in one lazily created instance: the home-page plate order, the supported
 * restriction cities, the violation DAO and a few shared values such as code lengths and the
 * weather sentence. getDataFromWeb refreshes feedback types and then starts two requests: one
 * copies the server profile into UserInfoCache, and the other uploads device details. Both
 * requests are skipped when there is no token. insertCarList fetches the user's cars and hands
 * them to CarDao only when the whole response parses. getPlateList builds one mutable list that
 * the adapter and moveShow/moveHide all edit in place, so its title-and-section layout must hold
 * after every move.
 */
package com.talletix.mifm;

import android.os.Build;

import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.bean.UserBean;
import com.talletix.mifm.database.ViolateDao;
import com.talletix.mifm.feedback.FeedBackHelper;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonEntity;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResponseBean;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.main.configuration.FunctionModel;
import com.talletix.mifm.main.configuration.PlateBean;
import com.talletix.mifm.main.configuration.TitleModel;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.util.InfoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIFMDataManager {
    /**
     * The shared instance, created by the first getInstance call or replaced outright by initMiFM.
     */
    private static MIFMDataManager mManager;

    /**
     * 当前车牌前缀要求的车架号、发动机号最少位数；-1为不限，0为不需要
     */
    public int vCodeSize = -1;
    public int eCodeSize = -1;
    /**
     * 首页天气卡片生成的天气播报语句
     */
    public String weather = "";
    /**
     * 上次统计上传失败的时间(毫秒)，0为没有失败过
     */
    public long upload_failed_time = 0;

    /**
     * 支持限行查询的城市名称，与CITY_NUMS按下标一一对应；名称与R.string中的城市名相同（不带"市"）
     */
    private static final String[] CITY_NAMES = {"北京", "长春", "成都", "贵阳", "杭州", "兰州", "南昌",
            "天津", "上海", "武汉", "哈尔滨", "深圳", "焦作", "漯河", "周口", "安阳", "鹤壁", "商丘",
            "三门峡", "许昌", "濮阳", "洛阳", "开封", "济源", "驻马店"};
    /**
     * 城市编号（行政区划代码），限行请求的city参数和本地限行表的city列都用它
     */
    private static final String[] CITY_NUMS = {"110000", "220100", "510100", "520100", "330100", "620100", "360100",
            "120000", "310000", "420100", "230100", "440300", "410800", "411100", "411600", "410500", "410600", "411400",
            "411200", "411000", "410900", "410300", "410200", "419001", "411700"};

    /**
     * Created on the first getViolateDao call and reused after that.
     */
    private ViolateDao violateDao;
    /**
     * 首页板块排序列表：标题1、显示的板块、标题2、隐藏的板块；首次使用时建立
     */
    private ArrayList<CommonEntity> plateList;

    /**
     * Creates the instance on first use; every later call returns that same object until initMiFM
     * swaps in a new one.
     */
    public static MIFMDataManager getInstance() {
        if (mManager == null) {
            mManager = new MIFMDataManager();
        }
        return mManager;
    }

    /**
     * Replaces the singleton with a fresh object, so plateList, violateDao, weather and the code
     * sizes held by the previous one are dropped and rebuilt on next use.
     */
    static void initMiFM() {
        mManager = new MIFMDataManager();
    }

    /**
     * Starts the calls one after another without waiting; each request reports only through its
     * own callback, so the order in which they finish is not fixed.
     */
    public void getDataFromWeb() {
        /*FeedBack */
        FeedBackHelper.updateFeedBackType();
        getUserInfo();
        updateUserInfo();
    }

    private void getUserInfo() {
        // With no token the profile request is never sent.
        if (StringUtil.isEmpty(NetInfoUtil.getToken())) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("uid", UserInfoCache.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the parameters cannot be built, the method returns before anything is posted.
            return;
        }
        NetWorkHelper.post("app/user/userInfo", param, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, NetResult netResult) {
                if (netResult.getCode() == 200) {
                    LogUtil.e("基础资料", "onSuccess:" + netResult.body());
                    try {
                        // The value returned here is not used; a JSON error is only printed, and
                        // parsing of the same body continues below.
                        NetWorkHelper.code(netResult.body());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NetResponseBean responseBean = BeanUtil.toBean(netResult.body(), NetResponseBean.class);
                    // User data is read only when both the HTTP status and the body's own code are
                    // 200.
                    if (null != responseBean && responseBean.getCode() == 200) {
                        UserBean userBean = NetWorkHelper.getData(netResult.body(), UserBean.class);
                        if (null != userBean) {
                            // Each field is copied only when it is non-empty, so a blank value
                            // from the server never clears what the cache already holds.
                            if (!StringUtil.isEmpty(userBean.getNickName())) {
                                UserInfoCache.setUserNick(userBean.getNickName());
                            }
                            if (!StringUtil.isEmpty(userBean.getPhone())) {
                                UserInfoCache.setPhone(userBean.getPhone());
                            }
                            if (!StringUtil.isEmpty(userBean.getEmail())) {
                                UserInfoCache.setEmail(userBean.getEmail());
                            }
                        }
                    }
                }
            }
        });
    }

    private void updateUserInfo() {
        // This needs a user ID as well as a token, so a null ID skips the upload even when a token
        // exists.
        if (UserInfoCache.getUserID() == null || StringUtil.isEmpty(NetInfoUtil.getToken())) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("uid", UserInfoCache.getUserID());
            param.put("appVersion", ApplicationInstance.getInstance().getVersionName());
            param.put("countryId", AreaUtils.getSelectId());
            param.put("os", 1);
            param.put("osVersion", Build.VERSION.RELEASE);
            param.put("phoneBrand", Build.BRAND);
            param.put("phoneModel", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        LogUtil.e("上传设备信息", param.toString());
        NetWorkHelper.post("app/user/save", param, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("上传设备信息", "onFailure");
            }

            @Override
            public void onResponse(Call call, NetResult netResult) {
                // A status other than 200 is only logged; the request is not retried.
                if (netResult.getCode() == 200) {
                    String body = netResult.body();
                    try {
                        NetWorkHelper.code(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e("上传设备信息", "onSuccess:" + body);
                } else {
                    LogUtil.e("上传设备信息", "code:" + netResult.getCode());
                }
            }
        });
    }

    /**
     * 城市名称对应的编号，如"北京"得到"110000"；不支持的城市返回""
     */
    public String getCityNm(String city) {
        // Linear scan over the two parallel arrays: the index matched in CITY_NAMES selects the
        // code at the same index, so both arrays must keep the same length and order. Example:
        // "上海" matches at index 8 and returns "310000". The match is exact.
        for (int i = 0; i < CITY_NAMES.length; i++) {
            if (CITY_NAMES[i].equals(city)) {
                return CITY_NUMS[i];
            }
        }
        return "";
    }

    public String[] getCityNmList() {
        // A copy is returned so that callers cannot overwrite the shared table.
        return CITY_NUMS.clone();
    }

    public String[] getCityAddress() {
        return CITY_NAMES.clone();
    }

    public ViolateDao getViolateDao() {
        if (violateDao == null) {
            violateDao = new ViolateDao();
        }
        return violateDao;
    }

    /**
     * 列表中是否有默认车辆(selected为1)
     */
    public boolean sureDefault(ArrayList<CarInfo> list) {
        // An empty list gives false. Only the value 1 counts as the default, and the first match
        // ends the scan.
        for (CarInfo carInfo : list) {
            if (carInfo.getSelected() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从服务器取回当前用户的车辆列表(carinfo type 4)，整表替换本地车辆表；失败时本地表不变
     */
    public void insertCarList() {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", UserInfoCache.getUserID());
            param.put("type", "4");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The JSON parameters travel URL-encoded in the query string of a GET, not in a request
        // body.
        NetWorkHelper.get("carinfo?param=" + StringUtil.URLEncodeCode(param.toString()), new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("车辆列表", "onFailure");
            }

            @Override
            public void onResponse(Call call, NetResult netResult) {
                if (netResult.getCode() != 200) {
                    LogUtil.e("车辆列表", "code:" + netResult.getCode());
                    return;
                }
                String body = netResult.body();
                try {
                    // The local table is written only when the parsed code equals CAR_INFO_QUERY;
                    // any other code leaves it untouched.
                    if (NetWorkHelper.code(body) == NetWorkHelper.CAR_INFO_QUERY) {
                        // The data field is read as text and parsed again as an array. When it is
                        // missing, the empty fallback makes the JSONArray constructor throw, which
                        // the catch below absorbs, so nothing is written.
                        JSONArray array = new JSONArray(new JSONObject(body).optString("data", ""));
                        ArrayList<CarInfo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // If any element is not an object, the exception leaves the loop
                            // before insertDate, so a partly built list is never stored.
                            JSONObject object = array.getJSONObject(i);
                            CarInfo carInfo = new CarInfo();
                            // Missing fields fall back to defaults: car type "01", selected 0 and
                            // empty strings for the rest.
                            carInfo.setCar_type(object.optString("car_type", "01"));
                            carInfo.setUser_carid(object.optString("user_carid", ""));
                            carInfo.setCar_plates(object.optString("car_plates", ""));
                            carInfo.setEngine_num(object.optString("engine_num", ""));
                            carInfo.setSelected(object.optInt("selected", 0));
                            carInfo.setFrame_num(object.optString("frame_num", ""));
                            list.add(carInfo);
                        }
                        new CarDao().insertDate(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传统计。本版本的StatisticsManager不再记录统计(writeMessage为空)，也没有统计上传的接口，
     * 没有要上传的内容，所以这里不发请求，upload_failed_time也不变。
     */
    public void uploadStatic() {
    }

    /**
     * The list shown by MainFunctionListActivity. The same list object is returned every time, so
     * moves made through the adapter and through moveShow/moveHide act on one list.
     */
    public List<CommonEntity> getPlateList() {
        // The list is built once; later calls return the same object even if the saved order in
        // InfoUtil changes afterwards.
        if (plateList == null) {
            List<FunctionModel> models = null;
            // Saved order comes from InfoUtil as JSON. A value that does not parse, or that has no
            // models, falls through to the three default plates.
            PlateBean plateBean = BeanUtil.toBean(InfoUtil.getPlateList(), PlateBean.class);
            if (plateBean != null) {
                models = plateBean.getList();
            }
            // 没有保存过：要闻、违章查询、限行信息都显示
            if (models == null || models.isEmpty()) {
                models = new ArrayList<>();
                models.add(new FunctionModel(FunctionModel.TYPE_SHOW, 1));
                models.add(new FunctionModel(FunctionModel.TYPE_SHOW, 2));
                models.add(new FunctionModel(FunctionModel.TYPE_SHOW, 3));
            }
            // Layout is TitleModel(1), the shown models in saved order, TitleModel(2), then all
            // the rest. Example: saved [show 1, hide 2, show 3] gives [T1, 1, 3, T2, 2].
            plateList = new ArrayList<>();
            plateList.add(new TitleModel(1));
            for (FunctionModel model : models) {
                if (model.getType() == FunctionModel.TYPE_SHOW) {
                    plateList.add(model);
                }
            }
            plateList.add(new TitleModel(2));
            for (FunctionModel model : models) {
                if (model.getType() != FunctionModel.TYPE_SHOW) {
                    // Any type other than TYPE_SHOW is normalised to TYPE_HIDE, so the counts and
                    // moves only ever see two states.
                    model.setType(FunctionModel.TYPE_HIDE);
                    plateList.add(model);
                }
            }
        }
        return plateList;
    }

    /**
     * All plates in list order, shown ones first; each keeps its TYPE_SHOW or TYPE_HIDE.
     */
    public List<FunctionModel> getFunctionModelList() {
        // Titles are dropped and list order is kept, so the shown plates come before the hidden
        // ones.
        List<FunctionModel> list = new ArrayList<>();
        for (CommonEntity entity : getPlateList()) {
            if (entity instanceof FunctionModel) {
                list.add((FunctionModel) entity);
            }
        }
        return list;
    }

    /**
     * Walks a freshly built model list on each call, so the count always reflects the latest
     * moves.
     */
    public int getShowSize() {
        int size = 0;
        for (FunctionModel model : getFunctionModelList()) {
            if (model.getType() == FunctionModel.TYPE_SHOW) {
                size++;
            }
        }
        return size;
    }

    public int getHideSize() {
        // Each of the two calls builds the list again, and the hidden count is everything that is
        // not shown. Example: [T1, 1, 3, T2, 2] gives 3 - 2 = 1.
        return getFunctionModelList().size() - getShowSize();
    }

    /**
     * Moves a shown plate to the top of the hidden section, right after the second title.
     */
    public void moveHide(FunctionModel model) {
        List<CommonEntity> list = getPlateList();
        // The model is removed before the title is searched for, so the index already reflects the
        // shorter list. Example: [T1, 1, 3, T2, 2] with 1 removed becomes [T1, 3, T2, 2], title at
        // 2, insert at 3, giving [T1, 3, T2, 1, 2].
        list.remove(model);
        model.setType(FunctionModel.TYPE_HIDE);
        list.add(hideTitleIndex(list) + 1, model);
    }

    /**
     * Moves a hidden plate to the end of the shown section, right before the second title.
     */
    public void moveShow(FunctionModel model) {
        List<CommonEntity> list = getPlateList();
        list.remove(model);
        model.setType(FunctionModel.TYPE_SHOW);
        // Inserting at the title's own index pushes the title right, which makes the model the
        // last shown entry. Example: [T1, 3, T2, 1, 2] moving 2 gives [T1, 3, T2, 1], then insert
        // at 2, giving [T1, 3, 2, T2, 1].
        list.add(hideTitleIndex(list), model);
    }

    /**
     * Matches on both the TitleModel class and view type 2, so the first title and the plate items
     * are never taken for it; when there is no such entry the list size is returned.
     */
    private int hideTitleIndex(List<CommonEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof TitleModel && list.get(i).getViewType() == 2) {
                return i;
            }
        }
        return list.size();
    }
}
