/*
 * Loads the terms of an interest object and the rates of its rate product into one holder, built
 * only through the static init methods. Plain fields are read straight from the object, point
 * values take their sign from the matching sign field, and depositint_entry rows become principal
 * tiers. The product comes from referrate when that is set, else from a query by currency. The
 * product supplies the day basis and the rate list, which an end date trims. The getters hand out
 * the held lists themselves, so changes made to them reach this info.
 */
package kd.tmc.ifm.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RateTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.ifm.enums.IntObjectInterestTypeEnum;
import kd.tmc.ifm.helper.InterestCalcHelper;

/**
 * The terms of an interest object (ifm_intobject) for an interest run, with the rates and basis of
 * its rate product.
 */
public class IntObjectInfo {
    private Date startIntDate;
    private Date lastIntDate;
    private Date lastPreIntDate;
    private BigDecimal intThresholdBalance;
    private BigDecimal freeBalance;
    private BigDecimal initIntBalance;
    private BigDecimal overPoints;
    /**
     * Null when interesttype holds an unknown or missing code.
     */
    private IntObjectInterestTypeEnum interestType;
    /**
     * Never null after loading, since toBasis falls back to Actual_365.
     */
    private BasisEnum basis;
    /**
     * Rates in ascending effective date, already cut to the end date given at load.
     */
    private List<RateInfo> rateList = new ArrayList<>();
    /**
     * Tiers in entry order. PrincipleFloatRateInfo.splitFloatRateByList sorts its own copy.
     */
    private List<PrincipleFloatRateInfo> principleFloatRateList = new ArrayList<>();

    /**
     * Without an end date, every rate of the product is kept.
     */
    public static IntObjectInfo initInitObjectInfo(DynamicObject intObject) {
        return initInitObjectInfo(intObject, null);
    }

    /**
     * Reads the interest object. The rates and basis come from its product: referrate when set,
     * else the enabled demand-deposit product of its currency. With an end date only the rates
     * effective by that date are kept.
     */
    public static IntObjectInfo initInitObjectInfo(DynamicObject intObject, Date endDate) {
        IntObjectInfo info = new IntObjectInfo();
        info.startIntDate = intObject.getDate("startintdate");
        info.lastIntDate = intObject.getDate("lastintdate");
        info.lastPreIntDate = intObject.getDate("lastpreintdate");
        info.intThresholdBalance = intObject.getBigDecimal("intthreshold");
        info.freeBalance = intObject.getBigDecimal("intfreeamt");
        info.initIntBalance = intObject.getBigDecimal("initaccum");
        // With the subtract sign, a null overpoints throws NullPointerException in signed. With
        // any other sign it stays null.
        info.overPoints = signed(intObject.getBigDecimal("overpoints"), intObject.getString("oversign"));
        info.interestType = IntObjectInterestTypeEnum.getByValue(intObject.getString("interesttype"));
        for (DynamicObject tier : intObject.getDynamicObjectCollection("depositint_entry")) {
            // build turns a null begin amount or float point into zero. A null float point with
            // the subtract sign throws in signed before build runs.
            info.principleFloatRateList.add(PrincipleFloatRateInfo.build(tier.getBigDecimal("depositamtbegin"),
                    tier.getBigDecimal("depositamtend"), signed(tier.getBigDecimal("intfloatpoint"), tier.getString("intfloatway"))));
        }
        DynamicObject product = getProduct(intObject);
        // No product gives Actual_365 and an empty rate list.
        info.basis = toBasis(product == null ? null : product.getString("interestratedays"));
        if (product != null) {
            for (RateInfo rate : querySubsectionRateList(product)) {
                // A rate effective on the end date itself is kept. With rates from 1 January and 1
                // June and an end date of 31 May, only the first stays.
                if (endDate == null || rate.getEffectiveDate().compareTo(endDate) <= 0) {
                    info.rateList.add(rate);
                }
            }
        }
        return info;
    }

    /**
     * The product's rate history (hist_entry e_effectivedate/e_price) and its current price
     * (effectivedate/price) as yearly rates in date order; the current price wins on the same date.
     */
    public static Set<RateInfo> querySubsectionRateList(DynamicObject product) {
        // Keyed by date, so a later entry for the same day replaces an earlier one, and iteration
        // runs in ascending date order.
        TreeMap<Date, BigDecimal> prices = new TreeMap<>();
        for (DynamicObject row : product.getDynamicObjectCollection("hist_entry")) {
            // Rows without an effective date are skipped, so every returned rate has one and the
            // end-date filter never sees null.
            if (row.getDate("e_effectivedate") != null) {
                prices.put(DateUtils.truncateDate(row.getDate("e_effectivedate")), row.getBigDecimal("e_price"));
            }
        }
        // This is put after the history, so the current price overrides a history row of the same
        // day. A history row of 1.8 and a current price of 1.5, both from 1 June, yield one rate
        // of 1.5 from 1 June.
        if (product.getDate("effectivedate") != null) {
            prices.put(DateUtils.truncateDate(product.getDate("effectivedate")), product.getBigDecimal("price"));
        }
        // Insertion order keeps the map's ascending dates.
        Set<RateInfo> rates = new LinkedHashSet<>();
        for (Map.Entry<Date, BigDecimal> price : prices.entrySet()) {
            RateInfo rate = new RateInfo();
            rate.setEffectiveDate(price.getKey());
            rate.setRate(price.getValue());
            rate.setRateType(RateTypeEnum.YEAR);
            rates.add(rate);
        }
        return rates;
    }

    private static DynamicObject getProduct(DynamicObject intObject) {
        DynamicObject referRate = intObject.getDynamicObject("referrate");
        if (referRate != null) {
            // Loads the product anew by the key of the referenced rate instead of using the
            // referenced object's fields.
            return TmcDataServiceHelper.loadSingle(referRate.getPkValue(), "ifm_product");
        }
        DynamicObject currency = intObject.getDynamicObject("currency");
        // No currency means no product.
        return currency == null ? null : InterestCalcHelper.queryProduct(currency);
    }

    /**
     * interestratedays "360" gives Actual_360; anything else, or no product, gives Actual_365.
     */
    private static BasisEnum toBasis(String days) {
        return "360".equals(days) ? BasisEnum.Actual_360 : BasisEnum.Actual_365;
    }

    private static BigDecimal signed(BigDecimal points, String sign) {
        // A null sign or any other value leaves the points unchanged, while SUBTRACT turns 0.5
        // into -0.5.
        return RateSignEnum.SUBTRACT.getValue().equals(sign) ? points.negate() : points;
    }

    public Date getStartIntDate() {
        return startIntDate;
    }

    public Date getLastIntDate() {
        return lastIntDate;
    }

    public Date getLastPreIntDate() {
        return lastPreIntDate;
    }

    public BigDecimal getIntThresholdBalance() {
        return intThresholdBalance;
    }

    public BigDecimal getFreeBalance() {
        return freeBalance;
    }

    public BigDecimal getInitIntBalance() {
        return initIntBalance;
    }

    public BigDecimal getOverPoints() {
        return overPoints;
    }

    public IntObjectInterestTypeEnum getInterestType() {
        return interestType;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public List<RateInfo> getRateList() {
        return rateList;
    }

    public List<PrincipleFloatRateInfo> getPrincipleFloatRateList() {
        return principleFloatRateList;
    }
}
