package com.google.android.gms.auth.api.signin;

import android.content.Intent;

// Stand-in for Google Sign-In's client: no Google service here, so the sign-in intent already holds
// the fixed reader's account, with the id token "stub-google-id-token:<email>" that the stub API
// server accepts. The intent is its own result: hand it back as the activity result data.
public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STUB_SIGN_IN";
    static final String EXTRA_ID_TOKEN = "idToken";
    static final String EMAIL = "reader@valralor.example";
    static final String ID_TOKEN_PREFIX = "stub-google-id-token:";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options.serverClientId != null) {
            intent.putExtra(EXTRA_ID_TOKEN, ID_TOKEN_PREFIX + EMAIL);
        }
        return intent;
    }
}
