/*
 * Shared constants: the return code the server sends on success, the code that means the session
 * expired, and the offline alert texts.
 */
package com.almerex.enroll.almerex_enroll.service;

public class APPConfig {
    public static boolean DEBUG = true;

    // return success code
    public static String RESULT_SUCCESS = "0000";
    public static String MESSAGE_ALERT_NO_NETWORK = "The Internet connection appears to be offline.";
    public static String TITLE_ALERT_NO_NETWORK = "Internet offline";
    public static String SESSION_EXPIRED = "9999";
}
