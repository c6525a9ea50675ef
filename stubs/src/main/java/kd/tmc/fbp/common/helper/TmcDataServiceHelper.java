// Stand-in for the treasury base library's data access helper; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads and writes the stand-in store. Loads return whole records (the selected fields only name what
 * the caller reads), so saving a loaded record never drops the fields it did not select.
 */
public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.load(entityName, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.load(entityName, filters, orderBy, -1);
    }

    /** The records of the given pks that exist, in pk order. */
    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = DataStore.loadSingle(pk, type.getName());
            if (obj != null) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, selectFields, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        return DataStore.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
        return DataStore.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return DataStore.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    /** The matching records keyed by pk. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entityName, null, filters);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return DataStore.load(entityName, filters, null, 1).length > 0;
    }

    /** Refills the multi-value field {@code multiPropKey} of {@code data}: one row per value, its {@code fbasedataid}. */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject data, String multiPropKey,
                                                                 DynamicObject[] values) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(multiPropKey);
        rows.clear();
        for (DynamicObject value : values) {
            rows.addNew().set("fbasedataid", value);
        }
        return rows;
    }

    public static void save(DynamicObject[] data) {
        DataStore.save(data);
    }
}
