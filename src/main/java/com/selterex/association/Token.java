package com.selterex.association;

/**
 * The device token stored under the token nodes of the Realtime Database.
 */
public class Token {
    private String token;

    public Token(String token) {
        this.token = token;
    }

    public Token() {
    }

    public String getToken() {
        return token;
    }
}
