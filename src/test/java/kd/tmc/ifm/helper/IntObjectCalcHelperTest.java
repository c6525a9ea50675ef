package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.build;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.ifm.TestData;
import kd.tmc.ifm.bean.IntObjectCalcRequest;
import kd.tmc.ifm.bean.IntObjectInfo;

/**
 * Runs end on 2026-01-31 and the engine's default rule is head-no-tail, so the last day charged is 30 Jan.
 * The currency's product pays 3.65% on 365 days.
 */
class IntObjectCalcHelperTest {

    private DynamicObject cur;

    @BeforeEach
    void reset() {
        TestData.reset();
        cur = save("bd_currency", "number", "CNY");
        save("ifm_product", "currency", cur, "category", "hqck", "enable", true, "interestratedays", "365",
                "price", amount("3.65"), "effectivedate", date("2025-01-01"));
    }

    /** "2026-01-01=10000" gives a balance of 10000 from 1 Jan. */
    private static List<PlanCallResult> balances(String... dayAmounts) {
        List<PlanCallResult> list = new ArrayList<>();
        for (String dayAmount : dayAmounts) {
            PlanCallResult balance = new PlanCallResult();
            balance.setBizDate(date(dayAmount.substring(0, 10)));
            balance.setPrinciple(amount(dayAmount.substring(11)));
            list.add(balance);
        }
        return list;
    }

