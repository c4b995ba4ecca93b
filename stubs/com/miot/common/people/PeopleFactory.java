package com.miot.common.people;

/**
 * Stand-in for the MIOT SDK's PeopleFactory: makes a People from an OAuth sign-in.
 */
public class PeopleFactory {

    public static People createOauthPeople(String accessToken, String userId, long expiresIn,
                                           String macKey, String macAlgorithm) {
        return new People(accessToken, userId, expiresIn, macKey, macAlgorithm);
    }
}
