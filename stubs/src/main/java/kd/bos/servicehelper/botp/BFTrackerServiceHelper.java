// Stand-in for the host platform's bill-flow tracker (kd.bos); only the members this module calls.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class BFTrackerServiceHelper {
    /**
     * Target entity to ids of the records, in any entity, whose sourcebilltype is the source entity and whose
     * sourcebillid is one of the ids (the two fields a push sets).
     */
    public static Map<String, HashSet<Long>> findTargetBills(String srcEntity, Long[] srcBillIds) {
        Set<Long> wanted = new HashSet<>(Arrays.asList(srcBillIds));
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (String entity : DataStore.entityNames()) {
            for (DynamicObject bill : DataStore.loadAll(entity)) {
                if (srcEntity.equals(bill.get("sourcebilltype")) && wanted.contains(bill.getLong("sourcebillid"))) {
                    targets.computeIfAbsent(entity, k -> new HashSet<>()).add(((Number) bill.getPkValue()).longValue());
                }
            }
        }
        return targets;
    }
}
