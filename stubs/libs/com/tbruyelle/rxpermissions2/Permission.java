/*
 * Part of the small working replacement for RxPermissions (com.tbruyelle.rxpermissions2), which the Maven
 * registry does not serve; written from the app's calls: the outcome of one permission request.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final String name;
    public final boolean granted;
    /** True when denied but the system would still ask again (not denied for good). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
