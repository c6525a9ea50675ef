/*
 * Computes interest for loan bills and for current-account interest objects, and works out the
 * dates that interest periods start from. The loan-bill methods pass the bill id and dates to a
 * remote CFM business service. The account methods first gather balance points as PlanCallResult
 * rows from one of three sources: the inner-account balance table, general-ledger balances, or
 * bank journal or bank balance records. They then pack those rows, the currency, the date range
 * and the flags into an IntObjectCalcRequest and hand it to IntObjectCalcHelper. An extension
 * plugin may replace the inner-account balance list before it is used.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.ifm.expoint.ExtPlanCallResult;
import kd.sdk.tmc.ifm.expoint.IInstBalanceCalcSecondDev;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.bean.IntObjectCalcRequest;
import kd.tmc.ifm.bean.IntObjectInfo;
import kd.tmc.ifm.enums.CategoryEnum;
import kd.tmc.ifm.enums.IntSourceEnum;

/**
 * 利息计算服务助手
 */
public class InterestCalcHelper {

    /**
     * Name of the business service that the loan-bill methods call on the CFM app.
     */
    private final static String SERVICE = "intCalcService";
    private final static Log logger = LogFactory.getLog(InterestCalcHelper.class);

    /**
     * Properties loaded by queryIntObject. Only these fields are present on the returned interest
     * object, so the reads of currency and iscaloverint in callInt depend on them being listed
     * here.
     */
    private final static String INTOBJECT_PROPS = "intobject,lastintdate,interesttype,referrate,intinneracct,iscaloverint,oversign,overpoints,accountorg," +
            "startintdate,intfreeamt,initaccum,intthreshold,interestway,currency,lastpreintdate," +
            "depositint_entry.depositamtbegin,depositint_entry.depositamtend,depositint_entry.intfloatpoint,depositint_entry.intfloatway," +
            "overint_entry.depositbegin,overint_entry.depositend,overint_entry.overintfloatpoint,overint_entry.overfloatway";

