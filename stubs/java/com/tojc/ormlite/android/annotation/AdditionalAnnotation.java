/*
 * Stand-in for the Android-OrmLiteContentProvider library (com.tojc.ormlite.android), which no
 * registry serves. Only the annotations the app's database/create classes use.
 */
package com.tojc.ormlite.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class AdditionalAnnotation {

    private AdditionalAnnotation() {
    }

    /**
     * Authority and first path segment of the content URI of a table class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DefaultContentUri {
        String authority();

        String path();
    }

    /**
     * MIME type parts of a table class: "vnd.android.cursor.dir/vnd." + type + "." + name (item
     * for single rows).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DefaultContentMimeTypeVnd {
        String name();

        String type();
    }

    /**
     * Marks the column a query without sort order is sorted by (ascending).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DefaultSortOrder {
    }
}
