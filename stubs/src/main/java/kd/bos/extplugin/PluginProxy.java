// Stand-in for the host platform's extension plug-in proxy (kd.bos); only the members this module calls.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final String extPointName;

    private PluginProxy(Class<T> type, String extPointName) {
        this.type = type;
        this.extPointName = extPointName;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>(type, extPointName);
    }

    /** Calls fn on every plug-in registered for the extension point (in order) and returns the results. */
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<R> results = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extPointName, new ArrayList<>())) {
            if (type.isInstance(plugin)) {
                results.add(fn.apply(type.cast(plugin)));
            }
        }
        return results;
    }

    /** Stand-in extra: registers a plug-in (an implementation of the extension interface) for the point. */
    public static void register(String extPointName, Object plugin) {
        PLUGINS.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    /** Stand-in extra: removes every registered plug-in. */
    public static void clear() {
        PLUGINS.clear();
    }
}
