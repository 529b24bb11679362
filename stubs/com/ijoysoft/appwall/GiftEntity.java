// A small stand-in for the app-wall (cross-promotion) service, written from its callers.
package com.ijoysoft.appwall;

/**
 * One promoted app.
 */
public class GiftEntity {

    private final String packageName;
    private final boolean installed;

    public GiftEntity(String packageName, boolean installed) {
        this.packageName = packageName;
        this.installed = installed;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }
}
