/*
 * Reads balance records for one bank account from one of two balance entities, and the running
 * balance for an account and currency. The list queries append an account-equality condition to
 * the caller's filters and log the result. The Recent variants delegate unchanged. getBankBalance
 * first reads the organization's balance-type parameter and then passes it to the running-balance
 * lookup.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

public class BankAccountBalanceHelper {
    private static final Log logger = LogFactory.getLog(BankAccountBalanceHelper.class);

    /**
     * 查询账户余额 表
     */
    public static List<DynamicObject> getRecentAccountBalancesBank(Long bankAccountId, String fields, QFilter[] filters) {
        // Adds no recency condition of its own, so any date limit has to come from the filters
        // passed in.
        return getAccountBalancesBank(bankAccountId, fields, filters);
    }

    /**
     * 查询账户余额 表
     */
    public static List<DynamicObject> getRecentAccountBalancesNoBank(Long bankAccountId, String fields, QFilter[] filters) {
        return getAccountBalancesNoBank(bankAccountId, fields, filters);
    }

    /**
     * 查询账户余额 表
     */
    public static List<DynamicObject> getAccountBalancesBank(Long bankAccountId, String fields, QFilter[] filters) {
        // Copied into a mutable list so the account condition can be appended without changing the
        // caller's array. A null array throws NullPointerException here, and an empty one queries
        // on the account alone.
        List<QFilter> filterLst = Stream.of(filters).collect(Collectors.toList());
        filterLst.add(new QFilter("bankaccount", QCP.equals, bankAccountId));
        List<DynamicObject> accountbalancesBank = QueryServiceHelper.query("cas_accountbalance", fields, filterLst.toArray(new QFilter[0]));
        logger.info("accountbalance:query:" + accountbalancesBank);
        return accountbalancesBank;
    }

    /**
     * 查询账户余额 表
     */
    public static List<DynamicObject> getAccountBalancesNoBank(Long bankAccountId, String fields, QFilter[] filters) {
        List<QFilter> filterLst = Stream.of(filters).collect(Collectors.toList());
        // This entity's account field is accountbank, not bankaccount as in cas_accountbalance.
        filterLst.add(new QFilter("accountbank", QCP.equals, bankAccountId));
        List<DynamicObject> accountbalancesNoBank = QueryServiceHelper.query("bei_bankbalance", fields, filterLst.toArray(new QFilter[0]));
        logger.info("bankbalance:query:" + accountbalancesNoBank);
        return accountbalancesNoBank;
    }
    /**
     * 查询账户余额 表
     */
    public static BigDecimal getBankBalance(Long accountId,Long orgId,Long currencyId){
        // The balance type is an org-level FCS parameter, so the same account can be valued
        // differently under different orgIds.
        String balancetype = TmcParameterHelper.getAppStringParameter(TmcAppEnum.FCS.getId(),orgId,"balancevalue");
        logger.info("查询账户余额：账户类型：{}，账户id：{}，币种：{}", balancetype,accountId,currencyId);
        //当前余额
        BizBalanceModelBean balanceBean = BizBalanceModelHelper.getRunningBalance(
                balancetype, accountId, currencyId);
        // Returns null, not zero, when no balance bean or amount is found, so callers must check
        // before arithmetic.
        if(balanceBean !=null && balanceBean.getAmount() !=null){
            return balanceBean.getAmount();
        }
        return null;
    }



}
