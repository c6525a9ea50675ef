package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * General-ledger balances (gl_balance: org, currency, account, itemtype, flexid, bizdate and amount,
 * the closing balance of that day for one auxiliary dimension, itemtype and flexid; rows of one day add up).
 */
public class GLBalanceHelper {

    /**
     * Daily closing balances of an account from beginDate to endDate, in date order: on each day with a row,
     * the sum of each dimension's latest amount up to that day. The balance in force on beginDate, from the
     * latest earlier rows, is keyed by beginDate when no row falls on it. itemType and flexId, when given,
     * narrow the rows to one auxiliary dimension.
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
        DynamicObjectCollection rows = QueryServiceHelper.query("gl_balance", "itemtype,flexid,bizdate,amount",
                filter.toArray(), "bizdate");
        Map<String, TreeMap<Date, BigDecimal>> dimensions = new HashMap<>();
        TreeSet<Date> days = new TreeSet<>();
        for (DynamicObject row : rows) {
            Date day = DateUtils.truncateDate(row.getDate("bizdate"));
            dimensions.computeIfAbsent(row.getString("itemtype") + "/" + row.get("flexid"), k -> new TreeMap<>())
                    .merge(day, row.getBigDecimal("amount"), BigDecimal::add);
            days.add(day);
        }
        Map<Date, BigDecimal> balances = new LinkedHashMap<>();
        Date opening = days.floor(begin);
        for (Date day : opening == null ? days : days.tailSet(opening, true)) {
            Date key = day.before(begin) ? begin : day;
            BigDecimal sum = BigDecimal.ZERO;
            for (TreeMap<Date, BigDecimal> dimension : dimensions.values()) {
                Map.Entry<Date, BigDecimal> latest = dimension.floorEntry(key);
                sum = latest == null ? sum : sum.add(latest.getValue());
            }
            balances.put(key, sum);
        }
        return balances;
    }
}
