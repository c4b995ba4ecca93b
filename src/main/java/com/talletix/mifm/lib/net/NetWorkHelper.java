/*
 * Sends GET and form POST requests to the app server through one shared OkHttpClient and delivers
 * the results on the Android main thread. get and post prefix the server base from URL_HEAD and
 * add a token header from NetInfoUtil. They silently drop the request when isNon rejects the path
 * for the current login state. executed enqueues the call, and OkHttp's background callbacks wrap
 * each outcome in an HttpRunCallBack posted to HttpHandler, which invokes the caller's
 * OkHttpCallBack on the main looper. code parses the JSON code field of a body, logs known error
 * codes and notifies the registered OnReLoginListener on token errors.
 */
package com.talletix.mifm.lib.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.net.util.NetInfoUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkHelper {
    /**
     * Built on the first getClient call and then reused, so all requests share one connection pool
     * and configuration.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Name of the single form field that carries the JSON parameters in the JSONObject overload of
     * post.
     */
    public static final String DATA_NAME = "param";
    private static HttpHandler httpHandler;
    // 请求消息队列
    private static final int MSG_RESPONSE = 0;
    private static final int MSG_FAILURE = 1;


    public static String URL_HEAD()  {
        // Read from the mifm.server system property on every call, so changing the property
        // affects later requests; without it the built-in default base is used.
        return System.getProperty("mifm.server", "https://api.example/");
    }


    //获取手机验证码接口
    public static final String URL_GET_VERCODE = "app/login/VerificationCode";
    //手机登录注册
    public static final String URL_LOGIN = "app/login/phone_email";
    //三方登录
    public static final String URL_LOGIN_THIRD = "app/login/third";
    //手机账号 邮箱验证
    public static final String URL_USER_VERIFY = "app/user/account_verification";
    //apk版本 更新
    public static final String URL_UPDATE_APP = "app/apk/latest";
    //设备升级
    public static final String URL_DEVICE_UPDATE= "app/device/firmware/latest";
    public static final String URL_BC_UPDATE= "app/v1/cc/i";
    //用户数据 上传
    public static final String URL_USER_UPLOAD = "app/user/save";
    //获取用户数据
    public static final String URL_USER_INFO = "app/user/userInfo";
    //获取广告数据
    public static final String URL_ADVERT_GET = "app/ad/q";
    //车联渠道类型获取接口
    public static final String URL_GET_CHANNE = "app/v1/cc/channel";
    //获取黑名单
    public static final String URL_GET_BLACKLIST = "app/v1/cc/blacklist";
    //用户权限执行记录
    public static final String URL_USER_RIGHT_LOG = "app/user/power/execute_note";
    //用户权限执行
    public static final String URL_USER_RIGHT_EXE = "app/user/power/execute";

    /**
     * 返回码含义
     *     500 - 参数错误
     *     1001 - 缺少必要参数
     *     7101 - 没带token
     *     7102 - token不匹配
     */


    public static int code(String s) throws JSONException {
        int code = -1;
        JSONObject jsonRoot = new JSONObject(s);
        // optInt yields -1 when the field is missing or can't be converted to an int; a body that
        // is not a JSON object throws JSONException to the caller.
        code = jsonRoot.optInt("code", -1);
        // Example: {"code":7102} logs a token mismatch, calls onReLogin if a listener is set and
        // returns 7102, while an unlisted code such as 0 is returned without logging.
        switch (code){
            case PARAM_NEED:
                Log.e("PUITAG.NET","缺少必要参数");
                break;
            case 500:
                Log.e("PUITAG.NET","参数错误");
                break;
            case TOKEN_NONE:
            case TOKEN_ERROR:
                if(code ==TOKEN_NONE) {
                    Log.e("PUITAG.NET", "没带token");
                }else{
                    Log.e("PUITAG.NET", "token不匹配");
                }
                // The listener runs on whichever thread calls code, and is skipped when none is
                // registered.
                if(reLoginListener!=null) reLoginListener.onReLogin();
                 break;
        }
        return  code;
    }

    /**
     * Public result codes; unlike the private ones below, code passes them through without
     * logging.
     */
    public  static  final  int CAR_INFO_UPLOAD = 4000;
    public  static  final  int CAR_INFO_MODIFY = 4001;
    public  static  final  int CAR_INFO_DELETE = 4002;
    public  static  final  int CAR_INFO_QUERY = 4005;
    public static final int BANNER_KP_SUCCESS = 5000;
    private  static  final  int PARAM_NEED = 1001;
    private  static  final  int TOKEN_NONE = 7101;
    private  static  final  int TOKEN_ERROR = 7102;

    /**
     * Only one listener is held: setting another replaces it, and reMoveReLoginListener clears it.
     */
    private static OnReLoginListener reLoginListener;

    public static void setReLoginListener(OnReLoginListener reLoginListener) {
        NetWorkHelper.reLoginListener = reLoginListener;
    }

    public static void reMoveReLoginListener() {
        NetWorkHelper.reLoginListener = null;
    }

    /**
     * synchronized so that concurrent first requests build only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (okHttpClient == null) {
            // 30-second write and read timeouts, plus a 30-second cap on the entire call.
            final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L  , TimeUnit.SECONDS)
                    .callTimeout(30L  , TimeUnit.SECONDS);
            try {
                // 使用系统默认的证书校验
                final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted CA
                // certificates.
                factory.init((KeyStore) null);
                X509TrustManager trustManager = null;
                // Takes the first X509TrustManager, because OkHttp needs that type alongside the
                // socket factory.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
                if (trustManager == null) {
                    throw new IllegalStateException("No X509TrustManager");
                }
                final SSLSocketFactoryCompat sslSocketFactory = new SSLSocketFactoryCompat(trustManager);
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            } catch (final Exception ex) {
                // Any setup failure becomes unchecked and propagates out of get or post;
                // okHttpClient stays null, so the next request tries again.
                throw new RuntimeException(ex);
            }

            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * Decides whether a path may be sent in the current login state. State 0 allows only advert
     * paths (substring match), the verification code path and both login paths. State 2 allows
     * advert, app update, device update, channel and blacklist paths, and any other state allows
     * everything. Example: URL_USER_INFO in state 0 gives false, so get or post returns without
     * calling the callback.
     */
    private static boolean isNon(String url){

        if(NetInfoUtil.getLoginState()==0){
            return url.contains(URL_ADVERT_GET)
                    || url.equals(URL_GET_VERCODE)
                    || url.equals(URL_LOGIN)
                    || url.equals(URL_LOGIN_THIRD);
        }else if(NetInfoUtil.getLoginState()==2){
            if(url.contains(URL_ADVERT_GET))  return true;
            if(url.equals(URL_UPDATE_APP))  return true;
            if(url.equals(URL_DEVICE_UPDATE))return true;
            if(url.equals(URL_GET_CHANNE)) return true;
            if(url.equals(URL_GET_BLACKLIST)) return true;
            return false;
        }

        return  true;

    }

    // ----------------------------------------------------------
    // get
    // ----------------------------------------------------------
    public static void get(final String url, final OkHttpCallBack callBack) {
        get(true , url,callBack);
    }

    // ----------------------------------------------------------
    // get
    // ----------------------------------------------------------
    public static void get( boolean isAddhead ,final String url, final OkHttpCallBack callBack) {
        if(!isNon(url)) return;
        // isNon checks the argument before prefixing, so with isAddhead false and a full URL, only
        // substring-matched advert URLs pass, unless the login state allows everything.
        String realUrl = isAddhead ?  URL_HEAD() + url:url;

        String token = NetInfoUtil.getToken();

        // A missing token becomes an empty string, so the token header is always present.
        if (StringUtil.isEmpty(token)){
            token  = "";
        }
        executed(new Request.Builder().addHeader("token", token)
                .url(realUrl)
                .get().build(), callBack);
    }

    // ----------------------------------------------------------
    // post
    // ----------------------------------------------------------
    public static void post( final String url,  final  JSONObject param, final OkHttpCallBack callBack) {
        try {
            // appType is put into the caller's own JSONObject, so the caller's object is modified;
            // a JSONException would only be printed, and the request would still be sent.
            param.put("appType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON object travels as the one form field named by DATA_NAME; for example,
        // {"a":1} is sent as param holding that object with appType 2 added.
        FormBody body = new FormBody.Builder().add(DATA_NAME, param.toString()).build();
        post(url , body ,callBack);
    }

    public static void post( final String url,  final FormBody body , final OkHttpCallBack callBack) {
        if(!isNon(url)) return;
        // Unlike get, post always prefixes URL_HEAD.
        String apiRUL = NetWorkHelper.URL_HEAD() + url;

        String token = NetInfoUtil.getToken();
        if (StringUtil.isEmpty(token)){
            token  = "";
        }
        executed(new Request.Builder()
                .addHeader("token", token)
                .url( apiRUL)
                .post(body).build(), callBack);
    }

    // ----------------------------------------------------------
    // execute
    // ----------------------------------------------------------
    private static void executed(final Request request, final OkHttpCallBack callBack) {
        // enqueue returns at once, and both callbacks below run on OkHttp's dispatcher threads,
        // which is why results are handed to HttpHandler.
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            // ---------------------------------------------------------
            @Override
            public void onFailure(final okhttp3.Call call, final IOException e) {
                LogUtil.e("OkHttp","onFailure===>");
                LogUtil.e("OkHttp","url:" + call.request().url());
                LogUtil.e("OkHttp","method:" + call.request().method());
                LogUtil.e("OkHttp","headers:" + call.request().headers().names());
                LogUtil.e("OkHttp","tag:" + call.request().tag());
                LogUtil.e("OkHttp","isExecuted:" + call.isExecuted());
                LogUtil.e("OkHttp","isCanceled:" + call.isCanceled());
                LogUtil.e("OkHttp","timeout:" + call.timeout().timeoutNanos());
                if(e instanceof SocketTimeoutException){
                    LogUtil.e("OkHttp","超时异常");
                }
                if(e instanceof ConnectException){
                    LogUtil.e("OkHttp","连接异常");
                }
                e.printStackTrace();
                LogUtil.e("OkHttp","onFailure===>end");

                // Without a callBack the failure is only logged.
                if (callBack != null) {
                    final Message msg = getHttpHandler().obtainMessage(MSG_FAILURE);
                    msg.obj = new HttpRunCallBack(callBack, call, e);
                    msg.sendToTarget();
                }
            }

            // ---------------------------------------------------------
            @Override
            public void onResponse(final okhttp3.Call call, final Response response) throws IOException {
                if (callBack != null) {
                    final NetResult result = new NetResult();
                    // Every HTTP status, including 4xx and 5xx, arrives here rather than in
                    // onFailure; the caller must check NetResult's code.
                    result.setCode(response.code());
                    // The body is read fully on this background thread because string() consumes
                    // and closes it, so it can't be read later on the main thread.
                    result.setBody(response.body().string());

                    LogUtil.e("OkHttp","response.body:" + result.body());
                    final Message msg = getHttpHandler().obtainMessage(MSG_RESPONSE);
                    msg.obj = new HttpRunCallBack(callBack, call, result);
                    msg.sendToTarget();
                }
            }
        });
    }

    // --------------------------------------------
    public static <T> T getData(final String s, final Class<T> tClass) {
        return BeanUtil.toBean(s, "data", tClass);
    }

    // --------------------------------------------
    private static HttpHandler getHttpHandler() {
        // May first be called from an OkHttp thread, which doesn't matter because the handler
        // binds to the main looper in its constructor.
        if (httpHandler == null) {
            httpHandler = new HttpHandler();
        }
        return httpHandler;
    }

    // -----------------------------------------------------------------------...
    private static class HttpHandler extends Handler {
        HttpHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            final HttpRunCallBack run = (HttpRunCallBack) msg.obj;
            // Only the two message types built in executed are sent here; any other what value is
            // ignored.
            switch (msg.what) {
                case MSG_RESPONSE: {
                    run.callBack.onResponse(run.call, run.result);
                }
                break;
                case MSG_FAILURE: {
                    run.callBack.onFailure(run.call, run.e);
                }
                break;
            }
        }
    }

    // -----------------------------------------------------------------------...
    private static class HttpRunCallBack {
        final OkHttpCallBack callBack;
        final okhttp3.Call call;
        NetResult result;
        IOException e;

        HttpRunCallBack(final OkHttpCallBack callBack, final okhttp3.Call call, final NetResult result) {
            super();
            this.callBack = callBack;
            this.call = call;
            this.result = result;
        }

        HttpRunCallBack(final OkHttpCallBack callBack, final Call call, final IOException e) {
            super();
            this.callBack = callBack;
            this.call = call;
            this.e = e;
        }
    }
}
