// Stand-in for React Native: its runtime cannot run on a JVM and its artefact is an AAR, so this
// plain class holds only the members that the project calls.
// A map backed by java.util collections; from() wraps nested java Maps and Lists as they are read.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lacks React Native's putMap and putArray.
 */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values;

    public JavaOnlyMap() {
        this(new LinkedHashMap<>());
    }

    private JavaOnlyMap(Map<String, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public static JavaOnlyMap from(Map<String, ?> values) {
        return new JavaOnlyMap((Map<String, Object>) values);
    }

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof Map || value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof List || value instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalArgumentException("Unsupported value: " + value.getClass());
    }

    @SuppressWarnings("unchecked")
    static ReadableMap asMap(Object value) {
        return value instanceof Map ? from((Map<String, ?>) value) : (ReadableMap) value;
    }

    static ReadableArray asArray(Object value) {
        return value instanceof List ? JavaOnlyArray.from((List<?>) value) : (ReadableArray) value;
    }

    @Override public boolean hasKey(String name) { return values.containsKey(name); }
    @Override public boolean isNull(String name) { return values.get(name) == null; }
    @Override public ReadableType getType(String name) { return typeOf(values.get(name)); }
    @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
    @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
    @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
    @Override public String getString(String name) { return (String) values.get(name); }
    /**
     * React Native's getMap casts the stored value; this one also wraps a java Map.
     */
    @Override public ReadableMap getMap(String name) { return asMap(values.get(name)); }
    @Override public ReadableArray getArray(String name) { return asArray(values.get(name)); }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override public boolean hasNextKey() { return keys.hasNext(); }
            @Override public String nextKey() { return keys.next(); }
        };
    }

    @Override public HashMap<String, Object> toHashMap() { return new HashMap<>(values); }

    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putNull(String key) { values.put(key, null); }

    @Override public String toString() { return values.toString(); }
}
