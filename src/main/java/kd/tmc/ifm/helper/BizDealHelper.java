/*
 * Holds static helpers for external loan bills. They build bank-account lookup filters and push an
 * internal transfer settlement bill from a payment bill, then submit, audit and run "commitifm" on
 * it. Other helpers reverse or delete the downstream bills, report which target bills still exist,
 * and build one batch interest summary bill from an interest bill. The rest reset a source bill's
 * settlement fields and queue an asynchronous delete message. The helpers share no state besides
 * the logger. They read and write bills through the platform query, save and operation services,
 * and report failures as KDBizException.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.mq.TmcMQParam;
import kd.tmc.fbp.common.mq.TmcMQTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.enums.EntityEnum;
import kd.tmc.ifm.enums.InterestSettleTypeEnum;
import kd.tmc.ifm.enums.SettleTypeEnum;
import kd.tmc.ifm.resource.IfmBizResource;

/**
 * 现金管理-对外借款-业务处理类
 */
public class BizDealHelper {

    /**
     * Used only to record the source bill id while a batch interest bill is built.
     */
    private static final Log logger = LogFactory.getLog(BizDealHelper.class);

    /**
     * Appends to the caller's filter list rather than replacing it, restricting accounts to the
     * model's org as company and its creditor as bank. Both org and creditor must be set, or
     * getPkValue fails with a NullPointerException.
     */
    public static void setBankAccountF7(IDataModel model, List<QFilter> qFilters) {
        // 公司过滤
        DynamicObject org = (DynamicObject) model.getValue("org");
        qFilters.add(new QFilter("company", "=", org.getPkValue()));
        DynamicObject creditor = (DynamicObject) model.getValue("creditor");
        qFilters.add(new QFilter("bank", "=", creditor.getPkValue()));
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        // The currency condition is optional; with no currency chosen, accounts of any currency
        // pass the filter.
        if(EmptyUtil.isNoEmpty(currency)){
            qFilters.add(new QFilter("currency.fbasedataid", "=", currency.getPkValue()));
        }
    }
    
    /**
     * 对外借款生成的实际付款单控制下推内转结算单
     * @param bill 实付单
     */
    public static void pushInnerSettlePayBill(DynamicObject bill){
        // Bills that fail the flag check are left untouched and nothing is pushed.
        if (!isCanPush2IfmBill(bill)) {
            return;
        }
        // 下推内转结算单
        DynamicObject[] transHandle = TmcBotpHelper.push(bill, "ifm_transhandlebill");
        if(EmptyUtil.isEmpty(transHandle)){
            return;
        }
        DynamicObject transHandleBill = transHandle[0];
        // 根据实体单据规则取单号
        String transHandleBillNo = CodeRuleServiceHelper.readNumber("ifm_transhandlebill", transHandleBill, null);
        transHandleBill.set("billno", transHandleBillNo);
        OperateOption operateOption = OperateOption.create();
        // 提交
        OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", "ifm_transhandlebill", transHandle, operateOption);
        if(!submitResult.isSuccess()){
            throw new KDBizException(String.join(";", TmcOperateServiceHelper.decodeErrorMsg(submitResult)));
        }
        // 审核
        Object[] idArr = submitResult.getSuccessPkIds().toArray();
        OperationResult auditResult = TmcOperateServiceHelper.execOperate("audit", "ifm_transhandlebill", idArr, operateOption);
        if(!auditResult.isSuccess()){
            // Rolls the submitted bill back and deletes it before reporting, so a failed audit
            // leaves no submitted bill behind.
            TmcOperateServiceHelper.execOperate("unsubmit", "ifm_transhandlebill", idArr, operateOption);
            TmcOperateServiceHelper.execOperate("delete", "ifm_transhandlebill", idArr, operateOption);
            throw new KDBizException(String.join(";", TmcOperateServiceHelper.decodeErrorMsg(auditResult)));
        }
        // 生单
        OperationResult commitIfmResult = TmcOperateServiceHelper.execOperate("commitifm", "ifm_transhandlebill", idArr, operateOption);
        if(!commitIfmResult.isSuccess()){
            // Same rollback one step later: a failed "commitifm" unaudits and deletes the bill,
            // then rethrows its decoded errors.
            TmcOperateServiceHelper.execOperate("unaudit", "ifm_transhandlebill", idArr, operateOption);
            TmcOperateServiceHelper.execOperate("delete", "ifm_transhandlebill", idArr, operateOption);
            throw new KDBizException(String.join(";", TmcOperateServiceHelper.decodeErrorMsg(commitIfmResult)));
        }
        // 对银行流水单号赋值
        DynamicObject payBill = QueryServiceHelper.queryOne("ifm_transhandlebill", "bankcheckflag", new QFilter[] {new QFilter("id", "in", idArr)} );
        if(EmptyUtil.isNoEmpty(payBill)){
            bill.set("bankcheckflag", payBill.getString("bankcheckflag"));
            SaveServiceHelper.update(bill);
        }
    }

