/*
 * Wraps the Android Log info, error and debug calls so that they write output only while DEBUG is
 * true.
 */
package com.almerex.enroll.almerex_enroll.service;

import android.util.Log;

public class WriteLog {
    /**
     * Set from APPConfig.DEBUG when the class loads, and not final, so it can be changed at
     * runtime.
     */
    public static boolean DEBUG = APPConfig.DEBUG;

    public static void LogI(String TAG,String message){
        if(DEBUG) {
            Log.i(TAG, message);
        }
    }

    public static void LogE(String TAG,String message){
        if(DEBUG) {
            Log.e(TAG, message);
        }
    }
    public static void LogD(String TAG,String message){
        if(DEBUG) {
            Log.d(TAG, message);
        }
    }
}
