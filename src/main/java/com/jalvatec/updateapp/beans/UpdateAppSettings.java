/*
 * Jackson bean for the update-configuration reply; fields absent from the JSON stay null and
 * unknown fields are skipped.
 */
package com.jalvatec.updateapp.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateAppSettings {
    private Integer androidVersion;
    private Integer iosVersion;

    public Integer getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(Integer androidVersion) {
        this.androidVersion = androidVersion;
    }

    public Integer getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(Integer iosVersion) {
        this.iosVersion = iosVersion;
    }
}
