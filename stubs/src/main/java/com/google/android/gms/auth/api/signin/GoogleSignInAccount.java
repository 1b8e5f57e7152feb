package com.google.android.gms.auth.api.signin;

// Stand-in for Google Sign-In's account: carries the id token the sign-in stand-in made.
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
