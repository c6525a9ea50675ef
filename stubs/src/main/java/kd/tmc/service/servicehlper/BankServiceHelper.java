// Stand-in for the bank service's balance lookup; only the members this module calls.
package kd.tmc.service.servicehlper;

import java.math.BigDecimal;

import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;

public class BankServiceHelper {

    /** The amount of the latest {@code bei_bankbalance} record (by bizdate) of the account and currency, or null. */
    public static BigDecimal getCurBalance(Long accountId, Long currencyId) {
        BizBalanceModelBean bean = BizBalanceModelHelper.getRunningBalance("bei_bankbalance", accountId, currencyId);
        return bean == null ? null : bean.getAmount();
    }
}
