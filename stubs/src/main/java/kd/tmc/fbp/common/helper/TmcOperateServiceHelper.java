// Stand-in for the treasury base library's operation runner; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * Runs operations on the store, bill by bill. {@code save} stores; {@code submit} (status A or empty
 * to B), {@code audit} (B to C, setting auditdate), {@code unsubmit} (B to A), {@code unaudit} (C to A,
 * clearing auditdate) and the cashier's
 * {@code cancelrec} (a paid receipt, D, back to audited, C) change the status and store; {@code delete}
 * (A or empty) removes. A bill in another status, or a record that does not exist, fails alone with a
 * validate error. Any other key (the module's own operation plug-ins are not part of this project)
 * succeeds for records that exist and changes nothing. A bill
 * with a status but no number gets one from the code rule when it is saved or submitted. Every call is
 * recorded in {@link #getOperationLog()}.
 */
public class TmcOperateServiceHelper {
    private static final List<OperationRecord> LOG = Collections.synchronizedList(new ArrayList<>());

    /** One operation call: key, entity, the pks it ran on (as saved), the option passed, and whether it succeeded. */
    public static class OperationRecord {
        private final String operationKey;
        private final String entityName;
        private final List<Object> pks;
        private final OperateOption option;
        private final boolean success;

        OperationRecord(String operationKey, String entityName, List<Object> pks, OperateOption option, boolean success) {
            this.operationKey = operationKey;
            this.entityName = entityName;
            this.pks = pks;
            this.option = option;
            this.success = success;
        }

        public String getOperationKey() {
            return operationKey;
        }

        public String getEntityName() {
            return entityName;
        }

        public List<Object> getPks() {
            return pks;
        }

        public OperateOption getOption() {
            return option;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static List<OperationRecord> getOperationLog() {
        return new ArrayList<>(LOG);
    }

    public static void clearOperationLog() {
        LOG.clear();
    }

    public static OperationResult execOperate(String operationKey, String entityName, DynamicObject[] data,
                                              OperateOption option) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject obj : data) {
            pks.add(obj == null ? null : obj.getPkValue());
        }
        return run(operationKey, entityName, pks, Arrays.asList(data), option);
    }

    public static OperationResult execOperate(String operationKey, String entityName, Object[] pks,
                                              OperateOption option) {
        List<DynamicObject> data = new ArrayList<>();
        for (Object pk : pks) {
            data.add(DataStore.loadSingle(pk, entityName));
        }
        return run(operationKey, entityName, Arrays.asList(pks), data, option);
    }

    /** With {@code throwOnFail} a failed operation throws a KDBizException carrying its errors. */
    public static OperationResult execOperate(String operationKey, String entityName, DynamicObject[] data,
                                              OperateOption option, boolean throwOnFail) {
        return check(execOperate(operationKey, entityName, data, option), throwOnFail);
    }

    public static OperationResult execOperate(String operationKey, String entityName, Object[] pks,
                                              OperateOption option, boolean throwOnFail) {
        return check(execOperate(operationKey, entityName, pks, option), throwOnFail);
    }

    public static OperationResult execOperateWithoutThrow(String operationKey, String entityName, Object[] pks,
                                                          OperateOption option) {
        try {
            return execOperate(operationKey, entityName, pks, option);
        } catch (RuntimeException e) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        }
    }

    /** The messages of the result's errors, or its message when it failed without any. */
    public static List<String> decodeErrorMsg(OperationResult result) {
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        if (messages.isEmpty() && !result.isSuccess() && result.getMessage() != null) {
            messages.add(result.getMessage());
        }
        return messages;
    }

    private static OperationResult check(OperationResult result, boolean throwOnFail) {
        if (throwOnFail && !result.isSuccess()) {
            throw new KDBizException(String.join(";", decodeErrorMsg(result)));
        }
        return result;
    }

    private static OperationResult run(String key, String entityName, List<Object> pks, List<DynamicObject> data,
                                       OperateOption option) {
        OperationResult result = new OperationResult();
        List<String> errors = new ArrayList<>();
        List<Object> calledPks = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            DynamicObject bill = data.get(i);
            String error;
            try {
                error = bill == null ? notExist(pks.get(i)) : apply(key, entityName, bill);
            } catch (RuntimeException e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            calledPks.add(bill == null ? pks.get(i) : bill.getPkValue());
            if (error == null) {
                result.getSuccessPkIds().add(bill.getPkValue());
                String billNo = bill.getString("billno");
                if (billNo != null && !billNo.isEmpty()) {
                    result.getBillNos().put(bill.getPkValue(), billNo);
                }
            } else {
                ValidateResult validate = new ValidateResult();
                validate.addErrorInfo(new OperateErrorInfo(error));
                result.getValidateResult().addValidateError(validate);
                errors.add(error);
            }
        }
        result.setSuccess(errors.isEmpty());
        result.setMessage(String.join(";", errors));
        LOG.add(new OperationRecord(key, entityName, calledPks, option, result.isSuccess()));
        return result;
    }

    /** Runs the operation on one bill; the error message, or null when it succeeded. */
    private static String apply(String key, String entityName, DynamicObject bill) {
        String status = bill.getString("billstatus");
        boolean saved = status == null || status.isEmpty() || "A".equals(status);
        switch (key) {
            case "save":
                return store(entityName, bill, status);
            case "submit":
                return saved ? store(entityName, bill, "B") : wrongStatus(key, bill);
            case "audit":
                if (!"B".equals(status)) {
                    return wrongStatus(key, bill);
                }
                bill.set("auditdate", new Date());
                return store(entityName, bill, "C");
            case "unsubmit":
                return "B".equals(status) ? store(entityName, bill, "A") : wrongStatus(key, bill);
            case "unaudit":
                if (!"C".equals(status)) {
                    return wrongStatus(key, bill);
                }
                bill.set("auditdate", null);
                return store(entityName, bill, "A");
            case "cancelrec":
                return "D".equals(status) ? store(entityName, bill, "C") : wrongStatus(key, bill);
            case "delete":
                if (!saved) {
                    return wrongStatus(key, bill);
                }
                return DataStore.delete(entityName, bill.getPkValue()) ? null : notExist(bill.getPkValue());
            default:
                return DataStore.loadSingle(bill.getPkValue(), entityName) == null ? notExist(bill.getPkValue()) : null;
        }
    }

    private static String store(String entityName, DynamicObject bill, String status) {
        if (status != null && !status.isEmpty()) {
            bill.set("billstatus", status);
            String billNo = bill.getString("billno");
            if (billNo == null || billNo.isEmpty()) {
                bill.set("billno", CodeRuleServiceHelper.getNumber(entityName, bill, null));
            }
        }
        DataStore.save(new DynamicObject[]{bill});
        return null;
    }

    private static String wrongStatus(String key, DynamicObject bill) {
        String billNo = bill.getString("billno");
        return ResManager.loadKDString("单据{0}的状态为“{1}”，不能执行{2}操作。", "TmcOperateServiceHelper_0",
                "tmc-fbp-common", billNo == null || billNo.isEmpty() ? bill.getPkValue() : billNo,
                bill.getString("billstatus"), key);
    }

    private static String notExist(Object pk) {
        return ResManager.loadKDString("数据{0}不存在或已被删除。", "TmcOperateServiceHelper_1", "tmc-fbp-common", pk);
    }
}
