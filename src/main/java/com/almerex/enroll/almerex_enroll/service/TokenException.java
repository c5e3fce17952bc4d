/*
 * A checked exception that holds only a message, and getMessage returns that stored text
 * unchanged.
 */
package com.almerex.enroll.almerex_enroll.service;

public class TokenException extends Exception{
    public TokenException(String message){
        super(message);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
