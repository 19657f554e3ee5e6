/*
 * Assembles a Retrofit instance from settings collected by a fluent Builder: an OkHttp client with
 * timeouts, optional fixed headers and optional body logging, plus an RxJava call adapter and a
 * converter that defaults to Gson. Builder writes straight into one RetrofitBuilder and create()
 * turns it into Retrofit.
 */
package com.cydavio.library.retrofit;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unused")
public class RetrofitBuilder {
    public boolean isLog = true;
    private String mCookie;
    private String BASE_URL;
    /**
     * Timeouts are in seconds; if a setter is never called the value stays 0, which OkHttp treats
     * as no timeout.
     */
    private int READTIMEOUT;
    private int CONNECTTIMEOUT;
    private int WRITETIMEOUT;
    private Map<String, String> headerMap = null;
    private Converter.Factory converterFactory = null;

    public static class Builder {
        /**
         * Every setter mutates this one instance, so calling create() again on the same Builder
         * reuses the earlier settings and builds a new client.
         */
        RetrofitBuilder retrofitFatory = new RetrofitBuilder();

        public Builder setBaseUrl(String baseUrl) {
            retrofitFatory.BASE_URL = baseUrl;
            return this;
        }

        public Builder setReadTimeOut(int time) {
            retrofitFatory.READTIMEOUT = time;
            return this;
        }

        public Builder setConnectTimeOut(int time) {
            retrofitFatory.CONNECTTIMEOUT = time;
            return this;
        }

        public Builder setWriteTimeOut(int time) {
            retrofitFatory.WRITETIMEOUT = time;
            return this;
        }

        public Builder setIsLog(boolean isLog) {
            retrofitFatory.isLog = isLog;
            return this;
        }

        public Builder setConverterFactory(Converter.Factory converterFactory) {
            retrofitFatory.converterFactory = converterFactory;
            return this;
        }

        public Builder setHeaderMap(Map<String, String> map) {
            retrofitFatory.headerMap = map;
            return this;
        }

        public Retrofit create() {
            return retrofitFatory.initRetrofit();
        }
    }

    private Retrofit initRetrofit() {

        Interceptor headerinterceptor = null;
        // The map is read on each request rather than copied, so entries changed after create()
        // affect later requests; addHeader appends, so a name already on the request gets a second
        // value instead of being replaced.
        if (headerMap != null) {
            headerinterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder requestbuilder = chain.request().newBuilder();
                    for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                        requestbuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                    return chain.proceed(requestbuilder.build());
                }
            };
        }
        HttpLoggingInterceptor loggingInterceptor = null;
        if (isLog) {
            loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(READTIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECTTIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITETIMEOUT, TimeUnit.SECONDS);
        // The header interceptor is added before the logger, so logged requests show the added
        // headers.
        if (headerinterceptor != null) {
            clientBuilder.addInterceptor(headerinterceptor);
        }
        if (loggingInterceptor != null) {
            clientBuilder.addInterceptor(loggingInterceptor);
        }
        OkHttpClient client = clientBuilder.build();

        // The default is written back to the field, so a later create() keeps using the same Gson
        // factory.
        if (converterFactory == null) {
            converterFactory = GsonConverterFactory.create();
        }
        // Retrofit rejects a null base URL, so setBaseUrl must be called before create().
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(converterFactory)
                .build();
    }

}
