/*
 * Plain data holder with a user id, a token string and another integer id.
 */
package com.talletix.mifm.login.bean;

public class LoginThirdBean {


    public int    uid;
    public String token;
    public int id;
}