    /**
     * True only when the bill type has both isrelcash and eassrcid, isrelcash is true and eassrcid
     * is empty. For example, isrelcash true with eassrcid empty gives true, while any eassrcid
     * value gives false. The containsKey checks come first, so an absent property is never read.
     */
    public static boolean isCanPush2IfmBill(DynamicObject bill) {
        DataEntityPropertyCollection properties = bill.getDynamicObjectType().getProperties();
        // 是否生成内转单及eas凭证为空
        if (!properties.containsKey("isrelcash") || !bill.getBoolean("isrelcash") ||
            !properties.containsKey("eassrcid") || !EmptyUtil.isEmpty(bill.get("eassrcid"))) {
            return false;
        }
        return true;
    }

    /**
     * 逆操作 对于对外借款生成的收付款单联动处理其下游生成的内转款结算单
     * @param billDyn 收付款单 应该为有明确业务类型的收付款单，依赖于单据业务类型从哪个字段读取
     * @param entityName 依赖于收付款单获取具体的下游内转款单 应指定
     */
    public static void deleteInnerSettlePayRec(DynamicObject billDyn, String entityName){
        // A null or empty bill is a no-op.
        if (EmptyUtil.isEmpty(billDyn)) {
            return;
        }
        // 构建过滤条件 具体的eg:内转付款单
        List<Object> targetList = QueryServiceHelper.queryPrimaryKeys(entityName,
                new QFilter[] {new QFilter("sourcebillid", "=", billDyn.getLong("id"))}, null, -1);
        // No downstream bills linked by sourcebillid means nothing to reverse; otherwise
        // "canclepay" runs on every id found in entityName.
        if(CollectionUtils.isEmpty(targetList)){
            return;
        }
        // 逆操作执行
        TmcOperateServiceHelper.execOperate("canclepay",
                entityName, targetList.toArray(), OperateOption.create());
    }

    /**
     *  删除分期还款生成的分期计息单汇总的分期内部借款计息
     * @param repayBill 对外借款的分期还款计划单
     * @param entityName 分期计息单汇总单实体
     */
    public static void deleteBatchIntBill(DynamicObject repayBill, String entityName){
        // Only loan entries flagged e_ispayinst are handled. Each one looks up summary bills in
        // ifm_intbill_batch_loan by loan bill id and the HBFX interest type, then runs unaudit and
        // delete on those ids under entityName.
        for (DynamicObject entry : repayBill.getDynamicObjectCollection("loans")) {
            // 获取支付利息的标记值，是否有利息发生
            if(!entry.getBoolean("e_ispayinst")){
                continue;
            }
            // 获取对应的借款单
            DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
            // 查询条件 应该是唯一，即获取分期还款对应的内部借款单生成的分期计息汇总单
            QFilter intFilter = new QFilter("entry.loanbillid", "=", loanBill.getLong("id"))
                    .and(new QFilter("interesttype", "=",
                            InterestSettleTypeEnum.HBFX.getValue()));
            //  获取分期计息单据
            List<Object> batchIntBill = QueryServiceHelper.queryPrimaryKeys("ifm_intbill_batch_loan",
                    intFilter.toArray(), null, -1);
            // Entries with no matching summary bill are skipped without error.
            if(CollectionUtils.isEmpty(batchIntBill)){
                continue;
            }
            // 反审核 options
            OperationResult unAuditResult = TmcOperateServiceHelper.execOperate("unaudit",
                    entityName, batchIntBill.toArray(), OperateOption.create());
            // 反审核成功的进行删除操作
            if(!EmptyUtil.isEmpty(unAuditResult.getSuccessPkIds())){
                // Only the ids that unaudited successfully are deleted, so a partial success
                // deletes just those and does not throw. When none succeed, the message of the
                // first error of the first validation failure is thrown, which stops processing of
                // the remaining entries.
                Object[] batchIntBillIds = unAuditResult.getSuccessPkIds().toArray();
                // 执行删除的操作
                TmcOperateServiceHelper.execOperate("delete", entityName, batchIntBillIds,
                        OperateOption.create());
            }else{
                // 根据对应的错误日志消息抛出提示
                throw new KDBizException(String.join(";",
                        unAuditResult.getValidateResult().getValidateErrors()
                                .get(0).getAllErrorInfo().get(0).getMessage()));
            }
        }
    }

