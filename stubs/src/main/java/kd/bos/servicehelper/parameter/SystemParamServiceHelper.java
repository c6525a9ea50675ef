// Stand-in for the host platform's system parameter service (kd.bos); only the members this module calls.
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {
    /** App parameters: rows of app (String), org (Long), key (String), value (String). */
    private static final String APP_PARAM_ENTITY = "bos_appparam";

    /** The saved value of the key for the parameter's app and org, or null. */
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        QFilter[] filters = {new QFilter("app", "=", param.getAppId()), new QFilter("org", "=", param.getOrgId()),
                new QFilter("key", "=", key)};
        DynamicObject[] rows = DataStore.load(APP_PARAM_ENTITY, filters, null, 1);
        return rows.length == 0 ? null : rows[0].get("value");
    }
}
