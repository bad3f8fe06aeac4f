/*
 * Sends a request object as a JSON POST with OkHttp and blocks until the response arrives. The
 * object is serialized with Jackson, logged, and wrapped in a UTF-8 JSON body; since the call runs
 * on the calling thread, Android requires it to run off the main thread.
 */
package com.jalvatec.updateapp.query;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JsonQuery<T> extends BaseHttpClient implements Query<T> {

    private ObjectMapper mapper;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    public JsonQuery() {
        super();
        mapper = new ObjectMapper();
    }

    @Override
    public Response sendQuery(T request, String url, Map<String, String> headers) {
        try {
            String requestBody = mapper.writeValueAsString(request);
            Log.i("request", requestBody);

            RequestBody body = RequestBody.create(JSON, requestBody);

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(body);
            return client.newCall(requestBuilder.build()).execute();
        } catch (IOException e) {
            // Serialization and network failures both yield null, which VersionTask treats as no
            // response.
            return null;
        }
    }
}