    /**
     * Returns an empty string when none of the target ids match. Otherwise the matched bill
     * numbers, joined with commas, fill the resource template together with the entity's display
     * name, or its raw entity name when that name is blank. For example, ids {1,2} found as A and
     * B give "A,B".
     */
    public static String findExistBillsMsg(IfmBizResource ifmBizResource, String targetEntityName, HashSet<Long> targetBillIds) {
        // 查询关联的目标单据是否存在
        QFilter filter = new QFilter("id", "in", targetBillIds);
        // 付款单排除状态为G的单据
        if(StringUtils.equals(targetEntityName, EntityEnum.CAS_PAYBILL.getValue())){
            // For payment bills, those in status "G" are not counted as existing.
            filter.and(new QFilter("billstatus", "!=", "G"));
        }
        DynamicObjectCollection query = QueryServiceHelper.query(targetEntityName, "billno", new QFilter[] { filter });
        if (query != null && query.size() > 0) {
            List<String> billnos = query.stream().map(v -> v.getString("billno")).collect(Collectors.toList());
            String targetBillName = EntityEnum.getName(targetEntityName);
            return String.format(ifmBizResource.getExistTargetBillDetail(), StringUtils.isBlank(targetBillName) ? targetEntityName : targetBillName, String.join(",", billnos));
        }
        return "";
    }

    /**
     * 生成分期计息单
     * @param sourceBillId 源单id
     * @param type 计息类型标识，"1"为HBFX，其余为FX
     * @param dataSource 数据来源
     */
    public static void genBatchIntBill(Long sourceBillId, String type, String dataSource) {

        // 获取利息结算单
        DynamicObject intBill = TmcDataServiceHelper.loadSingle(sourceBillId, "ifm_interestbill");
        // 分期计息汇总单中的分录的分期计息单对应的字段
        QFilter filter = new QFilter("entry.intbillid", "=", intBill.getLong("id"));
        // The check uses the entry's intbillid, so a second call for the same interest bill finds
        // the first summary bill and creates nothing.
        boolean isExistBatchBill = TmcDataServiceHelper.exists("ifm_intbill_batch_loan", filter.toArray());

        if (!isExistBatchBill) {

            genBatchBill(intBill, type, dataSource);

        }
    }

