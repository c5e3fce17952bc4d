/*
 * Holds one registration of the list lookup as five public String fields, each also readable
 * through a getter; nothing here checks or converts a value.
 */
package com.almerex.enroll.almerex_enroll.model;

/**
 * One registration of the register list lookup.
 */
public class RegisterGetData {
    public String register_id;
    public String firstname;
    public String lastname;
    public String email;
    public String seat;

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
}
