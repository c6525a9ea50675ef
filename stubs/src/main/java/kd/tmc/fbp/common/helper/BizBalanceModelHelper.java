// Stand-in for the treasury base library's running-balance lookup; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;

public class BizBalanceModelHelper {

    /**
     * The latest balance of the account and currency, or null when there is none. The balance type
     * names the balance entity: {@code cas_accountbalance} reads the cash journal balances through
     * {@link CasBusinessHelper#getBalance}; any other type reads the bank balances
     * {@code bei_bankbalance} (fields accountbank, currency, bizdate, amount).
     */
    public static BizBalanceModelBean getRunningBalance(String balanceType, Long accountId, Long currencyId) {
        if (accountId == null || currencyId == null) {
            return null;
        }
        BigDecimal amount;
        if ("cas_accountbalance".equals(balanceType)) {
            amount = CasBusinessHelper.getBalance(null, accountId, currencyId);
        } else {
            QFilter[] filters = {new QFilter("accountbank", "=", accountId), new QFilter("currency", "=", currencyId)};
            DynamicObject[] rows = DataStore.load("bei_bankbalance", filters, "bizdate desc", 1);
            amount = rows.length == 0 ? null : rows[0].getBigDecimal("amount");
        }
        if (amount == null) {
            return null;
        }
        BizBalanceModelBean bean = new BizBalanceModelBean();
        bean.setAmount(amount);
        return bean;
    }
}
