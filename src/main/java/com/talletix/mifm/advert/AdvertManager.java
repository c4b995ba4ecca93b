/*
 * Fetches adverts from the server and applies them. A launch-screen advert has its image
 * downloaded to disk and its details saved through AdvertInfoUtil. A rotating banner list is
 * parsed by BannerList and rendered here into a SlidingPlayView. Callers register the view with
 * setBannerView and then call getAdvert with TYPE_KP or TYPE_LB; the network callback does the
 * rest and, for banners, refreshes the view and broadcasts ACTION_BANNER_UPDATE. A banner click
 * broadcasts ACTION_BANNER_JUMP with a URL built by getJumpUrl rather than opening anything here.
 */
package com.talletix.mifm.advert;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.common_util.downLoader.DownLoaderCallBack;
import com.talletix.mifm.lib.net.ImageManager;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.widget.slidingplay.SlidingPlayView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class AdvertManager {
    private static AdvertManager instance = null;

    public static final String ACTION_BANNER_UPDATE = "roidmi.advert.banner.update";
    public static final String ACTION_BANNER_JUMP = "roidmi.advert.banner.jump";

    private static final String URL_ADVERT_JUMP = NetWorkHelper.URL_HEAD() + "app/ad/j";
    /**
     * Directory for launch advert files; the image is downloaded here as Launch_downloading and
     * renamed to Launch_Pic once complete.
     */
    public static final String PATH_LAUNCH_ACTIVE = FileUtil.getBasePath() + "launch";

    public static final int TYPE_KP = 1;//开屏广告
    public static final int TYPE_LB = 2;//轮播广告

    /**
     * Held weakly so that displayBannerImage does nothing once the view is gone or if none was
     * registered.
     */
    private WeakReference<SlidingPlayView> mAbView;

    public static AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    /**
     * Builds the URL by URL-encoding a JSON object of id and type code and appending it as the
     * param query value of the ad/j endpoint; for example TYPE_LB with id 7 encodes an object
     * holding id 7 and type "lb". Returns null for any other type.
     */
    public String getJumpUrl(int type, int id) {
        String params = null;
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("id", id);
            switch (type) {
                case TYPE_KP:
                    paramObject.put("type", "kp");
                    break;
                case TYPE_LB:
                    paramObject.put("type", "lb");
                    break;
                default:
                    return null;
            }
            params = URLEncoder.encode(paramObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return URL_ADVERT_JUMP + "?param=" + params;
    }

    /**
     * Posts the type code with the user ID and the selected country ID to app/ad/q. An unknown
     * type, or a failure while building the parameters, returns before any request is sent. The
     * response is used only when both the HTTP code and the code inside the JSON body are 200.
     */
    public void getAdvert(final int type) {

        JSONObject paramObject = new JSONObject();
        try {
            switch (type) {
                case TYPE_KP:
                    paramObject.put("type", "kp");
                    break;
                case TYPE_LB:
                    paramObject.put("type", "lb");
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            paramObject.put("uid", UserInfoCache.getUserID());
            paramObject.put("countryId", AreaUtils.getSelectId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        NetWorkHelper.post("app/ad/q", paramObject, new OkHttpCallBack() {

            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() != 200) {
                    LogUtil.e("AdvertManger-onFail", "code:" + result.getCode());
                    return;
                }

                String json = result.body();

                LogUtil.e("AdvertManger-onSuccess", type + json);

                try {
                    if (NetWorkHelper.code(json) != 200) {
                        return;
                    }

                    switch (type) {
                        case TYPE_KP://开屏
                            // The launch response carries one object under data. It is skipped
                            // when its id is not positive or equals the saved id, so a campaign is
                            // not downloaded again once it has been stored.
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("data")) {
                                jsonObject = new JSONObject(jsonObject.getString("data"));
                            } else {
                                return;
                            }

                            final int id = jsonObject.optInt("id", 0);
                            if (id <= 0 || id == AdvertInfoUtil.getLaunchID()) {//没有启动页活动或与已展示的是同一个活动
                                return;
                            }

                            // endTime is in seconds while the clock is in milliseconds, hence the
                            // factor of 1000: endTime 1000 becomes 1,000,000 ms, and the advert is
                            // dropped once the current time has reached that.
                            final long overtime = jsonObject.optLong("endTime");
                            // 检查是否已过期
                            if (overtime * 1000 <= System.currentTimeMillis()) {
                                return;
                            }

                            //删除原资源
                            (new File(PATH_LAUNCH_ACTIVE + "/Launch_Pic")).deleteOnExit();

                            String pic = jsonObject.optString("sourceUrl", "");
                            if (StringUtil.isEmpty(pic)) {
                                return;
                            }

                            // A missing jumpUrl defaults to "#", which is later treated like an
                            // empty link, meaning the advert has no jump.
                            final String jump_url = jsonObject.optString("jumpUrl", "#");
                            final long beginTime = jsonObject.optLong("beginTime");

                            ImageManager.getInstance().LoadImage(pic, PATH_LAUNCH_ACTIVE, "Launch_downloading", new DownLoaderCallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    // The launch details are saved only if the rename succeeds.
                                    // When it fails, the stored id stays on the previous campaign
                                    // and a later request can try again.
                                    if (new File(s).renameTo(new File(PATH_LAUNCH_ACTIVE + "/Launch_Pic"))) {
                                        AdvertInfoUtil.setLaunchJump(!StringUtil.isEmpty(jump_url) && !"#".equals(jump_url));
                                        AdvertInfoUtil.setLaunchID(id);
                                        AdvertInfoUtil.setLaunchBeginTime(beginTime);
                                        AdvertInfoUtil.setLaunchOverTime(overtime);
                                    }
                                }

                                // A failed download stores nothing, so the same id passes the
                                // check above on the next call and is downloaded again.
                                @Override
                                public void onFail(String s) {

                                }

                                @Override
                                public void onProgress(int i) {

                                }
                            });

                            break;
                        case TYPE_LB://轮播图
                            // Parses and caches the whole response, then rebuilds the registered
                            // view before telling listeners to refresh.
                            BannerList.getInstance().processJson(json, true);
                            AdvertManager.this.displayBannerImage();//设置banner
                            BroadcastUtil.send(new Intent(ACTION_BANNER_UPDATE));//广播通知更新轮播广告显示
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("AdvertManger-onFail", "onFailure");
            }
        });
    }

    public void setBannerView(SlidingPlayView view) {
        mAbView = new WeakReference<>(view);
    }

    /**
     * Rebuilds the carousel from the current BannerList: it stops playback, removes the old pages,
     * adds one page per banner whose end time has not passed, and restarts playback.
     */
    public void displayBannerImage() {

        if (mAbView == null || mAbView.get() == null) {
            return;
        }

        final SlidingPlayView mAbSlidingPlayView = mAbView.get();
        if (mAbSlidingPlayView == null) {
            return;
        }

        mAbSlidingPlayView.stopPlay();// 停止滚动和清空view
        mAbSlidingPlayView.removeAllViews();

        // 已显示的banner，与轮播位置一一对应
        final List<BannerList.BannerBean> shownBeans = new ArrayList<>();

        // 添加图片View
        for (final BannerList.BannerBean bean : BannerList.getInstance().getBannerList()) {
            // Expired banners are skipped and never enter shownBeans, so page positions match
            // shownBeans indexes. With banners A (expired), B and C, page 0 is B.
            if (bean.isOver()) continue;
            View pullImageView = LayoutInflater.from(ApplicationInstance.getInstance().getApplication()).inflate(R.layout.play_view_item, null);
            ImageView mImageView = pullImageView.findViewById(R.id.mPlayImage);
            ImageManager.getInstance().displayImage(mImageView, bean.getSource_url(), R.drawable.banner_loading);
            mAbSlidingPlayView.addView(pullImageView);
            shownBeans.add(bean);
        }


        // 图片点击事件
        mAbSlidingPlayView.setOnItemClickListener(new SlidingPlayView.AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                // getJump_url returns null for an empty or "#" link, so clicks on such banners are
                // ignored.
                if (StringUtil.isEmpty(shownBeans.get(position).getJump_url())) {
                    return;
                }
                try {
                    Intent intent = new Intent(ACTION_BANNER_JUMP);
                    int id = shownBeans.get(position).getId();
                    // The broadcast carries the URL built from the banner id, not the banner's own
                    // jump link.
                    intent.putExtra("jump_url", AdvertManager.this.getJumpUrl(TYPE_LB, id));
                    BroadcastUtil.send(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mAbSlidingPlayView.startPlay();// 开始轮播效果
    }

}
