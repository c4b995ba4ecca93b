package com.talletix.mifm.login.bean;

/**
 * 第三方登录 MIUI 信息
 */
public class XMUserBean {
    /**
     * MIUI 用户昵称
     */
    public String miliaoNick;
    /**
     * MIUI 用户头像
     */
    public String miliaoIcon_320;
    /**
     * MIUI 用户ID
     */
    public String unionId;
}
