/*
 * Stand-in for Firebase Authentication's FirebaseUser; not the real SDK.
 */
package com.google.firebase.auth;

/**
 * A signed-in user, known by the address used to sign in.
 */
public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
