/*
 * Stand-in for the Android-OrmLiteContentProvider library (com.tojc.ormlite.android), which no
 * registry serves: the list of URI patterns a provider answers, matched with android's UriMatcher.
 */
package com.tojc.ormlite.android.framework;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

public class MatcherController {

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final SparseArray<MatcherPattern> patterns = new SparseArray<>();

    /**
     * Registers content://authority/path[/pattern] of the class's @DefaultContentUri under
     * patternCode. An empty pattern is the path itself; "#" matches a row id.
     */
    public MatcherController add(Class<?> tableClass, MimeTypeVnd.SubType subType, String pattern, int patternCode) {
        MatcherPattern matcherPattern = new MatcherPattern(tableClass, subType, pattern, patternCode);
        patterns.put(patternCode, matcherPattern);
        uriMatcher.addURI(matcherPattern.getAuthority(), matcherPattern.getPathAndPattern(), patternCode);
        return this;
    }

    /**
     * The registered pattern the URI matches, or null.
     */
    public MatcherPattern findMatcherPattern(Uri uri) {
        int code = uriMatcher.match(uri);
        return code == UriMatcher.NO_MATCH ? null : patterns.get(code);
    }
}
