/*
 * Works out interest for an internal interest-bearing object over a requested date range. The
 * entry method clamps the range to the object's start date and picks the rates that apply. It may
 * first compute interest on an initial accumulated balance and apply a minimum-balance threshold.
 * The balances then go to a repayment-way strategy, either as they are or split into principal
 * tiers. Both results are merged into one bill. The request object is shared state: several
 * helpers rewrite its begin date, rate list, balance list and repayment way in place, so later
 * steps see what earlier steps set.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RateTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.ifm.bean.AccountBalanceInfo;
import kd.tmc.ifm.bean.IntObjectCalcRequest;
import kd.tmc.ifm.bean.IntObjectInfo;
import kd.tmc.ifm.bean.PrincipleFloatRateInfo;

public class IntObjectCalcHelper {
    private static final Log logger = LogFactory.getLog(IntObjectCalcHelper.class);
    private static final int INITIAL_CAPACITY = 16;

    /**
     * 内部计息对象各种类型利息计算
     *
     * @param calcRequest
     * @return
     */
    public static IntBillInfo calcIntObjectInterest(IntObjectCalcRequest calcRequest) {
        IntObjectInfo intObjectInfo = calcRequest.getIntObjectInfo();
        // The begin date is moved forward to the start date when it is later, so no interest is
        // counted before the object starts accruing. The end-date check below depends on this
        // adjustment.
        Date startIntDate = intObjectInfo.getStartIntDate();
        //如果计息起始日期大于开始日期
        if (startIntDate.after(calcRequest.getBeginDate())) {
            //取最新启用日期
            calcRequest.setBeginDate(startIntDate);
        }
        //计息结束日期不能早于启用日期
        if (calcRequest.getEndDate().before(calcRequest.getBeginDate())) {
            logger.error("计息结束日期不能早于启用日期");
            // This early return carries a zero amount and no details, and it leaves the biz, begin
            // and end dates unset.
            IntBillInfo intBillInfo = new IntBillInfo();
            intBillInfo.setAmount(BigDecimal.ZERO);
            intBillInfo.setDetails(Collections.emptyList());
            return intBillInfo;
        }

        // The object's own list is sorted in place. getNearestRateInfo scans from the end and
        // needs ascending order, and calIntByInitIntBalance gets this same list.
        List<RateInfo> allRateList = intObjectInfo.getRateList();
        // 将利率实体按生效日期排序(升序)
        Collections.sort(allRateList, Comparator.comparing(RateInfo::getEffectiveDate));
        //余额类型利率查询
        calcRequest.setRateList(queryRateList(allRateList, intObjectInfo, calcRequest.getBeginDate()));

        // The bill for the initial accumulation is worked out before the threshold check. That way
        // it can still be returned when every period balance falls below the threshold.
        logger.info("内部计息对象计息请求参数: {}", SerializationUtils.toJsonString(calcRequest));
        //1.产品有期初本金时计算初始积数利息
        IntBillInfo initBalanceBillInfo = calIntByInitIntBalance(intObjectInfo, calcRequest, allRateList);
        //3. 有利息起算金额时计算利息起算金额
        IntBillInfo intBillInfo = checkIntThreshold(calcRequest, intObjectInfo.getIntThresholdBalance());
        if (intBillInfo != null) {
            //余额均未达到起算金额时，优先返回初始积数利息
            return initBalanceBillInfo != null ? initBalanceBillInfo : intBillInfo;
        }

        // The non-zero filter below serves only as the emptiness test. The full list, zero entries
        // included, goes on to the calculation.
        List<AccountBalanceInfo> balanceList = calcRequest.getBalanceList();
        //减免余额
        AccountBalanceInfo.subtractFreeBalance(intObjectInfo.getFreeBalance(), balanceList);
        //过滤本金为0的数据
        List<AccountBalanceInfo> balances = balanceList.stream().filter(b -> b.getPrinciple().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(balances)) {
            //本金为0
            return initBalanceBillInfo != null ? initBalanceBillInfo : buildIntBillInfo(calcRequest.getBeginDate(), calcRequest.getBeginDate(), calcRequest.getEndDate(), BigDecimal.ZERO, Collections.emptyList());
        }

        IntBillInfo billInfo = null;
        //是否本金累进，有本金累进利率时，按照本金累进算法计算
        List<PrincipleFloatRateInfo> floatRateList = intObjectInfo.getPrincipleFloatRateList();
        // When principal tiers are set, the balances are split per tier before calculation.
        // Otherwise they are only sorted by biz date and passed on whole. Both paths use the
        // zhyeNew repayment way.
        if (floatRateList != null && !floatRateList.isEmpty()) {
            billInfo = calcIntByPrincipleFloatRate(calcRequest, floatRateList);
        } else {
            Collections.sort(balanceList, Comparator.comparing(PlanCallResult::getBizDate));
            calcRequest.setRepaymentWay(RepaymentWayEnum.zhyeNew);
            billInfo = calcInterest(calcRequest);
        }
        // When both bills exist, the regular bill absorbs the initial one. Amounts are summed, the
        // begin date becomes the initial bill's begin date, and the initial details are placed
        // first.
        if (initBalanceBillInfo != null) {
            if (billInfo == null) {
                return initBalanceBillInfo;
            }
            if (EmptyUtil.isEmpty(billInfo.getAmount())) {
                //利息为空时结束日期取业务日期前一天
                billInfo.setEndDate(DateUtils.getLastDay(billInfo.getBizDate(), 1));
            }
            billInfo.setAmount(billInfo.getAmount().add(initBalanceBillInfo.getAmount()));
            billInfo.setBeginDate(initBalanceBillInfo.getBeginDate());
            billInfo.getDetails().addAll(0, initBalanceBillInfo.getDetails());
            // The details are copied and sorted by end date only to find the latest one. The
            // bill's own detail list keeps its insertion order.
            List<IntBillDetailInfo> sortedList = billInfo.getDetails().stream().sorted(Comparator.comparing(r -> r.getEndDate())).collect(Collectors.toList());
            //按结束日期排序
            if (EmptyUtil.isNoEmpty(sortedList)) {
                IntBillDetailInfo detailInfo = sortedList.get(sortedList.size() - 1);
                Date endDate = billInfo.getEndDate();
                // If the bill ends later than its last detail, a zero-amount, zero-principal
                // detail is added to fill the gap. For example, if the last detail ends on the
                // 10th and the bill ends on the 15th, the filler runs from the 11th to the 15th.
                // It copies the last detail's rate, basis and interest type.
                if (EmptyUtil.isNoEmpty(endDate) && endDate.compareTo(detailInfo.getEndDate()) != 0) {
                    //补充最后一条计息明细至结束日期
                    IntBillDetailInfo addIntDetail = IntBillDetailInfo.build(1, DateUtils.getNextDay(detailInfo.getEndDate(), 1), BigDecimal.ZERO);
                    addIntDetail.setAmount(BigDecimal.ZERO);
                    addIntDetail.setEndDate(endDate);
                    addIntDetail.setBasisDay(detailInfo.getBasisDay());
                    addIntDetail.setPrinciple(BigDecimal.ZERO);
                    addIntDetail.setRate(detailInfo.getRate());
                    addIntDetail.setIntType(detailInfo.getIntType());
                    addIntDetail.setDays(DateUtils.getDiffDays(addIntDetail.getBeginDate(), addIntDetail.getEndDate()));
                    billInfo.getDetails().add(addIntDetail);
                }
            }
        }
        logger.info("账户余额计算利息结果: {}", SerializationUtils.toJsonString(billInfo));
        return billInfo;

    }

    private static IntBillInfo calcIntByPrincipleFloatRate(IntObjectCalcRequest calcRequest, List<PrincipleFloatRateInfo> floatRateList) {
        // Swaps the request's balance list for the tiered list, so calcInterest sees one entry per
        // tier per date.
        List<AccountBalanceInfo> balanceList = calcRequest.getBalanceList();
        //有本金累进时构造带利率的本金列表
        balanceList = buildAccountBalanceInfoList(floatRateList, calcRequest.getRateList(), balanceList);
        //重设本金带利率列表
        calcRequest.setBalanceList(balanceList);
        //策略余额现算
        calcRequest.setRepaymentWay(RepaymentWayEnum.zhyeNew);
        //余额类型现算
        return calcInterest(calcRequest);
    }

    /**
     * 移除范围外余额
     */
    private static void removeOutRangeBalance(IntObjectCalcRequest calcRequest, List<AccountBalanceInfo> balanceList) {
        // Walks backwards so each removal does not shift entries not yet visited. It keeps
        // balances dated within the begin and end dates inclusive.
        for (int i = balanceList.size() - 1; i >= 0; i--) {
            AccountBalanceInfo balanceInfo = balanceList.get(i);
            Date bizDate = balanceInfo.getBizDate();
            if (bizDate.compareTo(calcRequest.getBeginDate()) < 0 || bizDate.compareTo(calcRequest.getEndDate()) > 0) {
                balanceList.remove(i);
            }
        }
    }

    /**
     * 移除范围外利率
     */
    private static void removeOutRangeRate(IntObjectCalcRequest calcRequest, List<RateInfo> rateList) {
        // Only rates effective after the end date are dropped. Earlier rates are kept because they
        // can still govern the start of the range.
        for (int i = rateList.size() - 1; i >= 0; i--) {
            RateInfo rateInfo = rateList.get(i);
            Date effectiveDate = rateInfo.getEffectiveDate();
            if (effectiveDate.compareTo(calcRequest.getEndDate()) > 0) {
                rateList.remove(i);
            }
        }
    }

    //计息
    private static IntBillInfo calcInterest(IntObjectCalcRequest calcRequest) {
        // Turns the request into the generic interest request. The strategy is chosen from the
        // repayment way stored on the bill, so setRepaymentWay must be called before this.
        IntCalRequest request = new IntCalRequest();

        BizBillInfo bizBill = getBizBill(calcRequest);
        request.setBizBill(bizBill);
        // Copying the rates into a HashSet drops their order and merges entries that compare
        // equal.
        request.setRateList(new HashSet<>(calcRequest.getRateList()));
        request.setRepayList(calcRequest.transPlanCallResultList());
        IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());
        return stragety.callInt(request);

    }

    private static BizBillInfo getBizBill(IntObjectCalcRequest calcRequest) {
        IntObjectInfo intObjectInfo = calcRequest.getIntObjectInfo();
        // The loan amount comes from the request's balance, and a missing overdue point defaults
        // to zero. The head-no-tail rule is set only for pre-calculation. Otherwise the rule stays
        // at whatever BizBillInfo defaults to.
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setLoanAmount(calcRequest.getBalance());
        bizBill.setBeginDate(calcRequest.getBeginDate());
        bizBill.setEndDate(calcRequest.getEndDate());
        bizBill.setRepayWay(calcRequest.getRepaymentWay());
        bizBill.setBasis(intObjectInfo.getBasis());
        bizBill.setCurrencyId(calcRequest.getCurrencyId());
        bizBill.setCalOverInt(calcRequest.isCalOverInt());
        bizBill.setOverPoint(intObjectInfo.getOverPoints() != null ? intObjectInfo.getOverPoints() : BigDecimal.ZERO);
        if (calcRequest.isPreCallInt()) bizBill.setHtRule(IntHTRuleEnum.headnotail);
        return bizBill;
    }

    /**
     * 查询利率生效日期数据
     *
     * @param rateInfoSet 利率列表
     * @param intObjectInfo
     * @param beginDate   计息开始日期
     * @return
     */
    private static List<RateInfo> queryRateList(List<RateInfo> rateInfoSet, IntObjectInfo intObjectInfo, Date beginDate) {

        // Returns an empty list when there are no rates or the object has no interest type.
        if (CollectionUtils.isEmpty(rateInfoSet) || intObjectInfo.getInterestType() == null) {
            return Collections.emptyList();
        }

        // ENABLEDATE keeps only the latest rate effective on or before the start date.
        // THISDRAWDATE keeps only the earliest rate effective on or after the begin date. Any
        // other type passes the caller's sorted list through unchanged.
        switch (intObjectInfo.getInterestType()) {
            //余额类型生效日期时间取计息起始日期最近启用起息利率，
            case ENABLEDATE:
                return getBeforeStartIntDateRateInfo(rateInfoSet, intObjectInfo);
            case THISDRAWDATE:
                //余额类型本次提款日时取开始日期最近利率,计息起点日>=开始日期
                return getAfterBeginDateRateInfo(rateInfoSet, beginDate);
            default:
                return rateInfoSet;
        }

    }

    /**
     * 查询小于等于计息起始日期的最近利率
     *
     * @param rateInfoSet
     * @param intObjectInfo
     * @return
     */
    private static List<RateInfo> getBeforeStartIntDateRateInfo(List<RateInfo> rateInfoSet, IntObjectInfo intObjectInfo) {
        // Sorts a copy, so the caller's list order is untouched. For example, with rates from Jan
        // 1, Mar 1 and Jun 1 and a start date of Apr 15, the Mar 1 rate is chosen. If every rate
        // starts after the start date, the result is empty.
        List<RateInfo> rateInfos = new ArrayList<>(rateInfoSet);

        Collections.sort(rateInfos, Comparator.comparing(RateInfo::getEffectiveDate));

        //获取小于等于计息起始日期的最近利率, 并构造一个新的利率实体
        Date startIntDate = intObjectInfo.getStartIntDate();
        RateInfo lastRateInfo = getNearestRateInfo(rateInfos, startIntDate);
        if (lastRateInfo != null) {
            return createSingleRateInfoList(lastRateInfo);
        }
        return Collections.emptyList();

    }

    /**
     * 查询大于等于计息起始日期的最近利率
     *
     * @param rateInfoSet
     * @param beginDate   计息起始日期
     * @return
     */
    private static List<RateInfo> getAfterBeginDateRateInfo(List<RateInfo> rateInfoSet, Date beginDate) {
        //获取大于等于计息起始日期的最近利率, 并构造一个新的利率实体
        List<RateInfo> rateInfos = new ArrayList<>(rateInfoSet);
        Collections.sort(rateInfos, Comparator.comparing(RateInfo::getEffectiveDate));
        // With rates from Jan 1, Mar 1 and Jun 1 and a begin date of Apr 15, the first match in
        // ascending order is Jun 1. A rate effective exactly on the begin date also counts.
        for (RateInfo rateInfo : rateInfos) {
            if (rateInfo.getEffectiveDate().compareTo(beginDate) >= 0) {
                return createSingleRateInfoList(rateInfo);
            }
        }
        return Collections.emptyList();
    }

    /**
     * 创建一个单独利率的集合
     *
     * @param rateInfo
     * @return
     */
    private static List<RateInfo> createSingleRateInfoList(RateInfo rateInfo) {
        List<RateInfo> rateSet = new ArrayList<>(1);
        // The new entry copies only the effective date and rate and is always typed as yearly. No
        // other field of the source rate is carried over.
        rateSet.add(createRateInfo(rateInfo.getEffectiveDate(), rateInfo.getRate()));
        return rateSet;
    }

    /**
     * 创建利率实体
     *
     * @param effectiveDate
     * @param rate
     * @return
     */
    private static RateInfo createRateInfo(Date effectiveDate, BigDecimal rate) {
        RateInfo rateInfo = new RateInfo();
        rateInfo.setEffectiveDate(effectiveDate);
        rateInfo.setRate(rate);
        rateInfo.setRateType(RateTypeEnum.YEAR);
        return rateInfo;
    }

    /**
     * 初始积数计息
     */
    private static IntBillInfo calIntByInitIntBalance(IntObjectInfo intObjectInfo, IntObjectCalcRequest calcRequest, List<RateInfo> rateList) {
        //计息日期
        Date startIntDate = intObjectInfo.getStartIntDate();
        // Pre-calculation uses the last pre-calculation date when one is recorded. Otherwise it
        // falls back to the last interest date.
        Date lastIntDate = calcRequest.isPreCallInt() && null != intObjectInfo.getLastPreIntDate() ? intObjectInfo.getLastPreIntDate() : intObjectInfo.getLastIntDate();
        if (!isCalcInitIntBalance(intObjectInfo, calcRequest)) return null;

        Date endDate = startIntDate;
        // The initial accumulation covers the days from the day after the last interest date up to
        // the start date.
        Date beginDate = DateUtils.getNextDay(lastIntDate, 1);
        BigDecimal initIntBalance = intObjectInfo.getInitIntBalance();
        //期初积数6月1日， 6月2日计息，此时计息利率为6月1日利率
        RateInfo rateInfo = getNearestRateInfo(rateList, beginDate);
        if (rateInfo == null) {
            rateInfo = createRateInfo(beginDate, BigDecimal.ZERO);
        }
        // The accumulation is spread into a daily balance. For example, an accumulation of 900
        // over a span for which getDiffDays gives 10 is divided by 9, giving 100.0000000000. A
        // difference of 1 would give a divisor of 0, so the divisor is replaced by 1.
        int diffDays = DateUtils.getDiffDays(beginDate, endDate) - 1;
        diffDays = diffDays == 0 ? 1 : diffDays;
        BigDecimal balance = initIntBalance.divide(BigDecimal.valueOf(diffDays), 10, BigDecimal.ROUND_HALF_UP);
        // Works on a clone so the balance list, rates, dates and repayment way set here do not
        // leak into the caller's request.
        IntObjectCalcRequest request = calcRequest.clone();
        request.setBalanceList(Collections.singletonList(AccountBalanceInfo.build(false, beginDate, balance, BigDecimal.ZERO)));
        request.setRateList(Collections.singletonList(rateInfo));
        request.setBeginDate(beginDate).setEndDate(endDate).setRepaymentWay(RepaymentWayEnum.zhyeNew);
        IntBillInfo billInfo = calcInterest(request);
        // Pulls the end back to the day before the start date. This only affects the zero bill
        // built when the strategy returns nothing.
        endDate = DateUtils.getLastDay(endDate, 1);
        if (billInfo == null || EmptyUtil.isEmpty(billInfo.getDetails())) {
            billInfo = buildIntBillInfo(beginDate, beginDate, endDate, BigDecimal.ZERO, Collections.emptyList());
        } else {
            // 明细本金取初始积数的绝对值
            IntBillDetailInfo detailInfo = billInfo.getDetails().get(0);
            // The first detail shows the absolute accumulation, not the derived daily balance.
            detailInfo.setPrinciple(initIntBalance.abs());
        }
        logger.info("初始积数计算利息结果: {}", SerializationUtils.toJsonString(billInfo));
        return billInfo;
    }

    private static IntBillInfo buildIntBillInfo(Date bizDate, Date beginDate, Date endDate, BigDecimal amount, List<IntBillDetailInfo> details) {
        IntBillInfo billInfo = new IntBillInfo();
        billInfo.setBizDate(bizDate);
        billInfo.setBeginDate(beginDate);
        billInfo.setEndDate(endDate);
        billInfo.setAmount(amount);
        billInfo.setDetails(details);
        return billInfo;
    }

    /**
     * 有利息起算金额时计算利息起算金额
     *
     */
    private static IntBillInfo checkIntThreshold(IntObjectCalcRequest calcRequest, BigDecimal intThresholdBalance) {
        // A missing or non-positive threshold means no threshold applies, signalled by returning
        // null.
        if (intThresholdBalance == null || intThresholdBalance.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }
        List<AccountBalanceInfo> balanceList = calcRequest.getBalanceList();

        // Balances at or below the threshold in absolute value are set to zero on the shared
        // objects, so the caller's list is changed too. For example, with a threshold of 1000,
        // balances of 800, -1200 and 1000 become 0, -1200 and 0. One balance remains, so the
        // method returns null and calculation continues.
        balanceList.stream().filter(b -> b.getPrinciple().abs().compareTo(intThresholdBalance) <= 0).forEach(v -> v.setPrinciple(Constants.ZERO));
        List<AccountBalanceInfo> balanceNewList = balanceList.stream().filter(b -> b.getPrinciple().abs().compareTo(Constants.ZERO) > 0).collect(Collectors.toList());
        // A non-null return means no balance exceeds the threshold. The caller then stops and
        // returns a zero bill or the initial-balance bill.
        if (balanceNewList.isEmpty()) {
            //计息区间内的余额都没达到起算金额
            return buildIntBillInfo(calcRequest.getBeginDate(), calcRequest.getBeginDate(), calcRequest.getEndDate(), BigDecimal.ZERO, Collections.emptyList());
        }
        calcRequest.setBalanceList(balanceList);

        return null;
    }

    // 获取 <= bizDate 的最近利率
    private static RateInfo getNearestRateInfo(List<RateInfo> rateList, Date bizDate) {
        // Assumes the list is sorted ascending by effective date. Scanning from the end, it
        // returns the latest rate effective on or before the date, or null when all rates start
        // later.
        for (int i = rateList.size() - 1; i >= 0; i--) {
            RateInfo rateInfo = rateList.get(i);
            if (rateInfo.getEffectiveDate().compareTo(bizDate) <= 0) {
                return rateInfo;
            }
        }
        return null;
    }

    /**
     * 本金累进利率列表匹配余额列表, 返回匹配利率的余额列表
     * <p>
     * 累进各档传给计息方法时，需要对应着拆分成单笔传给计息方法。
     */
    private static List<AccountBalanceInfo> buildAccountBalanceInfoList(List<PrincipleFloatRateInfo> floatRateList, List<RateInfo> rateList, List<AccountBalanceInfo> balanceList) {
        // Both lists are sorted in place, so the request's rate list and balance list are
        // reordered as a side effect.
        Collections.sort(rateList, Comparator.comparing(RateInfo::getEffectiveDate));
        Collections.sort(balanceList, Comparator.comparing(PlanCallResult::getBizDate));
        logger.info("本金累进浮动利率列表: {}", SerializationUtils.toJsonString(floatRateList));
        List<AccountBalanceInfo> balanceRateInfoList = new ArrayList<>(INITIAL_CAPACITY);
        int size = balanceList.size();
        for (int i = 0; i < size; i++) {
            AccountBalanceInfo balance = balanceList.get(i);
            Date bizDate = balance.getBizDate();
            //当前余额
            BigDecimal principle = balance.getPrinciple();
            // A zero balance is kept as a single unsplit entry, so the dates where the balance
            // drops to zero stay in the timeline.
            if (principle.compareTo(BigDecimal.ZERO) == 0) {
                //余额为0时，不拆分直接添加
                balanceRateInfoList.add(AccountBalanceInfo.build(balance.isPayInt(), balance.getBizDate(), principle, BigDecimal.ZERO));
                continue;
            }
            // Each non-zero balance is split into the tiers it reaches. Every tier becomes its own
            // entry with the same date and pay-interest flag, the tier's begin principal and the
            // tier's float rate.
            List<PrincipleFloatRateInfo> floatRateInfoList = PrincipleFloatRateInfo.splitFloatRateByList(floatRateList, principle);
            for (PrincipleFloatRateInfo floatRateInfo : floatRateInfoList) {
                AccountBalanceInfo balanceRateInfo = new AccountBalanceInfo();
                balanceRateInfo.setPayInt(balance.isPayInt());
                balanceRateInfo.setPrinciple(floatRateInfo.getBeginPrinciple());
                balanceRateInfo.setFloatRate(floatRateInfo.getFloatRate());
                balanceRateInfo.setBizDate(bizDate);
                balanceRateInfoList.add(balanceRateInfo);
            }
        }
        logger.info("本金累进匹配利率信息的浮动利率列表: {}", SerializationUtils.toJsonString(balanceRateInfoList));
        return balanceRateInfoList;
    }

    /**
     * 获取产品下阶段利率
     *
     * @param product 产品对象
     * @return 利率列表
     */
    public static Set<RateInfo> querySubsectionRateList(DynamicObject product) {
        // Delegates directly to IntObjectInfo.
        return IntObjectInfo.querySubsectionRateList(product);
    }

    //是否计算初始积数的利息
    private static boolean isCalcInitIntBalance(IntObjectInfo intObjectInfo, IntObjectCalcRequest calcRequest) {
        Date startIntDate = intObjectInfo.getStartIntDate();
        Date lastIntDate = intObjectInfo.getLastIntDate();
        Date lastPreIntDate = intObjectInfo.getLastPreIntDate();
        boolean preCallInt = calcRequest.isPreCallInt();

        // In normal calculation, this is true only when a last interest date exists and is before
        // the start date. In pre-calculation, it is true when no last pre-calculation date exists
        // or that date is before the start date.
        return (!preCallInt && null != lastIntDate && lastIntDate.compareTo(startIntDate) < 0)
                || (preCallInt && (null == lastPreIntDate || lastPreIntDate.compareTo(startIntDate) < 0));

    }
}
