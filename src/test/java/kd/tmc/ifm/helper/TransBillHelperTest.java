/*
 * Tests the static TransBillHelper methods one area per test: white-list tasks and CAS source
 * bills, exchange rates and local amounts, parameters and bank check flags, operation errors and
 * passive pay, write-backs to acceptance and deduction bills, currency and amount checks, and sync
 * status info. Each test saves the rows a helper must find with TestData.save and passes bills
 * made with build directly. It then asserts the results or re-reads the written rows through
 * DataStore, starting from TestData.reset.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.build;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static kd.tmc.ifm.helper.TransBillHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.ifm.TestData;

class TransBillHelperTest {

    private static final String PAY = "ifm_transhandlebill";
    private static final String ACC = "ifm_payacceptancebill";
    private static final String DED = "ifm_deduction";

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    /** Saves the bill with one entry row per value of the field. */
    private static DynamicObject withRows(DynamicObject bill, String entry, String field, Object... values) {
        // Rows are added first and the bill is saved once afterwards, so the rows exist when the
        // tests read their ids.
        for (Object value : values) {
            bill.getDynamicObjectCollection(entry).addNew().set(field, value);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static DynamicObject payIde(String type) {
        return save("cas_paymentidentify", "type", type);
    }

    @Test
    void whiteListAndCasSourceBills() {
        DynamicObject[] bills = {save(PAY), save(PAY)};
        // One iep_businesstask per bill is expected, in array order, holding the entity key and
        // that bill's id.
        addToIepWhiteList(bills, "pay");
        DynamicObject[] tasks = DataStore.load("iep_businesstask", null, null, -1);
        assertEquals(2, tasks.length);
        assertEquals(PAY, tasks[1].getString("business"));
        assertEquals(id(bills[1]), tasks[1].getLong("entityid"));

        // Both CAS bills get an entry row with e_sourcebillentryid 77, and the transfer bills
        // carry "77" as text in bankcheckflag. The source type picks the lookup, so an up bill has
        // no pay source.
        DynamicObject payBill = withRows(build("cas_paybill"), "entry", "e_sourcebillentryid", 77L);
        DynamicObject recBill = withRows(build("cas_recbill"), "entry", "e_sourcebillentryid", 77L);
        DynamicObject down = build(PAY, "sourcebilltype", "fca_transdownbill", "bankcheckflag", "77");
        DynamicObject up = build(PAY, "sourcebilltype", "fca_transupbill", "bankcheckflag", "77");
        assertEquals(id(payBill), getCasPaySrcBill(down).getLong("id"));
        assertEquals(id(recBill), getCasRecSrcBill(up).getLong("id"));
        assertNull(getCasPaySrcBill(up));
    }

    @Test
    void exchangeRatesAndLocalAmounts() {
        // Two tables hold different USD to CNY rates (7.1 and 6.9), and only the first is linked
        // to org 5 by cas_cashmgtinit, so each rate shows which table was used.
        DynamicObject usd = save("bd_currency"), cny = save("bd_currency");
        DynamicObject table = save("bd_exratetable"), other = save("bd_exratetable");
        save("bd_exrate", "exratetable", table, "orgcur", usd, "cur", cny, "excval", amount("7.1"),
                "effectdate", date("2026-01-01"), "quotetype", "1");
        save("bd_exrate", "exratetable", other, "orgcur", usd, "cur", cny, "excval", amount("6.9"), "effectdate", date("2026-01-01"));
        save("cas_cashmgtinit", "org", 5L, "exratetable", table);
        Long u = id(usd), c = id(cny);
        // A null source currency or equal currencies give 1 without a lookup, even at org 9, which
        // has no cash init row.
        assertEquals(BigDecimal.ONE, getExchangeRateByTable(null, c, 5L, null, 0L));
        assertEquals(BigDecimal.ONE, getExchangeRateByTable(u, u, 9L, null, 0L));
        // Table id 0 at org 5 falls back to the org's table, and an explicit table id works at org
        // 9. A null table at org 9 fails with the cashier initialization message.
        assertEquals(amount("7.1"), getExchangeRateByTable(u, c, 5L, date("2026-02-01"), 0L));
        assertEquals(amount("6.9"), getExchangeRateByTable(u, c, 9L, date("2026-02-01"), id(other)));
        KDBizException e = assertThrows(KDBizException.class, () -> getExchangeRateByTable(u, c, 9L, null, null));
        assertEquals("未进行出纳初始化设置！", e.getMessage());

        // The 7.1 row was saved with quotetype "1" and comes back as QUOTATION_INDIRECT.
        Map<String, Object> map = getExchangeRateMap(usd, cny, table, null);
        assertEquals(amount("7.1"), map.get("exchangeRate"));
        assertEquals(QUOTATION_INDIRECT, map.get("quoteType"));
        // Quote type "0" multiplies (100 × 0.5 = 50.00) and "1" divides (100 / 0.5 = 200.00), both
        // to 2 decimals. A zero rate gives zero, not a division by zero.
        assertEquals(amount("50.00"), getLocalAmt(amount("100"), amount("0.5"), "0", 2));
        assertEquals(amount("200.00"), getLocalAmt(amount("100"), amount("0.5"), "1", 2));
        assertEquals(BigDecimal.ZERO, getLocalAmt(amount("100"), BigDecimal.ZERO, "1", 2));
    }

    @Test
    void parametersAndBankCheckFlags() {
        // Parameters are keyed by app and org: is_book_inner is set only at org 6, so
        // isBookInner(5) is false.
        save("bos_appparam", "app", "ifm", "org", 5L, "key", "basecurrencyrate", "value", "true");
        save("bos_appparam", "app", "cas", "org", 5L, "key", "is_book_ifm", "value", "true");
        save("bos_appparam", "app", "cas", "org", 6L, "key", "is_book_inner", "value", "true");
        assertTrue(isBaseCurrencyRate(5L));
        assertTrue(isBookIfm(5L));
        assertFalse(isBookInner(5L));
        assertTrue(isBookInner(6L));

        DynamicObject inner = save("bd_accountbanks", "company", save("bos_org", "id", 6L));
        DynamicObject plain = save("bd_accountbanks", "company", save("bos_org", "id", 5L));
        // The second flag comes back only for transtype "14" with the account of org 6, whose only
        // parameter is is_book_inner. The org 5 account, or transtype "1", keeps the first flag.
        assertEquals("bei", getBankCheckFlagToCas(build(PAY, "transtype", "14", "bankaccount", inner), "f", "bei"));
        assertEquals("f", getBankCheckFlagToCas(build(PAY, "transtype", "14", "bankaccount", plain), "f", "bei"));
        assertEquals("f", getBankCheckFlagToCas(build(PAY, "transtype", "1", "bankaccount", inner), "f", "bei"));
        // For transtype "14" the text is split at ';', with true picking the first part and false
        // the second. Other transtypes keep the whole text.
        assertEquals("11", getBankCheckFlag("14", "11;22", true));
        assertEquals("22", getBankCheckFlag("14", "11;22", false));
        assertEquals("11;22", getBankCheckFlag("1", "11;22", false));
    }

    @Test
    void errorInfosAndPassivePay() {
        assertTrue(getErrorInfos(null).isEmpty());
        // Both bills stay in status "A", so audit fails for each, giving one info per bill in pk
        // order that names the bill number and status. A failed result with no infos yields one
        // info carrying its message, and null gives an empty list.
        Object[] pks = {id(save(PAY, "billstatus", "A", "billno", "P1")), id(save(PAY, "billstatus", "A", "billno", "P2"))};
        List<IOperateInfo> infos = getErrorInfos(TmcOperateServiceHelper.execOperate("audit", PAY, pks,
                OperateOption.create()));
        assertEquals(2, infos.size());
        assertEquals("单据P2的状态为“A”，不能执行audit操作。", infos.get(1).getMessage());
        OperationResult failed = new OperationResult();
        failed.setMessage("no infos");
        assertEquals("no infos", getErrorInfos(failed).get(0).getMessage());

        // Identify type "1" is passive and "0" is not. isTranPassivePay also needs transtype "1",
        // and isAutoPaid needs a passive identify only for centeragent.
        DynamicObject passive = payIde("1"), active = payIde("0");
        assertTrue(isPassivePay(passive, "centeragent"));
        assertFalse(isPassivePay(active, "centeragent"));
        assertTrue(isTranPassivePay(build(PAY, "transtype", "1", "paymentidentify", passive)));
        assertFalse(isTranPassivePay(build(PAY, "transtype", "2", "paymentidentify", passive)));
        assertTrue(isAutoPaid(build(DED, "deductiontype", "agentdeduction")));
        assertTrue(isAutoPaid(build(DED, "deductiontype", "deduction")));
        assertTrue(isAutoPaid(build(DED, "deductiontype", "centeragent", "paymentidentify", passive)));
        assertFalse(isAutoPaid(build(DED, "deductiontype", "centeragent", "paymentidentify", active)));
    }

    @Test
    void writeBacksToAcceptanceAndDeduction() {
        // Sync and writePayAccStatus each set the acceptance bill to paid, and revert restores
        // accepted. A source that is not the acceptance bill gives null.
        DynamicObject acc = save(ACC, "bizstatus", "accepted");
        DynamicObject trans = save(PAY, "sourcebilltype", ACC, "sourcebillid", id(acc));
        syncAcceptanceBill(trans);
        assertEquals("paid", DataStore.loadSingle(id(acc), ACC).getString("bizstatus"));
        revertPayAcceptanceBill(trans);
        writePayAccStatus(trans);
        assertEquals("paid", DataStore.loadSingle(id(acc), ACC).getString("bizstatus"));
        revertPayAcceptanceBill(trans);
        assertEquals("accepted", DataStore.loadSingle(id(acc), ACC).getString("bizstatus"));
        assertNull(syncAcceptanceBill(build(PAY, "sourcebilltype", DED)));

        // The same pay bill points at each deduction row (30, then 50) in turn. After the
        // bill-level write-back, the second row is succeed and realamount is 30 + 50 = 80.
        DynamicObject ded = withRows(build(DED), "entryentity", "payamount", amount("30"), amount("50"));
        DynamicObject pay = build(PAY, "sourcebilltype", DED, "sourcebillid", id(ded));
        for (DynamicObject row : ded.getDynamicObjectCollection("entryentity")) {
            pay.set("sourcebillentryid", row.getLong("id"));
            writePayAccStatus(pay);
        }
        writeDeDuctionPayAccStatus(pay);
        DynamicObject saved = DataStore.loadSingle(id(ded), DED);
        assertEquals("succeed", saved.getDynamicObjectCollection("entryentity").get(1).getString("paystatus"));
        same("80", saved.getBigDecimal("realamount"));
    }

    @Test
    void currencyAndAmountChecks() {
        DynamicObject cny = save("bd_currency", "name", "CNY", "amtprecision", 2), usd = save("bd_currency", "name", "USD");
        DynamicObject passive = payIde("1"), active = payIde("0");
        // An empty result means the check passed. Messages show amounts to CNY's precision 2
        // (99.00 vs 100.00).
        assertEquals("", checkCurrencyAmt(build(PAY, "paymentidentify", active)));
        long acc = id(save(ACC, "transtype", "2", "currency", cny, "actpayamt", amount("100"), "payeename", "A"));
        DynamicObject data = build(PAY, "sourcebilltype", ACC, "sourcebillid", acc, "paymentidentify", passive,
                "currency", cny, "actpayamt", amount("99"), "payeename", "B");
        assertTrue(checkCurrencyAmt(data).contains("金额[99.00]和内部结算受理单金额[100.00]"));
        // Each change adds one more mismatch, and only the new message part is asserted: first the
        // currency, then an active identify, then a source with transtype "1" and a different
        // payee.
        data.set("currency", usd);
        assertTrue(checkCurrencyAmt(data).contains("币种[USD]和内部结算受理单"));
        data.set("paymentidentify", active);
        assertTrue(checkCurrencyAmt(data).contains("交易类型必须为内部代付或联动支付"));
        data.set("sourcebillid", id(save(ACC, "transtype", "1", "payeename", "A")));
        assertTrue(checkCurrencyAmt(data).contains("户名[B]和内部结算受理单的户名[A]"));

        // Against a deduction, the bill must match the referenced row's 30 and the receive
        // currency. An active identify fails there, and with source type fca_transdownbill only a
        // passive identify passes.
        DynamicObject ded = withRows(build(DED, "receivecurrency", cny), "entryentity", "payamount", amount("30"));
        data = build(PAY, "sourcebilltype", DED, "sourcebillid", id(ded), "paymentidentify", passive, "currency", cny,
                "actpayamt", amount("30"), "sourcebillentryid", ded.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
        assertEquals("", checkCurrencyAmt(data));
        data.set("paymentidentify", active);
        assertTrue(checkCurrencyAmt(data).contains("扣款类型必须为结算中心代付"));
        data.set("sourcebilltype", "fca_transdownbill");
        assertTrue(checkCurrencyAmt(data).contains("源单类型为资金下拨单，"));
        data.set("paymentidentify", passive);
        assertEquals("", checkCurrencyAmt(data));

        // A deduction from bei_transdetail must be passive and must match the detail's currency
        // and debit amount; each change below adds one failure.
        long td = id(save("bei_transdetail", "currency", cny, "debitamount", amount("50")));
        DynamicObject d = build(DED, "sourcebilltype", "bei_transdetail", "sourcebillid", td, "sourcebillno", "T1",
                "paymentidentify", passive, "receivecurrency", cny, "receiveamount", amount("50"));
        assertEquals("", checkTranDetailToDeduction(d));
        d.set("receiveamount", amount("49"));
        assertTrue(checkTranDetailToDeduction(d).contains("金额和交易明细的金额不一致"));
        d.set("receivecurrency", usd);
        assertTrue(checkTranDetailToDeduction(d).contains("币种和交易明细的币种不一致"));
        d.set("paymentidentify", active);
        assertTrue(checkTranDetailToDeduction(d).contains("必须为被动付款"));
        // Once another deduction refers to the detail, only the already-generated message naming
        // T1 is returned, despite the other mismatches. Any other source type gives an empty
        // result.
        save(DED, "sourcebillid", td);
        assertEquals("交易明细[T1]已生成结算中心扣款单。", checkTranDetailToDeduction(d));
        assertEquals("", checkTranDetailToDeduction(build(DED, "sourcebilltype", "x")));
    }

    @Test
    void baseSyncStatusInfo() {
        // 1 fills both the bank bill id and the detail's pay bill entry id, 2 fills the pay bill
        // id, and "F" fills both sequence ids.
        SyncStatusInfo info = getBaseSyncStatusInfo(1L, 2L, "paid", "F");
        assertEquals(Long.valueOf(1L), info.getBankBillId());
        assertEquals("F", info.getBatchSeqId());
        assertEquals(Long.valueOf(1L), info.getDetailList().get(0).getPayBillEntryId());
        assertEquals("F", info.getDetailList().get(0).getBankDetailSeqId());
        assertEquals("paid", info.getBankPayStatus());
        assertEquals(Long.valueOf(2L), info.getPayBillId());
    }
}
