/*
 * Contract for sending a request object to a URL and returning the raw response.
 */
package com.jalvatec.updateapp.query;

import java.util.Map;

import okhttp3.Response;

public interface Query<T> {
    Response sendQuery(T request, String url, Map<String, String> headers);
}
