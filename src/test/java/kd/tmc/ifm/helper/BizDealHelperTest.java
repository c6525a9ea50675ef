/*
 * Tests several parts of BizDealHelper: the bank-account F7 filter; pushing inner-settlement
 * transfer bills and rolling them back; deleting and generating loan batch interest bills; the
 * message naming existing bills; resetting source bills; and the asynchronous message that deletes
 * receipts and payments. Each test starts from a reset store, operation log and message list. The
 * ops helper shows the log as the operation key, a "!" on failure and the affected pks, so
 * expected sequences read like "submit[7]" or "audit![7]".
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.build;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.mq.TmcMQParam;
import kd.tmc.fbp.common.mq.TmcMQTypeEnum;
import kd.tmc.ifm.TestData;
import kd.tmc.ifm.resource.IfmBizResource;

class BizDealHelperTest {

    private static final String TRANS = "ifm_transhandlebill";
    private static final String BATCH = "ifm_intbill_batch_loan";

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    private static List<String> ops() {
        return TmcOperateServiceHelper.getOperationLog().stream()
                .map(r -> r.getOperationKey() + (r.isSuccess() ? "" : "!") + r.getPks()).collect(Collectors.toList());
    }

    private static List<Object> ids(String entity) {
        // All primary keys of the entity, with no filter and no order.
        return QueryServiceHelper.queryPrimaryKeys(entity, null, null, -1);
    }

    @Test
    void bankAccountF7SelectsAccountsOfOrgCreditorAndCurrency() {
        DynamicObject org = save("bos_org"), bank = save("bd_finorginfo"), cur = save("bd_currency");
        // Account a1 belongs to the org, uses the creditor bank and lists the currency. Account a2
        // matches on org and bank but lists no currency. The last two accounts differ in bank or
        // in company and must never be selected.
        DynamicObject a1 = build("am_accountbank", "company", org, "bank", bank);
        a1.getDynamicObjectCollection("currency").addNew().set("fbasedataid", cur);
        SaveServiceHelper.save(new DynamicObject[]{a1});
        DynamicObject a2 = save("am_accountbank", "company", org, "bank", bank);
        save("am_accountbank", "company", org, "bank", save("bd_finorginfo"));
        save("am_accountbank", "company", save("bos_org"), "bank", bank);
        AbstractFormDataModel model = new AbstractFormDataModel("cfm_loanbill");
        model.setValue("org", org);
        model.setValue("creditor", bank);
        List<QFilter> filters = new ArrayList<>();
        // With no currency on the model, the filter picks both accounts that match the org and the
        // creditor.
        BizDealHelper.setBankAccountF7(model, filters);
        assertEquals(Arrays.asList(id(a1), id(a2)),
                QueryServiceHelper.queryPrimaryKeys("am_accountbank", filters.toArray(new QFilter[0]), null, -1));
        // Once a currency is set, only a1, which lists it, still qualifies.
        model.setValue("currency", cur);
        filters.clear();
        BizDealHelper.setBankAccountF7(model, filters);
        assertEquals(Collections.singletonList(id(a1)),
                QueryServiceHelper.queryPrimaryKeys("am_accountbank", filters.toArray(new QFilter[0]), null, -1));
    }

    @Test
    void pushMakesAnAuditedCommittedTransferBillAndCopiesItsCheckFlag() {
        // A true isrelcash and an empty eassrcid are what let the push happen, as the no-push test
        // below shows.
        DynamicObject bill = save("cas_paybill", "isrelcash", true, "eassrcid", "");
        // The flag is set only in memory after saving, so the stored bill can hold F1 only if the
        // push writes it back.
        bill.set("bankcheckflag", "F1");
        BizDealHelper.pushInnerSettlePayBill(bill);
        DynamicObject trans = BusinessDataServiceHelper.load(TRANS, "billno", null)[0];
        // The first transfer bill is numbered as its entity code followed by the sequence 000001.
        assertEquals("ifm_transhandlebill-000001", trans.getString("billno"));
        assertEquals("C", trans.getString("billstatus"));
        assertEquals(id(bill), trans.getLong("sourcebillid"));
        // The push runs submit, audit and commitifm in that order on the one new bill, which ends
        // in status C.
        assertEquals(Arrays.asList("submit" + ids(TRANS), "audit" + ids(TRANS), "commitifm" + ids(TRANS)), ops());
        assertEquals("F1", BusinessDataServiceHelper.loadSingle(id(bill), "cas_paybill", "bankcheckflag")
                .getString("bankcheckflag"));
    }

    @Test
    void failedAuditUnsubmitsAndDeletesTheTransferBill() {
        // The transfer bill's table refuses the audited status, so its audit fails.
        exec("CREATE TABLE IF NOT EXISTS T_IFM_TRANSTEST (FID BIGINT PRIMARY KEY, FBILLSTATUS VARCHAR)");
        // The check rejects status C, so the audit's save fails with an error naming CK_NOAUDIT.
        exec("ALTER TABLE T_IFM_TRANSTEST ADD CONSTRAINT CK_NOAUDIT CHECK (FBILLSTATUS <> 'C')");
        // Maps the transfer entity to the test table in the metadata, so its saves go to the
        // constrained table.
        exec("INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME) VALUES (?, ?)", TRANS, "T_IFM_TRANSTEST");
        try {
            DynamicObject bill = save("cas_paybill", "isrelcash", true, "eassrcid", "");
            KDBizException e = assertThrows(KDBizException.class, () -> BizDealHelper.pushInnerSettlePayBill(bill));
            assertTrue(e.getMessage().contains("CK_NOAUDIT"), e.getMessage());
            List<Object> pks = TmcOperateServiceHelper.getOperationLog().get(0).getPks();
            // After the failed audit the helper unsubmits and deletes the bill, and the error
            // reaches the caller as a KDBizException, so no transfer bill is left.
            assertEquals(Arrays.asList("submit" + pks, "audit!" + pks, "unsubmit" + pks, "delete" + pks), ops());
            assertTrue(ids(TRANS).isEmpty());
        } finally {
            // Cleanup runs even when an assert fails, so the mapping and the constraint don't
            // carry over to other tests. The table itself stays, which is why it is created IF NOT
            // EXISTS.
            exec("DELETE FROM t_meta_mainentityinfo WHERE FID = ?", TRANS);
            exec("ALTER TABLE T_IFM_TRANSTEST DROP CONSTRAINT CK_NOAUDIT");
        }
    }

    private static void exec(String sql, Object... params) {
        // Runs the statement once, with the given values as its only parameter set, on the
        // metadata route.
        DB.executeBatch(DBRoute.meta, sql, Collections.singletonList(params));
    }

    @Test
    void pushNeedsIsrelcashAndAnEmptyEassrcidOnTheBillType() {
        // cas_agentpaybill never has eassrcid, so its type does not define it.
        BizDealHelper.pushInnerSettlePayBill(save("cas_agentpaybill", "isrelcash", true));
        // A non-empty eassrcid stops the push, and so does a false isrelcash.
        BizDealHelper.pushInnerSettlePayBill(save("cas_paybill", "isrelcash", true, "eassrcid", "E1"));
        BizDealHelper.pushInnerSettlePayBill(save("cas_paybill", "isrelcash", false, "eassrcid", ""));
        assertTrue(ids(TRANS).isEmpty());
        assertTrue(ops().isEmpty());
    }

    @Test
    void deleteInnerSettlePayRecCancelsThePaymentOfTheBillsItMade() {
        DynamicObject bill = save("cas_paybill");
        DynamicObject trans = save(TRANS, "sourcebillid", id(bill));
        save(TRANS, "sourcebillid", id(save("cas_paybill")));
        // Only the transfer bill sourced from this pay bill gets canclepay, and a pay bill with no
        // transfer bill causes no operation at all.
        BizDealHelper.deleteInnerSettlePayRec(bill, TRANS);
        BizDealHelper.deleteInnerSettlePayRec(save("cas_paybill"), TRANS);
        assertEquals(Collections.singletonList("canclepay[" + id(trans) + "]"), ops());
    }

    /**
     * Saves a batch interest bill of the given interest type and status, with one entry pointing
     * at the loan.
     */
    private static DynamicObject batchBill(String type, String status, DynamicObject loan) {
        DynamicObject bill = build(BATCH, "interesttype", type, "billstatus", status);
        bill.getDynamicObjectCollection("entry").addNew().set("loanbillid", id(loan));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static DynamicObject repayBill(DynamicObject... loans) {
        DynamicObject repay = build("cfm_repaymentbill");
        for (DynamicObject loan : loans) {
            DynamicObject row = repay.getDynamicObjectCollection("loans").addNew();
            row.set("e_loanbill", loan);
            // The row pays interest only when the loan's paid flag is set.
            row.set("e_ispayinst", loan.getBoolean("paid"));
        }
        return repay;
    }

    @Test
    void deleteBatchIntBillRemovesHbfxBillsOfLoansWithInterestPaid() {
        DynamicObject paid = save("cfm_loanbill", "paid", true), unpaid = save("cfm_loanbill");
        DynamicObject hbfx = batchBill("hbfx", "C", paid);
        DynamicObject fx = batchBill("fx", "C", paid);
        DynamicObject other = batchBill("hbfx", "C", unpaid);
        // Only the hbfx bill of the loan whose interest is paid goes through unaudit and then
        // delete. The fx bill, and the hbfx bill of the unpaid loan, are kept.
        BizDealHelper.deleteBatchIntBill(repayBill(unpaid, paid), BATCH);
        assertEquals(Arrays.asList("unaudit[" + id(hbfx) + "]", "delete[" + id(hbfx) + "]"), ops());
        assertEquals(Arrays.asList(id(fx), id(other)), ids(BATCH));
    }

    @Test
    void deleteBatchIntBillThrowsTheFirstErrorWhenNoneCanBeUnaudited() {
        DynamicObject loan = save("cfm_loanbill", "paid", true);
        DynamicObject bill = batchBill("hbfx", "B", loan);
        batchBill("hbfx", "B", loan);
        // Both bills are in status B, so unaudit succeeds on neither. The first bill's error is
        // thrown and neither bill is deleted.
        KDBizException e = assertThrows(KDBizException.class,
                () -> BizDealHelper.deleteBatchIntBill(repayBill(loan), BATCH));
        assertEquals("单据" + id(bill) + "的状态为“B”，不能执行unaudit操作。", e.getMessage());
        assertEquals(2, ids(BATCH).size());
    }

    @Test
    void findExistBillsMsgNamesTheEntityAndBillNumbers() {
        IfmBizResource res = new IfmBizResource();
        DynamicObject p1 = save("cas_paybill", "billno", "P1", "billstatus", "C");
        DynamicObject p2 = save("cas_paybill", "billno", "P2", "billstatus", "G");
        DynamicObject p3 = save("cas_paybill", "billno", "P3", "billstatus", "A");
        DynamicObject x = save("xx_bill", "billno", "X1", "billstatus", "G");
        // An empty id set gives an empty message.
        assertEquals("", BizDealHelper.findExistBillsMsg(res, "cas_paybill", new HashSet<>()));
        // For cas_paybill, P1 (C) and P3 (A) are listed under the name 付款单据 and P2 (G) is left
        // out; the list ends with a full-width semicolon.
        assertEquals("付款单据[P1,P3]；", BizDealHelper.findExistBillsMsg(res, "cas_paybill",
                new HashSet<>(Arrays.asList(id(p1), id(p2), id(p3)))));
        // An entity with no known name shows its code, and its G-status bill X1 is still listed.
        assertEquals("xx_bill单据[X1]；", BizDealHelper.findExistBillsMsg(res, "xx_bill",
                new HashSet<>(Collections.singletonList(id(x)))));
    }

    private static DynamicObject intBill(DynamicObject loan) {
        // Saves an interest bill for the loan ending 2026-03-02 with 15.00 actually paid. It has
        // two normal entries: 1000 at 3.6 for 30 days earning 3.00, and 2000 at 7.2 for 31 days
        // earning 12.40.
        DynamicObject bill = build("ifm_interestbill", "billno", "I1", "sourcebillid", id(loan),
                "endinstdate", date("2026-03-02"), "actualinstamt", amount("15.00"));
        Object[][] rows = {{"2026-01-01", "2026-01-30", 30, "1000", "3.6", "3.00"},
                {"2026-01-31", "2026-03-02", 31, "2000", "7.2", "12.40"}};
        for (Object[] r : rows) {
            DynamicObject e = bill.getDynamicObjectCollection("entrys").addNew();
            e.set("inststartdate", date((String) r[0]));
            e.set("instenddate", date((String) r[1]));
            e.set("instdays", r[2]);
            e.set("instprincipalamt", amount((String) r[3]));
            e.set("rate", amount((String) r[4]));
            e.set("instamt", amount((String) r[5]));
            e.set("instctg", "normal");
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    @Test
    void genBatchIntBillMakesOneAuditedBatchBillPerInterestBill() {
        DynamicObject contract = save("cfm_loancontractbill", "number", "C1", "contractno", "CN1");
        DynamicObject loan = save("cfm_loanbill", "billno", "L1", "loancontractbill", contract,
                "currency", save("bd_currency", "name", "CNY"));
        DynamicObject ib = intBill(loan);
        BizDealHelper.genBatchIntBill(id(ib), "1", "auto");
        // A second call for the same interest bill makes no further batch bill.
        BizDealHelper.genBatchIntBill(id(ib), "0", "auto");
        DynamicObject[] bills = BusinessDataServiceHelper.load(BATCH, "billno", null);
        assertEquals(1, bills.length);
        DynamicObject b = bills[0];
        // The batch bill is audited and of type hbfx, and it is dated the day after the interest
        // end date, 2026-03-03.
        assertEquals("C", b.getString("billstatus"));
        assertEquals("hbfx", b.getString("interesttype"));
        assertEquals(date("2026-03-03"), b.getDate("bizdate"));
        DynamicObject e = b.getDynamicObjectCollection("entry").get(0);
        assertEquals(id(loan), e.getLong("loanbillid"));
        assertEquals("C1", e.getString("loancontractbillno"));
        // 1000 x 3.6% x 30/360 = 3.00 and 2000 x 7.2% x 31/360 = 12.40: 61 days, 15.40
        assertEquals(61, e.getInt("intdays"));
        same("15.40", e.getBigDecimal("interestamt"));
        // The rate and the principal come from the last entry: 7.2 and 2000.
        same("7.2", e.getBigDecimal("rate"));
        same("2000", e.getBigDecimal("principle"));
        // The comment joins the contract number C1, the end date as 20260302, the currency name
        // and the 15.40 interest total.
        assertEquals("合同单据号C120260302,付息CNY15.40", e.getString("intcomment"));
        JSONArray details = JSON.parseObject(e.getString("intdetail_tag")).getJSONArray("details");
        // The details are renumbered from 0 in entry order.
        assertEquals("0,1", details.getJSONObject(0).get("seq") + "," + details.getJSONObject(1).get("seq"));
        same("1000", details.getJSONObject(0).getBigDecimal("principle"));
        // Both amounts take the interest bill's actual 15.00, not the 15.40 computed from the
        // entries.
        same("15.00", e.getBigDecimal("actualinstamt"));
        same("15.00", e.getBigDecimal("convertintamt"));

        // With a null second argument, the new batch bill gets type fx instead of hbfx.
        BizDealHelper.genBatchIntBill(id(intBill(loan)), null, "auto");
        assertEquals("fx", QueryServiceHelper.queryOne(BATCH, "interesttype",
                new QFilter[]{new QFilter("id", "not in", Collections.singleton(id(b)))}).getString("interesttype"));
    }

    @Test
    void updateSrcBillInfoResetsTheSettlement() {
        save("cfm_loanbill", "billno", "L1", "settlestatus", "paid", "bankcheckflag", "X", "drawtype", "repay");
        save("cfm_repaymentbill", "billno", "R1", "settlestatus", "paid", "drawtype", "repay");
        String fields = "settlestatus,bankcheckflag,drawtype";
        // The loan bill gets settlestatus submit, a cleared bankcheckflag and drawtype drawing,
        // while the repayment bill keeps drawtype repay.
        BizDealHelper.updateSrcBillInfo("cfm_loanbill", fields, new QFilter("billno", "=", "L1"));
        BizDealHelper.updateSrcBillInfo("cfm_repaymentbill", fields, new QFilter("billno", "=", "R1"));
        DynamicObject loan = QueryServiceHelper.queryOne("cfm_loanbill", fields, null);
        assertEquals(Arrays.asList("submit", null, "drawing"), Arrays.asList(loan.getString("settlestatus"),
                loan.getString("bankcheckflag"), loan.getString("drawtype")));
        assertEquals("repay", QueryServiceHelper.queryOne("cfm_repaymentbill", fields, null).getString("drawtype"));
        // When no bill matches, the method returns null.
        assertNull(BizDealHelper.updateSrcBillInfo("cfm_loanbill", fields, new QFilter("billno", "=", "L2")));
    }

    @Test
    void asyncDelRecPayInfoSendsTheBillsThatExist() {
        Object[] biz = {id(save("cfm_loanbill"))};
        DynamicObject trans = save(TRANS, "sourcebillid", biz[0]);
        DynamicObject pay = save("cas_paybill", "sourcebillid", biz[0], "billstatus", "C");
        save("cas_paybill", "sourcebillid", biz[0], "billstatus", "G");
        save("cas_recbill", "sourcebillid", biz[0], "billstatus", "G");
        // Only the call with true sends a message. The message lists the transfer bill and the pay
        // bill in status C, while the G-status pay and receipt bills are left out.
        BizDealHelper.asyncDelRecPayInfo(biz, true);
        BizDealHelper.asyncDelRecPayInfo(biz, false);
        assertEquals(1, TmcMQParam.getSentMessages().size());
        assertEquals(TmcMQTypeEnum.AUTO_ASYNC_DEL_RECPAY, TmcMQParam.getSentMessages().get(0).getType());
        assertEquals("kd.tmc.ifm.trans", TmcMQParam.getSentMessages().get(0).getTopic());
        Map<String, Object> params = TmcMQParam.getSentMessages().get(0).getParams();
        assertEquals(TRANS, params.get("ifmentityname"));
        assertArrayEquals(new Object[]{id(trans)}, (Object[]) params.get("transbillids"));
        assertEquals("cas_paybill", params.get("casentityname"));
        assertArrayEquals(new Object[]{id(pay)}, (Object[]) params.get("recpayids"));
    }
}
