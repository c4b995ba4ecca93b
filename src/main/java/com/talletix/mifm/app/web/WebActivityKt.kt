@file:JvmName("WebActivityKt")

package com.talletix.mifm.app.web

const val URL_SHOP_BC_EN = "https://www.vendor.example"
