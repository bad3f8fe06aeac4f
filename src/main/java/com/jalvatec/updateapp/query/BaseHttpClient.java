/*
 * Gives subclasses one OkHttpClient, created per instance at construction.
 */
package com.jalvatec.updateapp.query;

import okhttp3.OkHttpClient;

public class BaseHttpClient {
    protected OkHttpClient client;

    public BaseHttpClient() {
        client = new OkHttpClient();
    }
}
