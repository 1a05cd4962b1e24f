/*
 * Error value that pairs a numeric code with a message. The predefined constants are single shared
 * instances with codes 20001 to 20006, so callers can compare them by reference or by getCode.
 */
package com.ralrilor.app.paylibrary;

public class SDKError {
    public static final SDKError EXCEPTION = new SDKError(20001, "unknow execption");
    public static final SDKError NOT_INIT = new SDKError(20002, "not init");
    public static final SDKError PAY_ERROR = new SDKError(20003, "pay failed");
    public static final SDKError PAY_ERROR_PENDING = new SDKError(20004, "pay pending");
    public static final SDKError TOKEN_INVALID = new SDKError(20005, "token invalid");
    public static final SDKError PAY_ERROR_UNKNOWN = new SDKError(20006, ",pay failed with unknown reason");

    private int code;
    private String message;

    /**
     * Public, so callers can build errors with codes outside the predefined set.
     */
    public SDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
