package com.facebook.login;

// Stand-in for the Facebook SDK's login result: no Facebook sign-in here, so none is ever made;
// the app only names the type.
public class LoginResult {

    private LoginResult() {
    }
}
