/*
 * Copies the five fields out of one JSON object in the constructor and keeps them final, so later
 * changes to the object do not reach the channel.
 */
package com.talletix.mifm.domain;

import org.json.JSONObject;

/**
 * 音乐频道，由音乐接口list数组中的一项解析：nid（详情页编号）、name、url（封面图片）、intro（简介）、
 * description（描述）
 */
public class MIChannel {

    private final int nid;
    private final String name;
    private final String url;
    private final String intro;
    private final String description;

    public MIChannel(JSONObject object) {
        // The opt reads never throw: a missing or non-numeric nid becomes 0, and missing strings
        // become empty rather than null, which isEmpty relies on.
        nid = object.optInt("nid", 0);
        name = object.optString("name", "");
        url = object.optString("url", "");
        intro = object.optString("intro", "");
        description = object.optString("description", "");
    }

    /**
     * A channel without a detail id or a name cannot be shown or opened.
     */
    public boolean isEmpty() {
        return nid == 0 || name.isEmpty();
    }

    public int getNid() {
        return nid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIntro() {
        return intro;
    }

    public String getDescription() {
        return description;
    }
}
