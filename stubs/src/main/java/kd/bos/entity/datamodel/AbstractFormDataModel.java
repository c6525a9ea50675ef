// Stand-in for the host platform's form data model (kd.bos): head values and entry rows kept in memory.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class AbstractFormDataModel implements IDataModel {
    private final String entityName;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> entries = new HashMap<>();
    private String lastEntryKey;

    public AbstractFormDataModel(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public Object getValue(String prop) {
        return values.get(prop);
    }

    public void setValue(String prop, Object value) {
        values.put(prop, value);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    /** The live rows (field name to value) of an entry; empty at first. */
    public List<Map<String, Object>> getEntryRows(String entryKey) {
        return entries.computeIfAbsent(entryKey, k -> new ArrayList<>());
    }

    /** Appends an empty row to the entry and returns its index. */
    public int createNewEntryRow(String entryKey) {
        lastEntryKey = entryKey;
        List<Map<String, Object>> rows = getEntryRows(entryKey);
        rows.add(new HashMap<>());
        return rows.size() - 1;
    }

    /** Sets a field of a row of the entry a row was last created in. */
    public void setValue(String prop, Object value, int row) {
        getEntryRows(lastEntryKey).get(row).put(prop, value);
    }
}
