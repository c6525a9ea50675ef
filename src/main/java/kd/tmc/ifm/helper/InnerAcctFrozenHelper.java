/*
 * Derives frozen amounts for an inner account from audited ifm_accountfrozen documents.
 * getTotalFrozenAmountByInnerAcctId picks the one document with the latest audit date, optionally
 * limited by apply date. getFrozenAmountMapByAcctBankId builds an ascending day-keyed map holding,
 * for each apply day, the amount of that day's latest-created document. Both turn a document into
 * an amount through getTotalFrozenAmount, where a whole-account freeze counts as MAX_AMOUNT.
 * Bank-account ids are mapped to inner accounts through the inneracct reference, with 0 meaning
 * none.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.enums.InnerAccountFrozenTypeEnum;

public class InnerAcctFrozenHelper {

  /**
   * Returned for a whole-account freeze so that amount minus this floors the available balance to
   * zero for any smaller amount.
   */
  public static final BigDecimal MAX_AMOUNT = new BigDecimal("999999999999.99");

  public static BigDecimal getTotalFrozenAmountByAcctBankId(Long acctBankId, Date bizDate) {
    // 0 means no bank account was found, so the frozen total is zero.
    long innerAcctId = getInnerAcctIdByAcctBankId(acctBankId);
    return innerAcctId > 0L ? getTotalFrozenAmountByInnerAcctId(innerAcctId, bizDate) : BigDecimal.ZERO;
  }

  public static long getInnerAcctIdByAcctBankId(Long accountBankId) {
    DynamicObject accountBank = BusinessDataServiceHelper.loadSingleFromCache(accountBankId, "bd_accountbanks", "inneracct.id");
    return accountBank != null ? accountBank.getLong("inneracct.id") : 0;
  }

  /**
   * 获取内部账户总冻结金额
   * */
  public static BigDecimal getTotalFrozenAmountByInnerAcctId(Long innerAcctId, Date endDate) {
    // 内部账户已审核的冻结单据
    QFilter frozenFilter = new QFilter("account", QCP.equals, innerAcctId).and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
    // A null endDate leaves apply dates unbounded.
    if (endDate != null) {
      frozenFilter.and("applydate", QCP.less_equals, endDate);
    }
    // 根据申请日期降序
    DynamicObjectCollection accountFrozens = QueryServiceHelper.query("ifm_accountfrozen",
        "id,frozentype,applydate,auditdate,totalfrozenamount", frozenFilter.toArray(), "applydate desc");
    if (EmptyUtil.isEmpty(accountFrozens)) {
      return BigDecimal.ZERO;
    }

    // 按审核日期降序，取最新审核的一条
    accountFrozens.sort((frozen1, frozen2) -> frozen2.getDate("auditdate").compareTo(frozen1.getDate("auditdate")));
    return getTotalFrozenAmount(accountFrozens.get(0));
  }

  private static BigDecimal getTotalFrozenAmount(DynamicObject accountFrozen) {
    // 按冻结类型取冻结金额
    switch (InnerAccountFrozenTypeEnum.getByValue(accountFrozen.getString("frozentype"))) {
      case ACCOUNT_FROZEN:
        return MAX_AMOUNT;
      case ACCOUNT_THAW:
      case AMOUNT_THAW:
      case AMOUNT_FROZEN:
        return accountFrozen.getBigDecimal("totalfrozenamount");
      default:
        return BigDecimal.ZERO;
    }
  }

  /**
   * 获取内部账户日期与最新的一笔冻结金额的映射集合
   * */
  public static TreeMap<Date, BigDecimal> getFrozenAmountMapByAcctBankId(Long acctBankId, Date endDate) {
    // When no inner account is found the id is 0, and the query then filters on account 0.
    Long innerAcctId = getInnerAcctIdByAcctBankId(acctBankId);
    // 内部账户已审核的冻结单据
    QFilter frozenFilter = new QFilter("account", QCP.equals, innerAcctId).and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
    if (endDate != null) {
      frozenFilter.and("applydate", QCP.less_equals, endDate);
    }
    // 根据申请日期降序
    DynamicObjectCollection accountFrozens = QueryServiceHelper.query("ifm_accountfrozen",
        "id,frozentype,applydate,totalfrozenamount,createtime", frozenFilter.toArray(), "applydate desc");
    if (EmptyUtil.isEmpty(accountFrozens)) {
      return new TreeMap<>();
    }

    // mindate -> maxdate
    TreeMap<Date, BigDecimal> map = new TreeMap<>(Date::compareTo);
    // 按申请日期分组
    Map<Date, List<DynamicObject>> applyDateMap = new TreeMap<>(accountFrozens.stream().collect(Collectors.groupingBy(b -> DateUtils.truncateDate(b.getDate("applydate")))));
    // 取某一天创建时间最晚的一笔金额为准
    for (Map.Entry<Date, List<DynamicObject>> entry : applyDateMap.entrySet()) {
      List<DynamicObject> frozenList = entry.getValue();
      // Sorts by createtime ascending so the last element is the latest created. Documents created
      // at 09:00 for 50 and at 14:00 for 80 on the same day give 80.
      frozenList.sort(Comparator.comparing(frozen -> frozen.getDate("createtime")));
      map.put(entry.getKey(), getTotalFrozenAmount(frozenList.get(frozenList.size() - 1)));
    }

    return map;
  }
}
