// Stand-in for the treasury base library's permitted-org lookup; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class TmcOrgDataHelper {

    /**
     * The orgs granted to the user, from {@code perm_userorg} records (user, org, app, entity,
     * permitem): those of the app, the form {@code permItem} and the permission item {@code permItemId}.
     */
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String permItem, String permItemId) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entity", "=", permItem), new QFilter("permitem", "=", permItemId)};
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : DataStore.load("perm_userorg", filters, null, -1)) {
            Long orgId = row.getLong("org");
            if (!orgIds.contains(orgId)) {
                orgIds.add(orgId);
            }
        }
        return orgIds;
    }
}
