// Stand-in for the host platform's parameter helper (kd.bos); only the members this module calls.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class ParameterHelper {
    /** Saved user list options: rows of user (Long), entity (String) and options (a JSON object text). */
    private static final String LIST_OPTION_ENTITY = "bos_listuseroption";

    /**
     * The form's default options (a JSON object text, may be null) with the user's saved options for the
     * entity laid over them, rows in id order. The fourth argument is not used by the stand-in.
     */
    public static Map<String, Object> getListOptions(long userId, String entityKey, String defaultOption, Object listKey) {
        Map<String, Object> options = new LinkedHashMap<>();
        putJson(options, defaultOption);
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("entity", "=", entityKey)};
        for (DynamicObject row : DataStore.load(LIST_OPTION_ENTITY, filters, "id", -1)) {
            putJson(options, row.getString("options"));
        }
        return options;
    }

    private static void putJson(Map<String, Object> options, String json) {
        if (json != null && !json.trim().isEmpty()) {
            options.putAll(JSON.parseObject(json));
        }
    }
}
