/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

import java.util.ArrayList;
import java.util.List;

public class CppVectorOfStrings {

    private final List<String> items = new ArrayList<String>();

    public void add(String s) {
        items.add(s);
    }

    public long size() {
        return items.size();
    }

    public String get(int i) {
        return items.get(i);
    }
}
