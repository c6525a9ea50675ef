package kd.tmc.ifm.helper;

import java.util.List;

import kd.tmc.ifm.bean.DeductionPayBean;

/**
 * Payment confirmation of settlement-centre deductions (ifm_deduction).
 */
public class DeductionPayHelper {

    /**
     * Marks each entry paid and rebuilds its deduction's real amount.
     */
    public static void payConfirm(List<DeductionPayBean> beans) {
        for (DeductionPayBean bean : beans) {
            TransBillHelper.writBackDeduction(bean.getBillId(), bean.getEntryRowId());
        }
    }
}
