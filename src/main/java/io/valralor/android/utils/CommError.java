package io.valralor.android.utils;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.valralor.android.App;
import io.valralor.android.R;

public class CommError {

    /**
     * The server's error message, which RequestModel puts in the error, else a network error text
     * (also when the server could not be reached: Volley then carries the exception's text).
     */
    public static String volleyErrorToString(VolleyError error) {
        if (!(error instanceof NetworkError) && !(error instanceof TimeoutError)
                && error != null && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        return App.INSTANCE.getString(R.string.error_network_connection);
    }
}
