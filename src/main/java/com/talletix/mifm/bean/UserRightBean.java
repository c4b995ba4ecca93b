/*
 * Public-field data holder; state starts at 2, not Java's default 0.
 */
package com.talletix.mifm.bean;

public class UserRightBean {

    public String email;
    public int state=2;
    public int type;
    public long executeTime;
}
