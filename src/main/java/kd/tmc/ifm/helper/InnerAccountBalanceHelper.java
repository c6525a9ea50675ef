/*
 * Reads and maintains ifm_accountbalance rows. The lookup methods return the amount of the latest
 * row by bizdate, optionally bounded by a date, and return zero when nothing matches. Two mapping
 * methods link inner accounts and bank accounts by comparing number strings. The available balance
 * is the amount minus the frozen amount from InnerAcctFrozenHelper, floored at zero.
 * updateValidBalanceByInnerAcctId writes it straight to the table with SQL, while
 * batchUpdateValBalance only sets it on the caller's in-memory objects and leaves saving to the
 * caller.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcDigestHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InnerAccountBalanceHelper {

  /**
   * Parameters are bound in order: available balance, frozen balance, then row id.
   */
  private static final String UPDATE_VALIBALANCE_SQL = "UPDATE T_Bei_BankBalance SET FValiBalance = ?, FFreezeBalance = ? WHERE FId = ?";

  /**
   * There is no date bound, so this returns the amount of the row with the greatest bizdate, or
   * zero when the account and currency have no rows.
   */
  public static BigDecimal getCurrentBalance(Long acctBankId, Long currencyId){
    QFilter[] filters= {
        new QFilter("accountbank", QCP.equals, acctBankId),
        new QFilter("currency", QCP.equals, currencyId)
    };
    BigDecimal res = BigDecimal.ZERO;
    DynamicObjectCollection balanceCol = QueryServiceHelper.query("getCurrentBalance",
        "ifm_accountbalance", "amount,bizdate,modifytime", filters, "bizdate desc", 1);
    if(!balanceCol.isEmpty()){
      res = balanceCol.get(0).getBigDecimal("amount");
    }
    return res;
  }

  /**
   * 获取日期之前(包含日期当天)最后的日期的金额
   * @param acctBankId 银行账户ID
   * @param currencyId 币种ID
   * @param date 目标日期
   * @return BigDecimal
   */
  public static BigDecimal getBalance(Long acctBankId, Long currencyId, Date date){

    BigDecimal res = BigDecimal.ZERO;
    // The bound is the day after date, formatted by getDataFormat. With less_than, rows dated on
    // the target day still qualify, as the doc comment states.
    Date formatedDay = DateUtils.getDataFormat(DateUtils.getNextDay(date, 1), true);
    QFilter[] filters= {
        new QFilter("accountbank", QCP.equals, acctBankId),
        new QFilter("currency", QCP.equals, currencyId),
        new QFilter("bizdate", QCP.less_than, formatedDay)
    };
    DynamicObjectCollection balanceCol = QueryServiceHelper.query(
        "getBalance", "ifm_accountbalance", "amount,bizdate,modifytime", filters,
        "bizdate desc", 1);
    if(!balanceCol.isEmpty()){
      res = balanceCol.get(0).getBigDecimal("amount");
    }
    return res;
  }

  public static String genKeyCol(Long companyId, Long innerAcctId, Long currencyId, Date bizDate) {
    StringBuilder builder = new StringBuilder();
    // The Timestamp string keeps the time part, so the same day at different times yields
    // different keys; InitInnerAcctBalanceHelper truncates the date first. The digested text looks
    // like "accountbank:5,bizdate:<timestamp>,company:1,currency:2,". Changing the field order or
    // separators changes every key.
    Timestamp biztimestamp = new Timestamp(bizDate.getTime());
    builder.append("accountbank:");
    builder.append(innerAcctId);
    builder.append(",");
    builder.append("bizdate:");
    builder.append(biztimestamp);
    builder.append(",");
    builder.append("company:");
    builder.append(companyId);
    builder.append(",");
    builder.append("currency:");
    builder.append(currencyId);
    builder.append(",");
    return TmcDigestHelper.getSHA256Base64Str(builder.toString());
  }

  /**
   * 获取内部委托付款管理账户在指定日期往前最新的一笔余额
   * */
  public static BigDecimal getInnerAcctCurBalance(Long innerAcctId, Date bizDate) {
    // 通过内部委托付款管理账户获取银行账户
    Long accountBankId = getAccountBankIdByInnerAcctId(innerAcctId);
    // An inner account with no matching bank account counts as a zero balance.
    if (accountBankId == null) {
      return BigDecimal.ZERO;
    }

    QFilter filter = new QFilter("accountbank.id", QCP.equals, accountBankId);
    // No currency filter is applied, so the latest row across all currencies is returned. bizDate
    // is compared exactly as passed.
    filter.and("bizdate", QCP.less_equals, bizDate);
    DynamicObjectCollection balances = QueryServiceHelper.query("ifm_accountbalance",
        "amount", filter.toArray(), "bizdate desc", 1);
    return EmptyUtil.isEmpty(balances) ? BigDecimal.ZERO : balances.get(0).getBigDecimal("amount");
  }

  /**
   * 通过内部账户获取银行账户
   * @param innerAcctId 内部账户ID
   * @return Long
   */
  public static Long getAccountBankIdByInnerAcctId(Long innerAcctId) {
    // The link is made by matching the inner account's number to the bank account's
    // bankaccountnumber field. Either lookup missing gives null.
    DynamicObject innerAccount = BusinessDataServiceHelper.loadSingleFromCache(innerAcctId, "ifm_inneracct", "number");
    if (innerAccount == null) {
      return null;
    }

    QFilter qFilter = new QFilter("bankaccountnumber", QCP.equals, innerAccount.getString("number"));
    DynamicObject accountBank = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks", "id", qFilter.toArray());
    if (accountBank == null) {
      return null;
    }

    return accountBank.getLong("id");
  }

  public static Long getInnerAcctIdByAcctId(Long acctId) {
    DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache(acctId, "bd_accountbanks", "number");
    if (account == null) {
      return null;
    }
    // This reverse lookup matches the bank account's number field against the inner account's
    // number, not bankaccountnumber.
    QFilter qFilter = new QFilter("number", QCP.equals, account.getString("number"));
    DynamicObject innerAcct = BusinessDataServiceHelper.loadSingleFromCache("ifm_inneracct", "id", qFilter.toArray());
    if (innerAcct == null) {
      return null;
    }
    return innerAcct.getLong("id");
  }

  public static void updateValidBalanceByInnerAcctId(Long innerAcctId, Date bizDate) {
    Long accountBankId = getAccountBankIdByInnerAcctId(innerAcctId);
    if (accountBankId == null) {
      return;
    }

    QFilter filter = new QFilter("accountbank.id", QCP.equals, accountBankId);
    // Truncating the date lets rows dated anywhere on bizDate's day, and every later row, be
    // updated.
    filter.and("bizdate", QCP.greater_equals, DateUtils.truncateDate(bizDate));
    // 账户余额
    DynamicObjectCollection balances = QueryServiceHelper.query("ifm_accountbalance",
        "id,bizdate,amount,lstbalance,valibalance,freezebalance", filter.toArray(),
        "bizdate");
    if (EmptyUtil.isEmpty(balances)) {
      return;
    }
    List<Object[]> params = new ArrayList<>(16);
    // 冻结金额
    BigDecimal frozenAmount = InnerAcctFrozenHelper.getTotalFrozenAmountByInnerAcctId(innerAcctId, bizDate);
    for (DynamicObject balance : balances) {
      BigDecimal amount = balance.getBigDecimal("amount");
      // 可用余额 = 账户余额 - 冻结金额
      BigDecimal valiBalance = getValiBalance(amount, frozenAmount);
      // 更新账户余额的可用余额和冻结金额
      params.add(
          new Object[] {valiBalance, frozenAmount, balance.getLong("id")});
    }
    // Direct SQL changes only the available and frozen columns and skips the entity save
    // operation.
    DB.executeBatch(DBRouteConst.TMC, UPDATE_VALIBALANCE_SQL, params);
  }

  private static BigDecimal getValiBalance(BigDecimal amount, BigDecimal frozenAmount) {
    BigDecimal valiBalance = amount.subtract(frozenAmount);
    // Amount 100 and frozen 30 give 70. Amount 100 and frozen 150 give -50, which becomes 0. A
    // whole-account freeze of MAX_AMOUNT therefore zeroes any smaller amount.
    valiBalance = valiBalance.compareTo(BigDecimal.ZERO) <= 0 ? BigDecimal.ZERO : valiBalance;
    return valiBalance;
  }

  /**
   * The amount comes from the caller and is not read from the balance table.
   */
  public static BigDecimal getValidBalanceByAcctBankId(Long acctBankId, Date bizDate, BigDecimal amount) {
    BigDecimal frozenAmount = InnerAcctFrozenHelper.getTotalFrozenAmountByAcctBankId(acctBankId, bizDate);
    return getValiBalance(amount, frozenAmount);
  }

  public static void batchUpdateValBalance(Long accountBankId, List<DynamicObject> balances) {
    if (EmptyUtil.isEmpty(balances)) {
      return;
    }
    // 按发生日期排序
    balances.sort(Comparator.comparing(b -> b.getDate("bizdate")));

    DynamicObject lastBalance = balances.get(balances.size() - 1);
    // Freeze documents are loaded only up to the latest row's date, which is the last element
    // after sorting.
    TreeMap<Date, BigDecimal> frozenAmountMap = InnerAcctFrozenHelper.getFrozenAmountMapByAcctBankId(accountBankId, lastBalance.getDate("bizdate"));
    // With no audited freezes, no object is touched and the existing valibalance values stay.
    if (frozenAmountMap.isEmpty()) {
      return;
    }
    // 按顺序遍历余额的每条记录
    for (DynamicObject balance : balances) {
      Date bizDate = balance.getDate("bizdate");
      // 查找不晚于发生日期的最近日期的冻结金额
      Map.Entry<Date, BigDecimal> entry = frozenAmountMap.floorEntry(bizDate);
      if (entry != null) {
        BigDecimal frozenAmount = entry.getValue();
        BigDecimal valiBalance = getValiBalance(balance.getBigDecimal("amount"), frozenAmount);
        balance.set("valibalance", valiBalance);
      }
    }
  }
}
