package com.velleno.rasa.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The shared OkHttp clients for the account server. okHttpClient keeps the server's session
 * cookies per host in cookieStore, so a verification code sent in one request is recognised in
 * the next; DeviceUnbindingFragment empties it before asking for a new e-mail code.
 * okHttpClient2 is used for the calls that carry a "token" header and keeps its own cookies.
 */
public class OkhttpManager {
    public static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    public static final HashMap<String, List<Cookie>> cookieStore2 = new HashMap<>();

    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .cookieJar(new StoreCookieJar(cookieStore))
            .build();

    public static OkHttpClient okHttpClient2 = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .cookieJar(new StoreCookieJar(cookieStore2))
            .build();

    /**
     * Cookies by host; a new reply's cookies replace those with the same name.
     */
    private static class StoreCookieJar implements CookieJar {
        private final HashMap<String, List<Cookie>> store;

        StoreCookieJar(HashMap<String, List<Cookie>> store) {
            this.store = store;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            synchronized (store) {
                List<Cookie> old = store.get(url.host());
                List<Cookie> merged = new ArrayList<>();
                if (old != null) {
                    for (Cookie cookie : old) {
                        boolean replaced = false;
                        for (Cookie fresh : cookies) {
                            if (fresh.name().equals(cookie.name())) {
                                replaced = true;
                                break;
                            }
                        }
                        if (!replaced) {
                            merged.add(cookie);
                        }
                    }
                }
                merged.addAll(cookies);
                store.put(url.host(), merged);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            synchronized (store) {
                List<Cookie> cookies = store.get(url.host());
                List<Cookie> valid = new ArrayList<>();
                if (cookies != null) {
                    long now = System.currentTimeMillis();
                    for (Cookie cookie : cookies) {
                        if (cookie.expiresAt() > now && cookie.matches(url)) {
                            valid.add(cookie);
                        }
                    }
                }
                return valid;
            }
        }
    }
}
