/*
 * Tests InterestCalcHelper's interest runs for loans, inner accounts, general-ledger accounts and
 * bank accounts. It also tests the helper's lookups of products, rate lists, interest objects and
 * interest start dates. Each run seeds balances from given days and checks the bill amount against
 * balance × rate × days / 365. At 3.65%, 10000 earns 1 a day and 36500 earns 3.65 a day. reset
 * rebuilds the currency, org, bank account and product before every test, so each test sees the
 * same product rate.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.build;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.ifm.expoint.ExtPlanCallResult;
import kd.sdk.tmc.ifm.expoint.IInstBalanceCalcSecondDev;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.ifm.TestData;

/**
 * Runs end on 2026-01-31 and the engine's default rule is head-no-tail, so 1 Jan..31 Jan charges 1..30 Jan.
 * The currency's product pays 3.65% on 365 days.
 */
class InterestCalcHelperTest {

    /**
     * The currency that the product saved in reset is tied to. The runs find their rate through
     * it.
     */
    private DynamicObject cur;
    private DynamicObject org;
    /**
     * The bank account that the inner-account and bank runs calculate for.
     */
    private DynamicObject acct;

    @BeforeEach
    void reset() {
        TestData.reset();
        cur = save("bd_currency", "number", "CNY");
        org = save("bos_org", "number", "O1");
        acct = save("bd_accountbanks", "number", "A1");
        // An enabled hqck product for cur. Its 3.65% on 365 days is the rate behind the expected
        // amounts.
        save("ifm_product", "currency", cur, "category", "hqck", "enable", true, "interestratedays", "365",
                "price", amount("3.65"), "effectivedate", date("2025-01-01"));
    }

    private static void assertAmount(String expected, IntBillInfo bill) {
        // Compares the bill's amount with the expected decimal given as a string.
        same(expected, bill.getAmount());
    }

    @Test
    void loanInterestThroughTheFinancingService() {
        // The loan carries its own rate and Actual_365 basis, so these runs do not read the
        // product.
        DynamicObject loan = save("cfm_loanbill", "drawamount", amount("100000"), "interestrate", amount("3.65"),
                "startintdate", date("2026-01-01"), "basis", "Actual_365", "repaymentway", "dqhb", "currency", cur);
        // 1..30 Jan = 30 days: 100000 x 3.65 / 100 x 30 / 365 = 300
        assertAmount("300", InterestCalcHelper.callInt(id(loan), date("2026-01-01"), date("2026-01-31")));
        // 11..30 Jan = 20 days: 100000 x 3.65 / 100 x 20 / 365 = 200
        assertAmount("200", InterestCalcHelper.callPreInt(id(loan), date("2026-01-11"), date("2026-01-31")));
        // repayment of 50000 from the start date, 1..30 Jan: 50000 x 3.65 / 100 x 30 / 365 = 150
        assertAmount("150", InterestCalcHelper.callInt(id(loan), date("2026-01-31"), amount("50000")));
    }

    @Test
    void innerAccountInterestFromBalancesOrAnExtension() {
        // Status C with last interest on 31 Dec, so the run charges from 1 Jan.
        save("ifm_intobject", "intobject", acct, "status", "C", "currency", cur, "startintdate", date("2025-01-01"),
                "lastintdate", date("2025-12-31"), "interesttype", "subsection");
        // The 20 Dec balance is the opening balance in force on 1 Jan.
        save("ifm_accountbalance", "accountbank", acct, "currency", cur, "bizdate", date("2025-12-20"), "amount", amount("10000"));
        save("ifm_accountbalance", "accountbank", acct, "currency", cur, "bizdate", date("2026-01-11"), "amount", amount("20000"));
        // opening 10000 for 1..10 Jan: 10000 x 3.65 / 100 x 10 / 365 = 10; 11..30 Jan: 20000 x 3.65 / 100 x 20 / 365 = 40
        assertAmount("50", InterestCalcHelper.callInt(acct, null, date("2026-01-01"), date("2026-01-31"), false));

        // Registers an extension on the balance point. The call with the extra true argument takes
        // its balances from the extension, giving 109.5 instead of 50 from ifm_accountbalance.
        PluginProxy.register("kd.sdk.tmc.ifm.expoint.IInstBalanceCalcSecondDev.getExtInstBalance",
                (IInstBalanceCalcSecondDev) (innerAcct, currency, beginDate, endDate) -> {
                    // One balance of 36500 from the run's begin date, in force for the whole run.
                    ExtPlanCallResult balance = new ExtPlanCallResult();
                    balance.setBizDate(beginDate);
                    balance.setPrinciple(amount("36500"));
                    return Collections.singletonList(balance);
                });
        // the extension's 36500 for 1..30 Jan: 36500 x 3.65 / 100 x 30 / 365 = 109.5
        assertAmount("109.5", InterestCalcHelper.callInt(acct, cur, date("2026-01-01"), date("2026-01-31"), false, true));

        DynamicObject other = save("bd_accountbanks", "number", "A2");
        // The only interest object for this account has status A. The run returns null rather than
        // a zero bill.
        save("ifm_intobject", "intobject", other, "status", "A", "currency", cur);
        assertNull(InterestCalcHelper.callInt(other, cur, date("2026-01-01"), date("2026-01-31"), false));
    }

