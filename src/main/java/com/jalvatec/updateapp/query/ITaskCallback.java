/*
 * Receives a background task's result when it finishes; it may be null.
 */
package com.jalvatec.updateapp.query;

public interface ITaskCallback<T> {
    void onPostExecute(T t);
}
