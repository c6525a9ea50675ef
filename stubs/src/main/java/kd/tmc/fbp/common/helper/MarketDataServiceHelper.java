// Stand-in for the treasury base library's market data (reference rate) lookup; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class MarketDataServiceHelper {

    /**
     * The reference rates (entity {@code md_referrate}: number, effectdate, rate in percent) in force
     * from {@code beginDate} to {@code endDate}, keyed by effective date: the latest rate effective on
     * or before the begin date, and every rate effective after it up to the end date. A null begin or
     * end date leaves that side open.
     */
    public static Map<Date, BigDecimal> referRate(String referRateNumber, Date beginDate, Date endDate) {
        Map<Date, BigDecimal> rates = new TreeMap<>();
        DynamicObject[] rows = DataStore.load("md_referrate",
                new QFilter[]{new QFilter("number", "=", referRateNumber)}, null, -1);
        Date inForce = null;
        BigDecimal inForceRate = null;
        for (DynamicObject row : rows) {
            Date effect = row.getDate("effectdate");
            if (effect == null || (endDate != null && effect.after(endDate))) {
                continue;
            }
            if (beginDate != null && !effect.after(beginDate)) {
                if (inForce == null || !effect.before(inForce)) {
                    inForce = effect;
                    inForceRate = row.getBigDecimal("rate");
                }
            } else {
                rates.put(effect, row.getBigDecimal("rate"));
            }
        }
        if (inForce != null) {
            rates.put(inForce, inForceRate);
        }
        return rates;
    }
}
