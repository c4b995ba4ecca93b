/*
 * Plain data holder pairing an integer user id with a token string.
 */
package com.talletix.mifm.login.bean;

public class LoginBean {
    public int     uid;
    public String  token;

}
