package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * General-ledger balances (gl_balance: org, currency, account, itemtype, flexid, bizdate and amount,
 * the closing balance of that day; rows of one day add up).
 */
public class GLBalanceHelper {

    /**
     * Daily closing balances of an account from beginDate to endDate, in date order. The balance in
     * force on beginDate, from the latest earlier row, is keyed by beginDate when no row falls on it.
     * itemType and flexId, when given, narrow the rows to one auxiliary dimension.
     */
    public static Map<Date, BigDecimal> getBalance(Long orgId, Long currencyId, Long accountId, String itemType,
                                                   Long flexId, Date beginDate, Date endDate) {
        Date begin = DateUtils.truncateDate(beginDate);
        QFilter filter = new QFilter("org", QCP.equals, orgId);
        filter.and(new QFilter("currency", QCP.equals, currencyId));
        filter.and(new QFilter("account", QCP.equals, accountId));
        filter.and(new QFilter("bizdate", QCP.less_equals, DateUtils.truncateDate(endDate)));
        if (itemType != null) {
            filter.and(new QFilter("itemtype", QCP.equals, itemType));
        }
        if (flexId != null) {
            filter.and(new QFilter("flexid", QCP.equals, flexId));
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("gl_balance", "bizdate,amount", filter.toArray(), "bizdate");
        TreeMap<Date, BigDecimal> days = new TreeMap<>();
        for (DynamicObject row : rows) {
            days.merge(DateUtils.truncateDate(row.getDate("bizdate")), row.getBigDecimal("amount"), BigDecimal::add);
        }
        Map<Date, BigDecimal> balances = new LinkedHashMap<>();
        Map.Entry<Date, BigDecimal> opening = days.lowerEntry(begin);
        if (opening != null && !days.containsKey(begin)) {
            balances.put(begin, opening.getValue());
        }
        balances.putAll(days.tailMap(begin, true));
        return balances;
    }
}
