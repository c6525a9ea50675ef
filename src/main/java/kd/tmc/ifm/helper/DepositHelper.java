/*
 * Calculates deposit interest or planned revenue for release bills and deposit bills, and writes
 * the results into revenue entry rows. One path fills a BizBillInfo and a RateInfo set and passes
 * them in an IntCalRequest to the strategy that IntCallFactory returns for the model's repay way.
 * For a fixed-term deposit whose period runs past expiry, that path then adds a separate
 * demand-rate segment. The other path trims the dates by the head/tail rule and prices each
 * segment itself as principal × rate% × days ÷ year days. getRateList and calOverDatePartInt
 * change the shared BizBillInfo and IntCalRequest, so rates are built after the model and the
 * overdue part runs after the first strategy call. The remaining helpers write statuses back to
 * apply and revenue bills, derive an actual yield from entry rows, or answer lookups about
 * organisations, currencies and source/target entity pairs.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.ifm.enums.ReleaseTypeEnum;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Every member is static, so no instance is needed. The only shared values are the RATE_MAX cap
 * used by both validateIntMaxValue overloads and a logger.
 */
public class DepositHelper {

    /**
     * 收益率最大值：10的十三次方
     */
    public static final BigDecimal RATE_MAX = BigDecimal.valueOf(Math.pow(10, 13));

    /**
     * Written to only by the BigDecimal overload of validateIntMaxValue, just before it throws.
     */
    private static final Log LOG = LogFactory.getLog(DepositHelper.class);

    /** 根据解活类型及赎回日是否超过到期日，判断是否需要使用活期利率来计算利息
     * @param depositF7 存款单据对象
     * @param releaseType 解活类型
     * @param redeemDate 赎回日
     * @return 是否使用活期利率
     */
    public static boolean judgeUseDemandRate(DynamicObject depositF7, String releaseType, Date redeemDate) {
        // The temporary and in-advance release types switch to the demand rate whatever the dates
        // are. Only the expire type depends on the dates below.
        boolean isNoticeTemporary = StringUtils.equals(ReleaseTypeEnum.temporary.getValue(), releaseType);
        boolean isFixInAdvance = StringUtils.equals(ReleaseTypeEnum.inadvance.getValue(), releaseType);
        boolean isFixAgreeOnAndExpire = false;
        // For an expire-type release, the demand rate applies only when the deposit has an expiry
        // date and redemption falls strictly after it. Redeeming on the expiry date itself keeps
        // the deposit rate, and redeemDate must be non-null in this branch.
        if (StringUtils.equals(ReleaseTypeEnum.expire.getValue(), releaseType)) {
            Date expireDate = depositF7.getDate("expiredate");
            if (EmptyUtil.isNoEmpty(expireDate) && redeemDate.compareTo(expireDate) > 0) {
                isFixAgreeOnAndExpire = true;
            }
        }
        // Any other release type, such as an agreed-on notice release, gives false.
        return isNoticeTemporary || isFixInAdvance || isFixAgreeOnAndExpire;
    }

    /**
     * 添加收益计算分录信息
     * @param intDetails 分录
     * @param details 分录信息
     */
    public static void addRevenueCalDetailEntry(DynamicObjectCollection intDetails,
                                          List<IntBillDetailInfo> details) {
        // The target collection is emptied first, so it always mirrors the given details exactly.
        // A null or empty list leaves it with no rows.
        intDetails.clear();
        if (EmptyUtil.isEmpty(details)) {
            return;
        }
        // Each detail becomes one row holding the segment dates, day count, principal, rate,
        // year-day basis and interest amount. This is the same field mapping that setRevenueEntry
        // uses.
        for (IntBillDetailInfo detail : details) {
            DynamicObject intDetail = intDetails.addNew();
            intDetail.set("estartdate", detail.getBeginDate());
            intDetail.set("eenddate", detail.getEndDate());
            intDetail.set("edays", detail.getDays());
            intDetail.set("efinamount", detail.getPrinciple());
            intDetail.set("eplanrevenue", detail.getRate());
            intDetail.set("econvertdays", detail.getBasisDay());
            intDetail.set("erevenueamount", detail.getAmount());
        }
    }