    private DynamicObject intObject(Object... fieldValues) {
        DynamicObject obj = build("ifm_intobject", "currency", cur, "startintdate", date("2025-01-01"),
                "interesttype", "subsection");
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    private IntObjectCalcRequest request(DynamicObject obj, boolean pre, List<PlanCallResult> balances) {
        return new IntObjectCalcRequest().setCurrencyId(id(cur)).initBalanceList(balances)
                .setBeginDate(date("2026-01-01")).setEndDate(date("2026-01-31")).setPreCallInt(pre)
                .setIntObjectInfo(IntObjectInfo.initInitObjectInfo(obj));
    }

    private IntBillInfo calc(DynamicObject obj, boolean pre, List<PlanCallResult> balances) {
        return IntObjectCalcHelper.calcIntObjectInterest(request(obj, pre, balances));
    }

    private static void assertAmount(String expected, IntBillInfo bill) {
        same(expected, bill.getAmount());
    }

    @Test
    void laterStartDateMovesTheBeginAndAnEndBeforeItGivesZero() {
        IntBillInfo bill = calc(intObject("startintdate", date("2026-01-11")), false, balances("2026-01-01=36500"));
        // 11 Jan..30 Jan = 20 days: 36500 x 3.65 / 100 x 20 / 365 = 73
        assertAmount("73", bill);
        assertEquals(date("2026-01-11"), bill.getBeginDate());

        bill = calc(intObject("startintdate", date("2026-02-01")), false, balances("2026-01-01=36500"));
        assertAmount("0", bill);
        assertTrue(bill.getDetails().isEmpty());
    }

    @Test
    void thresholdFreeAmountAndZeroBalances() {
        String[] days = {"2026-01-01=10000", "2026-01-11=20000"};
        IntBillInfo bill = calc(intObject("intthreshold", amount("50000")), false, balances(days));
        assertAmount("0", bill);
        assertTrue(bill.getDetails().isEmpty());
        // 10000 is not above the threshold 15000 and counts as 0; 11..30 Jan = 20 days:
        // 20000 x 3.65 / 100 x 20 / 365 = 40
        assertAmount("40", calc(intObject("intthreshold", amount("15000")), false, balances(days)));
        // free 5000: 1..10 Jan: 5000 x 3.65 / 100 x 10 / 365 = 5; 11..30 Jan: 15000 x 3.65 / 100 x 20 / 365 = 30
        assertAmount("35", calc(intObject("intfreeamt", amount("5000")), false, balances(days)));
        // no balance before 11 Jan is a zero balance: 11..30 Jan = 20 days: 20000 x 3.65 / 100 x 20 / 365 = 40
        assertAmount("40", calc(intObject(), false, balances("2026-01-11=20000")));
        // free 25000 leaves no balance above zero
        bill = calc(intObject("intfreeamt", amount("25000")), false, balances(days));
        assertAmount("0", bill);
        assertTrue(bill.getDetails().isEmpty());
    }

    @Test
    void principalTiersEarnTheirFloatRates() {
        DynamicObject obj = intObject();
        DynamicObject tier = obj.getDynamicObjectCollection("depositint_entry").addNew();
        tier.set("depositamtbegin", amount("0"));
        tier.set("depositamtend", amount("10000"));
        tier.set("intfloatpoint", amount("0.73"));
        tier = obj.getDynamicObjectCollection("depositint_entry").addNew();
        tier.set("depositamtbegin", amount("10000"));
        tier.set("intfloatpoint", amount("0.73"));
        tier.set("intfloatway", "subtract");
        // 1..10 Jan = 10 days: 10000 x (3.65 + 0.73) / 100 x 10 / 365 = 12 and
        // 20000 x (3.65 - 0.73) / 100 x 10 / 365 = 16; the balance is 0 from 11 Jan
        assertAmount("28", calc(obj, false, balances("2026-01-01=30000", "2026-01-11=0")));
        // a settlement balance keeps its flag in every tier handed to the engine
        List<PlanCallResult> days = balances("2026-01-01=30000");
        days.get(0).setPayInt(true);
        IntObjectCalcRequest request = request(obj, false, days);
        IntObjectCalcHelper.calcIntObjectInterest(request);
        assertEquals(2, request.transPlanCallResultList().stream().filter(PlanCallResult::isPayInt).count());
    }

    @Test
    void initialAccumulationInNormalAndPreInterestRuns() {
        DynamicObject obj = intObject("startintdate", date("2026-01-11"), "lastintdate", date("2025-12-31"),
                "initaccum", amount("365000"), "lastpreintdate", date("2026-01-05"));
        // normal run: 1 Jan..10 Jan = 10 days at 365000 / 10 = 36500: 36500 x 3.65 / 100 x 10 / 365 = 36.5;
        // balances from the start date, 11..30 Jan = 20 days: 36500 x 3.65 / 100 x 20 / 365 = 73
        IntBillInfo bill = calc(obj, false, balances("2026-01-11=36500"));
        assertAmount("109.5", bill);
        assertEquals(date("2026-01-01"), bill.getBeginDate());
        same("365000", bill.getDetails().get(0).getPrinciple());
        // pre-interest run: from the day after the last pre-interest date, 6..10 Jan = 5 days at 365000 / 5:
        // 73000 x 3.65 / 100 x 5 / 365 = 36.5; plus 73 as above
        bill = calc(obj, true, balances("2026-01-11=36500"));
        assertAmount("109.5", bill);
        assertEquals(date("2026-01-06"), bill.getBeginDate());
        // no pre-interest run yet: from the day after the last interest date, as in the normal run
        obj.set("lastpreintdate", null);
        bill = calc(obj, true, balances("2026-01-11=36500"));
        assertAmount("109.5", bill);
        assertEquals(date("2026-01-01"), bill.getBeginDate());
    }

    @Test
    void interestTypeChoosesTheRates() {
        DynamicObject product = build("ifm_product", "interestratedays", "365", "price", amount("7.3"),
                "effectivedate", date("2026-01-11"));
        DynamicObject hist = product.getDynamicObjectCollection("hist_entry").addNew();
        hist.set("e_price", amount("3.65"));
        hist.set("e_effectivedate", date("2025-01-01"));
        SaveServiceHelper.save(new DynamicObject[]{product});
        List<PlanCallResult> days = balances("2026-01-01=36500");
        // all rates: 1..10 Jan: 36500 x 3.65 / 100 x 10 / 365 = 36.5; 11..30 Jan: 36500 x 7.3 / 100 x 20 / 365 = 146
        assertAmount("182.5", calc(intObject("referrate", product), false, days));
        // rate at the start date 2025-01-01 for 30 days: 36500 x 3.65 / 100 x 30 / 365 = 109.5
        assertAmount("109.5", calc(intObject("referrate", product, "interesttype", "enabledate"), false, days));
        // first rate from the begin date (7.3 from 11 Jan) for 30 days: 36500 x 7.3 / 100 x 30 / 365 = 219
        assertAmount("219", calc(intObject("referrate", product, "interesttype", "thisdrawdate"), false, days));
    }
}
