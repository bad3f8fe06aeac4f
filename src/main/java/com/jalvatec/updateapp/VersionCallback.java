/*
 * Hook the interceptor calls when a newer stored version is seen.
 */
package com.jalvatec.updateapp;

public interface VersionCallback {
   void update();
}
