// Stand-in for the host platform's base data service (kd.bos); only the members this module calls.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /**
     * Exchange rates: rows of exratetable (the rate table id or reference), orgcur (source currency),
     * cur (target currency), excval (the rate), effectdate (first day it holds) and quotetype
     * ("0" direct, "1" indirect; "0" when unset).
     */
    private static final String EXRATE_ENTITY = "bd_exrate";

    /** Base data an org may use: here the records the org created (field createorg). */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    /** As above for several orgs; the stand-in does not use the flag. */
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean flag) {
        return new QFilter("createorg", "in", new ArrayList<>(orgIds));
    }

    /** The rate of the table from source to target currency effective on the date, or null. */
    public static BigDecimal getExchangeRate(Long exRateTableId, Long srcCurrencyId, Long tgtCurrencyId, Date date) {
        DynamicObject rate = findRate(exRateTableId, srcCurrencyId, tgtCurrencyId, date);
        return rate == null ? null : rate.getBigDecimal("excval");
    }

    /** "exchangeRate" and "quoteType" of the rate effective on the date, or null when there is none. */
    public static Map<String, Object> getExchangeRateMap(long srcCurrencyId, long tgtCurrencyId, long exRateTableId, Date date) {
        DynamicObject rate = findRate(exRateTableId, srcCurrencyId, tgtCurrencyId, date);
        if (rate == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("exchangeRate", rate.getBigDecimal("excval"));
        String quoteType = rate.getString("quotetype");
        map.put("quoteType", quoteType == null ? "0" : quoteType);
        return map;
    }

    /** The latest rate row effective on or before the date (any date when null). */
    private static DynamicObject findRate(Long tableId, Long srcCurrencyId, Long tgtCurrencyId, Date date) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("exratetable", "=", tableId));
        filters.add(new QFilter("orgcur", "=", srcCurrencyId));
        filters.add(new QFilter("cur", "=", tgtCurrencyId));
        if (date != null) {
            filters.add(new QFilter("effectdate", "<=", date));
        }
        DynamicObject[] rates = DataStore.load(EXRATE_ENTITY, filters.toArray(new QFilter[0]), "effectdate desc", 1);
        return rates.length == 0 ? null : rates[0];
    }
}
