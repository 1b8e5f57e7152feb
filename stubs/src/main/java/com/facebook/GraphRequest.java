package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

// Stand-in for the Facebook SDK's Graph API request: no Graph API answers here, so the "me" request
// completes with an empty profile object.
public class GraphRequest {
    private static final String TAG = "GraphRequest";

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.d(TAG, "executeAsync: " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new JSONObject(), new GraphResponse()));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
