// Stand-in for the financing cloud's loan interest service ("intCalcService"): interest of a stored cfm_loanbill by the interest engine.
package kd.tmc.cfm.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.factory.IntCallFactory;

/**
 * Reads from cfm_loanbill: drawamount, notrepayamount (the principal when set), interestrate (percent a year,
 * from startintdate or else bizdate), the entry rateentry (effectivedate, rate) of later rate changes, basis,
 * repaymentway, currency, and endinstdate (last day whose interest is settled).
 */
public class IntCalcService {

    /** Interest on the outstanding principal from beginDate (or the first unsettled day) to endDate. */
    public static IntBillInfo callLoanInt(Long loanBillId, Date beginDate, Date endDate) {
        DynamicObject loanBill = load(loanBillId);
        BigDecimal principle = loanBill.get("notrepayamount") != null ? loanBill.getBigDecimal("notrepayamount")
                : loanBill.getBigDecimal("drawamount");
        return calc(loanBill, beginDate != null ? beginDate : intStartDate(loanBill), endDate, principle);
    }

    /** Interest due with a repayment: on repayAmt (or the outstanding principal) from the first unsettled day to endDate. */
    public static IntBillInfo calRepayInt(Long loanBillId, Date endDate, BigDecimal repayAmt) {
        if (repayAmt == null) {
            return callLoanInt(loanBillId, null, endDate);
        }
        DynamicObject loanBill = load(loanBillId);
        return calc(loanBill, intStartDate(loanBill), endDate, repayAmt);
    }

    private static DynamicObject load(Long loanBillId) {
        DynamicObject loanBill = loanBillId == null ? null : DataStore.loadSingle(loanBillId, "cfm_loanbill");
        if (loanBill == null) {
            throw new KDBizException("Loan bill " + loanBillId + " does not exist.");
        }
        return loanBill;
    }

    private static Date intStartDate(DynamicObject loanBill) {
        Date settled = loanBill.getDate("endinstdate");
        return settled != null ? DateUtils.getNextDay(settled, 1) : startDate(loanBill);
    }

    /** The interest start date, or else the business date. */
    private static Date startDate(DynamicObject loanBill) {
        Date start = loanBill.getDate("startintdate");
        return start != null ? start : loanBill.getDate("bizdate");
    }

    private static IntBillInfo calc(DynamicObject loanBill, Date beginDate, Date endDate, BigDecimal principle) {
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setLoanAmount(principle);
        bizBill.setBeginDate(beginDate);
        bizBill.setEndDate(endDate);
        bizBill.setBasis(BasisEnum.getEnum(loanBill.getString("basis")));
        String repayWay = loanBill.getString("repaymentway");
        for (RepaymentWayEnum way : RepaymentWayEnum.values()) {
            if (way.name().equals(repayWay)) {
                bizBill.setRepayWay(way);
            }
        }
        bizBill.setCurrencyId(loanBill.getLong("currency"));
        Set<RateInfo> rates = new HashSet<>();
        Date rateDate = startDate(loanBill);
        rates.add(rate(rateDate != null ? rateDate : beginDate, loanBill.getBigDecimal("interestrate")));
        for (DynamicObject row : loanBill.getDynamicObjectCollection("rateentry")) {
            if (row.getDate("effectivedate") != null) {
                rates.add(rate(row.getDate("effectivedate"), row.getBigDecimal("rate")));
            }
        }
        IntCalRequest request = new IntCalRequest();
        request.setBizBill(bizBill);
        request.setRateList(rates);
        request.setRepayList(new ArrayList<>());
        return IntCallFactory.getInstance(bizBill.getRepayWay()).callInt(request);
    }

    private static RateInfo rate(Date effectiveDate, BigDecimal rate) {
        RateInfo info = new RateInfo();
        info.setEffectiveDate(effectiveDate);
        info.setRate(rate);
        return info;
    }
}
