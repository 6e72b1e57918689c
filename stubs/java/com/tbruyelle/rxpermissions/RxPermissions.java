/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1 line; not served by any
 * registry). Checks Android permissions with ContextCompat and asks for the missing ones through a
 * headless fragment of the activity; each answer comes out of the observable as a Permission.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks once for the permissions and emits one Permission per name, in the given order.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> request(permissions));
    }

    /**
     * For each item of the source (e.g. a click) asks for the permissions and emits one Permission
     * per name.
     */
    public Observable.Transformer<Object, Permission> ensureEach(final String... permissions) {
        return trigger -> trigger.concatMap(o -> request(permissions));
    }

    private Observable<Permission> request(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>(permissions.length);
        List<String> toRequest = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(permission, true, false)));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before Android 6 permissions are granted at install time and cannot be asked for.
                results.add(Observable.just(new Permission(permission, false, false)));
            } else {
                if (fragment == null) {
                    fragment = getFragment();
                }
                AsyncSubject<Permission> subject = fragment.getSubject(permission);
                if (subject == null) {
                    subject = AsyncSubject.create();
                    fragment.setSubject(permission, subject);
                    toRequest.add(permission);
                }
                results.add(subject);
            }
        }
        if (!toRequest.isEmpty()) {
            fragment.requestPermissions(toRequest.toArray(new String[toRequest.size()]));
        }
        return Observable.concat(Observable.from(results));
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }
}
