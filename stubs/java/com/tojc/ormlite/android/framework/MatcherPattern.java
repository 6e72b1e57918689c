/*
 * Stand-in for the Android-OrmLiteContentProvider library (com.tojc.ormlite.android), which no
 * registry serves: one registered URI pattern of a table class, with what the class's ORMLite and
 * AdditionalAnnotation annotations say about it (table, URI, MIME type, id column, sort order).
 */
package com.tojc.ormlite.android.framework;

import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.lang.reflect.Field;

public class MatcherPattern {

    private final Class<?> tableClass;
    private final MimeTypeVnd.SubType subType;
    private final String pattern;
    private final int patternCode;

    private final String tableName;
    private final String authority;
    private final String path;
    private final MimeTypeVnd mimeTypeVnd;
    private String idColumnName;
    private String defaultSortOrder;

    public MatcherPattern(Class<?> tableClass, MimeTypeVnd.SubType subType, String pattern, int patternCode) {
        this.tableClass = tableClass;
        this.subType = subType;
        this.pattern = pattern;
        this.patternCode = patternCode;

        DatabaseTable table = tableClass.getAnnotation(DatabaseTable.class);
        if (table != null && !TextUtils.isEmpty(table.tableName())) {
            tableName = table.tableName();
        } else {
            // ORMLite's own default: the class name in lower case.
            tableName = tableClass.getSimpleName().toLowerCase();
        }

        AdditionalAnnotation.DefaultContentUri contentUri = tableClass.getAnnotation(AdditionalAnnotation.DefaultContentUri.class);
        if (contentUri == null) {
            throw new IllegalArgumentException(tableClass.getName() + " has no @DefaultContentUri");
        }
        authority = contentUri.authority();
        path = contentUri.path();

        AdditionalAnnotation.DefaultContentMimeTypeVnd mime = tableClass.getAnnotation(AdditionalAnnotation.DefaultContentMimeTypeVnd.class);
        if (mime == null) {
            throw new IllegalArgumentException(tableClass.getName() + " has no @DefaultContentMimeTypeVnd");
        }
        mimeTypeVnd = new MimeTypeVnd(subType, mime.type(), mime.name());

        for (Class<?> c = tableClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
                if (databaseField == null) {
                    continue;
                }
                String column = TextUtils.isEmpty(databaseField.columnName()) ? field.getName() : databaseField.columnName();
                if (idColumnName == null && (databaseField.id() || databaseField.generatedId()
                        || !TextUtils.isEmpty(databaseField.generatedIdSequence()))) {
                    idColumnName = column;
                }
                if (defaultSortOrder == null && field.getAnnotation(AdditionalAnnotation.DefaultSortOrder.class) != null) {
                    defaultSortOrder = column + " ASC";
                }
            }
        }
    }

    public int getPatternCode() {
        return patternCode;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public MimeTypeVnd.SubType getSubType() {
        return subType;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * The path given to UriMatcher: the class's content path, followed by the pattern if any.
     */
    public String getPathAndPattern() {
        return TextUtils.isEmpty(pattern) ? path : path + "/" + pattern;
    }

    /**
     * content://authority/path of the table class, the base of the URIs of inserted rows.
     */
    public Uri getContentUri() {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(path).build();
    }

    public MimeTypeVnd getMimeTypeVnd() {
        return mimeTypeVnd;
    }

    /**
     * Column of the class's id field, or null when it has none.
     */
    public String getIdColumnName() {
        return idColumnName;
    }

    /**
     * "column ASC" for the field marked @DefaultSortOrder, or null when none is marked.
     */
    public String getDefaultSortOrder() {
        return defaultSortOrder;
    }
}
