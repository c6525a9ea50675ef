/*
 * Validates internal transaction bills before later actions by returning the ids of bills that
 * fail a check. The checks cover bills already sent to the bank through a transaction detail,
 * bills already carried into vouchers, and bills dated before their settlement center's acceptance
 * date. Each method queries once by bill id and type and gathers the offending ids into a set, so
 * an empty set means every bill passed.
 */
package kd.tmc.ifm.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @description: 交易单据验证类
 */
public class TransValidatorHelper {

    /**
     * 检查单据是否被交易明细引用
     */
    public static Set<Long> checkTransDetailRef(String srctype, List<Long> billIds, Set<Long> bankmentIds) {
        // Details are matched on both the source bill id and the source type, so ids from another
        // bill type are not counted.
        QFilter transQFilter = new QFilter("sourcebillid", "in", billIds);
        transQFilter.and("sourcebilltype", "=", srctype);
        DynamicObject[] transDetails = TmcDataServiceHelper.load("ifm_transdetail",
                "id,sourcebillid,isdowntobankstate",
                new QFilter[]{transQFilter});
        Set<Long> billIdSet = new HashSet<>(16);
        for (DynamicObject transDetail : transDetails) {
            long transBillId = transDetail.getLong("sourcebillid");
            // Bills listed in bankmentIds are never reported, even when sent to the bank. A null
            // set skips nothing.
            if(bankmentIds != null && bankmentIds.contains(transBillId)){
                continue;
            }
            // A bill is reported if any one of its details is marked as sent to the bank. Because
            // the result is a set, it appears once however many details match.
            if(transDetail.getBoolean("isdowntobankstate")){
                billIdSet.add(transBillId);
            }
        }
        return billIdSet;
    }

    /**
     * 检查是否已生成凭证
     * @param billIds 单据id
     */
    public static Set<Long> hasVoucherList(String entityName, List<Long> billIds) {
        QFilter filter = new QFilter("sourcebillid","in",billIds);
        filter.and(new QFilter("billtype", "=",entityName));
        // Any ai_daptracker row for the bill and bill type counts as a voucher having been
        // generated.
        DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker","sourcebillid", new QFilter[]{filter});
        Set<Long> idSet = new HashSet<>(16);
        if (vouchersDaps != null) {
            for (DynamicObject vh : vouchersDaps) {
                idSet.add(vh.getLong("sourcebillid"));
            }
        }
        return idSet;
    }

    /**
     * 到账日期不能早于结算中心交易明细开始日期
     */
    public static Set<Long> checkSetterCenterAcceptdate(String entityName, List<Long> billIds) {
        QFilter transDetailQF = new QFilter("sourcebillid","in",billIds);
        transDetailQF.and("sourcebilltype", "=",entityName);

        DynamicObjectCollection details = QueryServiceHelper.query("ifm_transdetail",
                "bank.id, bizdate, sourcebillid",
                transDetailQF.toArray());

        // Each detail's bank id is treated as a settlement center id in the settings lookup below.
        Set<Long> bankIds = new HashSet<>(billIds.size());
        for(DynamicObject td : details){
            bankIds.add(td.getLong("bank.id"));
        }

        QFilter scQF = new QFilter("settlecenter", "in", bankIds);

        DynamicObjectCollection settings = QueryServiceHelper.query("ifm_settcentersetting",
                String.join(",", "acceptdate", "settlecenter"),
                scQF.toArray());

        // If several settings share a settlement center, the last one read sets its acceptance
        // date.
        Map<Long, Date> settlecenterIdAcceptDate = new HashMap<>(16);
        for(DynamicObject st : settings){
            settlecenterIdAcceptDate.put(st.getLong("settlecenter"), st.getDate("acceptdate"));
        }

        Set<Long> errorBillIds = new HashSet<>(billIds.size());
        for(DynamicObject td : details){
            Date acceptDate = settlecenterIdAcceptDate.get(td.getLong("bank.id"));
            Date bizDate = td.getDate("bizdate");
            // A detail whose settlement center has no setting is skipped and never reported.
            if(acceptDate == null){
                continue;
            }

            // The check is strict. A bizdate one day before the acceptance date reports the source
            // bill, while the same day passes.
            if(bizDate.before(acceptDate)){
                errorBillIds.add(td.getLong("sourcebillid"));
            }

        }

        return errorBillIds;
    }
}
