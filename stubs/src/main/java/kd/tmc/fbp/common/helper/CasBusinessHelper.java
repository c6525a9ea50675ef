// Stand-in for the treasury base library's cash management lookups; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class CasBusinessHelper {

    /**
     * The amount of the latest {@code cas_accountbalance} record (by bookdate) of the org, account and
     * currency, or null when there is none. A null org does not narrow the search.
     */
    public static BigDecimal getBalance(Long orgId, Long accountId, Long currencyId) {
        if (accountId == null || currencyId == null) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("bankaccount", "=", accountId));
        filters.add(new QFilter("currency", "=", currencyId));
        if (orgId != null) {
            filters.add(new QFilter("org", "=", orgId));
        }
        DynamicObject[] rows = DataStore.load("cas_accountbalance", filters.toArray(new QFilter[0]), "bookdate desc", 1);
        return rows.length == 0 ? null : rows[0].getBigDecimal("amount");
    }
}
