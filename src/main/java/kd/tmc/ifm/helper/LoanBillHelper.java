/*
 * Checks whether a loan may be pushed from a contract. It returns a localized message when the
 * contract is neither registered nor executing or has nothing left to draw, and an empty string
 * when the push is allowed.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.ifm.enums.DrawTypeEnum;
import kd.tmc.ifm.enums.LoanContractStatusEnum;

public class LoanBillHelper {
	
	public static String validateIfAllowPushLoanBill(Long contractId) {
		String errorMsg = "";
		QFilter loanQF = new QFilter("sourcebillid", "=", contractId);
		loanQF.and(new QFilter("drawtype", "=", DrawTypeEnum.DRAWING.getValue()).or("drawtype", "=", "bitback"));

		// 校验合同状态及未提款金额
		QFilter contractQF = new QFilter("id", "=", contractId);
		DynamicObject contractDO = TmcDataServiceHelper.loadSingle("ifm_loancontractbill", "id, billstatus, contractstatus, notdrawamount", contractQF.toArray());
		
		// A contract that is not found gives a null status. That fails the status check below, so
		// notdrawamount is only read for a loaded contract.
		String contractStatus = contractDO == null ? null : contractDO.getString("contractstatus");
		if ((!LoanContractStatusEnum.EXECUTING.getValue().equals(contractStatus)) &&
				(!LoanContractStatusEnum.REGISTERED.getValue().equals(contractStatus))) {
			errorMsg = ResManager.loadKDString("只有合同状态是已登记或执行中的合同才允许放款", "LoanBillHelper_2", "tmc-ifm-common", new Object[0]);
			return errorMsg;
		}
		
		// A zero or negative undrawn amount blocks the push. For example, 0 returns the message,
		// while 0.01 passes.
		if (BigDecimal.ZERO.compareTo(contractDO.getBigDecimal("notdrawamount")) >= 0) {
			errorMsg = ResManager.loadKDString("该合同借款已全部发放，不能再放款", "LoanBillHelper_3", "tmc-ifm-common", new Object[0]);
			return errorMsg;
		}
		
		return errorMsg;
	}

}
