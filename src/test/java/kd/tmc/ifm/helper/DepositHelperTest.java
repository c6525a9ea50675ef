/*
 * Tests DepositHelper's interest calculation for deposit and release bills. The same tests cover
 * revenue entries, write-backs to source bills and some lookups. The deposit and release builders
 * fill defaults, and a test overrides a default by passing name and value pairs. Each release is
 * saved and then loaded again, so the helper reads stored data. The worked comments trace the day
 * counts, rates and rounding behind each expected amount.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.build;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.ifm.TestData;

/** Days count both ends; the default head-no-tail rule ends the period the day before the redeem or end date. */
class DepositHelperTest {

    /**
     * The currency and the two investment varieties are made again after every reset; releases
     * refer to notice for the temporary and agreeon types.
     */
    private DynamicObject cur;
    private DynamicObject fixed;
    private DynamicObject notice;

    @BeforeEach
    void reset() {
        TestData.reset();
        cur = save("bd_currency", "number", "CNY");
        fixed = save("cim_investvarieties", "investtype", "fixed");
        notice = save("cim_investvarieties", "investtype", "notice");
    }

    /** A fixed-rate fixed deposit of 100000 from 1 Jan, expiring 31 Mar, 3.6 / demand 0.36, basis 360. */
    private DynamicObject deposit(Object... more) {
        // The extra pairs are set after the defaults, so they override them; "expiredate", null
        // removes the expiry.
        return saved(build("ifm_deposit", "intdate", date("2026-01-01"), "expiredate", date("2026-03-31"),
                "interesttype", "fixed", "basis", "Actual_360", "currency", cur, "amount", amount("100000"),
                "interestrate", amount("3.6"), "demandrate", amount("0.36"), "investvarieties", fixed), more);
    }

    /** The release read back from the store, as the program gets it. */
    private DynamicObject release(DynamicObject dep, String redeem, String type, DynamicObject variety, Object... more) {
        // Principal and rates copy the deposit defaults; a test can override them, such as the
        // 1E16 amount in tooLargeInterestIsRefused.
        DynamicObject rel = saved(build("ifm_release", "finbillno", dep, "redeemdate", date(redeem), "releasetype", type,
                "investvarieties", variety, "amount", amount("100000"), "interestrate", amount("3.6"),
                "demandrate", amount("0.36"), "currency", cur), more);
        return TmcDataServiceHelper.loadSingle(rel.getPkValue(), "ifm_release");
    }

