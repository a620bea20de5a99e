// Stand-in for React Native: its runtime cannot run on a JVM and its artefact is an AAR, so this
// plain class holds only the members that the project calls.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * React Native's also declares getDynamic.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    ReadableType getType(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();

    HashMap<String, Object> toHashMap();
}
