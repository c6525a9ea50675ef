// Stand-in for the host platform's base data reference check (kd.bos); only the members this module calls.
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

public class BaseDataRefrenceHelper {
    /**
     * For each pk, whether a record of another entity (not in ignoreRefEntityIds) refers to it: holds a
     * reference (a data object) of the entity with that id, in its head or in an entry row; a reference set as a
     * bare id is not seen. The result names the first
     * referring entity found. The fourth argument and the option are not used by the stand-in.
     */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entityName, Object[] pks,
            List<String> ignoreRefEntityIds, Object refKeys, OperateOption option) {
        Map<Object, BaseDataCheckRefrenceResult> results = new LinkedHashMap<>();
        for (Object pk : pks) {
            String referrer = null;
            for (String entity : DataStore.entityNames()) {
                if (referrer != null || entity.equals(entityName)
                        || (ignoreRefEntityIds != null && ignoreRefEntityIds.contains(entity))) {
                    continue;
                }
                for (DynamicObject obj : DataStore.loadAll(entity)) {
                    if (refersTo(obj, entityName, pk)) {
                        referrer = entity;
                        break;
                    }
                }
            }
            results.put(pk, new BaseDataCheckRefrenceResult(referrer == null ? null : new BaseDataRefenceKey(referrer)));
        }
        return results;
    }

    private static boolean refersTo(DynamicObject obj, String entityName, Object pk) {
        for (String prop : obj.getDataEntityType().getProperties().keySet()) {
            Object value = obj.get(prop);
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                if (entityName.equals(ref.getDataEntityType().getName()) && samePk(ref.getPkValue(), pk)) {
                    return true;
                }
            } else if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (refersTo(row, entityName, pk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean samePk(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
