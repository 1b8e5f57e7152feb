package com.facebook;

// Stand-in for the Facebook SDK's login callback: the LoginButton stand-in reports to it.
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
