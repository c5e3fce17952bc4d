/*
 * Form field names sent as request parameter keys by Services; the keyword and company_code pair
 * drives the register list search.
 */
package com.almerex.enroll.almerex_enroll.service;

public class Parameters {

    public static final String email = "email";
    public static final String firstname = "firstname";
    public static final String lastname = "lastname";
    public static final String seat = "seat";
    public static final String qr_code = "qr_code";
    public static final String register_id = "register_id";
    //getdatalist
    public static final String keyword = "keyword";
    public static final String company_code = "company_code";
    public static final String modified_date = "modified_date";
}
