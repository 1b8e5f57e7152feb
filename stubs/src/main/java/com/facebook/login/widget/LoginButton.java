package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.Arrays;

// Stand-in for the Facebook SDK's LoginButton: no sign-in service here, so a click reports
// onCancel() to the registered callback.
public class LoginButton extends Button {
    private static final String TAG = "LoginButton";

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Log.d(TAG, "onClick: no Facebook sign-in here");
            if (callback != null) {
                callback.onCancel();
            }
        });
    }

    public void setFragment(Fragment fragment) {
        Log.d(TAG, "setFragment: " + fragment);
    }

    public void setReadPermissions(String... permissions) {
        Log.d(TAG, "setReadPermissions: " + Arrays.toString(permissions));
    }

    /**
     * Ignores callbackManager, unlike the SDK, which passes the login activity's result through it
     * to this callback.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
