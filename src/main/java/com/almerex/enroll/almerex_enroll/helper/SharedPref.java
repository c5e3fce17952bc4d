/*
 * Keeps the app's server choice and company code in a private preferences file. The server is a
 * boolean under PREF_SERVER that reads false (Demo) until something is saved. GetServerName turns
 * that boolean into a label. DialogSetServer writes the same flag.
 */
package com.almerex.enroll.almerex_enroll.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around the "ALMEREX_ENROLL" preferences file; setters use commit(), so the value is
 * written before they return.
 */
public class SharedPref {

    public static String prefName = "ALMEREX_ENROLL";
    public static String PREF_SERVER = "PREF_SERVER";
    public static String COMPANYCODE = "COMPANYCODE";

    Context context;
    SharedPreferences mPref;

    public SharedPref(Context _context) {
        this.context = _context;
        mPref = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the argument it was given rather than reading the value back, and the result of
     * commit() is not checked.
     */
    public Boolean SetIsProduction(boolean isProd) {
        SharedPreferences.Editor edit = mPref.edit();
        edit.putBoolean(PREF_SERVER, isProd);
        edit.commit();
        return isProd;
    }

    public Boolean IsProduction() {
        return mPref.getBoolean(PREF_SERVER, false); //false = Demo
    }

    public void SetCompanyCode(String _companyCode) {
        SharedPreferences.Editor edit = mPref.edit();
        edit.putString(COMPANYCODE, _companyCode);
        edit.commit();
    }

    public String GetCompanyCode() {
        // Gives an empty string when no code has been saved yet.
        return mPref.getString(COMPANYCODE, "");
    }

    public String GetServerName() {
        // Uses the same flag that DialogSetServer saves, so the label follows the last choice made
        // there.
        return IsProduction() ? "Production Server" : "Demo Server";
    }
}
