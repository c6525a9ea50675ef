// Stand-in for the host platform's query service (kd.bos); flat rows from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy,
                                                int top) {
        return DataStore.query(entityName, selectFields, filters, orderBy, top);
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        // This stub ignores the algoKey; rows come from the in-memory store like the other query
        // overloads.
        return DataStore.query(entityName, selectFields, filters, orderBy, top);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = DataStore.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entityName, "id", filters, orderBy, top)) {
            pks.add(row.get("id"));
        }
        return pks;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.query(entityName, "id", filters, null, 1).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        // This stub builds the whole DataSet in memory from every matching row at once, keyed by
        // each trimmed selectFields entry.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entityName, selectFields, filters, orderBy, -1)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String f : selectFields.split(",")) {
                if (!f.trim().isEmpty()) {
                    values.put(f.trim(), row.get(f.trim()));
                }
            }
            rows.add(values);
        }
        return DataSet.of(rows);
    }
}
