package com.miot.common.exception;

/**
 * Stand-in for the MIOT SDK's MiotException: the checked error its people calls report.
 */
public class MiotException extends Exception {

    public MiotException(String message) {
        super(message);
    }
}
