/*
 * Carries one read-only rid; nothing here sets it.
 */
package com.talletix.mifm.bean;

/**
 * 新闻条目；NewsDao按rid记录已保存的新闻，rid为"weather"的是天气播报
 */
public class NewsBean {

    private String rid;

    public String getRid() {
        return rid;
    }
}
