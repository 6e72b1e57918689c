/*
 * Stand-in for RxPermissions' headless fragment (com.tbruyelle.rxpermissions, RxJava 1 line; not
 * served by any registry). It asks the system for permissions and hands each answer to the subject
 * waiting for it.
 */
package com.tbruyelle.rxpermissions;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import rx.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Map<String, AsyncSubject<Permission>> subjects = new HashMap<>();

    public RxPermissionsFragment() {
    }

    AsyncSubject<Permission> getSubject(String permission) {
        return subjects.get(permission);
    }

    void setSubject(String permission, AsyncSubject<Permission> subject) {
        subjects.put(permission, subject);
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            AsyncSubject<Permission> subject = subjects.remove(permissions[i]);
            // An answer with no waiting subject is skipped and the loop goes on to the next
            // permission in this stub, whereas RxPermissions logs an error and returns, leaving
            // the remaining answers unhandled.
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
            subject.onNext(new Permission(permissions[i], granted, rationale));
            subject.onCompleted();
        }
    }
}
