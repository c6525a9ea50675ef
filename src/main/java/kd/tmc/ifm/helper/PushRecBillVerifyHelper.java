/*
 * Checks whether a business bill may be pushed onward. If the bill is not audited, it returns a
 * localized message.
 */
package kd.tmc.ifm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 推单校验类
 *
 */
public class PushRecBillVerifyHelper {

    public static String verifyCurrentBankIntBill(DynamicObject bizBill) {
    	// 单据状态必须为已审核
        if (!BillStatusEnum.isAudit(bizBill.getString("billstatus"))) {
            return ResManager.loadKDString("请选择已审核的单据。", "verifyCurrentBankIntBill_1", "tmc-ifm-common");
        }
        // A null return means the bill passed the check.
        return null;
	}

}
