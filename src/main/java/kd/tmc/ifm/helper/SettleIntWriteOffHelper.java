/*
 * Builds and maintains current-interest and accrual (pre-interest) bills and links them through
 * write-off. Automatic write-off, red write-off and their reversals run only when flags in the
 * settlement-center setting allow it; that setting is loaded by getSetCenterSetting, and the work
 * is handed to named operations on ifm_currentintbill with parameters passed as operation
 * variables. writeOffPreInts spends an amount across accrual bills, oldest start date first, and
 * updates each bill through updatePreIntBill. It saves one relation row per bill under a batch id,
 * which getWriteOffRelations and getWriteOffPreIntBills later read back. doPush creates one
 * submitted interest bill per batch entry while it holds mutex locks on the interest objects, and
 * records each new bill's id on its entry; batchDeleteIntBill and auditIntBill then act on those
 * recorded ids.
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
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.enums.CurrentBizTypeEnum;
import kd.tmc.ifm.enums.DataSourceEnum;
import kd.tmc.ifm.enums.IntObjectTypeEnum;
import kd.tmc.ifm.enums.PreIntOperateTypeEnum;
import kd.tmc.ifm.enums.PreIntWayEnum;
import kd.tmc.ifm.enums.SettleTypeEnum;
import kd.tmc.ifm.enums.WriteOffStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 收付息
 */
public class SettleIntWriteOffHelper {

    private static final Log logger = LogFactory.getLog(SettleIntWriteOffHelper.class);
    /**
     * Fields loaded for accrual bills by getPreIntBills and getWriteOffPreIntBills.
     * writeOffPreInts, updatePreIntBill and genWriteOffRelation read billno, begindate, biztype,
     * nowriteoffamt, writeoffamt, actualinstamt and currency from these loaded bills, so dropping
     * any of them here would break those methods.
     */
    private static final String SELECTOR = "billno,intobject,nowriteoffamt,begindate,currency,settlecenter,interestday,actualinstamt,biztype,writeoffstatus,writeoffamt";