    /**
     * Pairs are read two at a time: an odd-length array fails on more[i + 1], and a key that is
     * not a String fails the cast.
     */
    private static DynamicObject saved(DynamicObject obj, Object... more) {
        for (int i = 0; i < more.length; i += 2) {
            obj.set((String) more[i], more[i + 1]);
        }
        // Saving assigns the primary key that release then uses to load the bill again.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }


    @Test
    void judgeUseDemandRate() {
        DynamicObject dep = deposit();
        // Temporary and in-advance releases take the demand rate whatever the date.
        assertTrue(DepositHelper.judgeUseDemandRate(dep, "temporary", date("2026-02-01")));
        assertTrue(DepositHelper.judgeUseDemandRate(dep, "inadvance", date("2026-02-01")));
        // An expire release takes it only when redeemed after expiry: 1 Apr is after 31 Mar, but
        // 31 Mar itself is not.
        assertTrue(DepositHelper.judgeUseDemandRate(dep, "expire", date("2026-04-01")));
        assertFalse(DepositHelper.judgeUseDemandRate(dep, "expire", date("2026-03-31")));
        // With no expiry date, or for an agreeon release, the demand rate is not used even after
        // 31 Mar.
        assertFalse(DepositHelper.judgeUseDemandRate(deposit("expiredate", null), "expire", date("2026-04-01")));
        assertFalse(DepositHelper.judgeUseDemandRate(dep, "agreeon", date("2026-04-01")));
    }

    @Test
    void releaseInterestAfterExpiryAddsTheDemandPart() {
        IntBillInfo info = DepositHelper.calcDepositBillInt(release(deposit(), "2026-04-30", "expire", fixed));
        // 1 Jan..30 Mar = 89 days: 100000 x 3.6 / 100 x 89 / 360 = 890.00
        // 31 Mar..29 Apr = 30 days: 100000 x 0.36 / 100 x 30 / 360 = 30.00
        same("920.00", info.getAmount());
        // One detail for the deposit-rate period and one for the demand-rate period.
        assertEquals(2, info.getDetails().size());
        // 29 Apr is the day before the 30 Apr redeem date.
        assertEquals(date("2026-04-29"), info.getEndDate());
    }

    @Test
    void releaseInterestBeforeOnAndUpToTheValueDate() {
        DynamicObject dep = deposit();
        // in advance, 1 Jan..28 Feb = 59 days at demand: 100000 x 0.36 / 100 x 59 / 360 = 59.00
        same("59.00", DepositHelper.calcDepositBillInt(release(dep, "2026-03-01", "inadvance", fixed)).getAmount());
        // on expiry, 89 days at the deposit rate: 890.00 (as above)
        same("890.00", DepositHelper.calcDepositBillInt(release(dep, "2026-03-31", "expire", fixed)).getAmount());
        // Redeeming on the value date leaves no days, so the amount is zero and no begin date is
        // set.
        IntBillInfo none = DepositHelper.calcDepositBillInt(release(dep, "2026-01-01", "expire", fixed));
        same("0", none.getAmount());
        assertNull(none.getBeginDate());
        // notice deposit: temporary at demand 59.00; agreed with fixed rate 1 Jan..28 Feb: 3600 x 59 / 360 = 590.00
        same("59.00", DepositHelper.calcDepositBillInt(release(dep, "2026-03-01", "temporary", notice)).getAmount());
        same("590.00", DepositHelper.calcDepositBillInt(release(dep, "2026-03-01", "agreeon", notice)).getAmount());
    }

    @Test
    void floatingRatesAreReferenceRatesPlusOrMinusTheFloatPoint() {
        // The 1 Dec rate is in force on the 1 Jan value date, and the 1 Feb rate splits the period
        // in two.
        save("md_referrate", "number", "LPR", "effectdate", date("2025-12-01"), "rate", amount("3.0"));
        save("md_referrate", "number", "LPR", "effectdate", date("2026-02-01"), "rate", amount("3.6"));
        DynamicObject lpr = save("bd_referrate", "number", "LPR");
        // No ratesign is given here, and the expected amounts show the float point being added.
        DynamicObject dep = deposit("interesttype", "float", "referencerate", lpr, "ratefloatpoint", amount("60"));
        // float point 60 / 100 = 0.6 added: 3.6 from 1 Jan, 4.2 from 1 Feb
        // 1..31 Jan 31 days: 100000 x 3.6 / 100 x 31 / 360 = 310.00
        // 1 Feb..30 Mar 58 days: 100000 x 4.2 / 100 x 58 / 360 = 676.666.. = 676.67
        // 31 Mar..29 Apr 30 days at demand 0.36: 30.00
        same("1016.67", DepositHelper.calcDepositBillInt(release(dep, "2026-04-30", "expire", fixed)).getAmount());
        // This saves the same deposit again with subtract; the releases after this read the
        // changed deposit.
        saved(dep, "ratesign", "subtract");
        // subtracted: 2.4 then 3.0; on expiry 100000 x 2.4 / 100 x 31 / 360 = 206.67 and
        // 100000 x 3.0 / 100 x 58 / 360 = 483.33: 690.00
        same("690.00", DepositHelper.calcDepositBillInt(release(dep, "2026-03-31", "expire", fixed)).getAmount());
        // planned per segment to 6 places:
        // 100000 x 0.024 x 31 / 360 = 206.666667; 100000 x 0.030 x 58 / 360 = 483.333333; total 690.000000
        IntBillInfo plan = DepositHelper.calReleasePlanAmountAndAddEntry(release(dep, "2026-03-31", "agreeon", notice));
        // The plan keeps six decimal places where the engine rounds to two.
        same("690.000000", plan.getAmount());
        same("206.666667", plan.getDetails().get(0).getAmount());
        // The second segment runs 1 Feb..30 Mar, the 58 days of the later rate.
        assertEquals(58, plan.getDetails().get(1).getDays());

        // No md_referrate row has the number X, so no rate can be found.
        DynamicObject noRate = deposit("interesttype", "float", "referencerate", save("bd_referrate", "number", "X"));
        // The expected text comes from the helper's own exception factory rather than a fixed
        // string.
        String msg = DepositHelper.refferRateNotExistException().getMessage();
        assertEquals(msg, assertThrows(RuntimeException.class, () -> DepositHelper.calcDepositBillInt(
                release(noRate, "2026-03-31", "expire", fixed))).getMessage());
        assertEquals(msg, assertThrows(RuntimeException.class, () -> DepositHelper.calReleasePlanAmountAndAddEntry(
                release(noRate, "2026-03-31", "agreeon", notice))).getMessage());
    }

    @Test
    void tooLargeInterestIsRefused() {
        // Only the principal is raised, to 1E16; dates and rates stay at the defaults.
        DynamicObject rel = release(deposit(), "2026-03-31", "expire", fixed, "amount", amount("10000000000000000"));
        // 1E16 x 3.6 / 100 x 89 / 360 = 8.9E13 > 1E13
        assertThrows(RuntimeException.class, () -> DepositHelper.calcDepositBillInt(rel));
    }

    @Test
    void planAfterExpirySplitsAtExpiry() {
        IntBillInfo plan = DepositHelper.calReleasePlanAmountAndAddEntry(release(deposit(), "2026-04-30", "expire", fixed));
        // as the engine: 890.000000 + 30.000000, periods 1 Jan..30 Mar and 31 Mar..29 Apr
        same("920.000000", plan.getAmount());
        // The demand segment begins on the expiry date, right after the fixed segment ends on 30
        // Mar.
        assertEquals(date("2026-03-31"), plan.getDetails().get(1).getBeginDate());
        // redeemed on the value date: head-no-tail leaves 0 days, no interest
        same("0", DepositHelper.calReleasePlanAmountAndAddEntry(release(deposit(), "2026-01-01", "expire", fixed)).getAmount());
        // A notice release with no release type makes the plan throw.
        DynamicObject noType = release(deposit(), "2026-03-01", null, notice);
        assertThrows(RuntimeException.class, () -> DepositHelper.calReleasePlanAmountAndAddEntry(noType));
    }

    @Test
    void investmentModelRuleAndRoundingApplyToEngineAndPlan() {
        // The model's head-tail and rounding rules replace the defaults for both the engine and
        // the plan.
        DynamicObject model = save("cim_investmodel", "profittype", "cash", "intheadtailrule", "noheadtail",
                "introundrule", "give", "intcalmethod", "periodcallint");
        DynamicObject dep = deposit("productfactory", model, "basis", "Actual_365", "interestrate", amount("3.33"));
        // The release rate is set to 3.33 as well, because the release otherwise keeps the default
        // 3.6.
        DynamicObject rel = release(dep, "2026-04-30", "expire", fixed, "interestrate", amount("3.33"));
        // no head, tail: 2 Jan..31 Mar = 89 days: 100000 x 3.33 / 100 x 89 / 365 = 811.972602..
        // 1 Apr..30 Apr = 30 days: 100000 x 0.36 / 100 x 30 / 365 = 29.589041..
        // give (floor): engine 811.97 + 29.58 = 841.55; plan 811.972602 + 29.589041 = 841.561643
        same("841.55", DepositHelper.calcDepositBillInt(rel).getAmount());
        IntBillInfo plan = DepositHelper.calReleasePlanAmountAndAddEntry(rel);
        same("841.561643", plan.getAmount());
        // Under noheadtail the value date is excluded, so the plan begins on 2 Jan.
        assertEquals(date("2026-01-02"), plan.getBeginDate());

        // With no model the rounding is HALF_UP, and carry maps to CEILING.
        assertEquals(RoundingMode.HALF_UP, DepositHelper.buildRoundingMode(null));
        assertEquals(RoundingMode.CEILING, DepositHelper.buildRoundingMode(build("m", "introundrule", "carry")));
        // the deposit form: surplus 100000 at 1.5 for 90 days on 360: 100000 x 0.015 x 90 / 360 = 375.000000
        DynamicObject bill = build("ifm_deposit", "surplusamount", amount("100000"), "interestrate", amount("1.5"));
        // The day count comes from the triple's third value, 90, and the basis is passed in as
        // 360.
        same("375", DepositHelper.buildSingleIntBillDetailInfo(bill,
                Triple.of(date("2026-01-01"), date("2026-03-31"), 90), 360, RoundingMode.FLOOR).getAmount());
    }

    @Test
    void depositInterestCountsAuditedReleasesAndRoundsOnTheTotal() {
        // The expiry is moved to 31 Jan so that the 10 Feb end runs past it into the demand rate.
        DynamicObject dep = deposit("expiredate", date("2026-01-31"), "interestrate", amount("1"), "tradechannel", "offline");
        // Only the release with status C counts: the 40000 leaves the 60000 in the worked sums,
        // and the status A release of 10000 is left out.
        save("ifm_release", "finbillno", dep, "billstatus", "C", "redeemdate", date("2026-01-17"), "amount", amount("40000"));
        save("ifm_release", "finbillno", dep, "billstatus", "A", "redeemdate", date("2026-01-20"), "amount", amount("10000"));
        IntBillInfo info = DepositHelper.calcDepositBillInt(dep, date("2026-01-01"), date("2026-02-10"));
        // 1..16 Jan 16 days: 100000 x 1 / 100 x 16 / 360 = 44.4444..
        // 17..30 Jan 14 days: 60000 x 1 / 100 x 14 / 360 = 23.3333..
        // Actual_360 rounds the total: 67.7777.. = 67.78 (per segment it would be 44.44 + 23.33 = 67.77)
        // 31 Jan..9 Feb 10 days at demand: 60000 x 0.36 / 100 x 10 / 360 = 6.00
        same("73.78", info.getAmount());
        // Three details: two fixed-rate segments split at the 17 Jan release, plus the demand
        // segment.
        assertEquals(3, info.getDetails().size());
        // An empty range, with begin equal to end, gives zero.
        same("0", DepositHelper.calcDepositBillInt(dep, date("2026-02-10"), date("2026-02-10")).getAmount());
    }

    @Test
    void onlineReleasesNeedBankStatusAndReportTakesThemAsUnpaid() {
        DynamicObject dep = deposit("investvarieties", notice, "basis", "Actual_365", "interestrate", amount("3.65"));
        save("ifm_release", "finbillno", dep, "bebankstatus", "TS", "redeemdate", date("2026-02-02"),
                "amount", amount("50000"), "isrevenue", true);
        // The TF release is not counted, since 50000 remains after the first release; the 2 Mar
        // release falls after the 1 Mar end.
        save("ifm_release", "finbillno", dep, "bebankstatus", "TF", "redeemdate", date("2026-02-02"), "amount", amount("10000"));
        save("ifm_release", "finbillno", dep, "bebankstatus", "TS", "redeemdate", date("2026-03-02"), "amount", amount("20000"));
        // paid release reduces from the begin: 50000 x 3.65 / 100 x 59 / 365 (1 Jan..28 Feb) = 295.00
        same("295.00", DepositHelper.calcDepositBillInt(dep, date("2026-01-01"), date("2026-03-01")).getAmount());
        // unpaid: 100000 x 3.65 / 100 x 32 / 365 (1 Jan..1 Feb) = 320.00, then 50000 for 27 days = 135.00
        same("455.00", DepositHelper.calcDepositBillIntForReport(dep, date("2026-01-01"), date("2026-03-01")).getAmount());
    }

    @Test
    void revenueEntries() {
        DynamicObject rev = save("cim_dptrevenue", "applytype", "release");
        // A stale entry row; the two rows asserted below show that setRevenueEntry replaced it.
        rev.getDynamicObjectCollection("entrys").addNew().set("edays", 1);
        IntBillInfo plan = DepositHelper.calReleasePlanAmountAndAddEntry(release(deposit(), "2026-04-30", "expire", fixed));
        DepositHelper.setRevenueEntry(rev, plan);
        DynamicObjectCollection rows = rev.getDynamicObjectCollection("entrys");
        // The real revenue is the plan total of 920.000000.
        same("920", rev.getBigDecimal("realrevenue"));
        assertEquals(2, rows.size());
        // The planned revenue rate of a row is the deposit rate, 3.6.
        same("3.6", rows.get(0).getBigDecimal("eplanrevenue"));
        // rows (100000, 89 days, 890, 360) and (100000, 30 days, 30, 360), plan total 920, principal total 200000:
        // 920 x 890 x 360 / (100000 x 89 x 920) = 0.036 -> x 100000 x 100 / 200000 = 1.8
        // 920 x 30 x 360 / (100000 x 30 x 920) = 0.0036 -> 0.18; real rate 1.98
        same("1.98", DepositHelper.calcRealRate(rows, amount("920")));
        // The rows are rebuilt from the 30-day demand detail alone, which leaves the single row
        // used below.
        DepositHelper.addRevenueCalDetailEntry(rows, plan.getDetails().subList(1, 2));
        // one row: 460 x 30 x 360 / (100000 x 30 x 30) x 100000 x 100 / 100000 = 5.52
        same("5.52", DepositHelper.calcRealRate(rows, amount("460")));
        // A row with zero revenue makes the real rate zero.
        rows.get(0).set("erevenueamount", BigDecimal.ZERO);
        same("0", DepositHelper.calcRealRate(rows, amount("460")));

        DynamicObject kept = build("cim_dptrevenue", "applytype", "release", "isrevenue", true, "realrevenue", amount("5"));
        // Only the first bill is cleared: its predicted amount goes to zero and its entries are
        // removed, while kept's real revenue of 5 is left as it was.
        DepositHelper.clearRevenueInfo(rev, kept);
        same("0", rev.getBigDecimal("predictinstamt"));
        assertTrue(rows.isEmpty());
        same("5", kept.getBigDecimal("realrevenue"));
        // An empty detail list adds no rows.
        DepositHelper.addRevenueCalDetailEntry(rows, Collections.emptyList());
        assertTrue(rows.isEmpty());
    }

    @Test
    void writeBacks() {
        DynamicObject apply = save("cim_deposit_apply", "applystatus", "A", "billno", "AP-1");
        save("cim_dptrevenue", "billno", "R-1", "confirmstatus", "A");
        DynamicObject unnumbered = save("cim_dptrevenue", "confirmstatus", "A");
        // The second bill has no apply or source number; the write-backs must pass over it without
        // failing.
        DynamicObject[] bills = {build("ifm_deposit", "apply", apply, "sourcebillno", "R-1"), build("ifm_deposit")};
        DepositHelper.writeBackApplyBill(bills, "done");
        DepositHelper.writeBackRevenueBill(bills, "confirmed");
        DynamicObject stored = DataStore.loadSingle(apply.getPkValue(), "cim_deposit_apply");
        assertEquals("done", stored.getString("applystatus"));
        // Only the status is written back; the bill number stays the same.
        assertEquals("AP-1", stored.getString("billno"));
        // Index 0 is taken to be R-1, the revenue bill matched by the deposit's sourcebillno.
        assertEquals("confirmed", DataStore.load("cim_dptrevenue", null, null, -1)[0].getString("confirmstatus"));
        // The revenue bill with no number matches no source and keeps status A.
        assertEquals("A", DataStore.loadSingle(unnumbered.getPkValue(), "cim_dptrevenue").getString("confirmstatus"));
    }

    @Test
    void lookups() {
        assertEquals("ifm_release", DepositHelper.getBotpMap(true).get("ifm").getRight());
        assertEquals("cim_noticedeposit", DepositHelper.getBotpMap(false).get("cim").getLeft());
        // Of the three org types only centre is both type 1 and enabled, so it is the one id
        // returned.
        DynamicObject centre = save("bd_finorgtype", "type", "1", "enable", "1");
        save("bd_finorgtype", "type", "1", "enable", "0");
        DynamicObject bank = save("bd_finorgtype", "type", "2", "enable", "1");
        assertEquals(Collections.singletonList((Object) id(centre)), DepositHelper.getScFinOrgTypeIds());
        assertTrue(DepositHelper.isSettleCenterBill(build("ifm_deposit", "finorginfo", save("bd_finorginfo", "finorgtype", centre))));
        assertFalse(DepositHelper.isSettleCenterBill(build("ifm_deposit", "finorginfo", save("bd_finorginfo", "finorgtype", bank))));
        // A bill with no financial org is not a settlement-centre bill.
        assertFalse(DepositHelper.isSettleCenterBill(build("ifm_deposit")));
        DynamicObject acct = build("bd_accountbanks");
        // Currency is a multi-valued property, filled here with the single CNY entry.
        TmcDataServiceHelper.generateMultiPropValue(acct, "currency", new DynamicObject[]{cur});
        assertTrue(DepositHelper.isContainCurrency(acct, id(cur)));
        assertFalse(DepositHelper.isContainCurrency(acct, id(cur) + 1));
        // A null account gives false rather than an exception.
        assertFalse(DepositHelper.isContainCurrency(null, id(cur)));
    }
}
