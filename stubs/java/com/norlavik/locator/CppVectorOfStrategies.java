/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

import java.util.ArrayList;
import java.util.List;

/**
 * The localization strategies a Locator runs, by name.
 */
public class CppVectorOfStrategies {

    private final List<String> names = new ArrayList<String>();

    public void add(String name) {
        names.add(name);
    }
}
