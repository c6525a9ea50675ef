/*
 * Tests how BankAccountBalanceHelper reads one bank account's balances from cas_accountbalance and
 * bei_bankbalance, and how an org's fcs parameter chooses between the two. Each test starts from a
 * reset store holding one currency, two accounts and balance rows on two days.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.ifm.TestData;

class BankAccountBalanceHelperTest {

    private long cny;
    private long a1;
    private long a2;

    @BeforeEach
    void reset() {
        TestData.reset();
        cny = id(save("bd_currency", "number", "CNY"));
        a1 = id(save("bd_accountbanks", "number", "1"));
        a2 = id(save("bd_accountbanks", "number", "2"));
        // Account a1 has cas rows of 10 and 11 on 3 and 5 January and one bei row of 20 on 3
        // January; a2's rows hold 12 and 21, so a leak of a2's rows would show as a wrong amount.
        save("cas_accountbalance", "bankaccount", a1, "currency", cny, "bookdate", date("2026-01-03"), "amount", amount("10"));
        save("cas_accountbalance", "bankaccount", a1, "currency", cny, "bookdate", date("2026-01-05"), "amount", amount("11"));
        save("cas_accountbalance", "bankaccount", a2, "currency", cny, "bookdate", date("2026-01-05"), "amount", amount("12"));
        save("bei_bankbalance", "accountbank", a2, "currency", cny, "bizdate", date("2026-01-05"), "amount", amount("21"));
        save("bei_bankbalance", "accountbank", a1, "currency", cny, "bizdate", date("2026-01-03"), "amount", amount("20"));
    }

    @Test
    void balanceQueriesAppendTheAccountFilter() {
        QFilter[] filters = {new QFilter("bookdate", ">=", date("2026-01-04"))};
        // The caller's bookdate filter leaves only a1's 5 January row, worth 11; the helper adds
        // the account filter itself, and the next check shows that the caller's array still holds
        // its one element.
        List<DynamicObject> bank = BankAccountBalanceHelper.getRecentAccountBalancesBank(a1, "amount", filters);
        assertEquals(1, bank.size());
        same("11", bank.get(0).getBigDecimal("amount"));
        assertEquals(1, filters.length);
        // The no-bank query reads bei_bankbalance, where a1's only row holds 20.
        List<DynamicObject> noBank = BankAccountBalanceHelper.getRecentAccountBalancesNoBank(a1, "amount", new QFilter[0]);
        assertEquals(1, noBank.size());
        same("20", noBank.get(0).getBigDecimal("amount"));
    }

    @Test
    void bankBalanceTypeComesFromTheOrgsParameter() {
        long org = id(save("bos_org", "number", "O1"));
        // When the org's balancevalue parameter is cas_accountbalance, the balance comes from the
        // latest cas row, 11; org + 1 has no parameter and gets the bei row, 20.
        save("bos_appparam", "app", "fcs", "org", org, "key", "balancevalue", "value", "cas_accountbalance");
        same("11", BankAccountBalanceHelper.getBankBalance(a1, org, cny));
        same("20", BankAccountBalanceHelper.getBankBalance(a1, org + 1, cny));
        // An account with no balance rows gives null, not zero.
        assertNull(BankAccountBalanceHelper.getBankBalance(id(save("bd_accountbanks")), org, cny));
    }
}
