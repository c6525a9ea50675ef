// Stand-in for the treasury base library's cash management init lookup; only the members this module calls.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class SystemStatusCtrolHelper {

    /** The standard currency of the org's {@code cas_cashmgtinit} record, or null. */
    public static DynamicObject getStandardCurrency(long orgId) {
        DynamicObject[] rows = DataStore.load("cas_cashmgtinit", new QFilter[]{new QFilter("org", "=", orgId)}, null, 1);
        return rows.length == 0 ? null : rows[0].getDynamicObject("standardcurrency");
    }
}
