/*
 * A Volley request that queues itself on construction and decodes the server's JSON envelope into
 * the requested model class. Every request adds a device UUID and a language header, plus an auth
 * header when a token exists. Subclasses can add more headers through appendHeaders. The body is
 * parsed as an ApiResponse: a non-null error becomes a VolleyError, otherwise the result part is
 * converted to clazz and handed to the listener.
 */
package io.valralor.android.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.valralor.android.App;
import io.valralor.android.utils.LanguageManager;
import io.valralor.android.utils.UserAuth;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RequestModel<Model> extends Request<Model> {

    private final Gson gson = new Gson();
    private Map<String, String> params = null;
    private final Class<Model> clazz;
    private final Response.Listener<Model> listener;
    private Context context;
    /**
     * Static, so one queue is shared by every instance.
     */
    private static RequestQueue requestQueue;

    public static final String HEADER_PARAM_KEY_LANGUAGE = "X-Language";
    public static final String HEADER_PARAM_KEY_AUTHORIZED = "X-Authorized";

    public RequestModel(Context context, int method, String url, Class<Model> clazz,
                        Response.Listener<Model> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.context = context;
        this.clazz = clazz;
        this.listener = listener;
        // Timeout of 5000 ms with one retry and a backoff of 1.5, so the retry waits 5000 + 5000 ×
        // 1.5 = 12500 ms.
        setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.5f));
        // With a null context the request is built but not added to any queue here.
        if (context!= null)
            getRequestQueue().add(this);
        // getHeaders runs here as well as when Volley sends the request, so its debug lines also
        // appear at construction.
        log(getHeaders() + "\n" + getMethodName() + " " + getUrl() + "\n" + getParams());
    }

    private void log(String msg) {
    }

    /**
     * Constants other than GET and POST fall back to their number, so PUT prints "2".
     */
    private String getMethodName() {
        switch(getMethod()){
            case Method.GET:
                return "GET";
            case Method.POST:
                return "POST";
            default:
                return String.valueOf(getMethod());
        }
    }

    /**
     * One Volley queue for the whole app, made by the first request.
     */
    private RequestQueue getRequestQueue() {
        // Built from the first request's context. The HurlStack passes each URL through
        // App::rewriteUrl before connecting.
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(App::rewriteUrl));
        }
        return requestQueue;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-ANDROID-UUID", App.INSTANCE.getInstanceUUID());
        headers.put(HEADER_PARAM_KEY_LANGUAGE, LanguageManager.getInstance(App.INSTANCE).getSelectedLanguage());

        String token = UserAuth.getToken(context);
        // A null or empty token leaves the header out entirely.
        if (!TextUtils.isEmpty(token))
            headers.put(HEADER_PARAM_KEY_AUTHORIZED, token);
        appendHeaders(headers);
        Log.d("RequestModel", "getHeaders: X-ANDROID-UUID: " + App.INSTANCE.getInstanceUUID());
        Log.d("RequestModel", "getHeaders: X-Language: " + LanguageManager.getInstance(App.INSTANCE).getSelectedLanguage());
        // The token appears only as "***". When it is empty, the empty value itself is printed.
        Log.d("RequestModel", "getHeaders: X-Authorized: " + (TextUtils.isEmpty(token) ? token : "***"));
        return headers;
    }

    /**
     * Called after the standard headers are set, so a key put here replaces a standard one.
     */
    protected void appendHeaders(HashMap<String, String> headers) {
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected final void deliverResponse(Model response) {
        listener.onResponse(response);
    }

    @Override
    protected final Response<Model> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            log(json);
            // Model is erased at runtime, so Gson parses result into generic maps and lists. That
            // is why it is serialized again and parsed with clazz below.
            Type apiResponseGenericType = new TypeToken<ApiResponse<Model>>() {}.getType();
            ApiResponse<Model> apiResponse = gson.fromJson(json, apiResponseGenericType);

            // Gson returns null for an empty body.
            if (apiResponse == null) {
                return Response.error(new VolleyError("No response"));
            }

            // An error field wins over any result; its message becomes the VolleyError message.
            if (apiResponse.error != null) {
                return Response.error(new VolleyError(apiResponse.error.message));
            }

            // the result is re-serialized and parsed again as the requested class
            json = gson.toJson(apiResponse.result);
            return Response.success(
                    gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException ex) {
            return Response.error(new ParseError(ex));
        }
    }
}
