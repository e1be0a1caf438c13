package com.garbetra.tenyearschallenge.saiadds;

import java.io.Serializable;

/**
 * One cross-promotion ad: the app it promotes, its store link and its picture (a URL, or the
 * downloaded file once stored).
 */
public class AdItem implements Serializable {

    private final String appName;
    private final String appPackage;
    private final String appUrl;
    private final String appImage;

    public AdItem(String appName, String appPackage, String appUrl, String appImage) {
        this.appName = appName;
        this.appPackage = appPackage;
        this.appUrl = appUrl;
        this.appImage = appImage;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppImage() {
        return appImage;
    }
}
