// Stand-in for the treasury base library's interest strategies: one segment engine for balance and repayment ways.
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;

/**
 * Splits the period at rate changes and principal changes. A segment's interest is principal x rate / 100
 * x days / basis days, rounded to 2 places per segment (periodcallint, the default) or once on the total
 * (totalcallint, where the last detail takes the rounding difference). Segments with no principal give no detail.
 */
public class SegmentIntCallStragety implements IIntCallStragety {
    private final boolean balanceWay;

    /** balanceWay: the repay list holds balances, each in force from its date; otherwise repayments reducing the loan amount. */
    public SegmentIntCallStragety(boolean balanceWay) {
        this.balanceWay = balanceWay;
    }

    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        BizBillInfo bill = request.getBizBill();
        if (bill == null || bill.getBeginDate() == null || bill.getEndDate() == null) {
            return null;
        }
        IntHTRuleEnum rule = bill.getHtRule() == null ? IntHTRuleEnum.headnotail : bill.getHtRule();
        Date begin = DateUtils.truncateDate(bill.getBeginDate());
        Date end = DateUtils.truncateDate(bill.getEndDate());
        if (rule == IntHTRuleEnum.noheadnotail || rule == IntHTRuleEnum.noheadtail) {
            begin = DateUtils.getNextDay(begin, 1);
        }
        if (rule == IntHTRuleEnum.headnotail || rule == IntHTRuleEnum.noheadnotail) {
            end = DateUtils.getLastDay(end, 1);
        }
        IntBillInfo result = new IntBillInfo();
        result.setBizDate(bill.getBeginDate());
        result.setBeginDate(begin);
        result.setEndDate(end);
        result.setAmount(BigDecimal.ZERO);
        if (end.before(begin)) {
            return result;
        }
        TreeMap<Date, BigDecimal> floats = new TreeMap<>();
        TreeMap<Date, BigDecimal> principals = principals(request, bill, begin, floats);
        TreeMap<Date, BigDecimal> rates = new TreeMap<>();
        for (IntBillDetailInfo rate : IntSegmentHelper.getSubRate(request.getRateList(), begin, end)) {
            rates.put(rate.getBeginDate(), rate.getRate());
        }
        TreeSet<Date> starts = new TreeSet<>(rates.keySet());
        starts.add(begin);
        starts.addAll(principals.subMap(begin, false, end, true).keySet());

        RoundingMode mode = roundingMode(bill.getRound());
        boolean roundOnTotal = bill.getIntCalMethod() == IntCalMethodEnum.totalcallint;
        List<IntBillDetailInfo> details = result.getDetails();
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal roundedSum = BigDecimal.ZERO;
        for (Date start : starts) {
            Date next = starts.higher(start);
            Date segEnd = next == null ? end : DateUtils.getLastDay(next, 1);
            Map.Entry<Date, BigDecimal> principalEntry = principals.floorEntry(start);
            BigDecimal principle = principalEntry == null ? BigDecimal.ZERO : principalEntry.getValue();
            if (principle.signum() == 0) {
                continue;
            }
            Map.Entry<Date, BigDecimal> rateEntry = rates.floorEntry(start);
            BigDecimal rate = rateEntry == null ? BigDecimal.ZERO : rateEntry.getValue();
            Map.Entry<Date, BigDecimal> floatEntry = floats.floorEntry(start);
            BigDecimal floatSum = floatEntry == null ? BigDecimal.ZERO : floatEntry.getValue();
            InterTypeEnum intType = InterTypeEnum.normal;
            if (bill.isCalOverInt() && principle.signum() < 0) {
                // A negative principal is an overdraft: overdue interest on its size at the rate plus the overdue points.
                intType = InterTypeEnum.overdue;
                principle = principle.negate();
                floatSum = floatSum.negate();
                rate = rate.add(nvl(bill.getOverPoint()));
            }
            int days = DateUtils.getDiffDays(start, segEnd);
            int basisDay = TermHelper.getBasis_YearDay(start, segEnd, bill.getBasis());
            BigDecimal raw = principle.multiply(rate).add(floatSum).multiply(BigDecimal.valueOf(days))
                    .divide(Constants.ONE_HUNDRED.multiply(BigDecimal.valueOf(basisDay)), 10, RoundingMode.HALF_UP);
            IntBillDetailInfo detail = IntBillDetailInfo.build(details.size() + 1, start, principle);
            detail.setEndDate(segEnd);
            detail.setDays(days);
            detail.setRate(floatSum.signum() == 0 ? rate : rate.add(floatSum.divide(principle, 6, RoundingMode.HALF_UP)));
            detail.setBasisDay(basisDay);
            detail.setIntType(intType);
            detail.setAmount(raw.setScale(2, mode));
            details.add(detail);
            sum = sum.add(raw);
            roundedSum = roundedSum.add(detail.getAmount());
        }
        BigDecimal amount = roundOnTotal ? sum.setScale(2, mode) : roundedSum;
        if (roundOnTotal && !details.isEmpty()) {
            IntBillDetailInfo last = details.get(details.size() - 1);
            last.setAmount(last.getAmount().add(amount.subtract(roundedSum)));
        }
        result.setAmount(amount);
        return result;
    }

    /**
     * Principal in force from each date on. Balances of one date add up (tiers of one balance); before the
     * first balance the loan amount applies; floats gets each date's sum of principal x float rate. Repayments up to the bill's end reduce the loan amount from their
     * date, or from the begin date when they fall before it or their interest was paid with them.
     */
    private TreeMap<Date, BigDecimal> principals(IntCalRequest request, BizBillInfo bill, Date begin,
            TreeMap<Date, BigDecimal> floats) {
        List<PlanCallResult> entries = request.getRepayList() == null ? Collections.emptyList() : request.getRepayList();
        TreeMap<Date, BigDecimal> principals = new TreeMap<>();
        if (balanceWay) {
            for (PlanCallResult entry : entries) {
                if (entry != null && entry.getBizDate() != null) {
                    Date date = DateUtils.truncateDate(entry.getBizDate());
                    principals.merge(date, nvl(entry.getPrinciple()), BigDecimal::add);
                    floats.merge(date, nvl(entry.getPrinciple()).multiply(nvl(entry.getFloatRate())), BigDecimal::add);
                }
            }
            if (principals.floorKey(begin) == null) {
                principals.put(begin, nvl(bill.getLoanAmount()));
            }
            return principals;
        }
        Date last = DateUtils.truncateDate(bill.getEndDate());
        BigDecimal principle = nvl(bill.getLoanAmount());
        TreeMap<Date, BigDecimal> repays = new TreeMap<>();
        for (PlanCallResult entry : entries) {
            if (entry == null || entry.getBizDate() == null) {
                continue;
            }
            Date date = DateUtils.truncateDate(entry.getBizDate());
            if (date.after(last)) {
                continue;
            }
            if (entry.isPayInt() || !date.after(begin)) {
                principle = principle.subtract(nvl(entry.getPrinciple()));
            } else {
                repays.merge(date, nvl(entry.getPrinciple()), BigDecimal::add);
            }
        }
        principals.put(begin, principle);
        for (Map.Entry<Date, BigDecimal> repay : repays.entrySet()) {
            principle = principle.subtract(repay.getValue());
            principals.put(repay.getKey(), principle);
        }
        return principals;
    }

    private static RoundingMode roundingMode(RoundRuleEnum round) {
        if (round == RoundRuleEnum.give) {
            return RoundingMode.FLOOR;
        }
        return round == RoundRuleEnum.carry ? RoundingMode.CEILING : RoundingMode.HALF_UP;
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
