/*
 * Value handed to failure callbacks: a numeric code taken from Code, an optional JSON description
 * and a message. All three fields are public and final, so an instance never changes which objects
 * it holds.
 */
package com.qualelio.taomeesdk;

import org.json.JSONObject;

/**
 * An SDK failure handed to the login, pay and share callbacks.
 */
public class Error {
    public final int errorCode;
    public final JSONObject description;
    public final String message;

    public Error(int code, JSONObject description, String message) {
        this.errorCode = code;
        this.description = description;
        this.message = message;
    }

    /**
     * Codes are grouped by range: single digits for general interface and network failures, 100
     * for login, the 200s for ordering and payment, and the 300s for sharing.
     */
    public static class Code {
        public static final int INTERFACE_ERROR = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int LOGIN_FAILED = 100;
        public static final int CREATE_ORDER_ERROR = 200;
        public static final int APPID_REQUIRED = 201;
        public static final int PAY_FAILED = 202;
        public static final int WECHAT_PAY_FAILED = 203;
        public static final int SHARE_FAILED = 300;
        public static final int THIRD_APP_NONINSTALL = 301;
    }
}
