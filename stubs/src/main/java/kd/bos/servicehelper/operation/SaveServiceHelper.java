// Stand-in for the host platform's save service (kd.bos); writes the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {

    /** Inserts or replaces by id; objects and entry rows without an id get one. Returns the ids. */
    public static Object[] save(DynamicObject[] data) {
        return DataStore.save(data);
    }

    public static void update(DynamicObject[] data) {
        DataStore.save(data);
    }

    public static void update(DynamicObject data) {
        DataStore.save(new DynamicObject[]{data});
    }
}
