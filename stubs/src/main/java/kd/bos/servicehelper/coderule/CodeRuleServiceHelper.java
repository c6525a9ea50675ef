// Stand-in for the host platform's code rule service (kd.bos); only the members this module calls.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Numbers come from a counter per entity kept in the store: rows of entity (String), prefix (String,
 * optional; the entity name and "-" when unset) and counter (Long, the last number given). A number is the
 * prefix and the counter padded to six digits, e.g. "ifm_transhandlebill-000001".
 */
public class CodeRuleServiceHelper {
    private static final String CODE_RULE_ENTITY = "bos_coderule";

    /**
     * Also takes the next number: the module saves a readNumber result as the bill number, so handing the
     * same number out twice would give two bills one number.
     */
    public static String readNumber(String entityName, DynamicObject data, String orgId) {
        return next(entityName);
    }

    public static String getNumber(String entityName, DynamicObject data, String orgId) {
        return next(entityName);
    }

    private static synchronized String next(String entityName) {
        DynamicObject[] rules = DataStore.load(CODE_RULE_ENTITY, new QFilter("entity", "=", entityName).toArray(), null, 1);
        DynamicObject rule = rules.length > 0 ? rules[0] : BusinessDataServiceHelper.newDynamicObject(CODE_RULE_ENTITY);
        rule.set("entity", entityName);
        long counter = rule.getLong("counter") + 1;
        rule.set("counter", counter);
        DataStore.save(new DynamicObject[]{rule});
        String prefix = rule.getString("prefix");
        return (prefix == null ? entityName + "-" : prefix) + String.format("%06d", counter);
    }
}
