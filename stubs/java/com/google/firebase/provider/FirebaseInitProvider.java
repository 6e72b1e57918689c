/*
 * Stand-in for Firebase's init provider (com.google.firebase.provider.FirebaseInitProvider; the
 * Firebase libraries are not taken from a registry here). Declared in the manifest, it is created
 * with the application and keeps the application context for FirebaseInstanceId and
 * FirebaseMessaging. It serves no data.
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FirebaseInitProvider extends ContentProvider {

    private static volatile Context applicationContext;

    /**
     * The application context, or null while no FirebaseInitProvider was created.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public boolean onCreate() {
        applicationContext = getContext().getApplicationContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("FirebaseInitProvider serves no data");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("FirebaseInitProvider serves no data");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("FirebaseInitProvider serves no data");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("FirebaseInitProvider serves no data");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("FirebaseInitProvider serves no data");
    }
}
