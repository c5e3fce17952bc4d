/*
 * Picks production or demo server settings from the production flag in SharedPref, and holds the
 * relative paths of the register API calls.
 */
package com.almerex.enroll.almerex_enroll.service;

import android.content.Context;

import com.almerex.enroll.almerex_enroll.helper.SharedPref;

/**
 * URL Request API
 */

public class URLRequest {
    private static String ROOT_PATH_PROD = "https://www.register-prod.example/RegisterCenter/";
    private static String ROOT_PATH_DEMO = "https://register-test.example/RegisterCenter/";
    private static String ENDPOINT_TYPE_PROD = "Version:";
    private static String ENDPOINT_TYPE_DEMO = "Demo:";

    //################### API PATH ENDPOINT ###############################
    public static String REGISTER_GETDATA = "RegisterCenter/reqGetData";
    public static String REGISTER_GETDATALIST = "RegisterCenter/reqGetDataList";
    public static String REGISTER_UPDATEREGISTER = "RegisterCenter/updateRegister";

    //#####################################################################

    public static String getEndpoint(Context context){
        SharedPref mShared = new SharedPref(context);
        // A new SharedPref is made on each call, so a changed flag takes effect on the next
        // lookup: true gives the production root, and anything else gives the demo root.
        return (mShared.IsProduction()) ? ROOT_PATH_PROD:ROOT_PATH_DEMO;
    }

    public static String getVerionPrefix(Context context){
        SharedPref mShared = new SharedPref(context);
        // Uses the same flag test as getEndpoint, so the root and the prefix always match:
        // production gives "Version:" and demo gives "Demo:".
        return (mShared.IsProduction()) ? ENDPOINT_TYPE_PROD:ENDPOINT_TYPE_DEMO;
    }
}
