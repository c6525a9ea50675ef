// Stand-in for the host platform's per-app cache (kd.bos); only the members this module calls.
package kd.bos.entity.cache;

public interface IAppCache {
    /** The cached value cast to the type, or null. */
    <T> T get(String key, Class<T> type);

    /** Stand-in extra: caches a value (null removes it). */
    void put(String key, Object value);
}
