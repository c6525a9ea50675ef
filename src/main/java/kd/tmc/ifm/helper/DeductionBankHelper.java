/*
 * Finds an organisation's default bank account by a caller-chosen flag field and reads an
 * account's current balance in one currency. When the account has a bank interface, the balance
 * comes from the bank service; otherwise it comes from the cash balance helper. Both paths turn a
 * null balance into zero.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class DeductionBankHelper {

    /**
     * 获取默认 银行账户
     * @param orgId 结算组织
     * @param field 字段名
     */
    public static DynamicObject getDefaultAccount(Object orgId, String field) {
        // A null or empty org returns null; any other org id must be a Long or the cast fails.
        if (EmptyUtil.isEmpty(orgId)) {
            return null;
        }
        QFilter filter =  BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) orgId);
        filter.and(new QFilter("acctstatus", "=", "normal"));
        // The caller's flag column must equal "1", and the account status must be "normal".
        filter.and(new QFilter(field, "=", "1"));
        return BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks", "id,acctname,bankaccountnumber,bank,defaultcurrency,currency", new QFilter[] { filter });
    }

    /**
     * 获取 当前银行账号 当前币别 实时余额
     * @param bankAcct 银行账号
     * @param currencyId 币别
     */
    public static BigDecimal getCurrBalance(DynamicObject bankAcct, Object currencyId) {
        // On the bank-interface path errors propagate; on the other path a KDBizException yields
        // zero.
        BigDecimal balance = null;
        //是否开通银行接口
        boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
        //已接入银企连
        if(isOpenBei){
            balance = getBeiCurrBalance(bankAcct, currencyId);
        }
        //未接入银企连
        else{
            try{
                //获取账号余额，出现异常时返回0
                balance = getBankCurrBalance(bankAcct, currencyId);
            }catch(KDBizException e){
                return BigDecimal.ZERO;
            }
        }

        return balance;
    }

    /**
     * 银企连 获取银行账户当前币别余额
     * @param bankAcct 银行账号
     * @param currencyId 币别
     */
    private static BigDecimal getBeiCurrBalance(DynamicObject bankAcct, Object currencyId) {
        // A null balance from the bank service becomes zero.
        BigDecimal balance = BankServiceHelper.getCurBalance((Long) bankAcct.getPkValue(), (Long) currencyId);
        balance = balance == null ? BigDecimal.ZERO : balance;
        return balance;
    }

    /**
     * 获取银行账户当前币别余额
     * @param bankAcct 银行账号
     * @param currencyId 币别
     */
    private static BigDecimal getBankCurrBalance(DynamicObject bankAcct, Object currencyId) {
        // 按账户所属公司company查询余额
        BigDecimal balance = CasBusinessHelper.getBalance((Long) bankAcct.get("company_id"),
                (Long) bankAcct.getPkValue(), (Long) currencyId);
        // The balance is read under the account's own company_id, and a null result becomes zero.
        balance =  balance == null ? BigDecimal.ZERO : balance;
        return balance;
    }
}
