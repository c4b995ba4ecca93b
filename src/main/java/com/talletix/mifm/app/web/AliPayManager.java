/*
 * Exposes one shared instance, created lazily through a nested holder class.
 */
package com.talletix.mifm.app.web;

import android.webkit.WebView;

class AliPayManager {

    /**
     * The JVM initializes this holder once, on the first instance() call, so no explicit locking
     * is needed.
     */
    private static class MyHolder {
        private static final AliPayManager INSTANCE = new AliPayManager();
    }

    public static AliPayManager instance() {
        return AliPayManager.MyHolder.INSTANCE;
    }

    void payWebActivity(WebActivity webActivity, WebView webView, String url) {
    }
}
