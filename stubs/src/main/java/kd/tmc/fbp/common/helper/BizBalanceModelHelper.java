// Stand-in for the treasury base library's running-balance lookup; only the members this module calls.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;

public class BizBalanceModelHelper {

    /**
     * The latest balance of the account and currency, or null when there is none. The balance type
     * names the balance entity: {@code cas_accountbalance} reads the cash journal balances (fields
     * bankaccount, currency, bookdate, amount); any other type reads the bank balances
     * {@code bei_bankbalance} (fields accountbank, currency, bizdate, amount).
     */
    public static BizBalanceModelBean getRunningBalance(String balanceType, Long accountId, Long currencyId) {
        if (accountId == null || currencyId == null) {
            return null;
        }
        boolean journal = "cas_accountbalance".equals(balanceType);
        QFilter[] filters = {new QFilter(journal ? "bankaccount" : "accountbank", "=", accountId),
                new QFilter("currency", "=", currencyId)};
        DynamicObject[] rows = DataStore.load(journal ? "cas_accountbalance" : "bei_bankbalance", filters,
                journal ? "bookdate desc" : "bizdate desc", 1);
        if (rows.length == 0) {
            return null;
        }
        BizBalanceModelBean bean = new BizBalanceModelBean();
        bean.setAmount(rows[0].getBigDecimal("amount"));
        return bean;
    }
}