    @Test
    void generalLedgerAccountInterestBySelectedDimension() {
        DynamicObject account = save("bd_accountview", "number", "1002");
        // The assist item's value source is the bd_customer type, matching the itemtype of the
        // gl_balance rows.
        DynamicObject item = save("bd_asstactitem", "valuesource", save("bd_asstacttype", "number", "bd_customer"));
        DynamicObject obj = build("ifm_intobject", "accountorg", org, "currency", cur, "intobject", account,
                "startintdate", date("2025-01-01"), "lastintdate", date("2025-12-31"), "interesttype", "subsection");
        DynamicObject entry = obj.getDynamicObjectCollection("entry").addNew();
        entry.set("asstactitem", item);
        // Detail id 501 ties this entry to the flexid 501 rows below.
        entry.set("detailid", 501L);
        // Each row is a flexid, the day from which it holds, and its amount. Dimension 501 is 6000
        // from 10 Dec, then 24000 from 21 Jan. Dimension 502 is 30000 from 10 Dec, then 12000 from
        // 11 Jan.
        Object[][] rows = {{501L, "2025-12-10", "6000"}, {502L, "2025-12-10", "30000"}, {502L, "2026-01-11", "12000"},
                {501L, "2026-01-21", "24000"}};
        for (Object[] row : rows) {
            save("gl_balance", "org", org, "currency", cur, "account", account, "itemtype", "bd_customer",
                    "flexid", row[0], "bizdate", date((String) row[1]), "amount", amount((String) row[2]));
        }
        // no entry selected, each dimension's latest amount: 1..10 Jan 36000 x 3.65 / 100 x 10 / 365 = 36;
        // 11..20 Jan 6000 + 12000 = 18000 for 10 days = 18; 21..30 Jan 24000 + 12000 = 36000 for 10 days = 36
        assertAmount("90", InterestCalcHelper.callAccountInt(obj, date("2026-01-31"), false, false));
        // Selecting the entry limits the balances to flexid 501.
        entry.set("select", true);
        // dimension 501: 6000 x 3.65 / 100 x 20 / 365 = 12; 24000 x 3.65 / 100 x 10 / 365 = 24
        assertAmount("36", InterestCalcHelper.callAccountInt(obj, date("2026-01-31"), false, false));
    }

    @Test
    void bankAccountInterestFromJournalOrBankBalances() {
        DynamicObject obj = save("ifm_intobject", "org", org, "currency", cur, "intobject", acct,
                "startintdate", date("2025-01-01"), "interesttype", "subsection");
        // cas_accountbalance rows feed the bankjournal source, keyed by bookdate.
        save("cas_accountbalance", "org", org, "bankaccount", acct, "currency", cur, "bookdate", date("2025-12-20"), "amount", amount("10000"));
        save("cas_accountbalance", "org", org, "bankaccount", acct, "currency", cur, "bookdate", date("2026-01-11"), "amount", amount("20000"));
        // The bei_bankbalance row feeds the bankbalance source, keyed by company and bizdate.
        save("bei_bankbalance", "company", org, "accountbank", acct, "currency", cur, "bizdate", date("2025-12-20"), "amount", amount("36500"));
        // 20 Dec's 10000 for 1..10 Jan: 10000 x 3.65 / 100 x 10 / 365 = 10; 11..30 Jan: 20000 x 3.65 / 100 x 20 / 365 = 40
        assertAmount("50", InterestCalcHelper.callBankInt(obj, date("2026-01-01"), date("2026-01-31"), false, false, "bankjournal"));
        // 20 Dec's 36500 for 1..30 Jan: 36500 x 3.65 / 100 x 30 / 365 = 109.5
        assertAmount("109.5", InterestCalcHelper.callBankInt(obj, date("2026-01-01"), date("2026-01-31"), false, false, "bankbalance"));
    }

