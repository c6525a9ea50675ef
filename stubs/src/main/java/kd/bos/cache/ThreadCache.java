// Stand-in for the host platform's per-thread cache (kd.bos); only the members this module calls.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    /** The value cached in this thread under the key, else the loader's value (cached unless null). */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> loader) {
        Map<String, Object> values = VALUES.get();
        if (values.containsKey(key)) {
            return (T) values.get(key);
        }
        T value = loader.get();
        if (value != null) {
            values.put(key, value);
        }
        return value;
    }

    /** Stand-in extra: forgets this thread's values (a new request). */
    public static void clear() {
        VALUES.get().clear();
    }
}
