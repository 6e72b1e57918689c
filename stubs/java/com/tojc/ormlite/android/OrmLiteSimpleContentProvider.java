/*
 * Stand-in for the Android-OrmLiteContentProvider library (com.tojc.ormlite.android), which no
 * registry serves. A ContentProvider over the tables of an OrmLiteSqliteOpenHelper: each URI is
 * matched against the patterns of the MatcherController, and query, insert, bulkInsert, update,
 * delete, applyBatch and getType run on the table of the pattern's class. Queries go through
 * onQuery, which subclasses override for their own patterns.
 */
package com.tojc.ormlite.android;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MatcherPattern;
import com.tojc.ormlite.android.framework.MimeTypeVnd;
import com.tojc.ormlite.android.framework.OperationParameters;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class OrmLiteSimpleContentProvider<T extends OrmLiteSqliteOpenHelper> extends ContentProvider {

    private MatcherController matcherController;
    private T helper;
    /**
     * URIs changed by the batch running on this thread; they are notified once it commits.
     */
    private final ThreadLocal<Set<Uri>> batchChanges = new ThreadLocal<>();

    /**
     * The helper class whose database holds the tables.
     */
    protected abstract Class<T> getHelperClass();

    protected void setMatcherController(MatcherController matcherController) {
        this.matcherController = matcherController;
    }

    /**
     * Taken from OpenHelperManager on first use, so it is shared with the rest of the app.
     */
    protected synchronized T getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(getContext(), getHelperClass());
        }
        return helper;
    }

    private MatcherPattern findPattern(Uri uri) {
        MatcherPattern pattern = matcherController == null ? null : matcherController.findMatcherPattern(uri);
        if (pattern == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return pattern;
    }

    /**
     * For an ITEM pattern the row id (the last path segment) is added to the selection as
     * "idColumn = ?", in front of the caller's own arguments.
     */
    private static String itemSelection(MatcherPattern pattern, String selection) {
        if (pattern.getSubType() != MimeTypeVnd.SubType.ITEM) {
            return selection;
        }
        String idSelection = pattern.getIdColumnName() + " = ?";
        return TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
    }

    private static String[] itemSelectionArgs(MatcherPattern pattern, Uri uri, String[] selectionArgs) {
        if (pattern.getSubType() != MimeTypeVnd.SubType.ITEM) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private void notifyChange(Uri uri) {
        Set<Uri> pending = batchChanges.get();
        if (pending != null) {
            pending.add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return findPattern(uri).getMimeTypeVnd().getMimeTypeString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatcherPattern pattern = findPattern(uri);
        T openHelper = getHelper();
        Cursor cursor = onQuery(openHelper, openHelper.getWritableDatabase(), pattern,
                new OperationParameters.QueryParameters(uri, projection, selection, selectionArgs, sortOrder));
        if (cursor != null) {
            // Observers of this URI (e.g. loaders) are told when notifyChange reaches it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * The default query on the pattern's table: the whole table for a DIRECTORY pattern, the row
     * with the id of the last path segment for an ITEM pattern. Without a sort order the column
     * marked @DefaultSortOrder sorts the rows.
     */
    public Cursor onQuery(T helper, SQLiteDatabase db, MatcherPattern target, OperationParameters.QueryParameters parameter) {
        Uri uri = parameter.getUri();
        String sortOrder = TextUtils.isEmpty(parameter.getSortOrder()) ? target.getDefaultSortOrder() : parameter.getSortOrder();
        return db.query(target.getTableName(), parameter.getProjection(),
                itemSelection(target, parameter.getSelection()),
                itemSelectionArgs(target, uri, parameter.getSelectionArgs()),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        MatcherPattern pattern = findPattern(uri);
        long id = getHelper().getWritableDatabase().insert(pattern.getTableName(), null, values);
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(pattern.getContentUri(), id);
    }

    /**
     * All rows go in in one transaction. Returns how many were inserted; rows SQLite refuses are
     * skipped.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        MatcherPattern pattern = findPattern(uri);
        SQLiteDatabase db = getHelper().getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(pattern.getTableName(), null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        MatcherPattern pattern = findPattern(uri);
        int count = getHelper().getWritableDatabase().update(pattern.getTableName(), values,
                itemSelection(pattern, selection), itemSelectionArgs(pattern, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MatcherPattern pattern = findPattern(uri);
        int count = getHelper().getWritableDatabase().delete(pattern.getTableName(),
                itemSelection(pattern, selection), itemSelectionArgs(pattern, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Runs the operations in one transaction: all of them apply, or none if one throws. Observers
     * are notified after the commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = getHelper().getWritableDatabase();
        Set<Uri> changed = new LinkedHashSet<>();
        ContentProviderResult[] results;
        batchChanges.set(changed);
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            batchChanges.remove();
        }
        for (Uri uri : changed) {
            notifyChange(uri);
        }
        return results;
    }
}