    /**
     * 计算借款单利息
     */
    public static IntBillInfo callInt(Long loanBillid, Date beginDate, Date endDate){
        // Calls the remote callLoanInt method with the bill id and the date range and casts its
        // reply to IntBillInfo.
        return (IntBillInfo) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(),
                TmcAppEnum.CFM.getValue(), SERVICE, "callLoanInt", new Object[]{loanBillid, beginDate, endDate});
    }

    /**
     * 预计息
     */
    public static IntBillInfo callPreInt(Long loanBillid, Date beginDate, Date endDate){
        // Sends the same callLoanInt method with the same three arguments as the date-range
        // callInt overload.
        return (IntBillInfo) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(),
                TmcAppEnum.CFM.getValue(), SERVICE, "callLoanInt", new Object[]{loanBillid, beginDate, endDate});
    }

    /**
     * 计算借款单利息
     * @param endDate 结束日期
     * @param repayAmt 还款金额
     */
    public static IntBillInfo callInt(Long loanBillid, Date endDate, BigDecimal repayAmt){
        // Repayment variant: calRepayInt gets the bill id, the end date and the repaid amount
        // instead of a begin date.
        return (IntBillInfo) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(),
                TmcAppEnum.CFM.getValue(), SERVICE, "calRepayInt", new Object[]{loanBillid, endDate, repayAmt});
    }

    /**
     * 计算利息，如果计算逾期利息，数据源需要是通过余额进行计算
     * @param innerAcct 内部账户
     * @param currency 币种
     * @param beginDate 计息开始日期
     * @param endDate 计息结束日期
     * @param isCalOverInt 是否计算逾期利息
     * @param isPreCallInt 是否预计息
     */
	public static IntBillInfo callInt(DynamicObject innerAcct, DynamicObject currency, Date beginDate, Date endDate,
									  boolean isCalOverInt, boolean isPreCallInt) {
		// Null means the account has no interest object in status C, and callers get null instead
		// of a bill.
		DynamicObject intObject = queryIntObject(innerAcct);
		if (null == intObject) {
			return null;
		}
		// A currency passed in by the caller wins; otherwise the interest object's own currency is
		// used.
		currency = null != currency ? currency : intObject.getDynamicObject("currency");

		// The balance points come from the inner-account balance table, with an opening balance
		// added when needed and possibly replaced by the extension plugin.
		List<PlanCallResult> balanceList = InterestCalcHelper.getBalanceList(innerAcct, currency, beginDate, endDate);

		IntObjectCalcRequest calcRequest = new IntObjectCalcRequest();
		// The overdue flag is read from the interest object's iscaloverint field, not from the
		// isCalOverInt parameter.
		calcRequest.setCurrencyId((Long) currency.getPkValue()).initBalanceList(balanceList).setBeginDate(beginDate)
				.setEndDate(endDate).setCalOverInt(intObject.getBoolean("iscaloverint")).setPreCallInt(isPreCallInt)
                .setIntObjectInfo(IntObjectInfo.initInitObjectInfo(intObject));
		return IntObjectCalcHelper.calcIntObjectInterest(calcRequest);
	}

    /**
     * Settles an interest object whose balances come from the general ledger, from the day after
     * its last interest date up to endDate.
     */
    public static IntBillInfo callAccountInt(DynamicObject intObject, Date endDate, boolean isCalOverInt, boolean isPreCallInt){
        // Continues from the last settled date: if lastintdate is the 20th, the period starts on
        // the 21st.
        Date beginDate = DateUtils.getNextDay(intObject.getDate("lastintdate"), 1);
        List<PlanCallResult> balanceList = InterestCalcHelper.getBalanceList(intObject, beginDate, endDate);
        //币种
        DynamicObject currency = intObject.getDynamicObject("currency");
        IntObjectCalcRequest calcRequest = new IntObjectCalcRequest();
        // Unlike the inner-account overload, the overdue flag here comes from the caller.
        calcRequest.setCurrencyId((Long) currency.getPkValue()).initBalanceList(balanceList).setBeginDate(beginDate)
                .setEndDate(endDate).setCalOverInt(isCalOverInt).setPreCallInt(isPreCallInt)
                .setIntObjectInfo(IntObjectInfo.initInitObjectInfo(intObject));
        return IntObjectCalcHelper.calcIntObjectInterest(calcRequest);
    }

    /**
     * Same request assembly as callAccountInt, but the balances come from bank records and the
     * caller supplies beginDate.
     */
    public static IntBillInfo callBankInt(DynamicObject intObject, Date beginDate, Date endDate, boolean isCalOverInt,
                                          boolean isPreCallInt, String source) {
        //币种
        DynamicObject currency = intObject.getDynamicObject("currency");
        // The source selects which bank balance table is read; see getBalanceByBank.
        List<PlanCallResult> balanceList = InterestCalcHelper.getBalanceByBank(intObject, beginDate, endDate, source);
        IntObjectCalcRequest calcRequest = new IntObjectCalcRequest();
        // Uses the IntObjectInfo factory that also takes endDate.
        calcRequest.setCurrencyId((Long) currency.getPkValue()).initBalanceList(balanceList).setBeginDate(beginDate)
                .setEndDate(endDate).setCalOverInt(isCalOverInt).setPreCallInt(isPreCallInt)
                .setIntObjectInfo(IntObjectInfo.initInitObjectInfo(intObject, endDate));
        return IntObjectCalcHelper.calcIntObjectInterest(calcRequest);
    }

	/**
	 * 计算利息，如果计算逾期利息，数据源需要是通过余额进行计算
	 * @param innerAcct 内部账户
	 * @param currency 币种
	 * @param beginDate 计息开始日期
	 * @param endDate 计息结束日期
	 * @param isCalOverInt 是否计算逾期利息
	 */
	public static IntBillInfo callInt(DynamicObject innerAcct, DynamicObject currency, Date beginDate, Date endDate,
									  boolean isCalOverInt) {
		// Shorthand for the six-argument overload with pre-interest turned off.
		return InterestCalcHelper.callInt(innerAcct, currency, beginDate, endDate, isCalOverInt, false);
	}

	public static Set<RateInfo> queryRateList(DynamicObject product) {
        // Returns the product's tiered rate set as computed by IntObjectCalcHelper.
        return IntObjectCalcHelper.querySubsectionRateList(product);
    }

    /**
     * 获取币种对应的利率产品
     */
    public static DynamicObject queryProduct(DynamicObject currency) {
        // Loads one enabled ifm_product of the HQCK category for the currency's primary key, with
        // its price and history fields.
        return TmcDataServiceHelper.loadSingle("ifm_product",
                "currency,price_num,e_effectivedate,hist_entry,price,e_price,effectivedate,interestratedays", new QFilter[]{
                new QFilter("currency", QCP.equals, currency.getPkValue()),
                new QFilter("category", QCP.equals, CategoryEnum.HQCK.getValue()),
                new QFilter("enable", QCP.equals, Boolean.TRUE)});
    }

    /**
     * 获取余额
     * @param innerAcct 内部账户
     * @param currency 币种
     */
    private static List<PlanCallResult> getBalanceList(DynamicObject innerAcct, DynamicObject currency, Date beginDate, Date endDate) {
        // Reads inner-account balance rows whose bizdate falls within the truncated begin and end
        // dates, both ends included.
        DynamicObjectCollection balances = QueryServiceHelper.query("ifm_accountbalance", "amount,bizdate", new QFilter[]{
                new QFilter("accountbank.id", QCP.equals, innerAcct.get("id")),
                new QFilter("currency", QCP.equals, currency.getPkValue()),
                new QFilter("bizdate", QCP.large_equals, DateUtils.truncateDate(beginDate)),
                new QFilter("bizdate", QCP.less_equals, DateUtils.truncateDate(endDate))});
        // Used only as a set of the dates that have rows; the stored value is ignored.
        Map<Date, Integer> bizDateMap = new HashMap<>(balances.size());
        List<PlanCallResult> resultList = new ArrayList<>(8);
        for (DynamicObject balance : balances) {
            PlanCallResult balanceInfo = new PlanCallResult();
            Date bizdate = balance.getDate("bizdate");
            balanceInfo.setBizDate(bizdate);
            balanceInfo.setPrinciple(balance.getBigDecimal("amount"));
            balanceInfo.setPayInt(false);
            resultList.add(balanceInfo);
            bizDateMap.put(bizdate, 1);
        }
        // Compares the untruncated beginDate, so a row counts only if its bizdate equals beginDate
        // exactly. Otherwise an opening balance is fetched so that the period starts with a known
        // principal.
        if (!bizDateMap.containsKey(beginDate)) {
            // Gets the account's balance as of beginDate for this currency.
            BigDecimal balance = InnerAccountBalanceHelper.getBalance(innerAcct.getLong("id"), currency.getLong("id"), beginDate);
            PlanCallResult balanceInfo = new PlanCallResult();
            balanceInfo.setBizDate(beginDate);
            balanceInfo.setPrinciple(balance);
            balanceInfo.setPayInt(false);
            // The opening row is added after the queried rows, so the list is not in date order.
            resultList.add(balanceInfo);
        }
        //活期计息利息计算二开
        InterestCalcHelper.instBalanceCalcSecondDev(resultList, innerAcct, currency, beginDate, endDate);
        return resultList;
    }

    /**
     * 获取余额(总账余额取值)
     * @param intObject 活期计息对象
     */
    private static List<PlanCallResult> getBalanceList(DynamicObject intObject, Date beginDate, Date endDate) {
        // An empty list is returned when the general ledger has no balances in the range.
        List<PlanCallResult> resultList = new ArrayList<>(8);
        // Requires that accountorg, currency and intobject are all set on the interest object.
        Long orgId = intObject.getDynamicObject("accountorg").getLong("id");
        Long currencyId = intObject.getDynamicObject("currency").getLong("id");
        Long accountId = intObject.getDynamicObject("intobject").getLong("id");
        String itemType = null;
        Long flexId = null;
        // The first entry row marked select supplies the assistant item type and its detail id for
        // the ledger query.
        DynamicObjectCollection entrys = intObject.getDynamicObjectCollection("entry");
        if(EmptyUtil.isNoEmpty(entrys)){
            // Only the first selected row is used; if no row is selected, itemType and flexId stay
            // null.
            DynamicObject selectFlex = entrys.stream().filter(v->v.getBoolean("select")).findFirst().orElse(null);
            if(selectFlex != null){
                itemType = selectFlex.getDynamicObject("asstactitem").getDynamicObject("valuesource").getString("number");
                flexId = selectFlex.getLong("detailid");
            }
        }
        // Maps each date to its ledger balance for the org, currency, account and optional flex
        // dimension over the range.
        Map<Date, BigDecimal> balance = GLBalanceHelper.getBalance(orgId, currencyId, accountId,itemType, flexId, beginDate, endDate);
        // Unlike the inner-account path, no opening balance is added when the map is empty.
        if(EmptyUtil.isEmpty(balance)){
            return resultList;
        }
        PlanCallResult balanceInfo;
        // Row order follows the iteration order of the returned map.
        for (Map.Entry<Date, BigDecimal> entry : balance.entrySet()) {
            balanceInfo = new PlanCallResult();
            balanceInfo.setBizDate(entry.getKey());
            balanceInfo.setPrinciple(entry.getValue());
            balanceInfo.setPayInt(false);
            resultList.add(balanceInfo);
        }
        return resultList;
    }

    /**
     * 获取余额(银行账户取值)
     * @param intObject 活期计息对象
     */
    private static List<PlanCallResult> getBalanceByBank(DynamicObject intObject, Date beginDate,
                                                         Date endDate, String source) {
        List<PlanCallResult> resultList = new ArrayList<>(8);
        // The org comes from the "org" field here, while the ledger path reads "accountorg".
        Long orgId = intObject.getDynamicObject("org").getLong("id");
        Long bankAccountId = intObject.getDynamicObject("intobject").getLong("id");
        Object currencyId = intObject.getDynamicObject("currency").getPkValue();
        List<DynamicObject> balances;
        // BANKJOURNAL reads cas_accountbalance keyed by bookdate; any other source reads
        // bei_bankbalance keyed by bizdate.
        if (IntSourceEnum.BANKJOURNAL.getValue().equals(source)){
            DynamicObject bankAccount = BankAccountHelper.getBankAccounts(bankAccountId);
            Long accountId = bankAccount.getLong("id");
            // Finds the latest record strictly before the period start. For example, with records
            // on the 5th and 12th and a beginDate of the 10th, beginDate moves back to the 5th, so
            // the balance in force on the 10th is included.
            QFilter qFilter = new QFilter("bookdate", QCP.less_than, DateUtils.truncateDate(beginDate));
            qFilter.and(new QFilter("bankaccount", QCP.equals, accountId));
            qFilter.and(new QFilter("currency", QCP.equals, currencyId));
            List<DynamicObject> accountbalancesBank = QueryServiceHelper.query("cas_accountbalance", "bookdate",
                    qFilter.toArray(), "bookdate desc", 1);
            // With no earlier record, beginDate stays as passed in.
            if (accountbalancesBank != null && accountbalancesBank.size() == 1) {
                beginDate = accountbalancesBank.get(0).getDate("bookdate");
            }
            String fields = "org.id,bankaccount,currency,amount,bookdate";
            // Limits the records to the org, the currency and the adjusted inclusive date range.
            QFilter[] filters = {
                    new QFilter("org", QCP.equals, orgId),
                    new QFilter("currency", QCP.equals, currencyId),
                    new QFilter("bookdate", QCP.large_equals, DateUtils.truncateDate(beginDate)),
                    new QFilter("bookdate", QCP.less_equals, DateUtils.truncateDate(endDate))
            };
            balances = BankAccountBalanceHelper.getRecentAccountBalancesBank(accountId, fields, filters);
        }else {
            DynamicObject bankAccount = BankAccountHelper.getBankAccounts(bankAccountId);
            Long accountId = bankAccount.getLong("id");
            // Same look-back as the journal branch, applied to bizdate and accountbank in the bank
            // balance table.
            QFilter qFilter = new QFilter("bizdate", QCP.less_than, DateUtils.truncateDate(beginDate));
            qFilter.and(new QFilter("accountbank", QCP.equals, accountId));
            qFilter.and(new QFilter("currency", QCP.equals, currencyId));
            List<DynamicObject> accountbalancesBank = QueryServiceHelper.query("bei_bankbalance", "bizdate",
                    qFilter.toArray(), "bizdate desc", 1);
            if (accountbalancesBank != null && accountbalancesBank.size() == 1) {
                beginDate = accountbalancesBank.get(0).getDate("bizdate");
            }
            String fields = "company.id,accountbank,currency,amount,bizdate";
            QFilter[] filters = {
                    new QFilter("company", QCP.equals, orgId),
                    new QFilter("currency", QCP.equals, currencyId),
                    new QFilter("bizdate", QCP.large_equals, DateUtils.truncateDate(beginDate)),
                    new QFilter("bizdate", QCP.less_equals, DateUtils.truncateDate(endDate))
            };
            // Hands the account id and the filters to BankAccountBalanceHelper, using the variant
            // for the non-journal source.
            balances = BankAccountBalanceHelper.getRecentAccountBalancesNoBank(accountId, fields, filters);
        }
        // Converts each record to a balance point, taking the date field that matches the source
        // chosen above.
        for (DynamicObject balance : balances) {
            PlanCallResult balanceInfo = new PlanCallResult();
            Date bizdate;
            if (IntSourceEnum.BANKJOURNAL.getValue().equals(source)){
                bizdate = balance.getDate("bookdate");
            }else {
                bizdate = balance.getDate("bizdate");
            }
            balanceInfo.setBizDate(bizdate);
            balanceInfo.setPrinciple(balance.getBigDecimal("amount"));
            balanceInfo.setPayInt(false);
            resultList.add(balanceInfo);
        }
        return resultList;
    }

    /**
     * 获取计息对象
     */
    public static DynamicObject queryIntObject(DynamicObject bankAcct){
        // An empty account yields null without querying.
        if(EmptyUtil.isEmpty(bankAcct)){
            return null;
        }
        // Loads only interest objects in status C that point at this account.
        DynamicObject[] intObjects = TmcDataServiceHelper.load("ifm_intobject", InterestCalcHelper.INTOBJECT_PROPS,
                new QFilter[]{
                        new QFilter("intobject.id", QCP.equals, bankAcct.getPkValue()),
                        new QFilter("status", QCP.equals, "C")
                });
        // If several objects match, the first one loaded is returned.
        return EmptyUtil.isEmpty(intObjects) ? null : intObjects[0];
    }

    /**
     * 获取借款单计息开始日期
     */
    public static Date getLoanBillIntStartDate(DynamicObject loanBill){
        // The last pre-interest date and the last interest date feed the shared start-date rule,
        // with startintdate as the fallback.
        Date startDate = loanBill.getDate("endpreinstdate");
        Date endInstDate = loanBill.getDate("endinstdate");
        return InterestCalcHelper.getIntStartDate(startDate, endInstDate, loanBill.getDate("startintdate"));
    }

    /**
     * Pre-interest resumes the day after the last pre-interest date when one exists, and otherwise
     * the day after the last interest date.
     */
    public static Date getIntObjectStartPreIntDate(DynamicObject intObject){
        Date lastPreIntDate = intObject.getDate("lastpreintdate");
        Date lastIntDate = intObject.getDate("lastintdate");
        Date startPreIntDate = DateUtils.getNextDay(lastIntDate, 1);
        if(EmptyUtil.isNoEmpty(lastPreIntDate)){
            startPreIntDate = DateUtils.getNextDay(lastPreIntDate, 1);
        }
        return startPreIntDate;
    }

    /**
     * 获取账户计息开始日期
     */
    public static Date getAcctIntStartDate(DynamicObject bankAcct){
        // The referenced inner account is reloaded as ifm_inneracct to read its pre-interest and
        // interest start dates.
        Object innerAcctId = bankAcct.getDynamicObject("inneracct").getPkValue();
        DynamicObject innerAcct = TmcDataServiceHelper.loadSingle(innerAcctId, "ifm_inneracct");
        Date startDate = innerAcct.getDate("endpreinstdate");
        DynamicObject intObject = InterestCalcHelper.queryIntObject(bankAcct);
        Date interestDate = null == intObject ? null : intObject.getDate("lastintdate");
        return InterestCalcHelper.getIntStartDate(startDate, interestDate, innerAcct.getDate("intereststartdate"));
    }

    /**
     * 获取银行计息账号计息开始日期
     */
    public static Date getBankIntStartDate(DynamicObject bankAcct){
        Object innerAcctId = bankAcct.getDynamicObject("inneracct").getPkValue();
        // Same as getAcctIntStartDate, but the inneracct reference is loaded as
        // ifm_bankacctintobject.
        DynamicObject innerAcct = TmcDataServiceHelper.loadSingle(innerAcctId, "ifm_bankacctintobject");
        Date startDate = innerAcct.getDate("endpreinstdate");
        DynamicObject intObject = InterestCalcHelper.queryIntObject(bankAcct);
        Date interestDate = null == intObject ? null : intObject.getDate("lastintdate");
        return InterestCalcHelper.getIntStartDate(startDate, interestDate, innerAcct.getDate("intereststartdate"));
    }

    /**
     * Picks the later of the two dates and starts the day after it. If only one date is set, it
     * starts the day after that one; if neither is set, it falls back to interestStartDate. For
     * example, a pre-interest end on the 10th and an interest date on the 15th give the 16th.
     */
    private static Date getIntStartDate(Date startDate, Date interestDate, Date interestStartDate){
        if (EmptyUtil.isNoEmpty(startDate)) {
            if (EmptyUtil.isEmpty(interestDate)) {
                return DateUtils.getNextDay(startDate, 1);
            }
            // When the two dates are equal, before() is false, so the start is the day after
            // startDate, which is the same day.
            return startDate.before(interestDate) ? DateUtils.getNextDay(interestDate, 1) : DateUtils.getNextDay(startDate, 1);
        } else if (EmptyUtil.isNoEmpty(interestDate)) {
            startDate = DateUtils.getNextDay(interestDate, 1);
        } else {
            startDate = interestStartDate;
        }
        return startDate;
    }

    /**
     * 活期计息利息计算二开，扩展插件返回余额时替换原余额列表
     */
    private static void instBalanceCalcSecondDev(List<PlanCallResult> balanceList, DynamicObject innerAcct,
                                                 DynamicObject currency, Date beginDate, Date endDate){
        // Binds to the getExtInstBalance extension point; callReplace runs the lambda through the
        // registered plugins.
        PluginProxy<IInstBalanceCalcSecondDev> pluginProxy =
                PluginProxy.create(IInstBalanceCalcSecondDev.class, "kd.sdk.tmc.ifm.expoint.IInstBalanceCalcSecondDev.getExtInstBalance");
        pluginProxy.callReplace(plugin -> {
            List<ExtPlanCallResult> extInstBalance = plugin.getExtInstBalance(innerAcct, currency, beginDate, endDate);
            // An empty or null plugin result leaves the original balance list untouched.
            if(EmptyUtil.isNoEmpty(extInstBalance)){
                PlanCallResult balanceInfo;
                // Clears and refills the caller's list in place, so getBalanceList returns the
                // plugin's balances without reassigning the list.
                balanceList.clear();
                for(ExtPlanCallResult extPlanCallResult : extInstBalance){
                    balanceInfo = new PlanCallResult();
                    balanceInfo.setBizDate(extPlanCallResult.getBizDate());
                    balanceInfo.setPrinciple(extPlanCallResult.getPrinciple());
                    balanceInfo.setPayInt(false);
                    balanceList.add(balanceInfo);
                }
                logger.info("活期计息利息计算二开封装余额信息: {}", SerializationUtils.toJsonString(extInstBalance));
            }
            // The lambda's return value is not used by this method.
            return new Object();
        });
    }

}
