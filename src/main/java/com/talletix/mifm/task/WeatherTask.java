/*
 * Looks up the weather for a city and day, and builds a sentence describing it. doInBackground
 * checks the inputs, fetches four XML nodes and formats them into the shared result field. It
 * returns a code, and onPostExecute uses that code on the main thread to pick a path. Only on
 * success does onPostExecute fetch a PM2.5 value and append it to result before passing the text
 * to speekResult. Every failure path, including a failed PM2.5 request, passes result as it
 * already stands.
 */
package com.talletix.mifm.task;

import android.os.AsyncTask;

import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.lib.common_util.XmlParser;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气的请求
 */
public class WeatherTask extends AsyncTask<String,Void,Integer> {
    /**
     * The order matters: after the split below, these nodes land in indices 1 to 4.
     */
    private final String[] nodes={"status1","status2","temperature1","temperature2"};
    private static final int WEATHER_SUCCESS = 1;
    private static final int WEATHER_FAIL_TIME = 2;
    private static final int WEATHER_FAIL_NULL = 3;
    private String city;
    private String result;
    private static final String PM2_5 = "http://203.0.113.10/androidPad/pm25data?area=";

    @Override
    protected Integer doInBackground(String... params) {
        // Needs at least three params: city, day text and time text.
        city = params[0];
        String dayString = params[1];
        String timeString = params[2];
        if (StringUtil.isEmpty(city)){
            city = LibInfoUtil.getCity();
        }
        /**
         *去掉城市名末尾的“市”
         */
        if (StringUtil.isEmpty(city) || !city.endsWith("市"))
            return WEATHER_FAIL_NULL;
        // Drops the trailing 市, for example "北京市" becomes "北京". A city without 市 has already
        // returned WEATHER_FAIL_NULL, leaving result unchanged.
        city = city.substring(0,city.length()-1);
        // Defaults to 今天 only when both day and time are empty. If just one is given, it passes
        // through unchanged.
        if (StringUtil.isEmpty(dayString)&&StringUtil.isEmpty(timeString))
            dayString="今天";
        result=city+dayString;
        // Days that TimeUtil says have no forecast stop here with an apology message and
        // WEATHER_FAIL_TIME.
        if (!TimeUtil.isHaveWeather(TimeUtil.toWeatherDay(dayString,timeString))){
            result="抱歉，查询不到"+result+"的天气";
            return WEATHER_FAIL_TIME;
        }
        URL url = null;
        try {
            // The city name is encoded as gb2312 for the query. The day value comes from
            // TimeUtil.toWeatherDay.
            String weatherUrl=String.format("http://php.weather.sina.com.cn/xml.php?city=%s&password=YOUR_WEATHER_PASSWORD&day=%s", URLEncoder.encode(city,"gb2312"),TimeUtil.toWeatherDay(dayString,timeString));
            url = new URL(weatherUrl);
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            e.printStackTrace();
        }
        XmlParser xmlParser = null;
        if (url != null) {
            xmlParser = new XmlParser( url);
        }
        if (xmlParser != null) {
            Map<String, String> weaMaps = xmlParser.getValue(nodes);
            if (weaMaps==null){
                result = "抱歉！没有查到您想要的天气情况";
                return WEATHER_FAIL_NULL;
            }
            if (weaMaps.get(nodes[0])!=null)
                result+=","+weaMaps.get(nodes[0]);
            if (weaMaps.get(nodes[1])!=null)
                result+=","+weaMaps.get(nodes[1]);
            if (weaMaps.get(nodes[2])!=null)
                result+=","+weaMaps.get(nodes[2]);
            if (weaMaps.get(nodes[3])!=null)
                result+=","+weaMaps.get(nodes[3]);
            // Example: "北京今天,晴,多云,30,20" splits into 5 parts and becomes "北京今天的天气是晴转多云。\n最高温度为30℃
            // , 最低温度为20℃". If the two statuses match, the 转 part is dropped. A missing node, or a
            // value containing a comma, changes the count away from 5 and gives the failure
            // message.
            String[] sss=result.split(",");
            if (sss.length==5){
                if (sss[1].equals(sss[2]))
                    result=sss[0]+"的天气是"+sss[1]+"。\n最高温度为"+sss[3]+"℃ , 最低温度为"+sss[4]+"℃";
                else
                    result=sss[0]+"的天气是"+sss[1]+"转"+sss[2]+"。\n最高温度为"+sss[3]+"℃ , 最低温度为"+sss[4]+"℃";
            }
            else{
                result = "抱歉！没有查到您想要的天气情况";
                return WEATHER_FAIL_NULL;
            }
        } else {
            result = "抱歉！没有查到您想要的天气情况";
            return WEATHER_FAIL_NULL;
        }
        return WEATHER_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer code) {
        switch (code) {
            case WEATHER_SUCCESS:
                // The stripped city name is appended to the query string without URL encoding.
                NetWorkHelper.get(false, PM2_5 + city, new OkHttpCallBack() {
                    @Override
                    public void onResponse(Call call, NetResult result) {
                        // A non-200 reply still announces the weather text, just without PM2.5.
                        if (result.getCode() != HttpURLConnection.HTTP_OK) {
                            LogUtil.e("查询pm2.5-onFail", "code:" + result.getCode());
                            speekResult(WeatherTask.this.result);
                            return;
                        }
                        String msg = result.body();
                        LogUtil.e("查询pm2.5-onSuccess", msg);
                        try {
                            JSONObject object = new JSONObject(msg);
                            // A missing field reads as -1. Only positive readings are appended.
                            int pm2_5 = object.optInt("pm2_5", -1);
                            if (pm2_5 > 0) {
                                WeatherTask.this.result += "。\n当前pm2.5指数是"+pm2_5;
                            }
                            speekResult(WeatherTask.this.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            speekResult(WeatherTask.this.result);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.e("查询pm2.5-onFail", "onFailure");
                        speekResult(WeatherTask.this.result);
                    }
                });
                break;
            case WEATHER_FAIL_TIME:
            case WEATHER_FAIL_NULL:
                speekResult(result);
                break;
        }
    }

    /**
     * Returns at once for null or empty text.
     */
    private void speekResult(String re){
        if (StringUtil.isEmpty(re)) {
            return;
        }
    }
}
