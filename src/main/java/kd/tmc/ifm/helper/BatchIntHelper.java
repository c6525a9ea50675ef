/*
 * Turns the rows of a batch interest accrual into interest bills and writes the results back to
 * the rows, the forms and the account interest objects. pushIntBill builds one unsaved, submitted
 * bill per row from the JSON in the row's intdetail_tag, and fillIntAmount sums that JSON's detail
 * periods onto the bill. writeBackIntDetail copies saved bill numbers and ids back onto batch
 * rows, matched by interest object. writeBackIntObject stamps an interest or pre-accrual date on
 * the matching ifm_bankacctintobject records. loanIntDetailInfo fills a form's intentry grid from
 * the same JSON, after initIntTypeComb sets the category options.
 */
package kd.tmc.ifm.helper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.enums.WriteOffStatusEnum;

/**
 * 利息批量计提 -> 执行计提 相关操作
 *
 */
public class BatchIntHelper {

    public static void writeBackIntObject(DynamicObject[] bankIntBills, boolean isAudit, boolean isPreInt) {
        // Keys dates by interest object id, so if two bills share one object, the later bill in
        // the array decides the date written.
        Map<Object, Date> bankIntObjectMap = new HashMap<>(bankIntBills.length);
        for (DynamicObject bankIntBill : bankIntBills) {
            // Each bill must carry an intobject reference, or this call fails before anything is
            // saved.
            Object intObjectId = bankIntBill.getDynamicObject("intobject").getPkValue();
            Date interestDay;
            if (isAudit) {
                interestDay = bankIntBill.getDate("interestday");
            } else {
                // Without audit, the date is not the bill's interest day but DateUtils.getLastDay
                // applied to begindate with an offset of 1.
                interestDay = DateUtils.getLastDay(bankIntBill.getDate("begindate"), 1);
            }
            bankIntObjectMap.put(intObjectId, interestDay);
        }
        Set<Object> bankIntObjectIds = bankIntObjectMap.keySet();
        // Only objects found by id are updated; an id with no record is skipped without error.
        DynamicObject[] bankIntObjects = TmcDataServiceHelper.load("ifm_bankacctintobject", "lastintdate,lastpreintdate,intobject,interestway,enable,status",
                new QFilter[]{new QFilter("id", "in", bankIntObjectIds)});
        // Only one of the two date fields is written per call; the other keeps its stored value.
        String writeBackDate = isPreInt ? "lastpreintdate" : "lastintdate";
        for (DynamicObject bankIntObject : bankIntObjects) {
            Date bizDate = bankIntObjectMap.get(bankIntObject.getPkValue());
            bankIntObject.set(writeBackDate, bizDate);
        }
        // Every loaded object is saved in one update call, after all dates are set.
        SaveServiceHelper.update(bankIntObjects);
    }

