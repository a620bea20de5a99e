package app.habit;

import java.util.Map;

public abstract class MapUtils {
    /**
     * An immutable map of the two pairs; callers copy it when they change it.
     */
    public static <K, V> Map<K, V> mapOf(K k1, V v1, K k2, V v2) {
        return Map.of(k1, v1, k2, v2);
    }
}
