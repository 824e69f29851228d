/*
 * Builds OkHttp clients with a 30-second connect timeout, 10-second read and write timeouts,
 * redirects followed, and a RetryInterceptor that re-sends failing requests. build places a
 * logging interceptor ahead of the retry step, while buildWithNoLog leaves it out. Each call
 * stores the new client in mClient and returns it.
 */
package com.velleno.rasa.http;

import com.velleno.rasa.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class EasyHttpClient {

    private OkHttpClient mClient;

    /**
     * The retry counter is kept per call and starts at 0 for each request.
     */
    class RetryInterceptor implements Interceptor {
        int mMaxRetryTime = 3;

        public RetryInterceptor(int maxRetryTime) {
            mMaxRetryTime = maxRetryTime;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            return intercept(chain, 0);
        }

        /**
         * A response outside 200–299 is closed and the request re-sent until one succeeds or
         * retryTime reaches mMaxRetryTime; with 3, that is at most four sends. An exception raises
         * the count, and below the limit the method waits two seconds and recurses with that
         * count. If every send throws, attempts run at counts 0, 1 and 2, then one last send at 3.
         */
        private Response intercept(Chain chain, int retryTime) throws IOException {
            Response rsp = null;
            try {
                Request request = chain.request();
                rsp = chain.proceed(request);
                LogUtils.e("rzk", "mRetryTime: " + retryTime);
                while (!rsp.isSuccessful() && retryTime < mMaxRetryTime) {
                    retryTime++;
                    // The earlier response must be closed before proceeding again so its
                    // connection is released.
                    rsp.close();
                    rsp = chain.proceed(request);
                }
            } catch (Exception e) {
                retryTime++;
                LogUtils.e("rzk", "mRetryTime: " + retryTime + ", retry: " + e.getMessage());
                if (retryTime < mMaxRetryTime) {
                    try {
                        // This sleep blocks the OkHttp thread running the call; an interrupt is
                        // only printed and the retry goes ahead.
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    rsp = intercept(chain, retryTime);
                } else {
                    // This final send sits outside any try, so its exception propagates out of the
                    // interceptor and the call fails.
                    rsp = chain.proceed(chain.request());
                }
            }
            return rsp;
        }
    }

    public static final int CONNECT_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;

    public OkHttpClient build() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At Level.NONE the logging interceptor writes nothing, so build and buildWithNoLog differ
        // only in its presence in the chain.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        mClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT,
                        TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT,
                        TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT,
                        TimeUnit.SECONDS)
                .followRedirects(true)
                .addInterceptor(loggingInterceptor).addInterceptor(new RetryInterceptor(3))
                .build();
        return mClient;
    }

    public OkHttpClient buildWithNoLog() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT,
                        TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT,
                        TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT,
                        TimeUnit.SECONDS)
                .followRedirects(true)
                .addInterceptor(new RetryInterceptor(3))
                .build();
        return mClient;
    }

}
