/*
 * Builds a small data set through the platform's save service, then reads balance figures back
 * through the module's helpers and prints them. A currency, an inner account and a bank account
 * linked to that inner account are saved first. Two balances on different dates follow, then an
 * amount freeze with status C and an audit date. The queries need the primary keys of the saved
 * currency, inner account and bank account, so they run only after every save.
 */
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.ifm.enums.InnerAccountFrozenTypeEnum;
import kd.tmc.ifm.helper.InnerAccountBalanceHelper;
import kd.tmc.ifm.helper.InnerAcctFrozenHelper;

/**
 * Saves an inner account with its bank account, two balances and an audited freeze, then asks the
 * module's helpers for the current balance, the frozen total and the valid balance.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Every date below is parsed with this pattern, and a malformed string throws
        // ParseException, which main passes on.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        DynamicObject currency = save("bd_currency", "number", "CNY");
        DynamicObject innerAcct = save("ifm_inneracct", "number", "IA-001", "name", "Example inner account");
        // The bank account reuses the inner account's number and points back to the saved inner
        // account through inneracct.
        DynamicObject bankAcct = save("bd_accountbanks", "number", "IA-001", "bankaccountnumber", "IA-001",
                "inneracct", innerAcct);
        // The two balances share the bank account and currency but differ in business date and
        // amount.
        save("ifm_accountbalance", "accountbank", bankAcct, "currency", currency,
                "bizdate", day.parse("2026-03-01"), "amount", new BigDecimal("1000.00"));
        save("ifm_accountbalance", "accountbank", bankAcct, "currency", currency,
                "bizdate", day.parse("2026-03-10"), "amount", new BigDecimal("1500.00"));
        // The freeze refers to the inner account, not the bank account, so the frozen total below
        // is queried by the inner account's key.
        save("ifm_accountfrozen", "account", innerAcct, "billstatus", "C",
                "frozentype", InnerAccountFrozenTypeEnum.AMOUNT_FROZEN.getValue(),
                "applydate", day.parse("2026-03-05"), "auditdate", day.parse("2026-03-05"),
                "totalfrozenamount", new BigDecimal("400.00"));

        // The cast throws ClassCastException if the key is not a Long.
        Long bankAcctId = (Long) bankAcct.getPkValue();
        // A fixed reference date that lies after both balances and after the freeze's audit date.
        Date today = day.parse("2026-03-31");
        BigDecimal current = InnerAccountBalanceHelper.getCurrentBalance(bankAcctId, (Long) currency.getPkValue());
        BigDecimal frozen = InnerAcctFrozenHelper.getTotalFrozenAmountByInnerAcctId((Long) innerAcct.getPkValue(), today);
        // Takes the current balance fetched above as its third argument, so this call has to come
        // after that one.
        BigDecimal valid = InnerAccountBalanceHelper.getValidBalanceByAcctBankId(bankAcctId, today, current);
        System.out.println("current balance: " + current);
        System.out.println("frozen total:    " + frozen);
        System.out.println("valid balance:   " + valid);
    }

    /**
     * Field names and values come in pairs. An odd count makes the last name read past the array
     * and throw, and a non-String name throws ClassCastException.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        // Each object is saved on its own, in a one-element array.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        // main reads getPkValue from the returned object after this save.
        return obj;
    }
}
