/*
 * Keeps one OkHttp client in a singleton and builds a new Retrofit around it on each create call,
 * so every service shares its connection pool and its logging interceptor. setDebug flips a flag
 * the interceptor reads on each request, so it applies to later calls without rebuilding services.
 */
package com.syrifen.liblibrary.http.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit services on one shared OkHttp client: calls return RxJava2 Observables, String
 * bodies pass through as they are, other bodies go through Gson. With debug on, each request and
 * its answer code are logged.
 */
public class HttpSir {

    private static final String TAG = "HttpSir";
    private static final HttpSir INSTANCE = new HttpSir();

    private boolean debug;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The request is sent first, so the log line can hold the answer code.
                    Response response = chain.proceed(request);
                    if (debug) {
                        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code());
                    }
                    return response;
                }
            })
            .build();

    public static HttpSir getInstance() {
        return INSTANCE;
    }

    public HttpSir setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public static <T> T create(Class<T> service, String baseUrl) {
        // Scalars is added before Gson because Retrofit uses the first converter that accepts a
        // type, and Gson accepts any type, so String would never reach Scalars otherwise.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(INSTANCE.client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
