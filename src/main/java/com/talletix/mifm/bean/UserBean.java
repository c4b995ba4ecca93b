/*
 * Read-only holder: no constructor or setter assigns the three fields, so they stay null unless
 * filled by reflection.
 */
package com.talletix.mifm.bean;

/**
 * 用户信息，app/user/userInfo 返回的 data：{nickName, phone, email}
 */
public class UserBean {
    private String nickName;
    private String phone;
    private String email;

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
