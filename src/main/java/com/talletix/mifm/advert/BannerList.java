/*
 * Keeps the parsed banner list in memory as a lazily created singleton. On first use it is seeded
 * from the response cached by AdvertInfoUtil, and it is replaced whenever AdvertManager passes in
 * a fresh response. processJson is the only writer of the list, while isHave and AdvertManager
 * read it. Expiry is judged per banner against the current clock each time the list is read.
 */
package com.talletix.mifm.advert;

import com.talletix.mifm.lib.common_util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerList {

    private static BannerList instance;

    private final List<BannerBean> bannerList = new ArrayList<>();

    private BannerList() {
        // Loads the cached response without saving it back, since it already came from storage.
        processJson(AdvertInfoUtil.getBannerList(), false);
    }

    public static BannerList getInstance() {
        if (instance == null) {
            instance = new BannerList();
        }
        return instance;
    }

    public boolean isHave() {
        if (bannerList.size() > 0) {
            for (BannerBean bean : bannerList) {
                if (!bean.isOver()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy, so a later processJson changes what callers hold.
     */
    List<BannerBean> getBannerList() {
        return bannerList;
    }

    /**
     * The list is replaced only when data holds a non-empty array. An empty array, a missing data
     * key or an empty string leaves the old banners in place and saves nothing. With isSave set,
     * the raw response is cached rather than the parsed list.
     */
    void processJson(String json, boolean isSave) {
        try {
            if (!StringUtil.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("data")) {
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                    if (jsonArray.length() > 0) {
                        bannerList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BannerBean bannerBean = new BannerBean();
                            bannerBean.setId(jsonArray.getJSONObject(i).optInt("id"));
                            bannerBean.setOvertime(jsonArray.getJSONObject(i).optLong("endTime"));
                            bannerBean.setSource_url(jsonArray.getJSONObject(i).optString("sourceUrl"));
                            bannerBean.setJump_url(jsonArray.getJSONObject(i).optString("jumpUrl", "#"));
                            bannerList.add(bannerBean);
                        }
                        if (isSave) {
                            AdvertInfoUtil.setBannerList(json);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class BannerBean {
        private int id;
        private long overtime;
        private String source_url;
        private String jump_url;

        /**
         * overtime is in seconds: overtime 1000 expires once the clock passes 1,000,000 ms, and an
         * unset overtime of 0 counts as expired.
         */
        boolean isOver() {
            return System.currentTimeMillis() > overtime * 1000;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        void setOvertime(long overtime) {
            this.overtime = overtime;
        }

        String getSource_url() {
            return source_url;
        }

        void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        String getJump_url() {
            return StringUtil.isEmpty(jump_url) || "#".equals(jump_url) ? null : jump_url;
        }

        void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }
    }

}
