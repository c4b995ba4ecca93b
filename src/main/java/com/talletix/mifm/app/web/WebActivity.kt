/*
 * Shows one web page in the activity's WebView, chosen by the integer "Web_Type" intent extra read
 * in onCreate. initView relies on the type and binding set in onCreate. It maps the type to a
 * title and a URL, which is either taken from intent extras or built from a fixed address plus a
 * ch/en language suffix, then configures the WebView and loads the URL. A chrome client keeps a
 * loading view in front of the page until progress reaches 100. Back presses walk the page history
 * first, and onDestroy tears the WebView down.
 */
package com.talletix.mifm.app.web

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.talletix.mifm.app.web.databinding.ActivityWebBinding
import com.talletix.mifm.lib.base.TitleBaseActivity
import com.talletix.mifm.lib.common_util.LogUtil
import com.talletix.mifm.lib.common_util.PhoneState
import com.talletix.mifm.lib.common_util.StringUtil

const val URL_SHOP_BC_EN = "https://www.vendor.example"

class WebActivity : TitleBaseActivity() {
    companion object {
        const val WEB_TYPE_URL = 1
        const val WEB_TYPE_PRIVACY = 20
        const val WEB_TYPE_LICENSE = 21
        /** 帮助页，后接 Web_Type、语言（ch/en）和 .html */
        const val URL_HELP = "https://www.vendor.example/help/"
    }

    private lateinit var binding: ActivityWebBinding
    /**
     * -1 means the intent carried no Web_Type; initView then shows a failure toast and loads
     * nothing.
     */
    private var type = -1
    /**
     * Stays null unless a when branch sets it; the extras-based branches copy whatever the caller
     * passed.
     */
    private var strUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getIntExtra("Web_Type", -1)
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loading is stopped and child views removed before destroy; any Throwable from destroy is
        // only printed, so the activity still finishes tearing down.
        binding.webview.stopLoading()
        binding.webview.removeAllViews()
        try {
            binding.webview.destroy()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun initView() {
        super.initView()
        if (-1 == type) {
            showToast(R.string.web_load_fail)
            return
        }
        val webSettings = binding.webview.settings
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        val intent = getIntent()
        // The title background defaults to R.color.title_bg when the caller passes no Web_title_bg
        // extra.
        setTitleBackground(getIntent().getIntExtra("Web_title_bg", R.color.title_bg))
        //显示相应的 title 和链接
        when (type) {
            // The caller supplies both title and url; an empty or missing title falls back to
            // R.string.push_activity.
            WEB_TYPE_URL -> {
                val title = intent.getStringExtra("title")
                if (StringUtil.isEmpty(title)) {
                    setTitleMain(R.string.push_activity)
                } else {
                    setTitleMain(intent.getStringExtra("title"))
                }
                strUrl = intent.getStringExtra("url")
            }

            WEB_TYPE_PRIVACY -> {
                setTitleMain(getStringRes("privacy_policy"))
                strUrl = "https://www.vendor.example/wp-content/uploads/2025/11/userprivate_"
                // The language check ignores case, so "zh" or "ZH" picks the "ch" page and every
                // other language the "en" page; for example, Chinese yields userprivate_ch.html.
                strUrl = "https://www.vendor.example/wp-content/uploads/2025/11/userprivate_" + (if ("zh"
                        .equals(PhoneState.getLanguage(this.getResources()), ignoreCase = true)
                ) {
                    "ch"
                } else {
                    "en"
                }) + ".html"
            }

            WEB_TYPE_LICENSE -> {
                setTitleMain(getStringRes("user_agreement"))
                strUrl = "https://www.vendor.example/wp-content/uploads/2025/11/useragent_"
                // Same ch/en choice as the privacy page, giving useragent_ch.html or
                // useragent_en.html.
                strUrl = "https://www.vendor.example/wp-content/uploads/2025/11/useragent_" + (if ("zh"
                        .equals(PhoneState.getLanguage(this.getResources()), ignoreCase = true)
                ) {
                    "ch"
                } else {
                    "en"
                }) + ".html"
            }

            3 -> {
                setTitleMain(R.string.device_bc)
                strUrl = URL_SHOP_BC_EN
            }

            // 音乐频道详情，链接由调用方给出
            2 -> {
                setTitleMain(R.string.music_title2)
                strUrl = intent.getStringExtra("url")
            }

            // 违章查询结果，链接由调用方给出
            13 -> {
                setTitleMain(R.string.query_violation)
                // This branch reads the upper-case "URL" extra, unlike types 1 and 2, which read
                // "url".
                strUrl = intent.getStringExtra("URL")
            }

            // 帮助页：11 FM发射器，12 净化器，14 收不到验证码，17 净化器Pro
            11, 12, 14, 17 -> {
                setTitleMain(if (14 == type) R.string.old_sms_help else R.string.help)
                // The numeric type goes into the file name: type 14 on an English phone gives
                // URL_HELP followed by 14_en.html; only 14 gets the old_sms_help title.
                strUrl = URL_HELP + type + "_" + (if ("zh".equals(PhoneState.getLanguage(this.getResources()), ignoreCase = true)) {
                    "ch"
                } else {
                    "en"
                }) + ".html"
            }
        }
        webSettings.setJavaScriptEnabled(true) //表示支持js
        webSettings.setDomStorageEnabled(true) //设置适应Html5的一些方法
        webSettings.setAllowFileAccess(false)
        webSettings.setSupportZoom(true) //支持缩放
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false) //隐藏web本身的缩放按钮

        webSettings.setUseWideViewPort(true) //将图片调整到适合WebView的大小，设置图片的自适应
        webSettings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT) //设置缓存
        webSettings.setLoadsImagesAutomatically(true) //支持自动加载图片

        // The page may not load http content inside an https page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)

        binding.webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Any progress below 100 hides the page behind the loading view, so each new
                // navigation shows the loading view again until it finishes.
                if (newProgress == 100) {
                    binding.loading.setVisibility(View.GONE)
                    binding.webview.setVisibility(View.VISIBLE)
                } else {
                    binding.loading.setVisibility(View.VISIBLE)
                    binding.webview.setVisibility(View.GONE)
                }
            }
        })
        binding.webview.loadUrl(strUrl!!)
    }

    override fun onPressedBack() {
        // Back first steps through pages visited inside the WebView and only leaves the activity
        // when there is no history.
        if (binding.webview.canGoBack()) {
            binding.webview.goBack()
        } else {
            super.onPressedBack()
        }
    }

    /**
     * Looks up a string resource by name at run time and returns its text when an id is found.
     * Otherwise packageName is cut at its last dot on each pass, e.g. a.b.c to a.b to a. Once no
     * dot remains past index 0, the method returns null.
     */
    private fun getStringRes(resName: String): String? {
        var packageName = getPackageName()
        while (true) {
            LogUtil.e("packageName", packageName)
            val identifier: Int = getResources().getIdentifier(resName, "string", getPackageName())
            if (identifier > 0) {
                return getString(identifier)
            }
            val index: Int = packageName.lastIndexOf(".")
            if (index <= 0) {
                return null
            }
            packageName = packageName.take(index)
        }
    }
}
