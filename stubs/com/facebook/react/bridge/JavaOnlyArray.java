// Stand-in for React Native: its runtime cannot run on a JVM and its artefact is an AAR, so this
// plain class holds only the members that the project calls.
package com.facebook.react.bridge;

import java.util.List;

/**
 * Read-only here; React Native's JavaOnlyArray is also writable.
 */
public class JavaOnlyArray implements ReadableArray {
    private final List<?> values;

    private JavaOnlyArray(List<?> values) {
        this.values = values;
    }

    public static JavaOnlyArray from(List<?> values) {
        return new JavaOnlyArray(values);
    }

    @Override public int size() { return values.size(); }
    @Override public String getString(int index) { return (String) values.get(index); }
    @Override public int getInt(int index) { return ((Number) values.get(index)).intValue(); }
    @Override public ReadableMap getMap(int index) { return JavaOnlyMap.asMap(values.get(index)); }
}
