/*
 * Static helpers for transaction processing bills and the documents linked to them. They find the
 * cash payment or receipt bill behind a transaction, read exchange rates and convert amounts to
 * local currency, and read IFM and cash-management parameters per organization. The larger
 * routines check a payment transaction bill against its source acceptance or deduction bill,
 * returning an empty string on success and a localized message otherwise. Other routines write the
 * paid status back to those sources or revert it, cancel journals, and build bank-sync status
 * beans. The methods share no mutable state; only the logger and constants are common.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusDetail;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.ifm.bean.DeductionPayBean;
import kd.tmc.ifm.enums.DeductionTypeEnum;
import kd.tmc.ifm.enums.PayAcceptBizStatusEnum;
import kd.tmc.ifm.enums.PayStatusEnum;
import kd.tmc.ifm.enums.PaymentChanEnum;
import kd.tmc.ifm.enums.TransSourceTypeEnum;
import kd.tmc.ifm.enums.TransTypeEnum;

public class TransBillHelper {
    private static final Log logger = LogFactory.getLog(TransBillHelper.class);
    /**
     * Quotation codes compared by getLocalAmt, where only QUOTATION_INDIRECT changes the
     * arithmetic.
     */
    public static final String QUOTATION_DIRECT = "0";
    public static final String QUOTATION_INDIRECT = "1";
    public final static int CURRENCY_ROUND = 10;

    /**
     * 添加到iep白名单中
     */
    public static void addToIepWhiteList(DynamicObject[] dataEntities, String op) {
        // A null or empty array returns at once, before the first element is read for the entity
        // name.
        if (EmptyUtil.isEmpty(dataEntities)) {
            return;
        }
        // Every task is tagged with the entity name of the first element, so all entries in the
        // array are expected to share one entity type.
        String entityName = dataEntities[0].getDataEntityType().getName();
        List<DynamicObject> tasks = new ArrayList<>(dataEntities.length);

        for (DynamicObject entity : dataEntities) {
            DynamicObject bizTask = TmcDataServiceHelper.newDynamicObject("iep_businesstask");
            bizTask.set("business", entityName);
            bizTask.set("oper", op);
            bizTask.set("entityid", entity.getPkValue());
            tasks.add(bizTask);
        }

        // The task rows are saved in a new transaction opened by TX.requiresNew and scoped to this
        // try block, rather than in the caller's transaction.
        try (TXHandle handle = TX.requiresNew("iep.iep_businesstask")) {
            SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        }

    }

    /**
     * @description 查询交易单关联的付款单
     */
    public static DynamicObject getCasPaySrcBill(DynamicObject transBill) {
        String bankCheckFlag = transBill.getString("bankcheckflag");
        String sourceBillType = transBill.getString("sourcebilltype");
        // Only transactions sourced from fca_transdownbill are looked up; any other source type
        // returns null without querying.
        if (!"fca_transdownbill".equals(sourceBillType)) {
            return null;
        }
        // The bank check flag must hold a numeric cash-bill entry id; a non-numeric value makes
        // Long.parseLong throw NumberFormatException. The first matching cas_paybill row is
        // returned, or null if none matches.
        long entryId = Long.parseLong(bankCheckFlag);
        QFilter qFilter = new QFilter("entry.e_sourcebillentryid", "=", entryId);
        DynamicObjectCollection payObjs = QueryServiceHelper.query("cas_paybill", "id,billno", new QFilter[]{qFilter});
        return payObjs.isEmpty() ? null : payObjs.get(0);
    }

    /**
     * @description 查询交易单关联的收款单
     */
    public static DynamicObject getCasRecSrcBill(DynamicObject transBill) {
        String bankCheckFlag = transBill.getString("bankcheckflag");
        String sourceBillType = transBill.getString("sourcebilltype");
        // Same lookup as getCasPaySrcBill, but for fca_transupbill sources and cas_recbill rows.
        if (!"fca_transupbill".equals(sourceBillType)) {
            return null;
        }
        long entryId = Long.parseLong(bankCheckFlag);
        QFilter qFilter = new QFilter("entry.e_sourcebillentryid", "=", entryId);
        DynamicObjectCollection recObjs = QueryServiceHelper.query("cas_recbill", "id,billno", new QFilter[]{qFilter});
        return recObjs.isEmpty() ? null : recObjs.get(0);
    }



    public static BigDecimal getExchangeRateByTable(Long sourceCurrencyId, Long targetCurrencyId, Long orgId, Date exratedate, Long exchangeRateTableId) {

        BigDecimal exchangeRate = BigDecimal.ONE;
        // A missing or zero currency id, or identical currencies, gives a rate of 1 without
        // touching the rate table.
        if (sourceCurrencyId == null || sourceCurrencyId == 0L || targetCurrencyId == null || targetCurrencyId == 0L || sourceCurrencyId.equals(targetCurrencyId)) {
            return exchangeRate;
        }
        // With no table id given, the organization's cash-management exchange-rate table is used,
        // and that lookup throws if it is not set up.
        if (EmptyUtil.isEmpty(exchangeRateTableId) || exchangeRateTableId == 0L) {
            exchangeRateTableId = getExrateTable(orgId).getLong("id");
        }
        exchangeRate = BaseDataServiceHelper.getExchangeRate(exchangeRateTableId, sourceCurrencyId, targetCurrencyId, exratedate);
        return exchangeRate;
    }

    public static DynamicObject getExrateTable(long orgId) {
        DynamicObject systemStatusCtrol = getSystemStatusCtrol(orgId);
        // Throws a business exception when the organization has no cash-management init record or
        // the record has no exchange-rate table.
        if (systemStatusCtrol == null || systemStatusCtrol.getDynamicObject("exratetable") == null) {
            throw new KDBizException(ResManager.loadKDString("未进行出纳初始化设置！", "TransBillHelper_0", "tmc-ifm-common", new Object[0]));
        }
        return systemStatusCtrol.getDynamicObject("exratetable");
    }

    public static DynamicObject getSystemStatusCtrol(long orgId) {
        QFilter[] filters = new QFilter[]{new QFilter("org", "=", orgId)};
        // Loads the org's cas_cashmgtinit record through the cache; the result is null when the
        // org has none.
        return BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", filters);
    }

    /**
     * @param beiBankCheckFlag 银企关联银行流水主键ID
     */
    public static String getBankCheckFlagToCas(DynamicObject transBill, String bankCheckFlag, String beiBankCheckFlag) {
        // 判断子公司对账可见 为是，bankcheckflag 传值为 银企关联银行流水主键ID
        DynamicObject bankAccount = transBill.getDynamicObject("bankaccount"); //账号
        String transType = transBill.getString("transtype"); //交易类型
        // For linkage payments with an account, the account is reloaded from bd_accountbanks to
        // reach its company. With no company the normal flag is kept. When the company's CAS
        // is_book_inner parameter is on, the bank-enterprise statement id is returned instead.
        // Every other case returns bankCheckFlag unchanged.
        if (TransTypeEnum.isLinkagePAY(transType) && !EmptyUtil.isEmpty(bankAccount)) {
            //是联动支付
            bankAccount = TmcDataServiceHelper.loadSingleFromCache(bankAccount.getPkValue(), "bd_accountbanks", "bank,company");
            DynamicObject company = bankAccount.getDynamicObject("company");
            if (bankAccount.getDynamicObject("company") == null) {
                return bankCheckFlag;
            }
            boolean isBookInner = TransBillHelper.isBookInner(company.getLong("id"));
            if (isBookInner) {
                //bankcheckflag传值为银企关联银行流水主键id
                logger.info("transbillid:{},is_book_inner is true，bankcheckflag：{}", transBill.getPkValue(), beiBankCheckFlag);
                return beiBankCheckFlag;
            }

        }
        return bankCheckFlag;
    }



    /**
     * 获取当前原币币制、报价币制的汇率表及汇率
     *
     * @param sCurrency 原币币制
     * @param tCurrency 本位币币制
     * @param exTable   汇率表
     * @param date      汇率日期
     */
    public static Map<String, Object> getExchangeRateMap(DynamicObject sCurrency, DynamicObject tCurrency, DynamicObject exTable, Date date) {

        // Returns null rather than throwing when any of the two currencies or the table is empty.
        if (EmptyUtil.isAnyoneEmpty(sCurrency, tCurrency, exTable)) {

            return null;
        }

        // A missing rate date falls back to the current date.
        if (EmptyUtil.isEmpty(date)) {
            date = DateUtils.getCurrentDate();
        }
        return BaseDataServiceHelper.getExchangeRateMap(sCurrency.getLong("id"), tCurrency.getLong("id"), exTable.getLong("id"), date);
    }

    /**
     * @param amt 原币金额
     * @param rate 汇率
     * @param quotation 报价方式
     * @param round 币制小数位
     */
    public static BigDecimal getLocalAmt(BigDecimal amt, BigDecimal rate, String quotation, int round) {
        // compareTo tests the value and ignores scale, so 0, 0.0 and 0.00 all count as a zero
        // rate.
        if (rate.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // QUOTATION_INDIRECT divides, while any other value multiplies. For example,
        // amt 100, rate 0.5, round 2 gives 200.00 indirect and 50.00 direct. A zero rate returns
        // zero before the division can fail.
        if (QUOTATION_INDIRECT.equals(quotation)) {
            return amt.divide(rate, round, RoundingMode.HALF_UP);
        } else {
            return amt.multiply(rate).setScale(round, RoundingMode.HALF_UP);
        }
    }

    /**
     * 获取IFM应用参数: basecurrencyrate
     */
    public static boolean isBaseCurrencyRate(long orgId) {
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.IFM.getId(), orgId, "basecurrencyrate");
    }

    /**
     * 获取出纳应用参数: is_book_ifm
     */
    public static boolean isBookIfm(long orgId) {
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.CAS.getId(), orgId, "is_book_ifm");
    }

    /**
     * 获取出纳应用参数: is_book_inner
     */
    public static boolean isBookInner(long orgId) {
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.CAS.getId(), orgId, "is_book_inner");
    }

    /**
     * 获取业务错误信息
     */
    public static List<IOperateInfo> getErrorInfos(OperationResult result) {
        // The returned list is never null: a null result gives an empty list.
        List<IOperateInfo> errorInfos = new ArrayList<>();
        if (result == null) {
            return errorInfos;
        }
        // When the result holds no error or validation entries, its top-level message is wrapped
        // in one OperateInfo. The caller therefore always gets at least one entry for a non-null
        // result.
        if (result.getAllErrorOrValidateInfo().size() > 0) {
            errorInfos.addAll(result.getAllErrorOrValidateInfo());
        } else {
            OperateInfo errorInfo = new OperateInfo();
            errorInfo.setMessage(result.getMessage());
            errorInfos.add(errorInfo);
        }
        return errorInfos;
    }

    /**
     * 是否被动支付
     * */
    public static boolean isPassivePay(DynamicObject paymentIde, String deductionType){
        if(EmptyUtil.isEmpty(paymentIde) || EmptyUtil.isEmpty(deductionType)){
            return false;
        }
        // Passive only when the deduction type is CENTER_AGENT and the payment identify record's
        // type is "1"; empty inputs give false.
        return DeductionTypeEnum.CENTER_AGENT.getValue().equals(deductionType) && "1".equals(paymentIde.getString("type"));
    }

    /**
     * 是否被动支付
     * */
    public static boolean isTranPassivePay(DynamicObject transBill){
        DynamicObject paymentIde = transBill.getDynamicObject("paymentidentify");
        String transType = transBill.getString("transtype");
        if(EmptyUtil.isEmpty(paymentIde) || EmptyUtil.isEmpty(transType)){
            return false;
        }
        // Transaction-level variant: the transaction type must be an agent payment and the payment
        // identify type "1".
        return TransTypeEnum.isAgentPay(transType) && "1".equals(paymentIde.getString("type"));
    }

    /**
     * 是否自动支付
     * */
    public static boolean isAutoPaid(DynamicObject transBill){
        String transType = transBill.getString("deductiontype");
        // The bill's deductiontype is checked against the two deduction kinds and is also passed
        // to isPassivePay as its deduction type.
        return DeductionTypeEnum.isAgentDeduction(transType) || DeductionTypeEnum.isDeduction(transType)
                || isPassivePay(transBill.getDynamicObject("paymentidentify"), transType);
    }

    /**
     * 同步更新交易处理单状态到付款受理单上
     * */
    public static DynamicObject syncAcceptanceBill(DynamicObject transBill){
        // Only bills sourced from ifm_payacceptancebill are synced; others return null.
        if(!"ifm_payacceptancebill".equals(transBill.getString("sourcebilltype"))){
            return null;
        }

        Long payacceptBillId = (Long) transBill.get("sourcebillid");
        DynamicObject payacceptBill = BusinessDataServiceHelper.loadSingle(payacceptBillId, "ifm_payacceptancebill", "id,bizstatus,sourcebillid,sourcebilltype");
        // The acceptance bill is set to PAID and saved whatever its current status, and the saved
        // object is returned.
        payacceptBill.set("bizstatus", PayAcceptBizStatusEnum.PAID.getValue());
        SaveServiceHelper.save(new DynamicObject[]{payacceptBill});
        return payacceptBill;
    }

    /**
     * 校检付款交易处理单的付款金额和币种
     */
    public static String checkCurrencyAmt(DynamicObject data) {
        //查询关联源单数据
        String sourceBillType = data.getString("sourcebilltype");
        Long sourceBillId = data.getLong("sourcebillid");
        DynamicObject currency = data.getDynamicObject("currency");

        // Without a source type or source id there is nothing to compare, so the check passes.
        if (EmptyUtil.isAnyoneEmpty(sourceBillType, sourceBillId)) {
            return "";
        }
        Long sourceBillCurr = 0L;
        BigDecimal sourceBillAmount = BigDecimal.ZERO;
        String errorMsg = "";

        DynamicObject paymentIdentify = data.getDynamicObject("paymentidentify");
        // The bill's paymentidentify must be set, since its type is read here. Type "0" marks
        // active payment and tightens the checks below.
        boolean isActivePay = "0".equals(paymentIdentify.getString("type"));

        if ("ifm_payacceptancebill".equals(sourceBillType)) {
            errorMsg = ResManager.loadKDString("内部结算受理", "TransBillHelper_1", "tmc-ifm-common", new Object[0]);

            DynamicObjectCollection payAcceptBills = QueryServiceHelper.query(sourceBillType, "transtype,currency,actpayamt,payeebanknum,recaccbankname,payeename", new QFilter[]{new QFilter("id", "=", sourceBillId)});
            // When no acceptance row matches, sourceBillCurr stays 0 and sourceBillAmount stays
            // zero, so the currency test at the end reports a mismatch.
            if (EmptyUtil.isNoEmpty(payAcceptBills) && payAcceptBills.size() > 0) {
                DynamicObject payAcceptBill = payAcceptBills.get(0);

                if (EmptyUtil.isEmpty(payAcceptBill)) {
                    return String.format(ResManager.loadKDString("ID为[%1$s]的%2$s单不存在，请检查。", "TransBillHelper_2", "tmc-ifm-common", new Object[0]), sourceBillId, errorMsg);
                }
                sourceBillCurr = payAcceptBill.getLong("currency");
                sourceBillAmount = payAcceptBill.getBigDecimal("actpayamt");


                String transType = payAcceptBill.getString("transtype");

                // Active payment requires the acceptance bill's transaction type to be linkage
                // payment or agent payment.
                if (isActivePay && !TransTypeEnum.isLinkagePAY(transType) && !TransTypeEnum.isAgentPay(transType)) {
                    return ResManager.loadKDString("付款交易处理单为主动付款，内部结算受理单的交易类型必须为内部代付或联动支付。", "TransBillHelper_3", "tmc-ifm-common", new Object[0]);
                }
                String checkMsg = checkRecerAndBankAcct(payAcceptBill, data, isActivePay, errorMsg);
                if (EmptyUtil.isNoEmpty(checkMsg)) {
                    return checkMsg;
                }
            }
        } else if("ifm_deduction".equals(sourceBillType)){
            // Filtering on both the bill id and the entry id makes the query return rows for that
            // entry only, with entry fields flattened into each row.
            DynamicObjectCollection deductions = QueryServiceHelper.query(sourceBillType, "deductiontype,paymentidentify,payeebanknum,recaccbankname,payeename,receivecurrency,entryentity.id,entryentity.payamount", new QFilter[]{new QFilter("id", "=", sourceBillId), new QFilter("entryentity.id", "=", data.getLong("sourcebillentryid"))});

            if (EmptyUtil.isNoEmpty(deductions) && deductions.size() > 0) {
                errorMsg = ResManager.loadKDString("结算中心扣款", "TransBillHelper_4", "tmc-ifm-common", new Object[0]);
                // The row whose entry id equals this bill's source entry id is picked; if none
                // matches, the not-found message is returned.
                DynamicObject deduction = deductions.stream().filter(o -> data.getLong("sourcebillentryid") == o.getLong("entryentity.id")).findFirst().orElse(null);
                if (EmptyUtil.isEmpty(deduction)) {
                    return String.format(ResManager.loadKDString("ID为[%1$s]的%2$s单不存在，请检查。", "TransBillHelper_2", "tmc-ifm-common", new Object[0]), sourceBillId, errorMsg);
                }

                sourceBillCurr = deduction.getLong("receivecurrency");
                sourceBillAmount = deduction.getBigDecimal("entryentity.payamount");

                // For active payment the deduction must be CENTER_AGENT and its own payment
                // identify must exist with type "0". A passive transaction bill skips this rule.
                long payIdentyId = deduction.getLong("paymentidentify");
                DynamicObject payIdenty = QueryServiceHelper.queryOne("cas_paymentidentify", "type", new QFilter[]{new QFilter("id", "=", payIdentyId)});
                if (isActivePay) {
                    if (!DeductionTypeEnum.isCenterAgent(deduction.getString("deductiontype")) || payIdenty == null || !"0".equals(payIdenty.getString("type"))) {
                        return ResManager.loadKDString("付款交易处理单为主动付款，结算中心扣款单扣款类型必须为结算中心代付且付款标识为主动付款。", "TransBillHelper_5", "tmc-ifm-common", new Object[0]);
                    }
                }

                String checkMsg = checkRecerAndBankAcct(deduction, data, isActivePay, errorMsg);
                if (EmptyUtil.isNoEmpty(checkMsg)) {
                    return checkMsg;
                }
            }

        } else if (isActivePay) {
            // Other source types pass when passive. For active payment the message names the
            // source type by its combo display text, or by an empty string if the value is not
            // among the combo items.
            DynamicObjectType objType = data.getDynamicObjectType();
            ValueMapItem item = ((ComboProp) objType.getProperty("sourcebilltype")).getComboItems().stream().filter(o -> o.getValue().equals(sourceBillType)).findFirst().orElse(null);

            return ResManager.loadKDString("付款交易处理单的源单类型为%s，不支持付款标识为主动付款。", "TransBillHelper_6", "tmc-ifm-common",
                    new Object[]{item == null ? "" : item.getName().getLocaleValue()});
        } else {
            return "";
        }

        // Currency ids must match before amounts are compared. compareTo ignores scale, so 100.0
        // and 100.00 are equal.
        if (currency != null && currency.getLong("id") == sourceBillCurr) {
            if (sourceBillAmount.compareTo(data.getBigDecimal("actpayamt")) != 0) {
                // The source currency's precision formats both amounts in the message with
                // HALF_UP. For example, precision 2 shows 100.005 as 100.01.
                currency = TmcDataServiceHelper.loadSingleFromCache(sourceBillCurr, "bd_currency", "amtprecision");
                int amtPrecision = currency.getInt("amtprecision");
                return String.format(ResManager.loadKDString("付款交易处理单付款金额[%1$s]和%2$s单金额[%3$s]不一致，请检查。",
                        "TransBillHelper_8", "tmc-ifm-common", new Object[0]), data.getBigDecimal("actpayamt").setScale(amtPrecision, RoundingMode.HALF_UP),
                        errorMsg, sourceBillAmount.setScale(amtPrecision, RoundingMode.HALF_UP));
            }
            return "";
        }
        // Reached when the bill has no currency or its currency id differs from the source's; a
        // null currency shows an empty name.
        return String.format(ResManager.loadKDString("付款交易处理单付款币种[%1$s]和%2$s单不一致，请检查。",
                "TransBillHelper_7", "tmc-ifm-common", new Object[0]), currency != null ? currency.getString("name") : "", errorMsg);
    }

    /**
     * 校检收款人户名和账号是否一致
     */
    private static String checkRecerAndBankAcct(DynamicObject bill, DynamicObject data, boolean isActivePay, String errorMsg) {
        // Payee checks apply only to active payment; passive bills always pass here.
        if (!isActivePay) {
            return "";
        }
        String payeeAcctNum = data.getString("payeebanknum");
        String rerName = data.getString("recaccbankname");

        String paymentChannel = data.getString("paymentchannel");
        String payeeBankNum = bill.getString("payeebanknum");
        String recBankName = bill.getString("recaccbankname");

        // The BEI channel compares the bank account names (recaccbankname). Every other channel
        // compares payeename on both bills instead.
        if (!PaymentChanEnum.BEI.getValue().equals(paymentChannel)) {
            rerName = data.getString("payeename");
            recBankName = bill.getString("payeename");
        }

        // The name is checked before the account number, so only the first mismatch is reported.
        if (!rerName.equals(recBankName)) {
            return String.format(ResManager.loadKDString("付款交易处理单的收款人户名[%1$s]和%2$s单的户名[%3$s]单不一致，请检查。",
                    "TransBillHelper_9", "tmc-ifm-common", new Object[0]), rerName, errorMsg, recBankName);
        }
        if (!payeeAcctNum.equals(payeeBankNum)) {
            return String.format(ResManager.loadKDString("付款交易处理单的收款账号[%1$s]和%2$s单的收款账号[%3$s]不一致，请检查。",
                    "TransBillHelper_10", "tmc-ifm-common", new Object[0]), payeeAcctNum, errorMsg, payeeBankNum);
        }
        return "";
    }

    /**
     * 校检交易明细和资金结算扣款单是否一致
     * */
    public static String checkTranDetailToDeduction(DynamicObject dataEntity){

        if(!"bei_transdetail".equals(dataEntity.getString("sourcebilltype"))){
            //为非交易明细
            return "";
        }
        long sourceBillId = dataEntity.getLong("sourcebillid");

        // Fails when any other deduction bill, excluding this one by primary key, already points
        // to the same transaction detail.
        boolean isExist = QueryServiceHelper.exists("ifm_deduction", new QFilter[]{
                new QFilter("sourcebillid", "=", sourceBillId).and("id", "!=", dataEntity.getPkValue())
        });
        if(isExist){
            return ResManager.loadKDString("交易明细[%s]已生成结算中心扣款单。",
                    "TransBillHelper_14", "tmc-ifm-common", new Object[]{dataEntity.getString("sourcebillno")});
        }

        DynamicObject payIdenty = dataEntity.getDynamicObject("paymentidentify");
        if("0".equals(payIdenty.getString("type"))) {
            //若付款标识为0-主动支付，报错提示：
            return ResManager.loadKDString("交易明细生成的结算中心扣款单的付款标识必须为被动付款。",
                    "TransBillHelper_11", "tmc-ifm-common", new Object[0]);
        }

        DynamicObject currency = dataEntity.getDynamicObject("receivecurrency");
        BigDecimal receiveAmount = dataEntity.getBigDecimal("receiveamount");//receiveamount 收款金额

        // Currency and amount are checked only when the transaction detail is found; otherwise the
        // check passes.
        DynamicObject transDetail = QueryServiceHelper.queryOne("bei_transdetail", "currency,debitamount,creditamount", new QFilter[]{
            new QFilter("id", "=", sourceBillId)
        });
        if (EmptyUtil.isNoEmpty(transDetail)) {
            long detailCurrId = transDetail.getLong("currency");
            BigDecimal amount = transDetail.getBigDecimal("debitamount");
            // debitamount is used unless it is negative, in which case creditamount is compared
            // instead.
            if(BigDecimal.ZERO.compareTo(amount) > 0){
                amount = transDetail.getBigDecimal("creditamount");
            }
            // A deduction with no receive currency is treated as a currency mismatch.
            if(currency == null || currency.getLong("id") != detailCurrId){
                return ResManager.loadKDString("结算中心扣款单的币种和交易明细的币种不一致，请检查。",
                        "TransBillHelper_12", "tmc-ifm-common", new Object[0]);
            }
            if(receiveAmount.compareTo(amount) != 0){
                return ResManager.loadKDString("结算中心扣款单的金额和交易明细的金额不一致，请检查。",
                        "TransBillHelper_13", "tmc-ifm-common", new Object[0]);
            }
        }
        return "";
    }

    public static void writePayAccStatus(DynamicObject transBill) {
        String sourceBillType = transBill.getString("sourcebilltype");
        Long sourceBillId = transBill.getLong("sourcebillid");
        //更新付款受理单上的已支付标识
        if ("ifm_payacceptancebill".equals(sourceBillType)) {
            // Only acceptance bills not already PAID are loaded, so a repeat call changes nothing.
            DynamicObject[] payAccBills = BusinessDataServiceHelper.load("ifm_payacceptancebill", "id,bizstatus",
                    new QFilter[]{new QFilter("id", "=", sourceBillId), new QFilter("bizstatus", "!=", PayAcceptBizStatusEnum.PAID.getValue())});

            for (DynamicObject payAccBill : payAccBills) {
                payAccBill.set("bizstatus", PayAcceptBizStatusEnum.PAID.getValue());
            }
            SaveServiceHelper.save(payAccBills);
        } else if ("ifm_deduction".equals(sourceBillType)) {
            // Deduction sources are written back at entry level through writBackDeduction.
            Long sourcebillEntryId = transBill.getLong("sourcebillentryid");
            writBackDeduction(sourceBillId, sourcebillEntryId);
        }
    }

    public static void writBackDeduction(Long sourceBillId, Long sourcebillEntryId) {
        // The deduction is loaded by id with its full entity type, so the entries and realamount
        // can be changed and saved.
        DynamicObject[] deductions = TmcDataServiceHelper.load(new Object[]{sourceBillId}, EntityMetadataCache.getDataEntityType("ifm_deduction"));
        for (DynamicObject deduction : deductions) {
            DynamicObjectCollection entry = deduction.getDynamicObjectCollection("entryentity");
            BigDecimal realAmount = BigDecimal.ZERO;
            for (DynamicObject row : entry) {
                // The target row is marked SUCCEED first, so realamount is rebuilt from all
                // succeeded entries on every call, not added to the stored value.
                if (Objects.equals(deduction.getPkValue(), sourceBillId) &&
                        Objects.equals(row.getPkValue(), sourcebillEntryId)) {
                    row.set("paystatus", PayStatusEnum.SUCCEED.getValue());
                }
                if (Objects.equals(row.get("paystatus"), PayStatusEnum.SUCCEED.getValue())) {
                    realAmount = realAmount.add(row.getBigDecimal("payamount"));
                }
            }
            // Worked example: entries of 100 (already SUCCEED), 50 (the target) and 30 (pending)
            // give a realamount of 150.
            deduction.set("realamount", realAmount);
        }
        SaveServiceHelper.save(deductions);
    }

    public static String getBankCheckFlag(String transType, String bankCheckFlag, boolean isParentAcct) {
        //联动支付交易通知处理单bankCheckFlag存储格式：父公司银行流水id;子公司银行流水id
        if (TransTypeEnum.isLinkagePAY(transType) && EmptyUtil.isNoEmpty(bankCheckFlag)) {
            logger.info("lingpay bankcheckflag:{}", bankCheckFlag);
            // Exactly two parts are needed. isParentAcct picks the first and otherwise the second,
            // so "11;22" gives "11" for the parent and "22" for the child. Any other count returns
            // the whole string.
            String[] checkFlagArr = bankCheckFlag.split(";");
            if (checkFlagArr.length == 2) {
                return isParentAcct ? checkFlagArr[0] : checkFlagArr[1];
            }
        }
        return bankCheckFlag;
    }

    public static void cancelJournal(DynamicObject transBill) {
        String transType = transBill.getString("transtype");
        // 记账
        if (JournalBookHelper.isBookJournalType(transType)) {
            Long transId = transBill.getLong("id");
            // Journals are cancelled by entity name and bill id. A null map or a blank message for
            // this id counts as success; otherwise that message is thrown as a business exception.
            Map<Long, String> failedMap = JournalBookHelper.cancelJournal(transBill.getDataEntityType().getName(), Collections.singletonList(transId));
            if (failedMap != null && EmptyUtil.isNoEmpty(failedMap.get(transId))) {
                throw new KDBizException(failedMap.get(transId));
            }
        }
    }

    public static void revertPayAcceptanceBill(DynamicObject transBill) {
        // Reverses the paid write-back: only acceptance-bill sources are handled, and a missing
        // source id does nothing.
        if (!TransSourceTypeEnum.isIfmPayacceptancebill(transBill.getString("sourcebilltype"))) {
            return;
        }
        Long acceptBillId = transBill.getLong("sourcebillid");
        if (EmptyUtil.isNoEmpty(acceptBillId)) {
            DynamicObject acceptBill = TmcDataServiceHelper.loadSingle(acceptBillId, "ifm_payacceptancebill", "bizstatus");
            // The status is set to ACCEPTED whatever its current value, and only this loaded field
            // is updated.
            acceptBill.set("bizstatus", PayAcceptBizStatusEnum.ACCEPTED.getValue());
            SaveServiceHelper.update(acceptBill);
        }
    }

    public static SyncStatusInfo getBaseSyncStatusInfo(Long transBillid, Long payBillId, String bankPayStatus, String bankCheckFlag) {
        // The transaction bill id serves as both the bank bill id and the single detail's pay-bill
        // entry id. The bank check flag serves as both the batch sequence id and the detail
        // sequence id.
        SyncStatusInfo syncStatusInfo = new SyncStatusInfo();
        syncStatusInfo.setBankBillId(transBillid);
        syncStatusInfo.setBatchSeqId(bankCheckFlag);
        syncStatusInfo.setBankPayStatus(bankPayStatus);
        List<SyncStatusDetail> detailList = new ArrayList<>(10);
        SyncStatusDetail statusDetail = new SyncStatusDetail();
        statusDetail.setBankDetailSeqId(bankCheckFlag);
        statusDetail.setPayBillEntryId(transBillid);
        detailList.add(statusDetail);
        syncStatusInfo.setDetailList(detailList);
        syncStatusInfo.setPayBillId(payBillId);
        return syncStatusInfo;
    }

    public static void writeDeDuctionPayAccStatus(DynamicObject transBill){
        String sourceType = transBill.getString("sourcebilltype");
        Long sourceId = (Long) transBill.get("sourcebillid");
        // Only deduction sources are confirmed. The single source entry is wrapped in a
        // one-element bean list and passed to DeductionPayHelper.payConfirm.
        if ("ifm_deduction".equals(sourceType)) {
            List<DeductionPayBean> deductionPayBeans = new ArrayList<>(10);
            Long sourceBillEntryId = (Long) transBill.get("sourcebillentryid");
            DeductionPayBean deductionPayBean = new DeductionPayBean();
            deductionPayBean.setBillId(sourceId);
            deductionPayBean.setEntryRowId(sourceBillEntryId);
            deductionPayBeans.add(deductionPayBean);
            DeductionPayHelper.payConfirm(deductionPayBeans);
        }
    }
}
