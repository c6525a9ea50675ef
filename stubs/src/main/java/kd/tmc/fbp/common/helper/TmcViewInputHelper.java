// Stand-in for the treasury base library's form entry filler; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class TmcViewInputHelper {

    /** Adds one row to the model's entry per map, each map giving field values. */
    public static void batchFillEntity(String entryKey, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            int rowIndex = model.createNewEntryRow(entryKey);
            for (Map.Entry<String, Object> field : row.entrySet()) {
                model.setValue(field.getKey(), field.getValue(), rowIndex);
            }
        }
    }
}
