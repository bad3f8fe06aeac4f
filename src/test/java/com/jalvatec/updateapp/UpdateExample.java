package com.jalvatec.updateapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, not a test: run by name as the README shows, it prints what an app
 * sees and asserts nothing. Robolectric is the Android host.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String key = System.getProperty("key");
        int currentVersion = Integer.parseInt(System.getProperty("currentVersion", "0"));

        VersionUtil.getInstance(app).initVersion(key);
        VersionStorage storage = new VersionStorage(app);
        // The task's result is posted to the main looper: run it until a version is kept, 5 s at most
        for (int i = 0; i < 50 && storage.getVersion() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Kept version for " + key + ": " + storage.getVersion());

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new VersionInterceptor(currentVersion, app,
                        () -> System.out.println("A newer version is available")))
                .build();
        Request request = new Request.Builder()
                .url("http://updates.example/IntegratorWeb/update/configuration/get?key=" + key)
                .build();
        try (Response response = client.newCall(request).execute()) {
            System.out.println("Response code: " + response.code());
        }
    }
}