    /**
     * 借款利息计提单推式生成利息明细单
     *
     * @param row
     * @param entityName
     * @return
     */
    public static DynamicObject pushIntBill(DynamicObject row, String batchNo, String bizType, String entityName) {
        // The new bill is returned unsaved; the caller must persist it before writeBackIntDetail
        // can find it by id.
        DynamicObject bankIntBill = TmcDataServiceHelper.newDynamicObject(entityName);
        bankIntBill.set("batchno", batchNo);
        bankIntBill.set("biztype", bizType);
        bankIntBill.set("currency", row.getDynamicObject("currency"));
        bankIntBill.set("billstatus", BillStatusEnum.SUBMIT.getValue());
        DynamicObject intObject = row.getDynamicObject("intobject");
        bankIntBill.set("intobject", intObject);
        bankIntBill.set("inneracct", intObject.getDynamicObject("intobject").getPkValue());
        bankIntBill.set("begindate", row.getDate("startdate"));
        bankIntBill.set("enddate", row.getDate("enddate"));
        // interestday mirrors enddate; writeBackIntObject reads this field when auditing.
        bankIntBill.set("interestday", row.getDate("enddate"));
        bankIntBill.set("intamount", row.getBigDecimal("interestamt"));// 暂且存入利息金额
        bankIntBill.set("actualinstamt", row.getBigDecimal("actualinstamt"));
        bankIntBill.set("createtime", DateUtils.getCurrentTime());
        bankIntBill.set("creator", RequestContext.get().getCurrUserId());
        bankIntBill.set("org", intObject.getDynamicObject("org").getPkValue());
        bankIntBill.set("writeoffstatus", WriteOffStatusEnum.NO_WRITEOFF.getValue());
        // 填充本金，利息，金额
        IntBillInfo intBillInfo = JSON.parseObject(row.getString("intdetail_tag"), IntBillInfo.class);
        fillIntAmount(bankIntBill, intBillInfo);
        SettleIntWriteOffHelper.setScOrg(bankIntBill, intObject);
        // 填充利息计息参数 分录
        List<IntBillDetailInfo> intDetails = intBillInfo.getDetails();
        DynamicObjectCollection intEntry = bankIntBill.getDynamicObjectCollection("entry");
        // Sorts the info's own detail list in place, so entries are added in order of begin date.
        intDetails.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        for (IntBillDetailInfo intDetail : intDetails) {
            DynamicObject newEntry = intEntry.addNew();
            newEntry.set("inststartdate", intDetail.getBeginDate());
            newEntry.set("instenddate", intDetail.getEndDate());
            newEntry.set("instdays", intDetail.getDays());
            newEntry.set("instprincipal", intDetail.getPrinciple());
            newEntry.set("intrate", intDetail.getRate());
            // Every entry's instctg is fixed to normal, while the detail's real type is stored in
            // intType.
            newEntry.set("instctg", "normal");
            newEntry.set("instamount", intDetail.getAmount());
            newEntry.set("intType", intDetail.getIntType().getValue());
        }
        return bankIntBill;
    }

    /**
     * 回写借款利息计提单明细信息
     *
     * @param entry
     * @param intDetailIds
     */
    public static void writeBackIntDetail(DynamicObjectCollection entry, List<Object> intDetailIds) {
        // Loads only billno and intobject, which are the two fields copied back to the rows.
        DynamicObject[] intDetails = TmcDataServiceHelper.load("ifm_currentintbill_bank", "billno,intobject",
                new QFilter[]{new QFilter("id", "in", intDetailIds)});
        // If two bills share an interest object, the merge function keeps the first one loaded.
        Map<Object, DynamicObject> intDetailMap = Arrays.stream(intDetails).collect(Collectors.toMap(v -> v.getDynamicObject("intobject").getPkValue(), Function.identity(), (o1, o2) -> o1, HashMap::new));
        for (DynamicObject row : entry) {
            DynamicObject intDetail = intDetailMap.get(row.getDynamicObject("intobject").getPkValue());
            // Rows with no matching bill keep their previous status and bill fields.
            if (EmptyUtil.isNoEmpty(intDetail)) {
                row.set("intdetailnum", intDetail.getString("billno"));
                row.set("intbillid", intDetail.getPkValue());
                row.set("status", "success");
            }
        }
    }

    private static void fillIntAmount(DynamicObject bankIntBill, IntBillInfo intBillInfo) {
        // amount comes straight from the info, but deposit and intamount are totals of the
        // details. For example, principals 1000 and 1000 with amounts 5 and 6 give deposit 2000
        // and intamount 11.
        bankIntBill.set("amount", intBillInfo.getAmount());
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        // Both totals start at zero, so an empty detail list writes zero to deposit and intamount.
        BigDecimal deposit = BigDecimal.ZERO;
        BigDecimal depositIntAmt = BigDecimal.ZERO;
        for (IntBillDetailInfo detail : details) {
            deposit = deposit.add(detail.getPrinciple());
            depositIntAmt = depositIntAmt.add(detail.getAmount());
        }
        bankIntBill.set("deposit", deposit);
        bankIntBill.set("intamount", depositIntAmt);
    }