    /**
     * 自动冲销
     *
     * @param currentIntBill
     */
    public static void autoWriteOff(DynamicObject currentIntBill) {
        // Nothing happens unless the settlement center's setting has autowriteoff on. A bill with
        // no settlement center, or a center with no setting record, is treated as off.
        DynamicObject settleCenter = currentIntBill.getDynamicObject("settlecenter");
        if (!isAutoWriteOffParam(settleCenter)) {
            return;
        }
        // A null id list means every open accrual bill of this bill's interest object is a
        // candidate, not a hand-picked subset.
        DynamicObject[] preIntBills = getPreIntBills(new DynamicObject[]{currentIntBill}, null);
        if (EmptyUtil.isEmpty(preIntBills)) {
            return;
        }
        List<Object> preIntBillIds = Arrays.stream(preIntBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        logger.info("autoWriteOff preIntBillIds:{}", StringUtils.join(preIntBillIds, ","));
        // The bill's whole actual interest amount is offered. The writeoff operation receives it
        // as JSON in param_writeoff, shaped like {"writeoffamt":120,"intBillIds":"[11,12]"}; the
        // id list is itself a JSON string nested inside.
        BigDecimal writeOffAmt = currentIntBill.getBigDecimal("actualinstamt");
        OperateOption operate = OperateOption.create();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("writeoffamt", writeOffAmt);
        dataMap.put("intBillIds", JSON.toJSONString(preIntBillIds));
        operate.setVariableValue("param_writeoff", JSON.toJSONString(dataMap));
        TmcOperateServiceHelper.execOperate("writeoff", "ifm_currentintbill", new Object[]{currentIntBill.getPkValue()}, operate);
    }


    /**
     * 取消冲销
     *
     * @param currentIntBill 利息单
     */
    public static void autoUnWriteOff(DynamicObject currentIntBill) {
        // Uses the same autowriteoff gate as autoWriteOff, so turning the flag off disables both
        // directions.
        DynamicObject settleCenter = currentIntBill.getDynamicObject("settlecenter");
        if (!isAutoWriteOffParam(settleCenter)) {
            return;
        }
        String writeOffStatus = currentIntBill.getString("writeoffstatus");
        // Only a bill in full WRITEOFF status is reversed. Bills in partial or no write-off status
        // are left as they are.
        if (StringUtils.equals(WriteOffStatusEnum.WRITEOFF.getValue(), writeOffStatus)) {
            // The operation runs on the bill's own entity type rather than a fixed name, so any
            // bill type passed in is reversed under its own entity.
            String entityName = currentIntBill.getDynamicObjectType().getName();
            OperateOption option = OperateOption.create();
            option.setVariableValue("back", "back");
            TmcOperateServiceHelper.execOperate("unwriteoff", entityName, new Object[]{currentIntBill.getPkValue()}, option);
        }
    }

    /**
     * 自动红冲
     *
     * @param preIntBill
     */
    public static void autoRedWriteOff(DynamicObject preIntBill) {
        // Red write-off uses its own flag, autoredwriteoff, which is separate from the plain
        // write-off flag.
        DynamicObject settleCenter = preIntBill.getDynamicObject("settlecenter");
        if (!isAutoRedWriteOffParam(settleCenter)) {
            return;
        }
        DynamicObject intObject = preIntBill.getDynamicObject("intobject");
        // Without an interest object there is no way to find the sibling accrual bills, so the
        // method only logs and returns.
        if (EmptyUtil.isEmpty(intObject)) {
            logger.info("自动红冲失败，计息对象为空");
            return;
        }
        // Targets audited accrual bills of the same interest object that have no write-off at all,
        // excluding the bill that triggered the call. Partly written-off bills are not picked up.
        QFilter filter = new QFilter("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue());
        filter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("intobject", "=", intObject.getPkValue());
        filter.and("id", "!=", preIntBill.getPkValue());
        filter.and("biztype", "=", CurrentBizTypeEnum.PREINT.getValue());
        DynamicObject[] unWriteOffPreIntBills = TmcDataServiceHelper.load("ifm_currentintbill", "id", filter.toArray());
        if (EmptyUtil.isEmpty(unWriteOffPreIntBills)) {
            logger.info("自动红冲未查找到未冲销的预提单");
            return;
        }
        OperateOption operate = OperateOption.create();
        operate.setVariableValue("autoredwriteoff", "true");
        // The triggering bill's id is passed as redwriteoffbatch. autoUnRedWriteOff later looks up
        // bills whose batchnoid equals this same id.
        operate.setVariableValue("redwriteoffbatch", String.valueOf(preIntBill.getPkValue()));
        Object[] ids = Arrays.stream(unWriteOffPreIntBills).map(DataEntityBase::getPkValue).toArray();
        logger.info("autoRedWriteOff preIntBillIds:{}", StringUtils.join(ids, ","));
        TmcOperateServiceHelper.execOperate("redwriteoff", "ifm_currentintbill", ids, operate);
    }

    /**
     * 自动反红字
     *
     * @param preIntBill
     */
    public static void autoUnRedWriteOff(DynamicObject preIntBill) {
        DynamicObject settleCenter = preIntBill.getDynamicObject("settlecenter");
        if (!isAutoRedWriteOffParam(settleCenter)) {
            return;
        }
        // Finds reversal-type bills in RED_WRITEOFF status whose batchnoid is this accrual bill's
        // id, excluding the bill itself.
        long pkValue = preIntBill.getLong("id");
        QFilter filter = new QFilter("batchnoid", "=", pkValue);
        filter.and(new QFilter("id", "!=", preIntBill.getPkValue()));
        filter.and(new QFilter("writeoffstatus", "=", WriteOffStatusEnum.RED_WRITEOFF.getValue()));
        filter.and(new QFilter("biztype", "=", PreIntOperateTypeEnum.REVERSEINT.getValue()));
        // 查询自动反冲的单据
        DynamicObject[] autoRedWriteOffBills = TmcDataServiceHelper.load("ifm_currentintbill",
                "billno,id", filter.toArray(), "begindate desc,billno desc");
        if (EmptyUtil.isEmpty(autoRedWriteOffBills)) {
            logger.info("没有找到需要自动反红字冲销的单据");
            return;
        }
        // The ids reach unredwriteoff in the query's order: latest begin date first, and billno
        // descending for equal dates.
        Object[] ids = Arrays.stream(autoRedWriteOffBills).map(DataEntityBase::getPkValue).toArray();
        logger.info("autoUnRedWriteOff preIntBillIds:{}", StringUtils.join(ids, ","));
        TmcOperateServiceHelper.execOperate("unredwriteoff", "ifm_currentintbill", ids, OperateOption.create());
    }

    /**
     * 是否开启自动冲销
     *
     * @param settleCenter
     *
     * @return
     */
    private static boolean isAutoWriteOffParam(DynamicObject settleCenter) {
        DynamicObject setCenterSetting = getSetCenterSetting(settleCenter);
        // A missing setting yields false, so callers skip automatic work instead of failing.
        return null != setCenterSetting
                && setCenterSetting.getBoolean("autowriteoff");
    }

    /**
     * 是否开启自动红冲
     *
     * @param settleCenter
     *
     * @return
     */
    private static boolean isAutoRedWriteOffParam(DynamicObject settleCenter) {
        DynamicObject setCenterSetting = getSetCenterSetting(settleCenter);
        return null != setCenterSetting && setCenterSetting.getBoolean("autoredwriteoff");
    }

    /**
     * 根据预提方式判断是否红冲
     *
     * @param settleCenter
     *
     * @return
     */
    private static boolean isRedWriteOffParam(DynamicObject settleCenter) {
        // The decision rests only on the preintway value. When there is no setting, getPreIntWay
        // returns an empty string and PreIntWayEnum decides from that.
        return PreIntWayEnum
                .isRedWriteOffParam(getPreIntWay(settleCenter));
    }

    /**
     * 计息对象上回写预提最后日期
     *
     * @param intBill 利息单
     */
    public static void writeBackIntObjectPreIntDay(DynamicObject intBill) {
        DynamicObject intObject = intBill.getDynamicObject("intobject");
        if (EmptyUtil.isNoEmpty(intObject)) {
            DynamicObject settleCenter = intBill.getDynamicObject("settlecenter");
            // Reloads the interest object with lastpreintdate, so the update is made on a freshly
            // loaded record rather than on the reference held by the bill.
            intObject = TmcDataServiceHelper.loadSingle(intObject.getPkValue(), "ifm_intobject", "lastpreintdate");
            // getPreIntDay chooses the date from existing bills and the setting, falling back to a
            // value derived from the bill's begindate.
            Date lastPreIntDay = getPreIntDay(intObject, settleCenter, intBill.getDate("begindate"));
            intObject.set("lastpreintdate", lastPreIntDay);
            SaveServiceHelper.update(intObject);
        }
    }
    /**
     * 根据批次单，删除利息单
     *
     * @param batchIntBill 批次单
     */
    public static void batchDeleteIntBill(DynamicObject batchIntBill) {
        DynamicObjectCollection entry = batchIntBill.getDynamicObjectCollection("entry");
        OperateOption operateOption = OperateOption.create();
        List<Object> intDetails = new ArrayList<>(entry.size());
        // Only entries that carry an interest-bill id are collected; rows never pushed are
        // ignored.
        intDetails.addAll(entry.stream().map(v -> v.get("intbillid")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList()));
        if (EmptyUtil.isNoEmpty(intDetails)) {
            DynamicObject[] intBills = TmcDataServiceHelper.load("ifm_currentintbill", "id,billstatus", new QFilter[]{
                    new QFilter("id", "in", intDetails)});
            // If ids exist but none of the bills load, the method returns early and the entry rows
            // below are not cleared.
            if (EmptyUtil.isEmpty(intBills)) {
                return;
            }
            // Audited bills must be unaudited, and submitted bills unsubmitted, before delete can
            // run. Bills in any other status go straight to delete.
            Object[] auditBillIds = Arrays.stream(intBills).filter(v -> StringUtils.equals(v.getString("billstatus"), BillStatusEnum.AUDIT.getValue()))
                    .map(DataEntityBase::getPkValue).toArray();
            Object[] submitBillIds = Arrays.stream(intBills).filter(v -> StringUtils.equals(v.getString("billstatus"), BillStatusEnum.SUBMIT.getValue()))
                    .map(DataEntityBase::getPkValue).toArray();
            if (EmptyUtil.isNoEmpty(auditBillIds)) {
                TmcOperateServiceHelper.execOperate("unaudit", "ifm_currentintbill", auditBillIds, operateOption);
            }
            if (EmptyUtil.isNoEmpty(submitBillIds)) {
                TmcOperateServiceHelper.execOperate("unsubmit", "ifm_currentintbill", submitBillIds, operateOption);
            }
            Object[] intBillIds = Arrays.stream(intBills).map(DataEntityBase::getPkValue).toArray();
            TmcOperateServiceHelper.execOperate("delete", "ifm_currentintbill", intBillIds, operateOption);
        }
        // The rows are reset in memory only; nothing here saves the batch bill.
        for(DynamicObject row : entry){
            row.set("intbillid",0);
            row.set("intdetailnum","");
            row.set("status","");
        }
    }

    /**
     * 计息对象上回写计息最后日期
     *
     * @param intBill 利息单
     */
    public static void writeBackIntObjectIntDay(DynamicObject intBill) {
        DynamicObject intObject = intBill.getDynamicObject("intobject");
        if (EmptyUtil.isNoEmpty(intObject)) {
            intObject = TmcDataServiceHelper.loadSingle(intObject.getPkValue(), "ifm_intobject", "lastintdate");
            // Takes the latest end date of audited, not-written-off current-interest bills of this
            // object.
            Date lastIntDate = getLastIntDay(intObject, CurrentBizTypeEnum.CURRENTINT.getValue());
            if (EmptyUtil.isEmpty(lastIntDate)) {
                // When no such bill exists, the date is derived from this bill's begindate through
                // DateUtils.getLastDay.
                lastIntDate = DateUtils.getLastDay(intBill.getDate("begindate"), 1);
            }
            intObject.set("lastintdate", lastIntDate);
            SaveServiceHelper.update(intObject);

            DynamicObject settleCenter = intBill.getDynamicObject("settlecenter");
            if (isRedWriteOffParam(settleCenter)) {
                // 红冲方式下同时回写计息对象上的预提最后日期
                writeBackIntObjectPreIntDay(intBill);
            }
        }
    }

    /**
     * 获取最后一笔利息单
     *
     * @param intBill 利息单
     * @param bizType 业务类型
     *
     * @return
     */
    public static DynamicObject getLastIntBill(DynamicObject intBill, String bizType) {
        DynamicObject intObject = intBill.getDynamicObject("intobject");
        // Returns null when there is no interest object or no business type, before any query
        // runs.
        if (null == intObject || EmptyUtil.isEmpty(bizType)) {
            return null;
        }
        // 查询同一计息对象、同一业务类型的未冲销利息单
        DynamicObject[] currentIntBills = TmcDataServiceHelper.load("ifm_currentintbill", "id", new QFilter[]{
                new QFilter("intobject", "=", intObject.getPkValue()),
                new QFilter("biztype", "=", bizType)
                , new QFilter("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue())
        }, "begindate desc");
        // Picks the bill with the newest begindate. Unlike getLastIntDay, bill status is not
        // filtered here, and only the id is loaded.
        return currentIntBills.length == 0 ? null : currentIntBills[0];
    }

    /**
     * 获取预提单上最后预提日期
     *
     * @param intObject 计息对象
     *
     * @return
     */
    private static Date getPreIntDay(DynamicObject intObject, DynamicObject settleCenter, Date intDate) {
        // With auto red write-off on, existing accrual end dates are ignored. With preintway
        // CEBTF, the latest current-interest end date is also considered.
        Date lastPreIntDay = isAutoRedWriteOffParam(settleCenter) ? null : getLastIntDay(intObject,
                CurrentBizTypeEnum.PREINT.getValue());
        String preIntWay = getPreIntWay(settleCenter);
        Date lastIntDay = StringUtils.equals(PreIntWayEnum.CEBTF.getValue(), preIntWay)
                ? getLastIntDay(intObject, CurrentBizTypeEnum.CURRENTINT.getValue()) : null;
        if (null == lastPreIntDay && null == lastIntDay) {
            // 如果没有查到预提单则取当前付息表单周期的最后一天
            return DateUtils.getLastDay(intDate, 1);
        } else {
            if (null == lastIntDay) {
                return lastPreIntDay;
            } else if (null == lastPreIntDay) {
                return lastIntDay;
            }
            // The later of the two dates wins. If accrual bills end on day 10 and interest bills
            // end on day 20, day 20 is returned.
            return lastPreIntDay.compareTo(lastIntDay) < 0 ? lastIntDay : lastPreIntDay;
        }
    }

    /**
     * Returns the newest enddate among audited, not-written-off bills of the given type for this
     * object, or null when there are none.
     */
    private static Date getLastIntDay(DynamicObject intObject, String bizType) {
        QFilter qFilter = new QFilter("intobject", "=", intObject.getPkValue());
        qFilter.and("biztype", "=", bizType);
        qFilter.and("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue());
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DynamicObject[] preIntBills = TmcDataServiceHelper.load("ifm_currentintbill", "enddate",
                new QFilter[]{qFilter}, "enddate desc");
        return EmptyUtil.isEmpty(preIntBills) ? null : preIntBills[0].getDate("enddate");
    }

    public static String getPreIntWay(DynamicObject settleCenter) {
        // 预提配置
        DynamicObject setCenterSetting = getSetCenterSetting(settleCenter);
        // Returns an empty string instead of null, so callers can compare it with enum values
        // without a null check.
        return null == setCenterSetting ? "" : setCenterSetting.getString("preintway");
    }

    /**
     * 找到利息单需要的预提单
     *
     * @param interestBills
     *
     * @return
     */
    public static DynamicObject[] getPreIntBills(DynamicObject[] interestBills, List preIntBillIds) {
        // An empty input yields an empty array without querying.
        if (EmptyUtil.isEmpty(interestBills)) {
            return new DynamicObject[0];
        }
        // Interest bills without an interest object add nothing to the filter; if none has one,
        // the in-list is empty.
        List<Object> intObjectIds = Arrays.stream(interestBills)
                .map(r -> r.getDynamicObject("intobject"))
                .filter(EmptyUtil::isNoEmpty)
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        QFilter filter = new QFilter("intobject", "in", intObjectIds);
        // Keeps bills with no write-off or partial write-off, and drops fully written-off and
        // red-written-off ones.
        filter.and("writeoffstatus", "not in", Arrays.asList(WriteOffStatusEnum.WRITEOFF.getValue(), WriteOffStatusEnum.RED_WRITEOFF.getValue()));
        filter.and("biztype", "=", CurrentBizTypeEnum.PREINT.getValue());
        // Only a zero remainder is excluded, so a bill with a negative remaining amount still
        // qualifies.
        filter.and("nowriteoffamt", "!=", 0L);
        // When ids are given, the candidates are narrowed to them; this is on top of the other
        // conditions, not a replacement for them.
        if (EmptyUtil.isNoEmpty(preIntBillIds)) {
            filter.and(new QFilter("id", "in", preIntBillIds));
        }
        // Ordered by interestday here, but writeOffPreInts re-sorts by begindate before spending.
        return TmcDataServiceHelper.load("ifm_currentintbill", SELECTOR, new QFilter[]{filter}, "interestday asc");
    }

    /**
     * 找到利息单冲销的预提单
     *
     * @param interestBills
     *
     * @return
     */
    public static DynamicObject[] getWriteOffPreIntBills(DynamicObject[] interestBills) {
        if (EmptyUtil.isEmpty(interestBills)) {
            return new DynamicObject[0];
        }
        // Relation rows are matched on the interest bills' batchnoid, and their preinstbillid
        // values point to the accrual bills to load.
        DynamicObject[] writeOffRelations = getWriteOffRelations(interestBills);
        Object[] ids = Arrays.stream(writeOffRelations).map(v -> v.get("preinstbillid")).toArray();
        QFilter filter = new QFilter("id", "in", ids);
        return TmcDataServiceHelper.load("ifm_currentintbill", SELECTOR, new QFilter[]{filter}, "interestday asc");
    }

    /**
     * 按开始日期依次冲销预提单，并记录冲销关系
     *
     * @param preInstBills  待冲销单据
     * @param writeOffAmt   冲销金额
     * @param batchNoId     实际操作的批次ID
     *
     */
    public static void writeOffPreInts(DynamicObject[] preInstBills, BigDecimal writeOffAmt, long batchNoId) {
        List<DynamicObject> relationList = new ArrayList<>();
        // Oldest begin date is consumed first. Comparator.comparing uses natural order, so every
        // bill must have a begindate or the sort throws.
        List<DynamicObject> preIntBills = Arrays.stream(preInstBills).sorted(Comparator.comparing(o -> o.getDate("begindate")))
                .collect(Collectors.toList());
        String billNos = Arrays.stream(preInstBills).map(v -> v.getString("billno")).collect(Collectors.joining(","));
        logger.info("preInt writeOff info[billNos:{},writeOffAmt:{},batchNoId:{}]", billNos, writeOffAmt, batchNoId);
        // A negative amount is applied whole to the oldest bill and the loop stops. For example,
        // -50 lowers that bill's writeoffamt by 50 and writes one relation row of -50.
        boolean isNegative = writeOffAmt.compareTo(BigDecimal.ZERO) < 0;
        for (DynamicObject preIntBill : preIntBills) {
            if (isNegative) {
                updatePreIntBill(preIntBill, writeOffAmt, true);
                DynamicObject relation = genWriteOffRelation(preIntBill, batchNoId, writeOffAmt);
                relationList.add(relation);
                break;
            }

            BigDecimal noWriteOffAmt = preIntBill.getBigDecimal("nowriteoffamt");
            boolean isPreInt = PreIntOperateTypeEnum.PREINT.getValue().equals(preIntBill.getString("biztype"));
            // For a reversal bill the remainder is negated, so it adds to the amount left to spend
            // instead of consuming it.
            BigDecimal leftNoWriteOffAmt = isPreInt ? noWriteOffAmt : noWriteOffAmt.negate();

            // Example: 100 against accrual remainders 60 then 70. The first bill takes 60 and 40
            // is left; the second takes 40 and becomes partial. Any later bills are skipped once
            // the amount is no longer positive.
            if (writeOffAmt.compareTo(BigDecimal.ZERO) > 0) {
                // 当前冲销完成后剩余未冲销的金额
                BigDecimal beforeWriteOffAmt = writeOffAmt;
                writeOffAmt = writeOffAmt.subtract(leftNoWriteOffAmt);
                // 实际冲销到预提/反预提上的金额
                BigDecimal actWriteOffAmt = writeOffAmt.compareTo(BigDecimal.ZERO) >= 0
                        ? leftNoWriteOffAmt : beforeWriteOffAmt;
                // The accrual bill is changed in memory only; this method saves just the relation
                // rows, so the caller must persist the bills.
                updatePreIntBill(preIntBill, actWriteOffAmt, true);
                // 记录冲销关系
                DynamicObject relation = genWriteOffRelation(preIntBill, batchNoId, actWriteOffAmt);
                relationList.add(relation);
            }
        }
        if (EmptyUtil.isNoEmpty(relationList)) {
            // All relation rows are saved in one call, and only when at least one bill was
            // touched.
            SaveServiceHelper.save(relationList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 根据预提单更新 “单据未冲销金额”和“单据冲销状态”
     *
     * @param preIntBill 预提单
     * @param actWriteOffAmt 冲销金额
     * @param isWriteOff 是否为冲销操作 冲销为ture 取消冲销为false
     */
    public static void updatePreIntBill(DynamicObject preIntBill, BigDecimal actWriteOffAmt, boolean isWriteOff) {
        // Write-off adds the amount to the cumulative writeoffamt and cancellation subtracts it. A
        // signed amount flows through unchanged.
        if (isWriteOff) {
            preIntBill.set("writeoffamt",
                    preIntBill.getBigDecimal("writeoffamt").add(actWriteOffAmt));
        } else {
            preIntBill.set("writeoffamt",
                    preIntBill.getBigDecimal("writeoffamt").subtract(actWriteOffAmt));
        }
        // 应冲销金额 = 实际预提利息金额 - 累计已冲销金额
        BigDecimal actPreInstAmt = preIntBill.getBigDecimal("actualinstamt");
        // The remainder is recomputed from actualinstamt minus writeoffamt each time rather than
        // adjusted, so it cannot drift from the cumulative total.
        BigDecimal noWriteOffAmt = actPreInstAmt.subtract(preIntBill.getBigDecimal("writeoffamt"));
        preIntBill.set("nowriteoffamt",
                noWriteOffAmt);
        // Example with actual 100: writeoffamt 100 or more gives WRITEOFF, 30 gives PART_WRITEOFF,
        // 0 gives NO_WRITEOFF, and -50 leaves 150, which is PART_WRITEOFF. A bill whose actual
        // amount is zero always ends as WRITEOFF.
        if (noWriteOffAmt.compareTo(BigDecimal.ZERO) <= 0) {
            preIntBill.set("writeoffstatus",
                    WriteOffStatusEnum.WRITEOFF.getValue());
        } else if (noWriteOffAmt.compareTo(actPreInstAmt) == 0) {
            // 未冲销
            preIntBill.set("writeoffstatus",
                    WriteOffStatusEnum.NO_WRITEOFF.getValue());
        } else {
            preIntBill.set("writeoffstatus",
                    WriteOffStatusEnum.PART_WRITEOFF.getValue());
        }
    }

    /**
     * 找到利息单冲销关系数据
     *
     * @param interestBills
     *
     * @return
     */
    public static DynamicObject[] getWriteOffRelations(DynamicObject[] interestBills) {
        if (EmptyUtil.isEmpty(interestBills)) {
            return new DynamicObject[0];
        }
        // Reads batchnoid from each bill as it is, so the bills passed in must carry that field.
        Object[] batchNoIds = Arrays.stream(interestBills).map(v -> v.get("batchnoid")).toArray();
        QFilter filter = new QFilter("batchnoid", "in", batchNoIds);
        return TmcDataServiceHelper.load("ifm_instwriteoff_relation",
                "batchnoid,preinstbillid,currency,amount", new QFilter[]{filter});
    }

    /**
     * 冲销日志记录
     *
     * @param preIntBill
     * @param batchNoId
     * @param writeOffAmt
     */
    private static DynamicObject genWriteOffRelation(DynamicObject preIntBill, long batchNoId, BigDecimal writeOffAmt) {
        // Creates one row per accrual bill per batch; the amount keeps its sign, so negative
        // write-offs are recorded as negative.
        DynamicObject relation = TmcDataServiceHelper.newDynamicObject("ifm_instwriteoff_relation");
        relation.set("batchnoid", batchNoId);
        relation.set("preinstbillid", preIntBill.getLong("id"));
        relation.set("currency", preIntBill.getDynamicObject("currency"));
        relation.set("amount", writeOffAmt);
        return relation;
    }

    /**
     * 获取可冲销的预提金额
     *
     * @param preIntBills
     *
     * @return
     */
    public static BigDecimal getTotalPreIntBillAmt(DynamicObject[] preIntBills) {
        BigDecimal noWriteOffAmt = Constants.ZERO;
        for (DynamicObject preIntBill : preIntBills) {
            // Reversal bills subtract their remainder and all other types add theirs. Accrual 100
            // and reversal 30 give 70.
            if (PreIntOperateTypeEnum.REVERSEINT.getValue().equals(preIntBill.getString("biztype"))) {
                noWriteOffAmt = noWriteOffAmt.subtract(preIntBill.getBigDecimal("nowriteoffamt"));
            } else {
                noWriteOffAmt = noWriteOffAmt.add(preIntBill.getBigDecimal("nowriteoffamt"));
            }
        }
        return noWriteOffAmt;
    }

    /**
     * 获取结算中心设置
     *
     * @param settleCenter
     *
     * @return
     */
    private static DynamicObject getSetCenterSetting(DynamicObject settleCenter) {
        // An empty settlement center yields null, which every flag check treats as off.
        if (EmptyUtil.isEmpty(settleCenter)) {
            return null;
        }
        // The setting is found by settlement center through the cache-backed loader, not by a
        // fresh query.
        return TmcDataServiceHelper.loadSingleFromCache("ifm_settcentersetting", new QFilter[]{
                new QFilter("settlecenter", "=", settleCenter.getPkValue())
        });
    }

    public static void doPush(DynamicObject batchBill) {
        DynamicObject settleCenter = batchBill.getDynamicObject("settlecenter");
        String batchNo = batchBill.getString("billno");
        Date bizDate = batchBill.getDate("bizdate");
        String intSource = batchBill.getString("intsource");
        Long creator = RequestContext.get().getCurrUserId();
        String entityName = batchBill.getDynamicObjectType().getName();
        // A batch of entity ifm_intbill_batch_pre produces accrual bills; any other batch entity
        // produces current-interest bills.
        String bizType = StringUtils.equals("ifm_intbill_batch_pre", entityName) ? CurrentBizTypeEnum.PREINT.getValue() :
                CurrentBizTypeEnum.CURRENTINT.getValue();
        DynamicObjectCollection entry = batchBill.getDynamicObjectCollection("entry");
        // Collects the primary keys of bills saved successfully; checkFail compares its size with
        // the number of entries.
        List intBillIds = new ArrayList<>(entry.size());

        // Lock keys are the interest objects' primary keys as strings; rows without an interest
        // object are neither locked nor pushed.
        List<String> intobjectIds = entry.stream().filter(v -> null != v.getDynamicObject("intobject")).map(v -> v.getDynamicObject("intobject").getPkValue().toString()).collect(Collectors.toList());
        Map<String, Boolean> limitMap = MutexServiceHelper.batchRequest(intobjectIds, "ifm_intobject", "submit");

        // Only locks actually acquired are kept, so the finally block releases nothing that
        // another user holds.
        List<String> lockIds = limitMap.entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        try {
            // If any row's object could not be locked, the whole push stops with the names of
            // those objects.
            String lockErrorBillNos = entry.stream()
                    .filter(b -> null != b.getDynamicObject("intobject") && Boolean.FALSE.equals(limitMap.get(b.getDynamicObject("intobject").getPkValue().toString())))
                    .map(b -> b.getDynamicObject("intobject").getString("name"))
                    .collect(Collectors.joining(","));

            if (EmptyUtil.isNoEmpty(lockErrorBillNos)) {
                throw new KDBizException(String.format(ResManager.loadKDString("%s正在下推借款结息(预提)单, 请稍后重试", "SettleIntWriteOffHelper_3", "tmc-ifm-common", new Object[0]), lockErrorBillNos));
            }

            for (DynamicObject row : entry) {
                DynamicObject intObject = row.getDynamicObject("intobject");
                if (null == intObject) {
                    continue;
                }
                DynamicObject innerAcct = row.getDynamicObject("inneracct");
                DynamicObject currency = row.getDynamicObject("currency");
                DynamicObject currentIntBill = TmcDataServiceHelper.newDynamicObject("ifm_currentintbill");
                currentIntBill.set("interestday", bizDate);
                currentIntBill.set("begindate", row.getDate("startdate"));
                currentIntBill.set("enddate", row.getDate("enddate"));
                currentIntBill.set("inneracct", innerAcct);
                currentIntBill.set("currency", currency);
                currentIntBill.set("intcomment", row.getString("intcomment"));
                currentIntBill.set("datasource", DataSourceEnum.HAND.getValue());
                currentIntBill.set("batchno", batchNo);
                currentIntBill.set("settlecenter", settleCenter);
                currentIntBill.set("biztype", bizType);
                currentIntBill.set("intsource", intSource);
                currentIntBill.set("intobject", intObject);
                currentIntBill.set("writeoffstatus", WriteOffStatusEnum.NO_WRITEOFF.getValue());
                // Each row must carry intdetail_tag JSON, which is parsed into the amounts and
                // detail lines filled below.
                IntBillInfo intBillInfo = JSON.parseObject(row.getString("intdetail_tag"), IntBillInfo.class);
                // Set before fillIntAmount, because for accrual bills that method copies
                // actualinstamt into nowriteoffamt.
                currentIntBill.set("actualinstamt", row.getBigDecimal("actualinstamt"));
                fillIntAmount(currentIntBill, intBillInfo);
                // Accrual bills always use the JX category; current-interest bills take it from
                // the row.
                String intType = bizType.equals(CurrentBizTypeEnum.PREINT.getValue()) ? SettleTypeEnum.JX.getValue()
                        : row.getString("inttype");
                fillIntEntry(currentIntBill, intBillInfo, intType);
                // Bills are created already in submitted status, which is why batchDeleteIntBill
                // must unsubmit them before deleting.
                currentIntBill.set("billstatus", BillStatusEnum.SUBMIT.getValue());
                currentIntBill.set("creator", creator);
                currentIntBill.set("org", intObject.getLong("org.id"));
                currentIntBill.set("createtime", DateUtils.getCurrentTime());
                // setScOrg reloads the interest object to choose the settlement organization.
                setScOrg(currentIntBill, intObject);
                doSaveIntBill(row, currentIntBill, intBillIds);
            }
            // Rows skipped for having no interest object still count in the entry size, so such a
            // row alone makes checkFail treat the batch as failed.
            checkFail(intBillIds, batchBill, entry);
        } catch (Exception e) {
            // Every failure, including the lock error and checkFail's own exception, is rethrown
            // under this message, with the inner message appended.
            throw new KDBizException(String.format(ResManager.loadKDString("下推存款结息(预提)单失败:%s", "SettleIntWriteOffHelper_4", "tmc-ifm-common", new Object[0]), e.getMessage()));
        } finally {
            // 解除锁定
            if (!lockIds.isEmpty()) {
                MutexServiceHelper.batchRelease(lockIds, "ifm_intobject", "submit");
            }
        }
    }

    /**
     * 填充结算中心
     *
     * @param currentIntBill
     * @param intObject
     */
    public static void setScOrg(DynamicObject currentIntBill, DynamicObject intObject) {
        if (null == intObject) {
            return;
        }
        // Reloads the full interest object from the cache, because the reference on the row may
        // not carry biztype or accountorg.
        intObject = TmcDataServiceHelper.loadSingleFromCache(intObject.getPkValue(), "ifm_intobject");
        String bizType = intObject.getString("biztype");
        long scOrg = 0;
        // External and bank objects use their account organization, and internal objects use the
        // settlement center's organization. Any other type, or an internal one with no center,
        // keeps 0.
        if (IntObjectTypeEnum.isExtIntObject(bizType) || IntObjectTypeEnum.isBankIntObject(bizType)) {
            scOrg = intObject.getDynamicObject("accountorg").getLong("id");
        } else if (IntObjectTypeEnum.isInternalIntObject(bizType)) {
            DynamicObject settleCenter = currentIntBill.getDynamicObject("settlecenter");
            if (EmptyUtil.isNoEmpty(settleCenter)) {
                scOrg = settleCenter.getDynamicObject("org").getLong("id");
            }
        }
        currentIntBill.set("scorg", scOrg);
    }

    private static void checkFail(List intBillIds, DynamicObject batchIntBill, List<DynamicObject> batchInEntrys) {
        // Only runs when fewer bills were saved than there are entries.
        if (intBillIds.size() < batchInEntrys.size()) {
            DynamicObjectCollection batchEntrys = batchIntBill.getDynamicObjectCollection("entry");
            // Clears the id, number and status on rows whose bill was saved in this run, returns
            // the batch to SAVE status and saves it. The interest bills already saved are not
            // removed here.
            for (DynamicObject intEntry : batchEntrys) {
                if (intBillIds.contains(intEntry.getLong("intbillid"))) {
                    intEntry.set("status", "");
                    intEntry.set("intdetailnum", null);
                    intEntry.set("intbillid", null);
                }
            }
            batchIntBill.set("billstatus", BillStatusEnum.SAVE.getValue());
            TmcOperateServiceHelper.execOperate("save", batchIntBill.getDataEntityType().getName(),
                    new DynamicObject[]{batchIntBill}, OperateOption.create(), true);
            throw new KDBizException(ResManager.loadKDString("有提交失败的记录，请重新提交，或者删除",
                    "SettleIntWriteOffHelper_0", "tmc-ifm-common", new Object[0]));
        }
    }

    private static void doSaveIntBill(DynamicObject batchIntEntry, DynamicObject targetBill, List intBillIds) {
        OperationResult result = null;
        OperateOption operateOption = OperateOption.create();
        // The WF variable is passed to the save operation with value TRUE.
        operateOption.setVariableValue("WF", "TRUE");
        try {
            result = TmcOperateServiceHelper.execOperate("save", "ifm_currentintbill",
                    new DynamicObject[]{targetBill}, operateOption);
        } catch (Exception e) {
            // The failure is written onto the row instead of being thrown, so the remaining rows
            // are still pushed. A message longer than 50 characters is cut to its first 40; a
            // 60-character message keeps 40 and a 50-character one stays whole.
            String message = StringUtils.defaultString(e.getMessage());
            batchIntEntry.set("status", "fail");
            batchIntEntry.set("intcomment", String.format(ResManager.loadKDString("利息单生成失败：%s",
                    "SettleIntWriteOffHelper_1", "tmc-ifm-common", new Object[0]),
                    (message.length() > 50) ? message.substring(0, 40) : message));
        }
        // Reached when the save threw, after the row was marked fail.
        if (result == null) {
            return;
        }
        // An unsuccessful result without an exception leaves the row unmarked and adds no id, so
        // only checkFail's count detects it.
        if (result.isSuccess()) {
            // One bill is saved per call, so the first success id and first bill number belong to
            // it. With no bill numbers returned, the id is not recorded and the row counts as
            // failed.
            Object successPkId = result.getSuccessPkIds().toArray()[0];
            if (EmptyUtil.isNoEmpty(result.getBillNos())) {
                batchIntEntry.set("intbillid", successPkId);
                batchIntEntry.set("intdetailnum", result.getBillNos().values().toArray()[0]);
                batchIntEntry.set("status", "success");
                intBillIds.add(successPkId);
            }
        }
    }

    public static void auditIntBill(DynamicObject batchBill) {
        DynamicObjectCollection entry = batchBill.getDynamicObjectCollection("entry");
        // An empty or missing entry collection means nothing to audit.
        if (CollectionUtils.isEmpty(entry)) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("WF", "TRUE");
        for (DynamicObject batchPreIntEntry : entry) {
            // Rows whose intbillid was cleared to 0 or never set load nothing and are skipped.
            DynamicObject targetBill = TmcDataServiceHelper.loadSingle(batchPreIntEntry.getLong("intbillid"), "ifm_currentintbill");
            if (EmptyUtil.isNoEmpty(targetBill)) {
                // The row's current actual amount overwrites the bill's before audit, so edits
                // made to the row after the push take effect.
                targetBill.set("actualinstamt", batchPreIntEntry.getBigDecimal("actualinstamt"));
                // Each audit failure is recorded on its row, cut the same way as save errors, and
                // the loop goes on with the remaining rows.
                try {
                    TmcOperateServiceHelper.execOperate("audit", "ifm_currentintbill",
                            new DynamicObject[]{targetBill}, operateOption, true);
                } catch (Exception e) {
                    String message = StringUtils.defaultString(e.getMessage());
                    batchPreIntEntry.set("status", "fail");
                    batchPreIntEntry.set("intcomment", String.format(ResManager.loadKDString("利息单审核失败：%s",
                            "SettleIntWriteOffHelper_2", "tmc-ifm-common", new Object[0]),
                            (message.length() > 50) ? message.substring(0, 40) : message));
                }

            }
        }
    }

    private static void fillIntEntry(DynamicObject currentIntBill, IntBillInfo intBillInfo, String intType) {
        DynamicObjectCollection intEntry = currentIntBill.getDynamicObjectCollection("entry");
        List<IntBillDetailInfo> intDetails = intBillInfo.getDetails();
        for (IntBillDetailInfo intDetail : intDetails) {
            // Details with an empty principal produce no entry line, but fillIntAmount still
            // includes them in its totals.
            if (EmptyUtil.isEmpty(intDetail.getPrinciple())) {
                continue;
            }
            DynamicObject newEntry = intEntry.addNew();
            newEntry.set("inststartdate", intDetail.getBeginDate());
            newEntry.set("instenddate", intDetail.getEndDate());
            newEntry.set("instdays", intDetail.getDays());
            newEntry.set("instprincipal", intDetail.getPrinciple());
            newEntry.set("intrate", intDetail.getRate());
            newEntry.set("instctg", intType);
            newEntry.set("instamount", intDetail.getAmount());
            // The entry's intType takes the value of the detail's own interest-type enum, which is
            // separate from the instctg category set above.
            newEntry.set("intType", intDetail.getIntType().getValue());
        }
    }

    private static void fillIntAmount(DynamicObject currentIntBill, IntBillInfo intBillInfo) {
        currentIntBill.set("amount", intBillInfo.getAmount());
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        BigDecimal deposit = BigDecimal.ZERO;
        BigDecimal depositIntAmt = BigDecimal.ZERO;

        BigDecimal overDraft = BigDecimal.ZERO;
        BigDecimal overDraftIntAmt = BigDecimal.ZERO;

        // Overdue details sum into the overdraft fields; every other interest type counts as
        // deposit.
        for (IntBillDetailInfo detail : details) {
            if (detail.getIntType() == InterTypeEnum.overdue) {
                overDraft = overDraft.add(detail.getPrinciple());
                overDraftIntAmt = overDraftIntAmt.add(detail.getAmount());
            } else {
                deposit = deposit.add(detail.getPrinciple());
                depositIntAmt = depositIntAmt.add(detail.getAmount());
            }
        }
        // Only accrual bills start with a remainder, equal to their actual amount, so a new
        // accrual bill begins fully open for write-off.
        if (CurrentBizTypeEnum.isPreInt(currentIntBill.getString("biztype"))) {
            currentIntBill.set("nowriteoffamt",
                    currentIntBill.getBigDecimal("actualinstamt"));
        }
        currentIntBill.set("deposit", deposit);
        currentIntBill.set("intamount", depositIntAmt);
        currentIntBill.set("overdraft", overDraft);
        currentIntBill.set("overintamt", overDraftIntAmt);

    }

    /**
     * 清除收款交易处理和收款单的信息
     *
     * @param currentBill
     */
    public static void deleteRecInfo(DynamicObject currentBill) {
        // The receipt transaction is cancelled first and the receipt bill is handled next.
        deleteRecTransBill(currentBill);
        deleteRecBill(currentBill);
    }

    /**
     * 清除收款交易处理的信息
     *
     * @param currentBill
     */
    private static void deleteRecTransBill(DynamicObject currentBill) {
        // Every receipt transaction whose source is this bill gets the canclepay operation.
        QFilter filter = new QFilter("sourcebillid", "=", currentBill.getPkValue());
        DynamicObjectCollection recTransBills = QueryServiceHelper.query("ifm_rectransbill", "id",
                filter.toArray());
        if (EmptyUtil.isNoEmpty(recTransBills)) {
            Object[] ids = recTransBills.stream().map(v -> v.get("id")).toArray();
            logger.info("删除收款交易处理，ID{}", StringUtils.join(ids, ","));
            TmcOperateServiceHelper.execOperate("canclepay", "ifm_rectransbill", ids, OperateOption.create());
        }
    }

    /**
     * 清除收款单的信息
     *
     * @param currentBill
     */
    private static void deleteRecBill(DynamicObject currentBill) {
        QFilter filter = new QFilter("sourcebillid", "=", currentBill.getPkValue());
        DynamicObjectCollection recBills = QueryServiceHelper.query("cas_recbill", "id,billstatus",
                filter.toArray());
        if (EmptyUtil.isNoEmpty(recBills)) {
            // Only the first receipt bill found is processed; any others with the same source are
            // left unchanged.
            DynamicObject recBill = recBills.get(0);
            String billStatus = recBill.getString("billstatus");
            // The steps needed depend on status. Paid: cancelrec, unaudit, then delete. Audited:
            // unaudit, then delete. Submitted: unsubmit, then delete. Any other status: delete
            // only.
            List<String> operateKeys = new ArrayList<>(4);
            // 已收款
            if (kd.bos.dataentity.utils.StringUtils.equals(billStatus, kd.tmc.ifm.enums.BillStatusEnum.PAY.getValue())) {
                operateKeys.addAll(Arrays.asList("cancelrec", "unaudit"));
            } else if (kd.bos.dataentity.utils.StringUtils.equals(billStatus, kd.tmc.ifm.enums.BillStatusEnum.AUDIT.getValue())) {
                // 已审核
                operateKeys.add("unaudit");
            } else if (kd.bos.dataentity.utils.StringUtils.equals(billStatus, kd.tmc.ifm.enums.BillStatusEnum.SUBMIT.getValue())) {
                // 已提交
                operateKeys.add("unsubmit");
            }
            operateKeys.add("delete");
            // The operations run in list order, because each one moves the bill back to the state
            // the next step requires.
            for (String operateKey : operateKeys) {
                TmcOperateServiceHelper.execOperate(operateKey, "cas_recbill", new Object[]{recBill.get("id")},
                        OperateOption.create(), true);
            }
        }
    }

}