    // 生成分期利息单
    private static void genBatchBill(DynamicObject intBill, String type, String dataSource) {

        // 构造分期计息单
        DynamicObject batchBill = TmcDataServiceHelper.newDynamicObject("ifm_intbill_batch_loan");
        // 获取编号
        String batchNo = CodeRuleServiceHelper.getNumber("ifm_intbill_batch_loan", batchBill, null);
        // The number comes from the code rule for the new empty summary bill, before any other
        // field is filled.
        batchBill.set("billno", batchNo);
        // 结算中心
        batchBill.set("settlecenter", intBill.getLong("creditor"));
        // 结息日+1
        batchBill.set("bizdate", DateUtils.getNextDay(intBill.getDate("endinstdate"), 1));
        batchBill.set("businessdate", intBill.getDate("businessdate"));
        batchBill.set("org", intBill.getDynamicObject("org"));
        batchBill.set("description", ResManager.loadKDString("合同单据号+【合同单据号】+【结息日期】+付息+【借款币种】+【实付利息】", "BizDealHelper_0", "tmc-ifm-common", new Object[0]));
        // 分期计息汇总单分录
        DynamicObject entry = batchBill.getDynamicObjectCollection("entry").addNew();
        entry.set("intbillid", intBill.getLong("id"));
        entry.set("intdetailnum", intBill.getString("billno"));
        entry.set("company", intBill.getDynamicObject("org"));
        logger.info("sourcebillid: {}",intBill.getLong("sourcebillid"));
        // The loan bill is loaded by the interest bill's sourcebillid; its contract and currency
        // must be present, as both are dereferenced below.
        DynamicObject loanBill = TmcDataServiceHelper.loadSingle(intBill.getLong("sourcebillid"), "cfm_loanbill");
        entry.set("loanbillid", loanBill.getLong("id"));
        entry.set("loanbillno", loanBill.getString("billno"));
        DynamicObject loancontractbill = loanBill.getDynamicObject("loancontractbill");
        entry.set("loancontractbillno", loancontractbill.getString("number"));
        entry.set("contractnum", loancontractbill.getString("contractno"));
        entry.set("currency", loanBill.getDynamicObject("currency"));
        // Currency and loan currency are the same, and with the conversion rate of 1 set below,
        // convertintamt always equals actualinstamt.
        entry.set("loancurrency", loanBill.getDynamicObject("currency"));
        entry.set("inttype", SettleTypeEnum.JX.getValue());
        Date startDate = intBill.getDate("startinstdate");
        Date endDate = intBill.getDate("endinstdate");
        entry.set("startdate", startDate);
        entry.set("enddate", endDate);
        entry.set("payintdate", intBill.getDate("bizdate"));
        entry.set("accountbank", intBill.getDynamicObject("instbankacct"));
        entry.set("creditorg", intBill.getDynamicObject("creditorg"));
        entry.set("textcreditor", intBill.getString("textcreditor"));
        entry.set("status", "success");
        // 计息天数 利息金额 实付利息金额
        int intDays = 0;
        // Sums interest and days over every interest row. For example, rows of 100.00 for 30 days
        // and 50.00 for 15 days give interestamt 150.00 and intdays 45.
        BigDecimal intAmt = BigDecimal.ZERO;
        for (DynamicObject intRow : intBill.getDynamicObjectCollection("entrys")) {
            intAmt = intAmt.add(intRow.getBigDecimal("instamt"));
            intDays = intDays + intRow.getInt("instdays");
        }
        entry.set("intdays", intDays);
        entry.set("interestamt", intAmt);
        // The actual paid interest comes from the header, independent of the summed row amounts.
        entry.set("actualinstamt", intBill.getBigDecimal("actualinstamt"));
        entry.set("convertrate", BigDecimal.ONE);
        entry.set("convertintamt", intBill.getBigDecimal("actualinstamt"));
        // 分期计息单摘要
        String inComment =  String.format(ResManager.loadKDString("合同单据号%1$s%2$s,付息%3$s%4$s", "BizDealHelper_1", "tmc-ifm-common", new Object[0]), loancontractbill.getString("number"), DateUtils.formatString(intBill.getDate("endinstdate"), "yyyyMMdd"), loanBill.getDynamicObject("currency").getString("name"), intAmt);
        entry.set("intcomment", inComment);
        IntBillInfo intBillInfo = genIntDetail(intBill);
        // Sorting a copy keeps the detail order inside intBillInfo unchanged, so the serialized
        // details keep their seq order.
        List<IntBillDetailInfo> details = new ArrayList<>(intBillInfo.getDetails());
        // 利率，本金，
        if (EmptyUtil.isNoEmpty(details)) {
            // Newest end date first, so the rate and principal come from the latest period. For
            // example, periods ending on the 31st of one month and the 30th of a later month yield
            // the later one's values.
            details.sort((d1, d2) -> d2.getEndDate().compareTo(d1.getEndDate()));
            entry.set("rate", details.get(0).getRate());
            entry.set("principle", details.get(0).getPrinciple());
        } else {
            entry.set("rate", BigDecimal.ZERO);
            entry.set("principle", BigDecimal.ZERO);
        }
        // The full detail set is kept as JSON on the entry.
        entry.set("intdetail_tag", SerializationUtils.toJsonString(intBillInfo));
        // 业务类型：贷款
        batchBill.set("biztype","loan");
        // The bill is saved directly in audited status; no submit or audit operation runs for it.
        batchBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        batchBill.set("createtime", new Date());
        batchBill.set("creator", RequestContext.get().getCurrUserId());
        // Only the string "1" selects HBFX; any other value, null included, selects FX.
        if("1".equals(type)) {
            batchBill.set("interesttype", InterestSettleTypeEnum.HBFX.getValue());
        }else{
            batchBill.set("interesttype", InterestSettleTypeEnum.FX.getValue());
        }
        batchBill.set("datasource", dataSource);
        batchBill.set("bizdealno", intBill.getString("bizdealno"));
        SaveServiceHelper.save(new DynamicObject[] { batchBill });
    }

