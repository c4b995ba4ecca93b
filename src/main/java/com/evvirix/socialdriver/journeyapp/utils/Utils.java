/*
 * Holds static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.evvirix.socialdriver.journeyapp.utils;

/**
 * Small helpers shared by the journey library.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * True for null and for the empty string; a string of spaces is not empty.
     */
    public static boolean IsNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
