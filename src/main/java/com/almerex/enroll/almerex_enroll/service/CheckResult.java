/*
 * Turns server return codes into outcomes: numeric error codes become alert text, and string
 * return codes become success, failure or a session-expired exception.
 */
package com.almerex.enroll.almerex_enroll.service;

public class CheckResult {

    /**
     * Maps -3, -2 and -1 to fixed messages; any other value, positive ones included, gets the
     * generic text.
     */
    public static String checkUnSuccess(int error_code){


        String messageAlert;

        switch (error_code)
        {
            case -3:
                messageAlert = "Error internal";
                break;
            case -2:
                messageAlert = "Error database";
                break;
            case -1:
                messageAlert = "Error parameter";
                break;
            default:
                messageAlert = "Unknow error";
                break;
        }

        return messageAlert;
    }

    /*
    return
        true = success
        false = unsuccess
     */
    public static boolean checkSusscess(String return_code) throws TokenException {
        // Only "0000" gives true and only "9999" throws; every other code, such as "0001", returns
        // false. A null code fails at equals with a NullPointerException.
        boolean status_success = false;

        if (return_code.equals(APPConfig.RESULT_SUCCESS)) {
            status_success = true;
        } else if(return_code.equals(APPConfig.SESSION_EXPIRED)){
            throw new TokenException("token ex");
        }

        return status_success;
    }
}
