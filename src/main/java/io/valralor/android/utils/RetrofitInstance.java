/*
 * Builds one Retrofit client with a Gson converter on first use and returns that same client
 * afterwards, so its base URL, passed through App.rewriteUrl, is fixed when it is first built.
 */
package io.valralor.android.utils;

import io.valralor.android.App;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {

    private static final String BASE_URL = "https://portal-one.example/api/v1/android/";

    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.rewriteUrl(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
