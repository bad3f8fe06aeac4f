/*
 * Runs a version check on each request passing through an OkHttp client: the version persisted by
 * VersionStorage is compared with the one given at construction, and the callback fires when the
 * stored one is larger, before the request continues unchanged.
 */
package com.jalvatec.updateapp;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class VersionInterceptor implements Interceptor {
    VersionStorage versionStorage;
    /**
     * Before any save the stored value reads as 0, so a currentVersion of 1 never triggers the
     * callback.
     */
    int currentVersion;
    VersionCallback callback;

    public VersionInterceptor(int currentVersion, Context context, VersionCallback callback) {
        versionStorage = new VersionStorage(context);
        this.currentVersion = currentVersion;
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();
        // Notify when the stored remote version is newer than the running one
        if (currentVersion < versionStorage.getVersion()) {
            callback.update();
        }
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
