package com.facebook;

import android.content.Intent;

// Stand-in for the Facebook SDK's CallbackManager: no Facebook login activity is ever started here,
// so no activity result belongs to it.
public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
