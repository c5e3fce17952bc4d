package com.almerex.enroll.almerex_enroll.model;

/**
 * Fields every server response carries; return_code "0000" is a success.
 */
public class ResultModel {
    /**
     * Codes are compared as text, so "0000" and "0" are different codes.
     */
    public String return_code;
    public String return_message;

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_message() {
        return return_message;
    }
}
