/*
 * Fetches the application's update settings off the main thread: doInBackground posts an empty
 * JSON object to the configuration endpoint with the key appended to its query string and parses
 * the reply into UpdateAppSettings, then onPostExecute hands the result, possibly null, to the
 * supplied callback on the main thread.
 */
package com.jalvatec.updateapp;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvatec.updateapp.beans.UpdateAppSettings;
import com.jalvatec.updateapp.query.ITaskCallback;
import com.jalvatec.updateapp.query.JsonQuery;
import com.jalvatec.updateapp.query.Query;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class VersionTask extends AsyncTask<Void, String, UpdateAppSettings> {

    ObjectMapper mapper;
    private String key;

    private final static String VERSION_TASK = "http://updates.example/IntegratorWeb/update/configuration/get?key=";
    private Query<Map<String, Object>> query = new JsonQuery<>();
    private ITaskCallback<UpdateAppSettings> callback;

    public VersionTask(String key, ITaskCallback<UpdateAppSettings> callback){
        this.key = key;
        this.mapper = new ObjectMapper();
        this.callback = callback;
    }

    @Override
    protected UpdateAppSettings doInBackground(Void... request) {
        Response response = query.sendQuery(new HashMap<String, Object>(), VERSION_TASK + key, null);
        // A null response means JsonQuery caught an IOException while serializing or sending.
        if(response == null){
            return null;
        }
        UpdateAppSettings updateAppSettings = null;
        try {
            // Unknown JSON fields are skipped by the bean's annotation; a parse failure leaves the
            // result null.
            updateAppSettings = mapper.readValue(response.body().string(), UpdateAppSettings.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return updateAppSettings;
    }

    @Override
    protected void onPostExecute(UpdateAppSettings updateAppSettings) {
        super.onPostExecute(updateAppSettings);
        callback.onPostExecute(updateAppSettings);
    }
}
