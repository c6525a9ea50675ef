// Stand-in for the treasury base library's app parameter reader; only the members this module calls.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Reads {@code bos_appparam} records (app, org, key, value). */
public class TmcParameterHelper {

    /** The value of the app's parameter for the org, or null when not set. */
    public static String getAppStringParameter(String appId, Long orgId, String key) {
        QFilter[] filters = {new QFilter("app", "=", appId), new QFilter("org", "=", orgId), new QFilter("key", "=", key)};
        DynamicObject[] rows = DataStore.load("bos_appparam", filters, null, 1);
        return rows.length == 0 ? null : rows[0].getString("value");
    }

    /** True when the value is "true" (or "1"); false when it is anything else or not set. */
    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        String value = getAppStringParameter(appId, orgId, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
