/*
 * Mutable pair of a token string and a user id, stored and restored by TokenManager.
 */
package com.qualelio.taomeesdk;

/**
 * The logged-in user's account token.
 */
public class Token {
    public String token;
    public String userId;

    public Token(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }
}
