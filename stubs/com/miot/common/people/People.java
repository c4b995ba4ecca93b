/*
 * Keeps the OAuth values fixed by PeopleFactory and a name and icon links set later; none are read
 * back here.
 */
package com.miot.common.people;

/**
 * Stand-in for the MIOT SDK's People: the signed-in user (OAuth token and profile) that
 * MiotManager's people manager keeps.
 */
public class People {
    private final String accessToken;
    private final String userId;
    private final long expiresIn;
    private final String macKey;
    private final String macAlgorithm;
    private String userName;
    private String icon;
    private String icon75;
    private String icon90;
    private String icon120;
    private String icon320;

    People(String accessToken, String userId, long expiresIn, String macKey, String macAlgorithm) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcon75(String icon75) {
        this.icon75 = icon75;
    }

    public void setIcon90(String icon90) {
        this.icon90 = icon90;
    }

    public void setIcon120(String icon120) {
        this.icon120 = icon120;
    }

    public void setIcon320(String icon320) {
        this.icon320 = icon320;
    }
}
