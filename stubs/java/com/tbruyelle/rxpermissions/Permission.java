/*
 * Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions, RxJava 1 line; not served by
 * any registry): the answer for one Android permission.
 */
package com.tbruyelle.rxpermissions;

public class Permission {
    public final String name;
    public final boolean granted;
    /**
     * True when the permission was denied and the system would still show the request again.
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + "}";
    }
}
