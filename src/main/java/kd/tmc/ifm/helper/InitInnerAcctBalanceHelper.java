/*
 * Creates the starting records for inner accounts' balances. createInitTransDetail builds one
 * credited transaction detail for an account's opening amount and saves it at once.
 * saveAccountBalance reads the bank-account records whose inneracct is among the given ids and
 * saves one zero-amount balance row per record, dated at its open date. Each balance row gets a
 * key from InnerAccountBalanceHelper.genKeyCol. The two methods share only the class-level
 * counter, which feeds the detail's sort number.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.ifm.enums.TradeTypeEnum;

public class InitInnerAcctBalanceHelper {

  /**
   * Shared by every thread in the JVM and read only by createInitTransDetail; its value becomes
   * the low digits of sortno.
   */
  private static final AtomicInteger counter = new AtomicInteger(0);

  /**
   * acct must carry loaded company, bank and scorg references, because getPkValue is called on
   * each of them and a null reference throws here.
   */
  public static DynamicObject createInitTransDetail(DynamicObject acct, DynamicObject currency, BigDecimal amount, Date bizDate) {
    DynamicObject transDetail = BusinessDataServiceHelper.newDynamicObject("ifm_transdetail");
    // The one generated id fills both id and uniqueseq.
    long id = DBServiceHelper.genGlobalLongId();
    transDetail.set("id", id);
    transDetail.set("uniqueseq", id);
    transDetail.set("biztype", TradeTypeEnum.PT.getDetailType());
    transDetail.set("company", acct.getDynamicObject("company").getPkValue());
    transDetail.set("accountbank", acct.getPkValue());
    transDetail.set("currency", currency.getPkValue());
    // bizdate and biztime get the same truncated date.
    transDetail.set("bizdate", DateUtils.truncateDate(bizDate));
    transDetail.set("biztime", DateUtils.truncateDate(bizDate));
    transDetail.set("bank", acct.getDynamicObject("bank").getPkValue());
    // The whole amount is booked as a credit and the debit side is set to zero.
    transDetail.set("creditamount", amount);
    transDetail.set("debitamount", BigDecimal.ZERO);
    transDetail.set("scorg", acct.getDynamicObject("scorg").getPkValue());
    transDetail.set("datasource", "fromifm");
    transDetail.set("sourcebilltype", "bd_accountbanks");
    transDetail.set("sourcebillid", acct.getPkValue());
    transDetail.set("createtime", new Date());
    transDetail.set("modifytime", new Date());
    transDetail.set("lastmodifytime", new Date());
    transDetail.set("modifier", RequestContext.get().getCurrUserId());
    transDetail.set("description", ResManager.loadKDString("账户初始化余额", "InitInnerAcctBalanceHelper_0", "tmc-ifm-common", new Object[0]));
    transDetail.set("isdowntobankstate", "1");
    transDetail.set("receredtype", ReceredtypeEnum.ACCOUNTED.getValue());
    // Once a call sees 1000 or more, compareAndSet resets the counter to 0 only if no other thread
    // has moved it since. That call still uses its own value, so the next call gets 1. If another
    // thread got in first, the reset is skipped and the count rises until a later call sees its
    // own value.
    int count = counter.incrementAndGet();
    if (count >= 1000) {
      counter.compareAndSet(count, 0); // counter重置为0
    }
    // For a current time of 5000 ms and count 7, sortno is 5000 * 100000 + 7 = 500000007, so
    // details created in the same millisecond still order by count.
    transDetail.set("sortno", DateUtils.getCurrentTime().getTime() * 100000 + count % 100000);
    // The object is saved through the "save" operation before it is returned, so callers receive
    // the saved instance.
    TmcOperateServiceHelper.execOperate("save", "ifm_transdetail", new DynamicObject[] {transDetail}, OperateOption.create());
    return transDetail;
  }

  public static void saveAccountBalance(Long[] innerAccountIds) {
    QFilter bdAccountQF = new QFilter("inneracct", "in", innerAccountIds);

    DynamicObjectCollection bdAccounts = QueryServiceHelper.query("bd_accountbanks",
        "id,company.id, scorg.id, opendate, defaultcurrency.id, inneracct.id", bdAccountQF.toArray());
    List<DynamicObject> bals = new ArrayList<>(bdAccounts.size());
    for(DynamicObject bdAcct : bdAccounts){
      Long companyId = bdAcct.getLong("company.id");
      Long currencyId = bdAcct.getLong("defaultcurrency.id");
      Long scorgId = bdAcct.getLong("scorg.id");
      // This is the bank-account record's own id, not its inneracct reference; it fills
      // accountbank and the key.
      Long innerAcctId = bdAcct.getLong("id");
      // The open date is truncated once, and the same value goes into bizdate and the key.
      Date openDate = DateUtils.truncateDate(bdAcct.getDate("opendate"));

      DynamicObject balance = TmcDataServiceHelper.newDynamicObject("ifm_accountbalance");
      balance.set("company", companyId);
      balance.set("scorg", scorgId);
      balance.set("accountbank", innerAcctId);
      balance.set("currency", currencyId);
      balance.set("bizdate", openDate);
      // Previous, current and available balances all start at zero.
      balance.set("lstbalance", BigDecimal.ZERO);
      balance.set("amount", BigDecimal.ZERO);
      balance.set("valibalance", BigDecimal.ZERO);
      // Built from the same truncated date, so two rows for the same company, account, currency
      // and day get the same key.
      String keyCol = InnerAccountBalanceHelper.genKeyCol(companyId, innerAcctId, currencyId, openDate);
      balance.set("keycol", keyCol);
      bals.add(balance);
    }

    // Every row is saved in one operation call; when no bank account matches, an empty array is
    // passed.
    TmcOperateServiceHelper.execOperate("save", "ifm_accountbalance", bals.toArray(new DynamicObject[0]), OperateOption.create());
  }

  /**
   * Private, so the class is used only through its static methods.
   */
  private InitInnerAcctBalanceHelper() {}
}
