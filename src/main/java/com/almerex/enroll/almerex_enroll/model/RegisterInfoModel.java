/*
 * Carries one looked-up registration on top of the return code and message it inherits from
 * ResultModel. It has the same five registration fields as a list row plus modified_date, all
 * public Strings with getters.
 */
package com.almerex.enroll.almerex_enroll.model;

/**
 * Response body for the lookup of one registration by email and QR code.
 */
public class RegisterInfoModel extends ResultModel {
    public String register_id;
    public String firstname;
    public String lastname;
    public String email;
    public String seat;
    public String modified_date;

    public String getRegister_id() {
        return register_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getSeat() {
        return seat;
    }

    public String getModified_date() {
        return modified_date;
    }
}
