/*
 * Stand-in for the Android-OrmLiteContentProvider library (com.tojc.ormlite.android), which no
 * registry serves: the arguments of a query handed to OrmLiteSimpleContentProvider.onQuery.
 */
package com.tojc.ormlite.android.framework;

import android.net.Uri;

public final class OperationParameters {

    private OperationParameters() {
    }

    public static class QueryParameters {
        private final Uri uri;
        private final String[] projection;
        private final String selection;
        private final String[] selectionArgs;
        private final String sortOrder;

        public QueryParameters(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }

        public Uri getUri() {
            return uri;
        }

        public String[] getProjection() {
            return projection;
        }

        public String getSelection() {
            return selection;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public String getSortOrder() {
            return sortOrder;
        }
    }
}
