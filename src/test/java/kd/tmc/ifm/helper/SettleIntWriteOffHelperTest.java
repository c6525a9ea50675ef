/*
 * Exercises SettleIntWriteOffHelper on interest bills of biztypes preint, currentint and
 * reversepreint, for one settlement center and one internal interest object. Operations run
 * through TmcOperateServiceHelper go into an operation log. log() renders each entry as "operation
 * entity [pks]" so a test can assert which operations ran on which bills and in what order, and
 * var() reads an option variable of one entry. A settlement-center setting row turns auto
 * write-off on and chooses the pre-interest way, and tests resave it between calls to change
 * behaviour.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.save;
import static kd.tmc.ifm.helper.BatchIntHelperTest.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.ifm.TestData;

class SettleIntWriteOffHelperTest {

    private static final String BILL = "ifm_currentintbill";

    /**
     * Org of the settlement center, expected as scorg for bills of the internal object.
     */
    private DynamicObject org;
    private DynamicObject sc;
    /**
     * Internal interest object named OBJ1. The name appears in the lock-conflict message in
     * doPushSavesOneBillPerRowUnderLocks.
     */
    private DynamicObject obj;

    @BeforeEach
    void reset() {
        TestData.reset();
        org = save("bos_org", "number", "SC");
        sc = save("ifm_settlecenter", "org", org);
        obj = save("ifm_intobject", "biztype", "internal", "org", org, "name", "OBJ1");
    }

    /**
     * Each entry renders as key, entity and a bracketed pk list such as "delete ifm_currentintbill
     * [1, 2]".
     */
    static List<String> log() {
        return TmcOperateServiceHelper.getOperationLog().stream()
                .map(r -> r.getOperationKey() + " " + r.getEntityName() + " " + r.getPks()).collect(Collectors.toList());
    }

    /**
     * i indexes the log in operation order, so callers depend on how many operations ran before.
     */
    static String var(int i, String name) {
        return TmcOperateServiceHelper.getOperationLog().get(i).getOption().getVariableValue(name);
    }

    /**
     * Builds a bill for obj and sc, applies the extra key/value pairs, then saves, so the
     * overrides are persisted too.
     */
    DynamicObject bill(String biztype, String status, String writeoff, Object... more) {
        DynamicObject b = TestData.build(BILL, "intobject", obj, "settlecenter", sc, "biztype", biztype,
                "billstatus", status, "writeoffstatus", writeoff);
        for (int i = 0; i < more.length; i += 2) {
            b.set((String) more[i], more[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{b});
        return b;
    }

    /**
     * Rereads by pk and entity name so assertions see stored state.
     * deleteRecInfoCancelsTransfersAndWalksReceiptBack expects null for a deleted receipt.
     */
    static DynamicObject load(DynamicObject o) {
        return TmcDataServiceHelper.loadSingle(o.getPkValue(), o.getDataEntityType().getName());
    }

    @Test
    void autoWriteOffsRunOnlyWhenSwitchedOn() {
        // The setting exists but neither auto switch is set, so the first run of all logs nothing.
        DynamicObject setting = save("ifm_settcentersetting", "settlecenter", sc);
        // pre is the one unwritten pre-interest bill with an outstanding amount. The fully
        // written-off bill with 10 is expected to stay out of intBillIds.
        DynamicObject pre = bill("preint", "C", "no_writeoff", "nowriteoffamt", amount("30"));
        bill("preint", "C", "writeoff", "nowriteoffamt", amount("10"));
        DynamicObject cur = bill("currentint", "C", "writeoff", "actualinstamt", amount("50"));
        DynamicObject pre2 = bill("preint", "C", "no_writeoff");
        // The reversal points at pre2 through batchnoid. So unredwriteoff of pre2 is expected to
        // act on rev, while redwriteoff of pre2 acts on pre with pre2's id as the batch.
        DynamicObject rev = bill("reversepreint", "C", "red_writeoff", "batchnoid", id(pre2));
        // The fixed call order is what makes var(0) through var(2) refer to writeoff, unwriteoff
        // and redwriteoff.
        Runnable all = () -> {
            SettleIntWriteOffHelper.autoWriteOff(cur);
            SettleIntWriteOffHelper.autoUnWriteOff(cur);
            SettleIntWriteOffHelper.autoRedWriteOff(pre2);
            SettleIntWriteOffHelper.autoUnRedWriteOff(pre2);
        };
        all.run();
        assertTrue(log().isEmpty());

        setting.set("autowriteoff", true);
        setting.set("autoredwriteoff", true);
        SaveServiceHelper.save(new DynamicObject[]{setting});
        all.run();
        assertEquals(Arrays.asList("writeoff " + BILL + " [" + id(cur) + "]", "unwriteoff " + BILL + " [" + id(cur) + "]",
                "redwriteoff " + BILL + " [" + id(pre) + "]", "unredwriteoff " + BILL + " [" + id(rev) + "]"), log());
        JSONObject param = JSON.parseObject(var(0, "param_writeoff"));
        // The write-off amount is taken from cur's actual interest of 50.
        same("50", param.getBigDecimal("writeoffamt"));
        assertEquals("[" + id(pre) + "]", param.getString("intBillIds"));
        assertEquals("back", var(1, "back"));
        assertEquals("true", var(2, "autoredwriteoff"));
        assertEquals(String.valueOf(id(pre2)), var(2, "redwriteoffbatch"));
    }

    @Test
    void intDayWriteBacksAndLastBills() {
        // Pre-interest way redwriteoff: the last audited current end and last audited pre-interest
        // end are written separately.
        DynamicObject setting = save("ifm_settcentersetting", "settlecenter", sc, "preintway", "redwriteoff");
        bill("currentint", "C", "no_writeoff", "enddate", date("2026-02-20"), "begindate", date("2026-02-01"));
        // Submitted, not audited, so its later end date is not written back. getLastIntBill still
        // returns it, as asserted after the third case.
        DynamicObject last = bill("currentint", "B", "no_writeoff", "enddate", date("2026-03-31"),
                "begindate", date("2026-03-01"));
        bill("preint", "C", "no_writeoff", "enddate", date("2026-02-15"));
        // Unsaved bill whose object and begin date drive the write-backs. It begins 2026-03-01.
        DynamicObject intBill = TestData.build(BILL, "intobject", obj, "settlecenter", sc,
                "begindate", date("2026-03-01"));
        // red write-off way: the last audited current end and the last audited pre-interest end
        SettleIntWriteOffHelper.writeBackIntObjectIntDay(intBill);
        assertEquals(date("2026-02-20"), load(obj).getDate("lastintdate"));
        assertEquals(date("2026-02-15"), load(obj).getDate("lastpreintdate"));
        // cebtf: the later of the two
        setting.set("preintway", "cebtf");
        SaveServiceHelper.save(new DynamicObject[]{setting});
        SettleIntWriteOffHelper.writeBackIntObjectPreIntDay(intBill);
        assertEquals(date("2026-02-20"), load(obj).getDate("lastpreintdate"));
        // auto red write-off ignores earlier pre-interest; no dates at all: the day before begin
        setting.set("preintway", "redwriteoff");
        setting.set("autoredwriteoff", true);
        SaveServiceHelper.save(new DynamicObject[]{setting});
        SettleIntWriteOffHelper.writeBackIntObjectPreIntDay(intBill);
        // The day before 2026-03-01 is 2026-02-28, since 2026 is not a leap year.
        assertEquals(date("2026-02-28"), load(obj).getDate("lastpreintdate"));
        assertEquals(last.getPkValue(), SettleIntWriteOffHelper.getLastIntBill(intBill, "currentint").getPkValue());
        // A fresh object with no bills at all also falls back to the day before begin.
        intBill.set("intobject", save("ifm_intobject"));
        SettleIntWriteOffHelper.writeBackIntObjectIntDay(intBill);
        assertEquals(date("2026-02-28"), load(intBill.getDynamicObject("intobject")).getDate("lastintdate"));
        assertNull(SettleIntWriteOffHelper.getLastIntBill(intBill, ""));
        assertEquals("redwriteoff", SettleIntWriteOffHelper.getPreIntWay(sc));
        // A null center gives an empty way instead of throwing.
        assertEquals("", SettleIntWriteOffHelper.getPreIntWay(null));
    }

    @Test
    void batchDeleteIntBillWalksBillsBackAndUnlinksRows() {
        // Audited bill a needs unaudit and submitted bill b needs unsubmit before both are deleted
        // in one operation.
        DynamicObject a = bill("currentint", "C", "no_writeoff");
        DynamicObject b = bill("currentint", "B", "no_writeoff");
        DynamicObject batch = TestData.build("ifm_intbill_batch_current");
        DynamicObjectCollection entry = batch.getDynamicObjectCollection("entry");
        for (DynamicObject o : new DynamicObject[]{a, b}) {
            DynamicObject row = entry.addNew();
            row.set("intbillid", o.getPkValue());
            row.set("status", "success");
        }
        // The expected log order is each bill walked back first, then a single delete over both
        // pks.
        SettleIntWriteOffHelper.batchDeleteIntBill(batch);
        assertEquals(Arrays.asList("unaudit " + BILL + " [" + id(a) + "]", "unsubmit " + BILL + " [" + id(b) + "]",
                "delete " + BILL + " [" + id(a) + ", " + id(b) + "]"), log());
        assertFalse(DataStore.entityNames().contains(BILL));
        // Rows are unlinked after delete: bill id 0 and empty status.
        assertEquals(0L, entry.get(1).getLong("intbillid"));
        assertEquals("", entry.get(1).getString("status"));
    }

    @Test
    void preInterestWriteOff() {
        // p1 is the oldest, with 60 outstanding. p2 has 20 of 90 already written off, leaving 70.
        DynamicObject p1 = bill("preint", "C", "no_writeoff", "nowriteoffamt", amount("60"), "actualinstamt",
                amount("60"), "begindate", date("2026-01-01"), "interestday", date("2026-01-31"));
        DynamicObject p2 = bill("preint", "C", "part_writeoff", "nowriteoffamt", amount("70"), "actualinstamt",
                amount("90"), "writeoffamt", amount("20"), "begindate", date("2026-02-01"), "interestday", date("2026-02-28"));
        // Bills fully written off or with nothing outstanding are expected to be left out of
        // getPreIntBills.
        bill("preint", "C", "writeoff", "nowriteoffamt", amount("5"));
        bill("preint", "C", "no_writeoff", "nowriteoffamt", amount("0"));
        // Reversal with -20 actual interest. It is not returned by getPreIntBills but counts when
        // passed in explicitly.
        DynamicObject rev = bill("reversepreint", "C", "no_writeoff", "nowriteoffamt", amount("20"),
                "actualinstamt", amount("-20"), "begindate", date("2026-01-15"));
        // Batch 77 is later passed to writeOffPreInts, and getWriteOffRelations for cur is
        // expected to find that batch's relations.
        DynamicObject cur = bill("currentint", "C", "no_writeoff", "batchnoid", 77L);
        // With a null id list every eligible pre-interest bill comes back, oldest first.
        DynamicObject[] found = SettleIntWriteOffHelper.getPreIntBills(new DynamicObject[]{cur}, null);
        assertEquals(Arrays.asList(p1.getPkValue(), p2.getPkValue()),
                Arrays.stream(found).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        assertEquals(1, SettleIntWriteOffHelper.getPreIntBills(new DynamicObject[]{cur},
                Collections.singletonList(id(p2))).length);
        // The bills are deliberately out of date order: p2, rev, p1.
        DynamicObject[] bills = {found[1], load(rev), found[0]};
        // 60 + 70 - 20
        same("110", SettleIntWriteOffHelper.getTotalPreIntBillAmt(bills));

        // oldest first: p1 takes 60 (40 left), the reverse bill adds 20 back (60 left), p2 takes 60 of its 70
        SettleIntWriteOffHelper.writeOffPreInts(bills, amount("100"), 77L);
        // bills[2] is p1, fully written off. bills[0] is p2 with 70 - 60 = 10 left.
        assertEquals("writeoff", bills[2].getString("writeoffstatus"));
        assertEquals("part_writeoff", bills[0].getString("writeoffstatus"));
        same("10", bills[0].getBigDecimal("nowriteoffamt"));
        DynamicObject[] relations = SettleIntWriteOffHelper.getWriteOffRelations(new DynamicObject[]{cur});
        // One relation per bill, in the order processed: p1, rev, p2.
        assertEquals(Arrays.asList("60", "-20", "60"), Arrays.stream(relations)
                .map(r -> r.getBigDecimal("amount").toPlainString()).collect(Collectors.toList()));
        assertEquals(3, SettleIntWriteOffHelper.getWriteOffPreIntBills(new DynamicObject[]{cur}).length);

        // a negative amount goes back onto the earliest bill only
        SettleIntWriteOffHelper.writeOffPreInts(new DynamicObject[]{bills[0], bills[2]}, amount("-60"), 78L);
        // -60 restores all of p1's 60, so p1 returns to no_writeoff, while p2 is untouched.
        assertEquals("no_writeoff", bills[2].getString("writeoffstatus"));
        assertEquals("part_writeoff", bills[0].getString("writeoffstatus"));
        // The negative run writes a single relation under batch 78.
        assertEquals(1, DataStore.load("ifm_instwriteoff_relation", new QFilter("batchnoid", "=", 78L).toArray(),
                null, -1).length);
        // p2 had 80 written off (20 before plus 60 above), and the expected no_writeoff is
        // consistent with all of it being returned.
        SettleIntWriteOffHelper.updatePreIntBill(bills[0], amount("80"), false);
        assertEquals("no_writeoff", bills[0].getString("writeoffstatus"));
    }

    @Test
    void doPushSavesOneBillPerRowUnderLocks() {
        DynamicObject batch = batch("ifm_intbill_batch_pre");
        // Saves one bill per row and writes the bill id, status and bill number back onto the row.
        SettleIntWriteOffHelper.doPush(batch);
        DynamicObject row = batch.getDynamicObjectCollection("entry").get(0);
        DynamicObject saved = TmcDataServiceHelper.loadSingle(row.get("intbillid"), BILL);
        assertEquals("success", row.getString("status"));
        assertEquals(saved.getString("billno"), row.getString("intdetailnum"));
        assertEquals("preint", saved.getString("biztype"));
        same("5", saved.getBigDecimal("nowriteoffamt"));
        // deposit and intamount are expected from the row's detail tag.
        same("2000", saved.getBigDecimal("deposit"));
        same("5.5", saved.getBigDecimal("intamount"));
        // A pre batch is expected to give category "jx", while the current batch below gives "lx".
        assertEquals("jx", saved.getDynamicObjectCollection("entry").get(0).getString("instctg"));
        assertEquals(id(org), saved.getLong("scorg"));
        assertEquals("B", saved.getString("billstatus"));
        List<String> ids = Collections.singletonList(String.valueOf(id(obj)));
        // doPush left the submit lock on obj free, so the test takes it itself to hold it for the
        // next push.
        assertTrue(MutexServiceHelper.batchRequest(ids, "ifm_intobject", "submit").get(ids.get(0)));

        // a held lock aborts before any bill
        DynamicObject held = batch("ifm_intbill_batch_pre");
        KDBizException e = assertThrows(KDBizException.class, () -> SettleIntWriteOffHelper.doPush(held));
        // Released before the assertions, so a failing assertion does not leave the lock held.
        MutexServiceHelper.batchRelease(ids, "ifm_intobject", "submit");
        assertTrue(e.getMessage().contains("OBJ1正在下推"), e.getMessage());
        // Only the first push's bill exists, so the held lock stopped the second push before it
        // saved anything.
        assertEquals(1, DataStore.load(BILL, null, null, -1).length);
    }

    @Test
    void doPushReturnsBatchToSavedWhenARowFailsToSave() {
        // row 2's comment is too long for the bill table's column, so its save fails
        DB.executeBatch(DBRoute.meta, "INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME) VALUES (?, ?)",
                Collections.singletonList(new Object[]{BILL, "T_IFM_PUSHTEST"}));
        DB.executeBatch(DBRoute.meta, "CREATE TABLE IF NOT EXISTS T_IFM_PUSHTEST (FID BIGINT PRIMARY KEY, "
                + "FINTCOMMENT VARCHAR(8))", Collections.singletonList(new Object[0]));
        // The finally removes the mapping so later saves of the bill entity behave normally. The
        // table itself stays, which is why it is created only if missing.
        try {
            DynamicObject batch = batch("ifm_intbill_batch_current");
            DynamicObject obj2 = save("ifm_intobject", "biztype", "internal", "org", org);
            DynamicObject row2 = batch.getDynamicObjectCollection("entry").addNew();
            row2.set("intobject", obj2);
            row2.set("intcomment", "far too long a comment");
            row2.set("intdetail_tag", tag());
            KDBizException e = assertThrows(KDBizException.class, () -> SettleIntWriteOffHelper.doPush(batch));
            assertTrue(e.getMessage().contains("有提交失败的记录"), e.getMessage());
            DynamicObject back = load(batch);
            // On failure the batch goes back to status A and is stored that way.
            assertEquals("A", back.getString("billstatus"));
            DynamicObject row = back.getDynamicObjectCollection("entry").get(0);
            // The first row is unlinked even though its bill was saved, as the load below shows.
            assertNull(row.get("intbillid"));
            assertEquals("", row.getString("status"));
            // the failing row's save returned a failure without throwing: the row keeps no bill and its comment
            DynamicObject failed = back.getDynamicObjectCollection("entry").get(1);
            assertEquals(Arrays.asList(null, null, "far too long a comment"),
                    Arrays.asList(failed.get("intbillid"), failed.get("status"), failed.get("intcomment")));
            // The first row's bill remains stored with the current-batch values.
            DynamicObject saved = DataStore.load(BILL, null, null, -1)[0];
            assertEquals("currentint", saved.getString("biztype"));
            assertEquals("lx", saved.getDynamicObjectCollection("entry").get(0).getString("instctg"));
        } finally {
            DB.executeBatch(DBRoute.meta, "DELETE FROM t_meta_mainentityinfo WHERE FID = ?",
                    Collections.singletonList(new Object[]{BILL}));
        }
    }

    @Test
    void doPushFailsABatchWithARowWithoutAnInterestObject() {
        DynamicObject batch = batch("ifm_intbill_batch_current");
        // A row with no interest object is enough to fail the whole batch the same way.
        batch.getDynamicObjectCollection("entry").addNew();
        KDBizException e = assertThrows(KDBizException.class, () -> SettleIntWriteOffHelper.doPush(batch));
        assertTrue(e.getMessage().contains("有提交失败的记录"), e.getMessage());
        DynamicObject back = load(batch);
        assertEquals("A", back.getString("billstatus"));
        assertNull(back.getDynamicObjectCollection("entry").get(0).get("intbillid"));
    }

    /**
     * Saves a new CNY currency and a submitted batch with one row for obj: start 2026-01-01,
     * actual interest 5, type "lx", plus a detail tag.
     */
    private DynamicObject batch(String entity) {
        DynamicObject cur = save("bd_currency", "number", "CNY");
        DynamicObject batch = TestData.build(entity, "billno", "PB", "settlecenter", sc,
                "bizdate", date("2026-01-31"), "billstatus", "B");
        DynamicObject row = batch.getDynamicObjectCollection("entry").addNew();
        row.set("intobject", obj);
        row.set("currency", cur);
        row.set("startdate", date("2026-01-01"));
        row.set("actualinstamt", amount("5"));
        row.set("inttype", "lx");
        row.set("intdetail_tag", tag());
        SaveServiceHelper.save(new DynamicObject[]{batch});
        return batch;
    }

    @Test
    void setScOrgByObjectType() {
        DynamicObject ext = save("ifm_intobject", "biztype", "external", "accountorg", save("bos_org"));
        DynamicObject b = TestData.build(BILL, "settlecenter", sc);
        SettleIntWriteOffHelper.setScOrg(b, ext);
        assertEquals(id(ext.getDynamicObject("accountorg")), b.getLong("scorg"));
        SettleIntWriteOffHelper.setScOrg(b, obj);
        assertEquals(id(org), b.getLong("scorg"));
        b.set("settlecenter", null);
        SettleIntWriteOffHelper.setScOrg(b, obj);
        assertEquals(0L, b.getLong("scorg"));
    }

    @Test
    void auditIntBillAuditsBatchAmountAndMarksFailures() {
        // The batch row carries 8 while the bill holds 5. Auditing is expected to copy 8 onto the
        // bill first.
        DynamicObject ok = bill("preint", "B", "no_writeoff", "actualinstamt", amount("5"));
        // Already audited, so auditing it fails and its row is marked "fail" with a comment.
        DynamicObject done = bill("preint", "C", "no_writeoff");
        DynamicObject batch = TestData.build("ifm_intbill_batch_pre");
        DynamicObjectCollection entry = batch.getDynamicObjectCollection("entry");
        entry.addNew().set("intbillid", ok.getPkValue());
        entry.get(0).set("actualinstamt", amount("8"));
        entry.addNew().set("intbillid", done.getPkValue());
        SettleIntWriteOffHelper.auditIntBill(batch);
        assertEquals("C", load(ok).getString("billstatus"));
        same("8", load(ok).getBigDecimal("actualinstamt"));
        // A successful row keeps a null status.
        assertNull(entry.get(0).get("status"));
        assertEquals("fail", entry.get(1).getString("status"));
        assertTrue(entry.get(1).getString("intcomment").startsWith("利息单审核失败："));
    }

    @Test
    void deleteRecInfoCancelsTransfersAndWalksReceiptBack() {
        DynamicObject cur = bill("currentint", "C", "no_writeoff");
        // The transfer and the receipt link to cur through sourcebillid. The receipt is in status
        // D.
        DynamicObject t1 = save("ifm_rectransbill", "sourcebillid", id(cur));
        DynamicObject paid = save("cas_recbill", "sourcebillid", id(cur), "billstatus", "D");
        SettleIntWriteOffHelper.deleteRecInfo(cur);
        Object p = id(paid);
        // The expected order is: cancel the transfer (key spelled "canclepay"), cancel the
        // receipt, unaudit, then delete.
        assertEquals(Arrays.asList("canclepay ifm_rectransbill [" + id(t1) + "]", "cancelrec cas_recbill [" + p + "]",
                "unaudit cas_recbill [" + p + "]", "delete cas_recbill [" + p + "]"), log());
        assertNull(load(paid));

        // Clears the log so the next assertion sees only the second call's operations.
        TmcOperateServiceHelper.clearOperationLog();
        DynamicObject submitted = save("cas_recbill", "sourcebillid", id(cur), "billstatus", "B");
        SettleIntWriteOffHelper.deleteRecInfo(cur);
        // The first logged operation is skipped. A receipt in status B is expected to be only
        // unsubmitted, then deleted.
        assertEquals(Arrays.asList("unsubmit cas_recbill [" + id(submitted) + "]", "delete cas_recbill ["
                + id(submitted) + "]"), log().subList(1, 3));
    }
}