    /**
     * 计息，并根据结果处理
     * @param releaseBill 解活单对象
     * @return 计息结果
     */
    public static IntBillInfo calcDepositBillInt(DynamicObject releaseBill) {
        // Interest runs from the interest start date on the linked deposit bill to this release's
        // redemption date, and both dates must be present.
        DynamicObject depositF7 = releaseBill.getDynamicObject("finbillno");
        Date beginDate = depositF7.getDate("intdate");
        Date endDate = releaseBill.getDate("redeemdate");
        // When redemption is on or before the interest start date, the result has a zero amount
        // and no dates or details are set on it.
        if (endDate.compareTo(beginDate) <= 0) {
            // 赎回日不晚于起息日，不计息，直接返回
            IntBillInfo intBillInfo = new IntBillInfo();
            intBillInfo.setAmount(BigDecimal.ZERO);
            return intBillInfo;
        }
        IntCalRequest request = new IntCalRequest();
        // getBizBill must run before getRateList. For fixed-term deposits, getRateList reads the
        // model's begin and end dates and can rewrite its end date and calculation method.
        BizBillInfo bizBill = getBizBill(releaseBill);
        request.setBizBill(bizBill);
        Set<RateInfo> rateSet = getRateList(releaseBill, bizBill);
        request.setRateList(rateSet);
        // The strategy is chosen from the repay way held in the model. The same strategy instance
        // is reused for the overdue segment in calOverDatePartInt.
        IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());
        // 初始化计息信息
        IntBillInfo intBillInfo = stragety.callInt(request);
        // 计算超过固定存款期限的部分利息
        calOverDatePartInt(releaseBill, bizBill, request, stragety, intBillInfo);
        // 检查赎回计息的结果，超过最大值则提示
        validateIntMaxValue(intBillInfo);
        return intBillInfo;
    }

    private static void validateIntMaxValue(IntBillInfo intBillInfo) {
        // Only an amount strictly greater than RATE_MAX (10^13) fails, so an amount exactly equal
        // to the cap passes.
        if (intBillInfo.getAmount().compareTo(RATE_MAX) > 0) {
            throw new KDBizException(ResManager.loadKDString("测算未来收益值过大，请检查。", "DepositDealEdit_1", "tmc-ifm-common", new Object[0]));
        }
    }

    private static BizBillInfo getBizBill(DynamicObject releaseBill) {
        // Later settings overwrite earlier ones. An expire-type release starts with period
        // interest, a linked investment model replaces that with its own method, and getRateList
        // may then force full-amount interest.
        BizBillInfo bizBill = new BizBillInfo();
        String releaseType = releaseBill.getString("releasetype");
        if (StringUtils.equals(ReleaseTypeEnum.expire.getValue(), releaseType)) {
            bizBill.setIntCalMethod(IntCalMethodEnum.periodcallint);
        }
        DynamicObject depositF7 = releaseBill.getDynamicObject("finbillno");
        DynamicObject productFactory = depositF7.getDynamicObject("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            // The model reference on the deposit is reloaded from cache as a cim_investmodel so
            // its rounding, calculation-method and head/tail fields can be read. Each stored
            // string must match an enum constant name, otherwise valueOf throws
            // IllegalArgumentException.
            productFactory = TmcDataServiceHelper.loadSingleFromCache(productFactory.getPkValue(), "cim_investmodel");
            bizBill.setRound(RoundRuleEnum.valueOf(productFactory.getString("introundrule")));
            IntCalMethodEnum intCalMethod = IntCalMethodEnum.valueOf(productFactory.getString("intcalmethod"));
            bizBill.setIntCalMethod(intCalMethod);
            String intheadtailrule = productFactory.getString("intheadtailrule");
            bizBill.setHtRule(IntHTRuleEnum.valueOf(intheadtailrule));
        }
        // The model first covers the whole span from interest start to redemption. For a fixed
        // deposit redeemed after expiry, getRateList later shortens the end to the expiry date.
        bizBill.setBeginDate(depositF7.getDate("intdate"));
        bizBill.setEndDate(releaseBill.getDate("redeemdate"));
        bizBill.setBasis(BasisEnum.getEnum(depositF7.getString("basis")));
        // The principal is the released amount on the release bill, not the deposit's full amount.
        bizBill.setLoanAmount(releaseBill.getBigDecimal("amount"));
        // The release bill must carry a currency, otherwise getLong is called on null.
        bizBill.setCurrencyId(releaseBill.getDynamicObject("currency").getLong("id"));
        return bizBill;
    }

    private static Set<RateInfo> getRateList(DynamicObject releaseBill, BizBillInfo bizBill) {
        // The rates depend on the investment type, the release type and where redemption falls
        // against expiry. The set ends up holding either one rate or the dated reference rates
        // with the float added.
        Set<RateInfo> set = new HashSet<>(2);
        DynamicObject depositF7 = releaseBill.getDynamicObject("finbillno");
        String intType = depositF7.getString("interesttype");
        Date startDate = bizBill.getBeginDate();
        Date redeemDate = releaseBill.getDate("redeemdate");
        // The investment type comes from the variety on the release bill, and a missing variety is
        // read as an empty string rather than null.
        String investType = Optional.ofNullable(releaseBill.getDynamicObject("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        if (InvestTypeEnum.isNotice(investType)) {
            // For notice deposits, only an agreed-on release earns the deposit's own rate, either
            // fixed or reference plus float. Every other release type uses the release bill's
            // demand rate for the whole period.
            if (ReleaseTypeEnum.isAgreeon(releaseBill.getString("releasetype"))) {
                if (InterestTypeEnum.isFixed(intType)) {
                    addElementForSet(set, startDate, releaseBill.getBigDecimal("interestrate"));
                } else {
                    set = getRateInfoWhenFloat(depositF7, startDate, bizBill.getEndDate());
                }
            } else {
                addElementForSet(set, startDate, releaseBill.getBigDecimal("demandrate"));
            }
        } else {
            // 定期存款
            Date expireDate = depositF7.getDate("expiredate");
            // For example, with expiry on June 30 and redemption on June 15, the whole period
            // switches to full-amount interest at the demand rate, effective from the interest
            // start date. expireDate must be non-null here.
            if (redeemDate.compareTo(expireDate) < 0) {
                // 全额利息
                bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
                addElementForSet(set, startDate, releaseBill.getBigDecimal("demandrate"));
            } else if (redeemDate.compareTo(expireDate) == 0) {
                if (InterestTypeEnum.isFixed(intType)) {
                    // 到期支取，使用存单利率。
                    addElementForSet(set, startDate, releaseBill.getBigDecimal("interestrate"));
                } else {
                    set = getRateInfoWhenFloat(depositF7, startDate, bizBill.getEndDate());
                }
            } else {
                // 处理超过固定存款期限的部分利息
                bizBill.setEndDate(expireDate);
                if (InterestTypeEnum.isFixed(intType)) {
                    // 存单利率
                    addElementForSet(set, startDate, releaseBill.getBigDecimal("interestrate"));
                } else {
                    set = getRateInfoWhenFloat(depositF7, startDate, bizBill.getEndDate());
                }
            }
        }
        return set;
    }

    /**
     * Wraps one rate and its effective date into a RateInfo and adds it to the given set, which
     * the caller then hands to the strategy or returns.
     */
    private static void addElementForSet(Set<RateInfo> set, Date startDate, BigDecimal rate) {
        RateInfo rateInfo = new RateInfo();
        rateInfo.setEffectiveDate(startDate);
        rateInfo.setRate(rate);
        set.add(rateInfo);
    }

    /**
     * 获取浮动利率时的利率明细--参考利率 + 浮动点（加法时）
     * @param deposit 存款对象
     * @param beginDate 计息起始日
     * @param endDate 计息终止日
     * @return 利率Info集合
     */
    public static Set<RateInfo> getRateInfoWhenFloat(DynamicObject deposit, Date beginDate, Date endDate) {
        // A deposit without a reference rate queries with an empty number. A lookup result that
        // the check treats as empty raises the reference-rate-missing error instead of returning
        // an empty set.
        String referRateNumber = Optional.ofNullable(deposit.getDynamicObject("referencerate"))
                .map(r -> r.getString("number")).orElse("");
        Map<Date, BigDecimal> rateDateVal = MarketDataServiceHelper.referRate(referRateNumber, beginDate, endDate);
        if (CollectionUtils.isEmpty(rateDateVal)) {
            throw refferRateNotExistException();
        }
        // 利率符号
        String rateSign = deposit.getString("ratesign");
        // 利率浮动点（%），转化为小数
        BigDecimal rateFloatPoint = deposit.getBigDecimal("ratefloatpoint");
        // 浮动点按加法计算，减法时取负数
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
            rateFloat = rateFloat.negate();
        }
        // 按生效日构建利率集合，对应利率可能为负
        Set<RateInfo> rateSet = new HashSet<>(rateDateVal.size());
        // Creates one RateInfo per date returned by the market-data lookup, with that date as the
        // effective date and the same signed float added to every rate.
        for (Map.Entry<Date, BigDecimal> entry : rateDateVal.entrySet()) {
            RateInfo info = new RateInfo();
            info.setEffectiveDate(entry.getKey());
            info.setRate(entry.getValue().add(rateFloat));
            rateSet.add(info);
        }
        return rateSet;
    }

    /**
     * 当赎回日超过到期日且存款为固定期限时，需要拆分为两部分利息进行计算
     * @param releaseBill 解活单对象
     * @param bizBill 计息模型业务对象
     * @param request 计息请求参数
     * @param stragety 计息策略
     * @param intBillInfo 计息结果
     */
    private static void calOverDatePartInt(DynamicObject releaseBill, BizBillInfo bizBill,
                                           IntCalRequest request, IIntCallStragety stragety, IntBillInfo intBillInfo) {
        // Only fixed-term investments whose redemption date on the release is strictly after the
        // deposit's expiry date get this second calculation. Every other case leaves the first
        // result untouched.
        DynamicObject depositF7 = releaseBill.getDynamicObject("finbillno");
        String investType = Optional.ofNullable(releaseBill.getDynamicObject("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        if (InvestTypeEnum.isFixed(investType)) {
            Date expireDate = depositF7.getDate("expiredate");
            Date redeemDate = releaseBill.getDate("redeemdate");
            if (redeemDate.compareTo(expireDate) > 0) {
                /*
                 * 固定存款 - 超过期限计息部分，直接参与解活计息的没有与之匹配的计划，所以这里进行单独计算，
                 * 然后合并进行最后的结果中。
                 */
                // 全额计息
                bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
                // 修改业务模型中的计息期间
                bizBill.setBeginDate(expireDate);
                bizBill.setEndDate(redeemDate);
                // 全额计息对应利率
                Set<RateInfo> set = new HashSet<>(2);
                // The demand rate is read from the release bill and takes effect from the expiry
                // date, so this second call never sees the deposit rate.
                addElementForSet(set, expireDate, releaseBill.getBigDecimal("demandrate"));
                // 更新计息请求参数中的利率列表
                request.setRateList(set);
                // 进行计算
                IntBillInfo overDateIntBill = stragety.callInt(request);
                // From here the shared request and model describe only the overdue span. A null or
                // empty second result leaves the first result as it was, but the model and request
                // keep the overdue values.
                if (EmptyUtil.isEmpty(overDateIntBill)) {
                    return;
                }
                List<IntBillDetailInfo> details = overDateIntBill.getDetails();
                if (EmptyUtil.isNoEmpty(details)) {
                    // When the overdue call produced details, the combined result's end date moves
                    // to the end date of its last segment.
                    intBillInfo.setEndDate(details.get(details.size() - 1).getEndDate());
                }
                intBillInfo.getDetails().addAll(details);
                // The overdue amount is added to the first call's total, so the caller's
                // validateIntMaxValue checks the combined figure.
                intBillInfo.setAmount(intBillInfo.getAmount().add(overDateIntBill.getAmount()));
            }
        }
    }

    /**
     * 计算存款解活前的存款的未来计划收益
     * @param depositBizDealBill 存款解活单对象
     * @return 计息结果
     */
    public static IntBillInfo calReleasePlanAmountAndAddEntry(DynamicObject depositBizDealBill) {
        // 初始化计息信息
        IntBillInfo intBillInfo = new IntBillInfo();
        // 存单对象
        DynamicObject depositF7 = depositBizDealBill.getDynamicObject("finbillno");
        // Without a linked deposit, the caller gets a new IntBillInfo with none of the fields
        // below set.
        if (EmptyUtil.isEmpty(depositF7)) {
            return intBillInfo;
        }
        // 模型
        DynamicObject productFactory = depositF7.getDynamicObject("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            // The cached cim_investmodel copy supplies the profit type, head/tail rule and
            // rounding rule. A deposit without a model uses the defaults in reCalBeginEndDate and
            // buildRoundingMode.
            productFactory = TmcDataServiceHelper.loadSingleFromCache(productFactory.getPkValue(), "cim_investmodel");
        }
        // 起息日
        Date startDate = depositF7.getDate("intdate");
        // 赎回日
        Date redeemDate = depositBizDealBill.getDate("redeemdate");
        // 首尾规则转化，结果为：第一个为重整后的起始日期，第二个是重整后的终止日期，第三个为天数
        Triple<Date, Date, Integer> dateTriple = reCalBeginEndDate(startDate, redeemDate, productFactory);
        // 天数
        if (dateTriple.getRight() <= 0) {
            // 天数不为正，不计息，直接返回
            intBillInfo.setAmount(BigDecimal.ZERO);
            // The trimmed dates and the day count both come from reCalBeginEndDate. When the count
            // is zero or negative, the result has a zero amount and no dates or details.
            return intBillInfo;
        }
        // From here on, the result's business date and begin date both hold the trimmed start
        // date, not the raw interest start date.
        intBillInfo.setBizDate(dateTriple.getLeft());
        // 重整后的计息起始日
        intBillInfo.setBeginDate(dateTriple.getLeft());
        // 重整后的计息终止日
        intBillInfo.setEndDate(dateTriple.getMiddle());
        List<IntBillDetailInfo> detailInfos = new ArrayList<>();
        // 构建舍入规则
        RoundingMode roundMode = buildRoundingMode(productFactory);
        // The year-day basis is computed once for the whole trimmed period and reused for every
        // segment, including both halves of a fixed deposit redeemed after expiry.
        int yearDay = TermHelper.getBasis_YearDay(intBillInfo.getBeginDate(), intBillInfo.getEndDate(),
                BasisEnum.getEnum(depositF7.getString("basis")));
        // 投资品种类型，是通知存款还是定期存款
        String investType = Optional.ofNullable(depositBizDealBill.getDynamicObject("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        // 存款对象的利率类型，是固定还是浮动
        String intType = depositF7.getString("interesttype");
        // Notice deposits are priced by release type. Every other investment type takes the
        // fixed-term path, which is keyed on redemption versus expiry.
        if (InvestTypeEnum.isNotice(investType)) {
            detailInfos = buildNoticeIntDetailList(intType, depositBizDealBill,
                    dateTriple, yearDay, roundMode, detailInfos);
        } else {
            /*
             * 定期存款解活与赎回相似：
             * 1. 赎回日小于到期日：使用活期收益
             * 2. 赎回日等于到期日：使用计划收益
             * 3. 赎回日大于到期日：超过部分使用活期收益
             */
            detailInfos = buildFixIntDetailList(depositF7, depositBizDealBill, productFactory,
                    dateTriple, yearDay, roundMode, detailInfos);
        }
        // The builders may return a new list rather than adding to detailInfos, so the reassigned
        // list is the one stored on the result.
        intBillInfo.setDetails(detailInfos);
        // The total is the plain sum of the segment amounts, each already rounded to six places.
        // For example, segments of 3000.000000 and 12.500000 give 3012.500000, and an empty list
        // gives zero.
        Optional<BigDecimal> totalAmt = detailInfos.stream().map(IntBillDetailInfo::getAmount).reduce(BigDecimal::add);
        intBillInfo.setAmount(totalAmt.orElse(BigDecimal.ZERO));
        return intBillInfo;
    }


    /**
     * Maps the model's rounding rule: give uses FLOOR, carry uses CEILING, and a null model or any
     * other rule uses HALF_UP. For example, 2.0000005 at scale 6 becomes 2.000000 under FLOOR and
     * 2.000001 under CEILING or HALF_UP.
     */
    public static RoundingMode buildRoundingMode(DynamicObject productFactory) {
        RoundingMode roundMode = RoundingMode.HALF_UP;
        String intRoundRule = Optional.ofNullable(productFactory).map(r -> r.getString("introundrule")).orElse("");
        if (StringUtils.equals(RoundRuleEnum.give.getValue(), intRoundRule)) {
            roundMode = RoundingMode.FLOOR;
        } else if (StringUtils.equals(RoundRuleEnum.carry.getValue(), intRoundRule)) {
            roundMode = RoundingMode.CEILING;
        }
        return roundMode;
    }

    /**
     * 首尾规则重整期限
     * @param startDate 起始日
     * @param endDate 终止日
     * @param productFactory 计息模型
     * @return 构建结果，顺序为：起始日，终止日，天数
     */
    private static Triple<Date, Date, Integer> reCalBeginEndDate(Date startDate, Date endDate, DynamicObject productFactory) {
        // The model's head/tail rule is honoured only when its profit type is "cash". A null model
        // or any other profit type falls back to headnotail, and intheadtailrule must name an enum
        // constant.
        IntHTRuleEnum intHTRuleEnum = Optional.ofNullable(productFactory)
                .filter(r -> "cash".equals(r.getString("profittype")))
                .map(r -> IntHTRuleEnum.valueOf(r.getString("intheadtailrule")))
                .orElse(IntHTRuleEnum.headnotail);
        // headnotail drops the last day, noheadnotail drops both the first and the last day, and
        // noheadtail drops the first day. Any other rule keeps both dates.
        switch (intHTRuleEnum) {
            case headnotail:
                endDate = DateUtils.getLastDay(endDate, 1);
                break;
            case noheadnotail:
                startDate = DateUtils.getNextDay(startDate, 1);
                endDate = DateUtils.getLastDay(endDate, 1);
                break;
            case noheadtail:
                startDate = DateUtils.getNextDay(startDate, 1);
                break;
            default:
                break;
        }
        // The day count is DateUtils.getDiffDays over the adjusted dates, so it measures the
        // trimmed span. Callers compare it against zero to decide whether to skip interest.
        return Triple.of(startDate, endDate, DateUtils.getDiffDays(startDate, endDate));
    }

    private static List<IntBillDetailInfo> buildNoticeIntDetailList(String intType, DynamicObject depositBizDealBill,
                                                              Triple<Date, Date, Integer> dateTriple, int yearDay,
                                                              RoundingMode roundMode, List<IntBillDetailInfo> detailInfos) {
        // A null release type fails here with a business exception instead of falling into the
        // demand-rate branch.
        String releaseType = Optional.ofNullable(depositBizDealBill.getString("releasetype"))
                .orElseThrow(() -> new KDBizException(ResManager.loadKDString("解活类型为空。", "DepositHelper_2", "tmc-ifm-common", new Object[0])));
        /*
         * 1. 协议利率 - 固定 - 按固定利率计算 浮动 - 按浮动利率计算
         * 2. 其他解活类型 - 按活期进行计算
         */
        if (StringUtils.equals(ReleaseTypeEnum.agreeon.getValue(), releaseType)) {
            // An agreed-on release with a fixed rate gives one segment at the release bill's
            // interest rate. Any other interest type replaces the passed-in list with the dated
            // reference-rate segments.
            if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {
                // 固定单一利息列表
                IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(depositBizDealBill,
                        dateTriple, yearDay, roundMode, true);
                detailInfos.add(detailInfo);
            } else {
                // 浮动列表
                detailInfos = buildListIntBillDetailInfo(depositBizDealBill, dateTriple,
                        yearDay, roundMode);
            }
        } else {
            // Every non-agreed release type gives one segment over the whole trimmed period at the
            // demand rate.
            IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(depositBizDealBill,
                    dateTriple, yearDay, roundMode, false);
            detailInfos.add(detailInfo);
        }
        return detailInfos;
    }

    private static List<IntBillDetailInfo> buildFixIntDetailList(DynamicObject depositF7, DynamicObject depositBizDealBill,
                                                                 DynamicObject productFactory, Triple<Date, Date, Integer> dateTriple,
                                                                 int yearDay, RoundingMode roundMode, List<IntBillDetailInfo> detailInfos) {
        // Redemption is compared with the deposit bill's expiry date, so both dates must be
        // present.
        Date expireDate = depositF7.getDate("expiredate");
        String intType = depositF7.getString("interesttype");
        Date startDate = depositF7.getDate("intdate");
        Date redeemDate = depositBizDealBill.getDate("redeemdate");
        // 定期存款解活 - 参考收益、浮动
        if (redeemDate.compareTo(expireDate) < 0) {
            // 赎回日小于到期日，使用活期利息
            IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(depositBizDealBill,
                    dateTriple, yearDay, roundMode, false);
            // Early redemption gives a single demand-rate segment covering the whole trimmed
            // period from interest start.
            detailInfos.add(detailInfo);
        } else if (redeemDate.compareTo(expireDate) == 0) {
            // Redemption exactly on expiry earns the deposit rate for the whole period: one
            // segment for a fixed rate, otherwise the dated reference-rate segments.
            if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {
                IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(depositBizDealBill,
                        dateTriple, yearDay, roundMode, true);
                detailInfos.add(detailInfo);
            } else {
                // 浮动
                detailInfos = buildListIntBillDetailInfo(depositBizDealBill, dateTriple,
                        yearDay, roundMode);
            }
        } else {
            // After expiry, the period is split at the expiry date and each half is trimmed
            // separately with the same head/tail rule. Under headnotail, the first half ends the
            // day before expiry and the second runs from expiry to the day before redemption, so
            // the expiry day is counted once.
            if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {
                // 解活日大于到期日，需要拆分为两部分利息进行计算
                // 1. 固定利率部分
                dateTriple = reCalBeginEndDate(startDate, expireDate, productFactory);
                // This is the deposit-rate half. Its days come from the first re-trimmed triple,
                // while yearDay still comes from the full period.
                IntBillDetailInfo detailInfo1 = buildSingleIntBillDetailInfo(depositBizDealBill,
                        dateTriple, yearDay, roundMode, true);
                detailInfos.add(detailInfo1);
                // 2. 活期利率部分
                dateTriple = reCalBeginEndDate(expireDate, redeemDate, productFactory);
                // This is the demand-rate half, covering expiry to redemption.
                IntBillDetailInfo detailInfo2 = buildSingleIntBillDetailInfo(depositBizDealBill,
                        dateTriple, yearDay, roundMode, false);
                detailInfos.add(detailInfo2);
            } else {
                // 浮动
                dateTriple = reCalBeginEndDate(startDate, expireDate, productFactory);
                // For floating rates, the reference-rate segments up to expiry become the list,
                // and the demand-rate tail after expiry is appended to it.
                detailInfos = buildListIntBillDetailInfo(depositBizDealBill, dateTriple, yearDay, roundMode);
                // 超过到期日部分使用活期，单一利率
                dateTriple = reCalBeginEndDate(expireDate, redeemDate, productFactory);
                IntBillDetailInfo detailInfo = buildSingleIntBillDetailInfo(depositBizDealBill,
                        dateTriple, yearDay, roundMode, false);
                detailInfos.add(detailInfo);
            }
        }
        return detailInfos;
    }

    /**
     * 构建单一计息分录信息 - 按存单剩余金额及存单利率
     * @param finBill 存单对象
     * @param dateTriple 首尾规则重整期限
     * @param yearDay 计息基础
     * @param roundMode 舍入规则
     * @return IntBillDetailInfo
     */
    public static IntBillDetailInfo buildSingleIntBillDetailInfo(DynamicObject finBill,
                                                                 Triple<Date, Date, Integer> dateTriple,
                                                                 int yearDay, RoundingMode roundMode) {
        // This overload prices the bill's remaining amount (surplusamount) at its interestrate.
        // The release-bill overload instead uses the released amount and can pick the demand rate.
        IntBillDetailInfo detailInfo = new IntBillDetailInfo();
        detailInfo.setBeginDate(dateTriple.getLeft());
        detailInfo.setEndDate(dateTriple.getMiddle());
        detailInfo.setDays(dateTriple.getRight());
        detailInfo.setBasisDay(yearDay);
        BigDecimal amount = finBill.getBigDecimal("surplusamount");
        detailInfo.setPrinciple(amount);
        BigDecimal useInt = finBill.getBigDecimal("interestrate");
        detailInfo.setRate(useInt);
        // The percent rate becomes a fraction at scale 6 before multiplying, and the product is
        // divided by yearDay at scale 6. For example, 1,000,000 at 3.6 over 30 days on a 360 basis
        // gives 1,000,000 × 0.036000 × 30 ÷ 360 = 3000.000000. yearDay must be non-zero, or divide
        // throws ArithmeticException.
        BigDecimal rateAmount = amount
                .multiply(useInt.divide(Constants.ONE_HUNDRED, 6, roundMode))
                .multiply(BigDecimal.valueOf(dateTriple.getRight()))
                .divide(BigDecimal.valueOf(yearDay), 6, roundMode);
        detailInfo.setAmount(rateAmount);
        return detailInfo;
    }

    /**
     * 构建单一计息分录信息
     * @param releaseBill 解活单对象
     * @param dateTriple 首尾规则重整期限
     * @param yearDay 计息基础
     * @param roundMode 舍入规则
     * @param useDepositInt 是否使用存款利率，为false则使用活期利率
     * @return IntBillDetailInfo
     */
    public static IntBillDetailInfo buildSingleIntBillDetailInfo(DynamicObject releaseBill,
                                                          Triple<Date, Date, Integer> dateTriple,
                                                          int yearDay, RoundingMode roundMode,
                                                          boolean useDepositInt) {
        IntBillDetailInfo detailInfo = new IntBillDetailInfo();
        detailInfo.setBeginDate(dateTriple.getLeft());
        detailInfo.setEndDate(dateTriple.getMiddle());
        detailInfo.setDays(dateTriple.getRight());
        detailInfo.setBasisDay(yearDay);
        // The principal is the released amount, so interest is computed only on what this release
        // withdraws.
        BigDecimal releaseAmount = releaseBill.getBigDecimal("amount");
        detailInfo.setPrinciple(releaseAmount);
        // true picks the bill's interestrate and false picks demandrate. The chosen rate is stored
        // on the detail as well as used in the amount.
        BigDecimal useInt = useDepositInt ? releaseBill.getBigDecimal("interestrate") : releaseBill.getBigDecimal("demandrate");
        detailInfo.setRate(useInt);
        // Uses the same formula and rounding as the surplus-amount overload. For example, 500,000
        // at a demand rate of 0.35 for 90 days on 360 gives 0.003500 × 500,000 × 90 ÷ 360 =
        // 437.500000.
        BigDecimal rateAmount = releaseAmount
                .multiply(useInt.divide(Constants.ONE_HUNDRED, 6, roundMode))
                .multiply(BigDecimal.valueOf(dateTriple.getRight()))
                .divide(BigDecimal.valueOf(yearDay), 6, roundMode);
        detailInfo.setAmount(rateAmount);
        return detailInfo;
    }

    /**
     * 存款利率为浮动时，处理利息计算明细。
     * @param releaseBill 解活单对象
     * @param dateTriple 首尾规则重整期限
     * @param yearDay 计息基础
     * @param roundMode 舍入规则
     * @return List<IntBillDetailInfo>
     */
    public static List<IntBillDetailInfo> buildListIntBillDetailInfo(DynamicObject releaseBill,
                                                               Triple<Date, Date, Integer> dateTriple,
                                                               int yearDay, RoundingMode roundMode) {
        // The float parameters and reference rate come from the linked deposit, while the
        // principal comes from the release bill itself.
        DynamicObject depositF7 = releaseBill.getDynamicObject("finbillno");
        String referRateNumber = Optional.ofNullable(depositF7.getDynamicObject("referencerate"))
                .map(r -> r.getString("number")).orElse("");
        // The lookup window is the trimmed start and end dates, and an empty result raises the
        // reference-rate-missing error.
        Map<Date, BigDecimal> rateDateVal = MarketDataServiceHelper.referRate(referRateNumber,
                dateTriple.getLeft(), dateTriple.getMiddle());
        if (CollectionUtils.isEmpty(rateDateVal)) {
            throw refferRateNotExistException();
        }
        String rateSign = depositF7.getString("ratesign");
        BigDecimal rateFloatPoint = depositF7.getBigDecimal("ratefloatpoint");
        // Float handling matches getRateInfoWhenFloat: the points are divided by 100 at scale 6
        // with HALF_UP and negated for the subtract sign.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
            rateFloat = rateFloat.negate();
        }
        // Entries are walked in date order, and each becomes a RateInfo effective on its date with
        // the signed float added.
        TreeMap<Date, BigDecimal> referRateTree = new TreeMap<>(Date::compareTo);
        referRateTree.putAll(rateDateVal);
        Set<RateInfo> rateSet = new HashSet<>(referRateTree.size());
        for (Map.Entry<Date, BigDecimal> entry : referRateTree.entrySet()) {
            RateInfo info = new RateInfo();
            info.setEffectiveDate(entry.getKey());
            info.setRate(entry.getValue().add(rateFloat));
            rateSet.add(info);
        }
        // getSubRate turns the rate set and the trimmed window into detail entries. The loop below
        // reads each entry's rate and day count from them.
        List<IntBillDetailInfo> intDetailInfo = getSubRate(rateSet, dateTriple.getLeft(), dateTriple.getMiddle());
        BigDecimal releaseAmount = releaseBill.getBigDecimal("amount");
        // Every segment gets the same principal and year basis. Its amount is principal × rate% ×
        // segment days ÷ yearDay, rounded with the model's mode at scale 6 in each division.
        intDetailInfo.forEach(r -> {
            r.setBasisDay(yearDay);
            r.setPrinciple(releaseAmount);
            r.setAmount(releaseAmount
                    .multiply(r.getRate().divide(Constants.ONE_HUNDRED, 6, roundMode))
                    .multiply(BigDecimal.valueOf(r.getDays()))
                    .divide(BigDecimal.valueOf(yearDay), 6, roundMode));
        });
        return intDetailInfo;
    }

    /**
     * Returns the exception rather than throwing it. Both reference-rate readers throw what it
     * returns when the market-data lookup is empty.
     */
    public static KDBizException refferRateNotExistException() {
        return new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据。", "DepositHelper_1", "tmc-ifm-common",
                new Object[0]));
    }


    public static List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate, Date endDate) {
        // Passes the rate set and period to IntSegmentHelper.getSubRate, then hands that detail
        // list and endDate to IntSegmentHelper.orderAGenEndDateAndDays and returns the second
        // result.
        List<IntBillDetailInfo> detailList = IntSegmentHelper.getSubRate(rateList, beginDate, endDate);
        return IntSegmentHelper.orderAGenEndDateAndDays(detailList, endDate);
    }

    /**
     * 更新申请单状态
     * @param bizDealBills 存款业务单据
     * @param applyStatus 申请状态
     */
    public static void writeBackApplyBill(DynamicObject[] bizDealBills, String applyStatus) {
        // Only bills with a linked apply bill contribute an id, and bills without one are skipped.
        List<Object> applyBillIds = Arrays.stream(bizDealBills)
                .map(v -> v.getDynamicObject("apply"))
                .filter(EmptyUtil::isNoEmpty)
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        // With no linked apply bills, nothing is loaded or saved.
        if (EmptyUtil.isEmpty(applyBillIds)) {
            return;
        }
        // Only the applystatus field is loaded, since it is the only field changed.
        // SaveServiceHelper.update then writes the new status back for every loaded apply bill.
        DynamicObject[] applyBills = TmcDataServiceHelper.load("cim_deposit_apply", "applystatus",
                new QFilter[]{new QFilter("id", "in", applyBillIds)});
        for (DynamicObject applyBill : applyBills) {
            applyBill.set("applystatus", applyStatus);
        }
        SaveServiceHelper.update(applyBills);
    }

    /**
     * 协同更新投入基础表的状态
     * @param dataEntities 来源单据
     * @param confirmstatus 确认状态
     */
    public static void writeBackRevenueBill(DynamicObject[] dataEntities, String confirmstatus) {
        // 同步更新存款投入基础
        List<String> revenueBillNos = Arrays.stream(dataEntities).map(v -> v.getString("sourcebillno"))
                .collect(Collectors.toList());
        // Source bill numbers are taken from every bill passed in, blank ones included. Revenue
        // bills are matched by bill number, not by id.
        if (EmptyUtil.isNoEmpty(revenueBillNos)) {
            DynamicObject[] revenueBills = TmcDataServiceHelper.load("cim_dptrevenue", "id,confirmstatus",
                    new QFilter[]{new QFilter("billno", "in", revenueBillNos)});
            // Every matched cim_dptrevenue bill gets the same confirmation status and is saved
            // through TmcDataServiceHelper.save.
            for (DynamicObject revenueBill : revenueBills) {
                revenueBill.set("confirmstatus", confirmstatus);
            }
            TmcDataServiceHelper.save(revenueBills);
        }
    }

    /**
     * 判断交易是否为结算中心登记
     * @param bizDealBill 存款业务单据
     * @return 是否为结算中心登记
     */
    public static boolean isSettleCenterBill(DynamicObject bizDealBill) {
        // A bill without a financial organisation is never treated as a settlement-center bill.
        DynamicObject finOrgInfo = bizDealBill.getDynamicObject("finorginfo");
        if (EmptyUtil.isEmpty(finOrgInfo)) {
            return false;
        }
        // The organisation is reloaded from cache as bd_finorginfo so its organisation type can be
        // read. That type must be present, and the bill counts only when the type code equals "1".
        finOrgInfo = TmcDataServiceHelper.loadSingleFromCache(finOrgInfo.getPkValue(), "bd_finorginfo");
        return StringUtils.equals(finOrgInfo.getDynamicObject("finorgtype").getString("type"), "1");
    }

    /**
     * 判断关联账户是否包含计算的币种
     * @param bankAcct BIZ_ACCOUNT
     * @param currencyId CURRENCY
     * @return 是否包含币种
     */
    public static boolean isContainCurrency(DynamicObject bankAcct, long currencyId) {
        // A null or empty bank account gives false.
        if (EmptyUtil.isEmpty(bankAcct)) {
            return false;
        }
        // Each currency row is a base-data link, so the id is read through fbasedataid. The first
        // match returns true, and an empty collection returns false.
        DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
        for (DynamicObject currency : currencys) {
            if (currency.getDynamicObject("fbasedataid").getLong("id") == currencyId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理投入基础数据，解活类型且不是收益计算生成的数据则对应字段置零并清空分录
     * @param bills 投入基础
     */
    public static void clearRevenueInfo(DynamicObject... bills) {
        // Null or empty input is ignored.
        if (EmptyUtil.isEmpty(bills)) {
            return;
        }
        for (DynamicObject bill : bills) {
            String applyType = bill.getString("applytype");
            boolean isRevenue = bill.getBoolean("isrevenue");
            // Only release-type bills not produced by revenue calculation are reset, and other
            // bills keep their values. The changes are made in memory, and nothing here saves
            // them.
            if (StringUtils.equals(applyType, "release") && !isRevenue) {
                bill.set("predictinstamt", 0);
                bill.set("realrevenue", 0);
                // 分录清空
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entrys");
                if (EmptyUtil.isNoEmpty(entrys)) {
                    entrys.clear();
                }
            }
        }
    }

    /**
     * 计算实际收益率
     * 公式：每段收益率 = 实际收益 * 分段计划收益 * 转换天数 / (投入金额 * 天数 * 计划收益合计)
     *      实际收益率 = sum(每段收益率 * 投入金额 * 100 / 投入金额合计)
     *
     * @param rows 收益计算分录
     * @param revenueAmt 实际收益金额
     * @return BigDecimal 实际收益率
     */
    public static BigDecimal calcRealRate(DynamicObjectCollection rows, BigDecimal revenueAmt) {
        // (1) 计划收益合计与投入金额合计
        BigDecimal totalPlanAmt = BigDecimal.ZERO;
        // Both totals are summed over all rows first, because each row's rate is later scaled by
        // the plan total and weighted by the principal total.
        BigDecimal totalFinAmt = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            totalPlanAmt = totalPlanAmt.add(row.getBigDecimal("erevenueamount"));
            totalFinAmt = totalFinAmt.add(row.getBigDecimal("efinamount"));
        }
        List<BigDecimal> realRateList = new ArrayList<>(rows.size());
        // For example, take one row with efinamount 1000, edays 30, erevenueamount 3, econvertdays
        // 360, and revenueAmt 3. dividedAmt is 1000 × 30 × 3 = 90000, the row rate is 3 × 3 × 360
        // ÷ 90000 = 0.036, and the weighted rate is 0.036 × 1000 × 100 ÷ 1000 = 3.6000000000.
        for (DynamicObject row : rows) {
            // (2) dividedAmt = 投入基础金额 * 天数1 * 计划收益合计
            BigDecimal dividedAmt = row.getBigDecimal("efinamount")
                    .multiply(new BigDecimal(row.getInt("edays"))) // 天数1
                    .multiply(totalPlanAmt);
            // If any row's product counts as empty to EmptyUtil, the whole method returns zero at
            // once and discards the rows already processed.
            if (EmptyUtil.isEmpty(dividedAmt)) {
                return BigDecimal.ZERO;
            }
            // (3) 每段收益率 = 实际收益 * 分段计划收益 * 转换天数2 / （2）
            BigDecimal realRatePerRow = revenueAmt.multiply(row.getBigDecimal("erevenueamount"))
                    .multiply(new BigDecimal(row.getInt("econvertdays"))) // 天数2
                    .divide(dividedAmt, 10, RoundingMode.HALF_UP);
            // (4) 收益率单行 = （3）* 投入金额 * 100 / 投入金额合计
            BigDecimal perRate = realRatePerRow.multiply(row.getBigDecimal("efinamount"))
                    .multiply(Constants.ONE_HUNDRED)
                    .divide(totalFinAmt, 10, RoundingMode.HALF_UP);
            // Each weighted row rate was divided at scale 10 with HALF_UP in both steps,
            // regardless of the investment model's rounding rule.
            realRateList.add(perRate);
        }
        // The yield is the sum of the weighted row rates, so when actual revenue equals planned
        // revenue it reproduces the principal-weighted planned rate. No rows gives zero, and the
        // sum is then capped by RATE_MAX with its own message.
        BigDecimal realRate = realRateList.stream().reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // 实际收益率限制
        validateIntMaxValue(realRate);
        return realRate;
    }

    private static void validateIntMaxValue(BigDecimal amount) {
        if (amount.compareTo(RATE_MAX) > 0) {
            // The offending value is logged before the exception because the user-facing message
            // carries no number.
            LOG.info("实际收益率值:{}", amount);
            throw new KDBizException(ResManager.loadKDString("实际收益率值过大，请检查。", "DepositHelper_3", "tmc-ifm-common", new Object[0]));
        }
    }

    /**
     * 计息，并根据结果处理
     * @param depositBill 存款单对象
     * @param beginDate 计息起始日
     * @param endDate 计息终止日
     * @return 计息结果
     */
    public static IntBillInfo calcDepositBillInt(DynamicObject depositBill, Date beginDate, Date endDate) {
        // Unlike the release overload, the period is used exactly as given, and the zero result
        // still carries both requested dates.
        if (endDate.compareTo(beginDate) <= 0) {
            // 终止日不晚于起始日，不计息，直接返回
            IntBillInfo intBillInfo = buildEmptyIntBill();
            intBillInfo.setBeginDate(beginDate);
            intBillInfo.setEndDate(endDate);
            return intBillInfo;
        }
        IntCalRequest request = new IntCalRequest();
        // getBizBill caps the end at expiry for fixed deposits, so the rate lookup below and the
        // first strategy call stop at expiry.
        BizBillInfo bizBill = getBizBill(depositBill, beginDate, endDate);
        request.setBizBill(bizBill);
        // Earlier releases redeemed by endDate are passed as repayments, each marked paid when it
        // has already gone through revenue calculation.
        request.setRepayList(getAllReleasePlanList(depositBill, endDate));
        Set<RateInfo> rateSet = getRateList(depositBill, beginDate, bizBill.getEndDate());
        request.setRateList(rateSet);
        IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());
        // 初始化计息信息
        IntBillInfo intBillInfo = stragety.callInt(request);
        // A null strategy result becomes a zero-amount result with no dates, and the overdue part
        // is then not calculated.
        if (intBillInfo == null) {
            return buildEmptyIntBill();
        }
        // 计算超过固定存款期限的部分利息
        calOverDatePartInt(depositBill, bizBill, request, stragety, intBillInfo, endDate);
        // 检查计息的结果，超过最大值则提示
        validateIntMaxValue(intBillInfo);
        return intBillInfo;
    }


    /**
     * 计息，并根据结果处理 （报表专用，不计算还款金额利息）
     * @param depositBill 存款单对象
     * @param beginDate 计息起始日
     * @param endDate 计息终止日
     * @return 计息结果
     */
    public static IntBillInfo calcDepositBillIntForReport(DynamicObject depositBill, Date beginDate, Date endDate) {
        // The flow matches calcDepositBillInt except for the repayment list, where every release
        // is marked unpaid.
        if (endDate.compareTo(beginDate) <= 0) {
            // 终止日不晚于起始日，不计息，直接返回
            IntBillInfo intBillInfo = buildEmptyIntBill();
            intBillInfo.setBeginDate(beginDate);
            intBillInfo.setEndDate(endDate);
            return intBillInfo;
        }
        IntCalRequest request = new IntCalRequest();
        BizBillInfo bizBill = getBizBill(depositBill, beginDate, endDate);
        request.setBizBill(bizBill);
        request.setRepayList(getAllReleasePlanListForReport(depositBill, endDate));
        Set<RateInfo> rateSet = getRateList(depositBill, beginDate, bizBill.getEndDate());
        request.setRateList(rateSet);
        IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());
        // 初始化计息信息
        IntBillInfo intBillInfo = stragety.callInt(request);
        if (intBillInfo == null) {
            return buildEmptyIntBill();
        }
        // 计算超过固定存款期限的部分利息
        calOverDatePartInt(depositBill, bizBill, request, stragety, intBillInfo, endDate);
        // 检查计息的结果，超过最大值则提示
        validateIntMaxValue(intBillInfo);
        return intBillInfo;
    }


    /**
     * Produces the zero-amount result, and callers add dates when they have them.
     */
    private static IntBillInfo buildEmptyIntBill() {
        IntBillInfo intBillInfo = new IntBillInfo();
        intBillInfo.setAmount(BigDecimal.ZERO);
        return intBillInfo;
    }


    private static BizBillInfo getBizBill(DynamicObject depositBill, Date beginDate, Date endDate) {
        BizBillInfo bizBill = new BizBillInfo();
        // For fixed-term deposits, the default is period interest and the end date is capped at
        // expiry. For example, expiry June 30 with a requested end of July 10 gives a model ending
        // June 30, and calOverDatePartInt later covers June 30 to July 10.
        String investType = Optional.ofNullable(depositBill.getDynamicObject("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        if (InvestTypeEnum.isFixed(investType)) {
            // 定期存款
            bizBill.setIntCalMethod(IntCalMethodEnum.periodcallint);
            Date expireDate = depositBill.getDate("expiredate");
            if (EmptyUtil.isNoEmpty(expireDate) && endDate.compareTo(expireDate) > 0) {
                endDate = expireDate;
            }
        }
        DynamicObject productFactory = depositBill.getDynamicObject("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            // The model's settings override the fixed-term default, and the enum names stored on
            // the model must match constants.
            productFactory = TmcDataServiceHelper.loadSingleFromCache(productFactory.getPkValue(), "cim_investmodel");
            bizBill.setRound(RoundRuleEnum.valueOf(productFactory.getString("introundrule")));
            IntCalMethodEnum intCalMethod = IntCalMethodEnum.valueOf(productFactory.getString("intcalmethod"));
            bizBill.setIntCalMethod(intCalMethod);
            String intheadtailrule = productFactory.getString("intheadtailrule");
            bizBill.setHtRule(IntHTRuleEnum.valueOf(intheadtailrule));
        }
        bizBill.setBeginDate(beginDate);
        bizBill.setEndDate(endDate);
        bizBill.setBasis(BasisEnum.getEnum(depositBill.getString("basis")));
        // The principal is the deposit bill's amount field, while releases enter only through the
        // repayment list.
        bizBill.setLoanAmount(depositBill.getBigDecimal("amount"));
        bizBill.setCurrencyId(depositBill.getDynamicObject("currency").getLong("id"));
        // The Actual_365 and Actual_360 bases force full-amount interest after every other
        // setting, overriding both the fixed-term default and the model's method.
        if (bizBill.getBasis() == BasisEnum.Actual_365 || bizBill.getBasis() == BasisEnum.Actual_360) {
            bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
        }
        // A revenue project, when present, is passed on by its id as the interest scheme.
        Optional.ofNullable(depositBill.getDynamicObject("revenueproject"))
                .ifPresent(r -> bizBill.setIntSchemeId(r.getLong("id")));
        return bizBill;
    }


    private static List<PlanCallResult> getAllReleasePlanList(DynamicObject depositBill, Date endDate) {
        List<PlanCallResult> releasePlanList = new ArrayList<>(10);
        String tradeChannel = depositBill.getString("tradechannel");
        // A release bill of this deposit counts only when it is redeemed on or before endDate and
        // settled. Offline deposits need an audited release, and other channels need bank status
        // "TS".
        QFilter filter = new QFilter("finbillno", "=", depositBill.getPkValue());
        if ("offline".equals(tradeChannel)) {
            // 线下记录，解活单已审核
            filter = filter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        } else {
            // 指令通过
            filter = filter.and(new QFilter("bebankstatus", "=", "TS"));
        }
        filter.and(new QFilter("redeemdate", "<=", endDate));
        // Only the three fields read below are loaded.
        DynamicObject[] releaseBills = TmcDataServiceHelper.load("ifm_release", "isrevenue,redeemdate,amount", filter.toArray());
        for (DynamicObject releaseBill : releaseBills) {
            PlanCallResult info = new PlanCallResult();
            // 已进行收益计算的解活视为已付息
            info.setPayInt(releaseBill.getBoolean("isrevenue"));
            // The redemption date becomes the repayment date and the released amount becomes its
            // principal.
            info.setBizDate(releaseBill.getDate("redeemdate"));
            info.setPrinciple(releaseBill.getBigDecimal("amount"));
            releasePlanList.add(info);
        }
        return releasePlanList;
    }

    private static List<PlanCallResult> getAllReleasePlanListForReport(DynamicObject depositBill, Date endDate) {
        // Uses the same query as getAllReleasePlanList, and only the paid flag on each entry
        // differs.
        List<PlanCallResult> releasePlanList = new ArrayList<>(10);
        String tradeChannel = depositBill.getString("tradechannel");
        QFilter filter = new QFilter("finbillno", "=", depositBill.getPkValue());
        if ("offline".equals(tradeChannel)) {
            // 线下记录，解活单已审核
            filter = filter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        } else {
            // 指令通过
            filter = filter.and(new QFilter("bebankstatus", "=", "TS"));
        }
        filter.and(new QFilter("redeemdate", "<=", endDate));
        DynamicObject[] releaseBills = TmcDataServiceHelper.load("ifm_release", "isrevenue,redeemdate,amount", filter.toArray());
        for (DynamicObject releaseBill : releaseBills) {
            PlanCallResult info = new PlanCallResult();
            // 报表计算均视为未付息
            info.setPayInt(false);
            info.setBizDate(releaseBill.getDate("redeemdate"));
            info.setPrinciple(releaseBill.getBigDecimal("amount"));
            releasePlanList.add(info);
        }
        return releasePlanList;
    }

    /**
     * 获取计息模型中所需的 利率 和 时间段数据
     * @param depositBill 存款单对象
     * @param beginDate 计息起始日
     * @param endDate 计息终止日
     * @return 利率Info集合
     */
    private static Set<RateInfo> getRateList(DynamicObject depositBill, Date beginDate, Date endDate) {
        // A fixed rate gives one entry at beginDate, and a floating rate reads reference rates
        // over the window. Any other interest type yields an empty set that is still passed to the
        // strategy.
        Set<RateInfo> set = new HashSet<>();
        String intType = depositBill.getString("interesttype");
        if (InterestTypeEnum.isFixed(intType)) {
            // 固定利率
            addElementForSet(set, beginDate, depositBill.getBigDecimal("interestrate"));
        } else if (InterestTypeEnum.isFloat(intType)) {
            // 浮动利率
            set = getRateInfoWhenFloat(depositBill, beginDate, endDate);
        }
        return set;
    }


    /**
     * 当计算期限大于固定存款期限时，需要拆分为两部分利息进行计算
     * @param depositBill 存款单评估信息
     * @param bizBill 计息模型业务对象
     * @param request 计息请求参数
     * @param stragety 计息策略
     * @param intBillInfo 计息结果
     * @param endDate 计息终止日
     */
    private static void calOverDatePartInt(DynamicObject depositBill, BizBillInfo bizBill,
                                           IntCalRequest request, IIntCallStragety stragety, IntBillInfo intBillInfo, Date endDate) {
        // Mirrors the release-bill version but compares the caller's endDate with expiry. The
        // model end that getBizBill capped at expiry is moved back out to endDate here.
        String investType = Optional.ofNullable(depositBill.getDynamicObject("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        if (InvestTypeEnum.isFixed(investType)) {
            Date expireDate = depositBill.getDate("expiredate");
            if (endDate.compareTo(expireDate) > 0) {
                /*
                 * 固定存款 - 超过期限计息部分，直接参与解活计息的没有与之匹配的计划，所以这里进行单独计算，
                 * 然后合并进行最后的结果中。
                 */
                // 全额计息
                bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
                // 修改业务模型中的计息期间
                bizBill.setBeginDate(expireDate);
                bizBill.setEndDate(endDate);
                // 全额计息对应利率
                Set<RateInfo> set = new HashSet<>(2);
                // The demand rate is read from the deposit bill and takes effect from the expiry
                // date.
                addElementForSet(set, expireDate, depositBill.getBigDecimal("demandrate"));
                // 更新计息请求参数中的利率列表
                request.setRateList(set);
                // 进行计算
                IntBillInfo overDateIntBill = stragety.callInt(request);
                // A null or empty second result leaves the first total untouched, while the model
                // and request keep the overdue span.
                if (EmptyUtil.isEmpty(overDateIntBill)) {
                    return;
                }
                List<IntBillDetailInfo> details = overDateIntBill.getDetails();
                if (EmptyUtil.isNoEmpty(details)) {
                    // The combined result ends where the last overdue segment ends, and its amount
                    // becomes the sum of both calls.
                    intBillInfo.setEndDate(details.get(details.size() - 1).getEndDate());
                }
                intBillInfo.getDetails().addAll(details);
                intBillInfo.setAmount(intBillInfo.getAmount().add(overDateIntBill.getAmount()));
            }
        }
    }


    /**
     * 存款投入基础统计收益
     * @param revenueBill 投入基础
     * @param intBillInfo 计息结果
     */
    public static void setRevenueEntry(DynamicObject revenueBill, IntBillInfo intBillInfo) {
        // A null result leaves the revenue bill untouched.
        if (EmptyUtil.isEmpty(intBillInfo)) {
            return;
        }
        // The header period and predicted amount come straight from the result, and actual revenue
        // is set to the same amount.
        revenueBill.set("prestartdate", intBillInfo.getBeginDate());
        revenueBill.set("prestenddate", intBillInfo.getEndDate());
        revenueBill.set("predictinstamt", intBillInfo.getAmount());
        // 实际收益 = 预计收益
        revenueBill.set("realrevenue", intBillInfo.getAmount());
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        DynamicObjectCollection entrys = revenueBill.getDynamicObjectCollection("entrys");
        // Entries are cleared before details are checked, so a result without details still wipes
        // the old rows.
        entrys.clear();
        if (EmptyUtil.isEmpty(details)) {
            return;
        }
        // Uses the same field mapping as addRevenueCalDetailEntry, with one row per detail.
        for (IntBillDetailInfo intDetail : details) {
            DynamicObject newRow = entrys.addNew();
            newRow.set("estartdate", intDetail.getBeginDate());
            newRow.set("eenddate", intDetail.getEndDate());
            newRow.set("edays", intDetail.getDays());
            newRow.set("efinamount", intDetail.getPrinciple());
            newRow.set("eplanrevenue", intDetail.getRate());
            newRow.set("econvertdays", intDetail.getBasisDay());
            newRow.set("erevenueamount", intDetail.getAmount());
        }
    }


    /**
     * 公共botp查询关联单据
     * @param isFixed 是否是定期
     * @return botpMap
     * key：apply / cim / ifm，value：(源单实体, 目标单实体)
     *
     *  apply -> 定期：cim_deposit_apply -> cim_release
     *           非定：cim_deposit_apply -> cim_noticerelease
     *  cim   -> 定期：cim_deposit     -> cim_release
     *           非定：cim_noticedeposit  -> cim_noticerelease
     *  ifm   -> 定期：ifm_deposit     -> ifm_release
     *           非定：ifm_notice_deposit  -> ifm_notice_release
     */
    public static Map<String, Pair<String,String>> getBotpMap(boolean isFixed){
        // (原entity-target)
        Map<String, Pair<String,String>> botpMap = new HashMap<>();
        // Callers get a new mutable map on each call, so changing it does not affect later calls.
        if (isFixed){
            // 定期
            botpMap.put("apply" , Pair.of("cim_deposit_apply","cim_release"));
            botpMap.put("cim"   , Pair.of("cim_deposit" ,   "cim_release"));
            botpMap.put("ifm"   , Pair.of("ifm_deposit" ,   "ifm_release"));
        }else{
            // 非定
            botpMap.put("apply" , Pair.of("cim_deposit_apply","cim_noticerelease"));
            botpMap.put("cim"   , Pair.of("cim_noticedeposit",  "cim_noticerelease"));
            botpMap.put("ifm"   , Pair.of("ifm_notice_deposit", "ifm_notice_release"));
        }
        return botpMap;
    }

    /**
     * 获取已启用的结算中心类型的金融机构类型ID
     * @return 金融机构类型ID列表
     */
    public static List<Object> getScFinOrgTypeIds(){
        // Returns the primary keys of bd_finorgtype rows whose type is the CLEARINGHOUSE value and
        // whose enable flag is "1", with no ordering requested.
        QFilter finOrgFilter = new QFilter("type", "=", FinOrgTypeEnum.CLEARINGHOUSE.getValue());
        finOrgFilter.and("enable", "=", "1");
        return QueryServiceHelper.queryPrimaryKeys("bd_finorgtype",
                finOrgFilter.toArray(), "", -1);
    }
}