    // 生成利息单内的计息详细信息
    private static IntBillInfo genIntDetail(DynamicObject intBill) {
        // Builds one detail per interest row, in row order, with seq numbered from 0, plus the
        // header amount and business date.
        IntBillInfo detail = new IntBillInfo();
        detail.setAmount(intBill.getBigDecimal("amount"));
        detail.setBizDate(intBill.getDate("bizdate"));
        DynamicObjectCollection entrys = intBill.getDynamicObjectCollection("entrys");
        int index = 0;
        List<IntBillDetailInfo> intDetails = new ArrayList<>(16);
        for (DynamicObject e : entrys) {
            IntBillDetailInfo intDetail = new IntBillDetailInfo();
            intDetail.setPrinciple(e.getBigDecimal("instprincipalamt"));
            intDetail.setDays(e.getInt("instdays"));
            intDetail.setBeginDate(e.getDate("inststartdate"));
            intDetail.setEndDate(e.getDate("instenddate"));
            // InterTypeEnum.valueOf throws IllegalArgumentException when instctg is not a constant
            // name of the enum.
            InterTypeEnum intType = InterTypeEnum.valueOf(e.getString("instctg"));
            intDetail.setIntType(intType);
            intDetail.setBasisDay(e.getInt("ratetrandays"));
            intDetail.setAmount(e.getBigDecimal("instamt"));
            intDetail.setRate(e.getBigDecimal("rate"));
            intDetail.setSeq(index++);
            intDetails.add(intDetail);
        }
        detail.setDetails(intDetails);
        return detail;
    }

    /**
     * 根据条件更新支出/归还单据信息
     * @param entityName 真实实体名
     * @param fields 所需字段
     * @param qFilter 过滤条件
     * @return 更新后的源单，未找到时为null
     */
    public static DynamicObject updateSrcBillInfo(String entityName, String fields, QFilter qFilter) {
        // Returns null and saves nothing when no bill matches. A match gets settlestatus "submit"
        // and a cleared bankcheckflag, and a loan bill also gets drawtype "drawing", before it is
        // saved.
        DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(entityName, fields, qFilter.toArray());
        if (EmptyUtil.isNoEmpty(srcBill)) {
            srcBill.set("settlestatus", "submit");
            srcBill.set("bankcheckflag", null);
            // 贷款单重置提款类型
            if ("cfm_loanbill".equals(entityName)) {
                srcBill.set("drawtype", "drawing");
            }
            SaveServiceHelper.update(srcBill);
        }
        return srcBill;
    }

    /**
     * 异步删除对外借款生成的内转单及关联的收付款单
     * @param bizIds 对外借款的单据
     * @param isPay 操作方向 支付或归还
     */
    public static void asyncDelRecPayInfo(Object[] bizIds, boolean isPay){
        // No ids means no query and no message.
        if(EmptyUtil.isEmpty(bizIds)){
            return;
        }
        // 定义参数信息
        Map<String, Object> msgParamMap = new HashMap<>();
        // 对外借款生成的内转单
        // 查询内转单的关联支出款单据
        QFilter filter = new QFilter("sourcebillid", "in", bizIds);
        // The direction chooses the internal bill entity; both entities are matched on
        // sourcebillid with the same filter.
        String innerBillName = isPay
                ? "ifm_transhandlebill"
                : "ifm_rectransbill";
        DynamicObjectCollection transBills = QueryServiceHelper.query(innerBillName, "id", filter.toArray());
        if(EmptyUtil.isNoEmpty(transBills)){
            Object[] transBillIds = transBills.stream().map(v -> v.get("id")).toArray();
            msgParamMap.put("ifmentityname", innerBillName);
            msgParamMap.put("transbillids", transBillIds);
        }
        // The status condition is added only after the internal bill query has run, so it applies
        // to the receipt or payment bills alone.
        filter.and("billstatus", "!=", "G");
        String casBillName = isPay ? "cas_paybill" : "cas_recbill";
        DynamicObjectCollection casBills = QueryServiceHelper.query(casBillName, "id", filter.toArray());
        if(EmptyUtil.isNoEmpty(casBills)){
            Object[] casBillIds = casBills.stream().map(v -> v.get("id")).toArray();
            msgParamMap.put("casentityname", casBillName);
            msgParamMap.put("recpayids", casBillIds);
        }
        // 存在内转单或收付款单则发送异步删除消息
        if(EmptyUtil.isNoEmpty(msgParamMap)){
            TmcMQParam.build(TmcMQTypeEnum.AUTO_ASYNC_DEL_RECPAY, msgParamMap).sendMessageInDbTranscation("kd.tmc.ifm.trans");
        }
    }

}