    /**
     * 填充抽屉的利息计息参数
     *
     * @param entry
     * @param dataModel
     */
    public static void loanIntDetailInfo(DynamicObject entry, AbstractFormPlugin formPlugin, IDataModel dataModel) {
        // The grids are switched before the tag is checked, so an empty tag still shows intentry
        // and hides sofrintentry.
        formPlugin.getView().setVisible(Boolean.TRUE, new String[]{"intentry"});
        formPlugin.getView().setVisible(Boolean.FALSE, new String[]{"sofrintentry"});
        // Category options are set up before the early return, so they apply even when no rows are
        // filled.
        BatchIntHelper.initIntTypeComb(formPlugin, dataModel);
        Object currency = entry.getDynamicObject("currency").getPkValue();
        String callIntStr = entry.getString("intdetail_tag");
        if (EmptyUtil.isEmpty(callIntStr)) {
            return;
        }
        IntBillInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillInfo.class);
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        // Sorting by begin date keeps the grid in the same order as the entries pushIntBill
        // creates.
        details.sort((d1, d2) -> d1.getBeginDate().compareTo(d2.getBeginDate()));
        List<Map<String, Object>> dataMap = new ArrayList<>(details.size());
        for (IntBillDetailInfo intDetail : details) {
            Map<String, Object> data = new HashMap<>();
            data.put("intstartdate", intDetail.getBeginDate());
            data.put("intenddate", intDetail.getEndDate());
            data.put("intentrydays", intDetail.getDays());
            data.put("intprinciple", intDetail.getPrinciple());
            data.put("intrate", intDetail.getRate());
            // intdate repeats the period's begin date, not the end date.
            data.put("intdate", intDetail.getBeginDate());
            data.put("intcurrency", currency);
            data.put("entryinterestamt", intDetail.getAmount());
            data.put("basis", intDetail.getBasisDay());
            data.put("intcategory", intDetail.getIntType().getValue());
            dataMap.add(data);
        }
        // The cast requires the form's model to be an AbstractFormDataModel.
        TmcViewInputHelper.batchFillEntity("intentry", (AbstractFormDataModel) dataModel, dataMap);
        // Refreshes only the intentry grid after the batch fill.
        formPlugin.getView().updateView("intentry");
    }

    /**
     * 初始化利息类型公共方法
     *
     * @param formPlugin
     * @param dataModel
     */
    private static void initIntTypeComb(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        ComboEdit categoryComb = (ComboEdit) formPlugin.getControl("intcategory");
        Object currentIntType = formPlugin.getView().getFormShowParameter().getCustomParams().get("currentinttype");
        String pModelName = dataModel.getDataEntityType().getName();
        // 1.浮动利率的活期利息；2.自由息头的活期利息
        boolean isCurrentInt = EmptyUtil.isNoEmpty(currentIntType) || pModelName.equals("ifm_intbill_batch_current");
        // 自由息头的预提利息
        boolean isCurrentPre = pModelName.equals("ifm_intbill_batch_pre") && "currentint".equals(dataModel.getValue("interesttype"));
        // Only for other interest kinds is the combo replaced with normal, overdue and extend;
        // otherwise it keeps its configured items.
        if (!isCurrentInt && !isCurrentPre) {
            List<ComboItem> comboItems = new ArrayList<>(2);
            comboItems.add(new ComboItem(
                    new LocaleString(ResManager.loadKDString("正常利息", "BatchIntHelper_0", "tmc-ifm-formplugin", new Object[0])), "normal"));
            comboItems.add(new ComboItem(
                    new LocaleString(ResManager.loadKDString("逾期利息", "BatchIntHelper_1", "tmc-ifm-formplugin", new Object[0])), "overdue"));
            comboItems.add(new ComboItem(
                    new LocaleString(ResManager.loadKDString("展期利息", "BatchIntHelper_2", "tmc-ifm-formplugin", new Object[0])), "extend"));
            categoryComb.setComboItems(comboItems);
        }
    }

}
