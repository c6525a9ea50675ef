/*
 * Tests DeductionBankHelper against a store that TestData.reset clears before each test. Each test
 * saves records with TestData.save and checks two lookups: an org's default account, and an
 * account's current balance in one currency.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.ifm.TestData;

class DeductionBankHelperTest {

    @BeforeEach
    void reset() {
        // Clearing the store first means the helper's queries see only the records saved by this
        // test.
        TestData.reset();
    }

    @Test
    void defaultAccountIsTheOrgsNormalFlaggedOne() {
        // Each of the next three accounts misses on exactly one condition: a closed status,
        // another org, or the flag set to false.
        DynamicObject org = save("bos_org", "number", "O1");
        save("bd_accountbanks", "createorg", org, "acctstatus", "closed", "isdefaultpay", true);
        save("bd_accountbanks", "createorg", save("bos_org"), "acctstatus", "normal", "isdefaultpay", true);
        save("bd_accountbanks", "createorg", org, "acctstatus", "normal", "isdefaultpay", false);
        // The only account that is the org's own, normal and flagged, with the flag given as the
        // string "1".
        DynamicObject match = save("bd_accountbanks", "createorg", org, "acctstatus", "normal", "isdefaultpay", "1");
        assertEquals(id(match), id(DeductionBankHelper.getDefaultAccount(id(org), "isdefaultpay")));
        // An org id with no accounts at all gives null rather than an exception.
        assertNull(DeductionBankHelper.getDefaultAccount(0L, "isdefaultpay"));
    }

    @Test
    void currentBalanceByBankInterfaceOrCash() {
        long cny = id(save("bd_currency", "number", "CNY"));
        DynamicObject org = save("bos_org", "number", "O1");
        // The two accounts differ only in issetbankinterface, which decides the balance source.
        DynamicObject bei = save("bd_accountbanks", "company", org, "issetbankinterface", true);
        DynamicObject cash = save("bd_accountbanks", "company", org, "issetbankinterface", false);
        for (DynamicObject a : new DynamicObject[] {bei, cash}) {
            // Each account gets both a bank-interface balance of 20 and a cash balance of 10, so
            // the value read back shows which source was used.
            save("bei_bankbalance", "accountbank", a, "currency", cny, "bizdate", date("2026-01-05"), "amount", amount("20"));
            save("cas_accountbalance", "org", org, "bankaccount", a, "currency", cny, "bookdate", date("2026-01-05"),
                    "amount", amount("10"));
        }
        // a later cash balance of another company on the same account is not the account's own
        save("cas_accountbalance", "org", save("bos_org"), "bankaccount", cash, "currency", cny,
                "bookdate", date("2026-01-06"), "amount", amount("99"));
        same("20", DeductionBankHelper.getCurrBalance(bei, cny));
        same("10", DeductionBankHelper.getCurrBalance(cash, cny));
        // A currency with no balances gives zero; signum is compared so the scale of that zero
        // does not matter.
        assertEquals(0, DeductionBankHelper.getCurrBalance(bei, cny + 1).signum());
        assertEquals(0, DeductionBankHelper.getCurrBalance(cash, cny + 1).signum());
    }
}
