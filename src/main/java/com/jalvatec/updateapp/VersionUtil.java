/*
 * Process-wide entry point that starts a VersionTask for an application key and saves the returned
 * Android version, so later VersionInterceptor checks see it. The instance is created lazily on
 * the first getInstance call, and later calls ignore their context.
 */
package com.jalvatec.updateapp;

import android.content.Context;

import com.jalvatec.updateapp.beans.UpdateAppSettings;
import com.jalvatec.updateapp.query.ITaskCallback;

public class VersionUtil {

    private static VersionUtil ourInstance;
    private VersionStorage versionStorage;

    public static VersionUtil getInstance(Context context) {
        if(ourInstance == null){
            ourInstance = new VersionUtil(context);
        }
        return ourInstance;
    }

    private VersionUtil(Context context) {
        versionStorage = new VersionStorage(context);
    }

    public void initVersion(String applicationKey) {
        new VersionTask(applicationKey, new ITaskCallback<UpdateAppSettings>() {
                    @Override
                    public void onPostExecute(UpdateAppSettings updateAppSettings) {
                        // Nothing is saved when the fetch or parse failed or the reply had no
                        // androidVersion, so the previous value stays.
                        if (updateAppSettings != null && updateAppSettings.getAndroidVersion() != null) {
                            versionStorage.saveVersion(updateAppSettings.getAndroidVersion());
                        }
                    }
                }
        ).execute();
    }
}