    @Test
    void productAndItsRates() {
        DynamicObject eur = save("bd_currency", "number", "EUR");
        save("ifm_product", "currency", eur, "category", "hqck", "enable", false);
        save("ifm_product", "currency", eur, "category", "dqck", "enable", true);
        DynamicObject product = save("ifm_product", "currency", eur, "category", "hqck", "enable", true);
        // Of three EUR products, only the enabled hqck one is returned; a disabled hqck and an
        // enabled dqck are passed over.
        assertEquals(id(product), id(InterestCalcHelper.queryProduct(eur)));

        DynamicObject refer = build("ifm_product", "price", amount("2"), "effectivedate", date("2026-02-01"));
        // History is stored newest first, so the ascending order asserted below comes from the
        // helper.
        String[][] hist = {{"2025-07-01", "1.5"}, {"2025-01-01", "1"}};
        for (String[] row : hist) {
            DynamicObject line = refer.getDynamicObjectCollection("hist_entry").addNew();
            line.set("e_effectivedate", date(row[0]));
            line.set("e_price", amount(row[1]));
        }
        SaveServiceHelper.save(new DynamicObject[]{refer});
        List<String> rates = new ArrayList<>();
        for (RateInfo rate : InterestCalcHelper.queryRateList(refer)) {
            // stripTrailingZeros lets a stored 1 print as 1 whatever its scale.
            rates.add(String.format("%tF %s %s", rate.getEffectiveDate(), rate.getRate().stripTrailingZeros(), rate.getRateType()));
        }
        // The history lines come first in date order and the product's own price comes last. Every
        // rate is typed YEAR.
        assertEquals("[2025-01-01 1 YEAR, 2025-07-01 1.5 YEAR, 2026-02-01 2 YEAR]", rates.toString());
    }

    @Test
    void interestObjectAndStartDates() {
        DynamicObject inner = save("ifm_inneracct", "endpreinstdate", date("2026-01-10"), "intereststartdate", date("2025-01-01"));
        DynamicObject bankAcct = save("bd_accountbanks", "inneracct", inner);
        save("ifm_intobject", "intobject", bankAcct, "status", "B", "lastintdate", date("2026-01-20"));
        DynamicObject obj = save("ifm_intobject", "intobject", bankAcct, "status", "C", "lastintdate", date("2026-01-15"));
        // The status C object is chosen, even though the status B one has the later last interest
        // date.
        assertEquals(id(obj), id(InterestCalcHelper.queryIntObject(bankAcct)));
        assertNull(InterestCalcHelper.queryIntObject(null));
        // pre-interest end 10 Jan, last interest 15 Jan: the day after the later one
        assertEquals(date("2026-01-16"), InterestCalcHelper.getAcctIntStartDate(bankAcct));
        // neither date: the interest start date itself
        DynamicObject bankObj = save("ifm_bankacctintobject", "intereststartdate", date("2025-03-01"));
        // Built as a bank account whose inneracct points at an ifm_bankacctintobject holding only
        // its interest start date.
        assertEquals(date("2025-03-01"), InterestCalcHelper.getBankIntStartDate(save("bd_accountbanks", "inneracct", bankObj)));

        DynamicObject loan = build("cfm_loanbill", "endpreinstdate", date("2026-01-20"), "endinstdate", date("2026-01-15"));
        // With both dates set, the start is the day after the pre-interest end of 20 Jan.
        assertEquals(date("2026-01-21"), InterestCalcHelper.getLoanBillIntStartDate(loan));
        loan.set("endpreinstdate", null);
        // Without a pre-interest end, the start is the day after endinstdate.
        assertEquals(date("2026-01-16"), InterestCalcHelper.getLoanBillIntStartDate(loan));

        DynamicObject preObj = build("ifm_intobject", "lastintdate", date("2026-01-15"));
        assertEquals(date("2026-01-16"), InterestCalcHelper.getIntObjectStartPreIntDate(preObj));
        preObj.set("lastpreintdate", date("2026-01-25"));
        // Once lastpreintdate is set, the pre-interest start moves to the day after it.
        assertEquals(date("2026-01-26"), InterestCalcHelper.getIntObjectStartPreIntDate(preObj));
    }
}
