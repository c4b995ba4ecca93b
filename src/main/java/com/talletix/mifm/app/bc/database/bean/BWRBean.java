/*
 * Holds one app entry for a list: its name, package, two URLs, icon, installed flag, state code
 * and selection flag. isEmpty and isRecommend derive answers from these fields, and every other
 * member is a plain getter or setter. The state code and the check flag are set separately and
 * never change each other.
 */
package com.talletix.mifm.app.bc.database.bean;

import android.graphics.drawable.Drawable;

import com.talletix.mifm.lib.common_util.StringUtil;

public class BWRBean {
    private String  name;               //软件名
    private String  packageName;        //包名
    private String  img_url;                //推荐页logo url
    private String app_url;                 //下载页的下载url
    private Drawable iconDrawable;      //应用的logo
    private boolean isInstalled = false; //是否安装了
    /**
     * The default -1 is none of the listed codes, so a new bean counts as not yet classified.
     */
    private int state = -1;             //0,普通，1，禁用，2勿扰,3，推荐 4推荐且普通
    /**
     * True when either the package name or the app name is empty as judged by StringUtil.isEmpty,
     * so one missing field is enough.
     */
    public boolean isEmpty(){
        return (StringUtil.isEmpty(packageName) || StringUtil.isEmpty(name));
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    /**
     * Only state 3 counts, so state 4 returns false here even though its code also means
     * recommended.
     */
    public boolean isRecommend() {
        return state == 3;
    }

    /**
     * Selection flag kept apart from state and false until setCheck is called.
     */
    private boolean isCheck = false;

    public boolean isCheck() { return isCheck; }

    public void setCheck(boolean isCheck) { this.isCheck = isCheck; }
}
