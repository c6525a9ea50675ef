/*
 * Links internal settlement bills to transaction detail records. It builds unsaved detail records
 * from bills, finds details by bank check flag or source bill, hands their ids to the pay or
 * receive "matchbill" operation, and opens the matching details in a view. Details built here
 * carry datasource "fromifm", which is what this class's queries filter on to find them again. A
 * static counter shared by all threads feeds the sort key of each new detail. It also offers small
 * checks on transaction type, nonzero amount and inner payee account.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.enums.TradeTypeEnum;
import kd.tmc.ifm.enums.TransTypeEnum;
import kd.tmc.ifm.resource.IfmBizResource;

public class TransDetailHelper {

    private static final Log logger = LogFactory.getLog(TransDetailHelper.class);

    /**
     * This is shared across threads and calls. createTransDetail uses it to keep sort keys made in
     * the same millisecond apart.
     */
    private static final AtomicInteger counter =  new AtomicInteger(0);

    public static void matchPayBillByBankCheckFlag(Set<String> bankCheckFlags){
        List<Long> detailids = getTransDetailIds(bankCheckFlags);
        matchBillByBankCheckFlag(detailids,true);
    }

    public static void matchRecBillByBankCheckFlag(Set<String> bankCheckFlags){
        List<Long> detailids = getTransDetailIds(bankCheckFlags);
        matchBillByBankCheckFlag(detailids,false);
    }

    /**
     * Runs "matchbill" on the bei_intelpay entity when isPay is true, and on bei_intelrec
     * otherwise. A null or empty id list returns before any logging or operation.
     */
    public static void matchBillByBankCheckFlag(List<Long> detailids, boolean isPay){
        if(EmptyUtil.isEmpty(detailids)){
            return;
        }

        String entityName = isPay? "bei_intelpay" : "bei_intelrec";
        logger.info("matchbill:{}, billids:{}", entityName, detailids.stream().map(String::valueOf).collect(Collectors.joining("、")));
        // Because the operation runs without throwing, a failed match leaves the caller running.
        // The ids are logged first so failures can be traced.
        TmcOperateServiceHelper.execOperateWithoutThrow("matchbill", entityName,
                detailids.toArray(), OperateOption.create());
    }

    /**
     * 返回一组交易明细流水Id
     */
    public static List<Long> getTransDetails(DynamicObject[] transDetailArr, boolean isPay) {
        // Keeps only records whose debit amount (pay) or credit amount (receive) is not zero, and
        // returns their ids in input order. For example, a pay record with debit 0 is dropped.
        return Arrays.stream(transDetailArr)
                .filter(o -> BigDecimal.ZERO.compareTo(o.getBigDecimal(isPay ? "debitamount" : "creditamount")) != 0)
                .map(o -> o.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * 判断是不是需要找对应智能收付的单据
     */
    public static boolean isNeedMatchCasBill(String transType) {
        // The set is rebuilt on every call. Only the six listed transaction types return true.
        Set<String> transTypes = new HashSet<>();
        transTypes.add(TransTypeEnum.DEPOSIT.getValue());//存款
        transTypes.add(TransTypeEnum.RELEASE.getValue());
        transTypes.add(TransTypeEnum.CURRENT_INTEREST.getValue());//活期利息
        transTypes.add(TransTypeEnum.REVENUE.getValue());//收益
        transTypes.add(TransTypeEnum.LOAN_REGAIN.getValue());//贷款收回
        transTypes.add(TransTypeEnum.LOAN_INTEREST.getValue());//贷款付息

        return transTypes.contains(transType);
    }

    /**
     * Only details stamped "fromifm" are searched. Blank flags are removed first, and an empty
     * result after that returns an empty list without querying.
     */
    private static List<Long> getTransDetailIds(Set<String> bankCheckFlags){
        if(EmptyUtil.isEmpty(bankCheckFlags)){
            return Collections.EMPTY_LIST;
        }

        List<String> bks = bankCheckFlags.stream().filter(s -> EmptyUtil.isNoEmpty(s)).collect(Collectors.toList());
        if(EmptyUtil.isEmpty(bks)){
            return Collections.EMPTY_LIST;
        }

        QFilter detailQF = new QFilter("datasource", "=", "fromifm");
        detailQF.and(new QFilter("bankcheckflag", "in", bks));
        DynamicObjectCollection details = QueryServiceHelper.query("ifm_transdetail", "id", detailQF.toArray());
        return details.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
    }


    /**
     * @return 内部账户
     */
    public static DynamicObject checkPayeeDetail(DynamicObject bill) {
        // The value is used as a bd_accountbanks id. A missing value, a missing record, or a
        // record with no inner account all give null.
        Object payeeAcct = bill.get("payeeacctbank");
        if(EmptyUtil.isEmpty(payeeAcct)){
            return null;
        }
        QFilter qFilter = new QFilter("id","=",payeeAcct);
        DynamicObject[] accountBanks = BusinessDataServiceHelper.load("bd_accountbanks",
                "id,bank,company,bankaccountnumber,name,inneracct, scorg",
                new QFilter[]{qFilter});
        if(accountBanks == null || accountBanks.length == 0){
            return null;
        }

        DynamicObject accountBank = accountBanks[0];
        // Only the first loaded record is checked. It is returned only when it is linked to an
        // inner account.
        if(accountBank.getDynamicObject("inneracct")!= null){
            return accountBank;
        }
        return null;
    }


    @Deprecated
    public static void setBankcheckflag(DynamicObject transBill, String genCode) {
        transBill.set("bankcheckflag", genCode);
    }

    /**
     * Builds an in-memory ifm_transdetail from an internal bill, and the caller must save it. The
     * bill id fills uniqueseq, detailid and sourcebillid alike. Both amounts start at zero, the
     * status is audited, and the record state is pending.
     */
    public static DynamicObject createTransDetail(DynamicObject bill){
        DynamicObject transDetail = BusinessDataServiceHelper.newDynamicObject("ifm_transdetail");
        Date currentTime = DateUtils.getCurrentTime();
        String entityType = bill.getDataEntityType().getName();
        long currUserId = RequestContext.get().getCurrUserId();
        transDetail.set("uniqueseq", bill.getLong("id"));
        transDetail.set("detailid", bill.getLong("id"));
        transDetail.set("sourcebillid", bill.getLong("id"));
        transDetail.set("sourcebilltype", entityType);
        transDetail.set("modifytime", currentTime);
        transDetail.set("createtime", currentTime);
        transDetail.set("lastmodifytime", currentTime);
        transDetail.set("creator", currUserId);
        transDetail.set("modifier", currUserId);
        // This marker is what getTransDetailIds and showInnerDetails filter on.
        transDetail.set("datasource", "fromifm");
        transDetail.set("autorecorpay","0");
        transDetail.set("bizrefno",bill.getString("billno"));
        transDetail.set("billstatus", BillStatusEnum.AUDIT.getValue());
        transDetail.set("receredtype", ReceredtypeEnum.Pending.getValue());
        transDetail.set("debitamount", BigDecimal.ZERO);
        transDetail.set("creditamount", BigDecimal.ZERO);
        //排序键计算
        int count = counter.incrementAndGet();
        if(count>=1000){
            counter.compareAndSet(count, 0);
        }
        // The sort key is the current time in milliseconds times 100000 plus the counter. For
        // example, 5000 ms with count 7 gives 500000007. Counts stay well below 100000, so the
        // modulo leaves them unchanged. Keys within one millisecond differ only while the counter
        // values differ.
        transDetail.set("sortno", DateUtils.getCurrentTime().getTime()*100000L + count%100000L);

        //业务类型
        String detailType = StringUtils.equals(entityType, "ifm_transhandlebill") ? "pay" : "rec";
        //交易类型（来自银企联）
        String bizType = TradeTypeEnum.translate(String.join("_", detailType, bill.getString("transtype")));
        transDetail.set("biztype", bizType);
        String isbankWithHolding = "0";//源单是直扣单、计息单或还款单时，默认为银行扣款
        String sourceBillType = bill.getString("sourcebilltype");
        List<String> matchBills = Arrays.asList("ifm_deduction", "ifm_interestbill", "ifm_repaymentbill");
        // The flag is stored as the string "1" or "0".
        if(matchBills.contains(sourceBillType)){
            isbankWithHolding = "1";
        }
        transDetail.set("isbankwithholding",isbankWithHolding);
        return transDetail;
    }

    public static List<Long> getTransBills(String srcEntity, List<Long> srcbillIds) {
        List<Long> billIds = new ArrayList<>();
        // Uses the business-flow tracker to find downstream bills of the given sources. Only ids
        // of the two internal transaction bill types are kept, so other target types are dropped.
        Map<String, HashSet<Long>> targetBillMap = BFTrackerServiceHelper.findTargetBills(srcEntity, srcbillIds.toArray(new Long[0]));

        for (Map.Entry<String, HashSet<Long>> entry : targetBillMap.entrySet()) {
            if ("ifm_transhandlebill".equals(entry.getKey()) || "ifm_rectransbill".equals(entry.getKey())) {
                billIds.addAll(entry.getValue());
            }
        }
        return billIds;
    }


    public static void showInnerDetails(IFormView view, String srcEntity, List<Long> srcbillIds) {
        if(EmptyUtil.isEmpty(srcbillIds)){
            return;
        }

        // Other source types are first mapped to their downstream transaction bills. After that,
        // srcbillIds holds transaction bill ids.
        if(!"ifm_transhandlebill".equals(srcEntity) && !"ifm_rectransbill".equals(srcEntity)){
            srcbillIds = getTransBills(srcEntity, srcbillIds);
        }

        DynamicObjectCollection transDetails = QueryServiceHelper.query("bei_transdetail",
                "id",
                new QFilter[]{
                        new QFilter("sourcebillid", "in", srcbillIds),
                        new QFilter("datasource", "=", "fromifm")
                });
        // Collecting into a set removes duplicate ids before the count below chooses which form to
        // open.
        Set<Long> transDetailIds = transDetails.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
        if(EmptyUtil.isEmpty(transDetailIds)){
            // When nothing matches, the user sees a tip and no form is opened.
            view.showTipNotification(IfmBizResource.getNoDetail());
            return;
        }

        // One match opens that single record read-only in a new main tab. Two or more open a list
        // filtered to exactly those ids.
        if(transDetailIds.size() == 1){
            BillShowParameter param = new BillShowParameter();
            param.setStatus(OperationStatus.VIEW);
            param.setPkId(transDetailIds.iterator().next());
            param.setFormId("ifm_transdetail");
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            param.setCaption(IfmBizResource.getDetails());
            view.showForm(param);
        }else{
            ListShowParameter parameters = new ListShowParameter();
            parameters.setBillFormId("ifm_transdetail");
            parameters.getListFilterParameter().getQFilters().add(new QFilter("id", "in", transDetailIds));
            parameters.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameters.setCaption(IfmBizResource.getDetailList());
            view.showForm(parameters);
        }

    }
}
