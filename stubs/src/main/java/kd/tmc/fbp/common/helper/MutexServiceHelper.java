// Stand-in for the treasury base library's data locks; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory locks, one per entity and record id, held until released. */
public class MutexServiceHelper {
    private static final Map<String, String> LOCKS = new ConcurrentHashMap<>();

    /** Locks each id: true when this request got the lock, false when it is already held. */
    public static Map<String, Boolean> batchRequest(List<String> ids, String entityName, String operationKey) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String id : ids) {
            result.put(id, LOCKS.putIfAbsent(entityName + "#" + id, operationKey) == null);
        }
        return result;
    }

    public static void batchRelease(List<String> ids, String entityName, String operationKey) {
        for (String id : ids) {
            LOCKS.remove(entityName + "#" + id, operationKey);
        }
    }
}
