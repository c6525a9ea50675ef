/*
 * Passes each static call, with the same arguments, to InnerAccountBalanceHelper and returns its
 * result unchanged, so both class names expose the same behaviour and any change in logic belongs
 * in InnerAccountBalanceHelper.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class InnerAcctBalanceHelper {

  /**
   * Yields zero, not null, when the account and currency have no balance rows.
   */
  public static BigDecimal getCurrentBalance(Long acctBankId, Long currencyId) {
    return InnerAccountBalanceHelper.getCurrentBalance(acctBankId, currencyId);
  }

  public static BigDecimal getBalance(Long acctBankId, Long currencyId, Date date) {
    return InnerAccountBalanceHelper.getBalance(acctBankId, currencyId, date);
  }

  public static String genKeyCol(Long companyId, Long innerAcctId, Long currencyId, Date bizDate) {
    return InnerAccountBalanceHelper.genKeyCol(companyId, innerAcctId, currencyId, bizDate);
  }

  public static BigDecimal getInnerAcctCurBalance(Long innerAcctId, Date bizDate){
    return InnerAccountBalanceHelper.getInnerAcctCurBalance(innerAcctId, bizDate);
  }

  public static Long getAccountBankIdByInnerAcctId(Long innerAcctId) {
    return InnerAccountBalanceHelper.getAccountBankIdByInnerAcctId(innerAcctId);
  }

  public static Long getInnerAcctIdByAcctId(Long acctId) {
    return InnerAccountBalanceHelper.getInnerAcctIdByAcctId(acctId);
  }

  /**
   * Writes the available and frozen balances to the table directly.
   */
  public static void updateValidBalanceByInnerAcctId(Long innerAcctId, Date bizDate) {
    InnerAccountBalanceHelper.updateValidBalanceByInnerAcctId(innerAcctId, bizDate);
  }

  public static BigDecimal getValidBalanceByAcctBankId(Long acctBankId, Date bizDate, BigDecimal amount) {
    return InnerAccountBalanceHelper.getValidBalanceByAcctBankId(acctBankId, bizDate, amount);
  }

  /**
   * Sorts the caller's list in place and sets valibalance on its objects without saving them.
   */
  public static void batchUpdateValBalance(Long accountBankId, List<DynamicObject> balances) {
    InnerAccountBalanceHelper.batchUpdateValBalance(accountBankId, balances);
  }
}
