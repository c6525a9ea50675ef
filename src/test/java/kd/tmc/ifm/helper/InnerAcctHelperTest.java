/*
 * Tests InnerAcctHelper's lookups and updates around inner accounts. It covers finding which
 * entities reference a record, building the message that names them, and loading a bank account's
 * in-transit cash bills. It also covers copying an inner account's data onto its linked bank
 * account and enabling interest objects. Business records are saved through TestData and reset
 * before each test. The metadata test instead writes rows straight into metadata tables on the
 * meta route, and removes them in a finally block.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.build;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.ifm.TestData;

class InnerAcctHelperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void refEntityNamesLeaveOutIgnoredEntities() {
        DynamicObject acct = save("ifm_inneracct", "number", "IA-1");
        // ifm_inneracctbal references the account but is expected to be left out as ignored, so
        // the name list stays empty.
        save("ifm_inneracctbal", "inneracct", acct);
        List<String> names = InnerAcctHelper.getRefEntityNames("ifm_inneracct", id(acct),
                InnerAcctHelper.INNERACCT_IGNORE_REF_ON_DELETE);
        assertTrue(names.isEmpty());
        // An empty list gives null, not an empty message.
        assertNull(InnerAcctHelper.buildRefMessage(names));
        save("ifm_accountbalance", "inneracct", acct);
        // An ifm_accountbalance reference is reported by its display name.
        assertEquals(Collections.singletonList("内部账户余额"), InnerAcctHelper.getRefEntityNames("ifm_inneracct",
                id(acct), InnerAcctHelper.INNERACCT_IGNORE_REF_ON_DELETE));
        // Names are joined with commas inside the quotes.
        assertEquals("“A,B”引用该账户", InnerAcctHelper.buildRefMessage(Arrays.asList("A", "B")));
    }

    @Test
    void refObjectTypesOfSameTableEntities() {
        // t4_a and t4_b share one table, written in different case (T_T4/FID against t_t4/fid).
        // t4_c has a table of its own.
        sql("INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES (?, ?, ?)",
                "t4_a", "T_T4", "FID", "t4_b", "t_t4", "fid", "t4_c", "T_T4C", "FID");
        // For t4_a the expected refs are r1, which points at it, and r2, which points at t4_b on
        // the same table. r3 has an assist type, r4 has no table name, and r6 has no entitydesign
        // row; none of them appear. r5 alone refers to t4_c.
        sql("INSERT INTO t_meta_objecttyperef (FOBJECTTYPEID, FREFOBJECTTYPEID, FTABLENAME, FASSTTYPEID) VALUES (?, ?, ?, ?)",
                "t4_r1", "t4_a", "T1", null, "t4_r2", "t4_b", "T2", null, "t4_r3", "t4_a", "T3", "asst",
                "t4_r4", "t4_b", null, null, "t4_r5", "t4_c", "T5", null, "t4_r6", "t4_a", "T6", null);
        sql("INSERT INTO t_meta_entitydesign (FNUMBER) VALUES (?)", "t4_r1", "t4_r2", "t4_r3", "t4_r4", "t4_r5");
        // The finally deletes every t4_ row even when an assertion fails, so these metadata rows
        // outlive no run.
        try {
            List<String> refs = new ArrayList<>(InnerAcctHelper.getRefEntityNames("t4_a"));
            // Sorted so the assertion does not depend on the order the helper returns.
            Collections.sort(refs);
            assertEquals(Arrays.asList("t4_r1", "t4_r2"), refs);
            assertEquals(Collections.singletonList("t4_r5"), InnerAcctHelper.getRefEntityNames("t4_c"));
        } finally {
            sql("DELETE FROM t_meta_mainentityinfo WHERE FID LIKE ?", "t4_%");
            sql("DELETE FROM t_meta_objecttyperef WHERE FOBJECTTYPEID LIKE ?", "t4_%");
            sql("DELETE FROM t_meta_entitydesign WHERE FNUMBER LIKE ?", "t4_%");
        }
    }

    /**
     * Runs one statement as a batch, one row per placeholder set. For example, 4 placeholders and
     * 24 values give 6 rows.
     */
    private static void sql(String sql, Object... values) {
        // Counts the placeholders by how much shorter the statement gets without them.
        int n = sql.length() - sql.replace("?", "").length();
        List<Object[]> rows = new ArrayList<>();
        // If values is not a multiple of n, copyOfRange pads the last row with nulls.
        for (int i = 0; i < values.length; i += n) {
            rows.add(Arrays.copyOfRange(values, i, i + n));
        }
        DB.executeBatch(DBRoute.meta, sql, rows);
    }

    @Test
    void inTransitBillsOfBankAccount() {
        DynamicObject bank = save("bd_accountbanks", "number", "B-1");
        // Only R1 (status B) and P1 (status D) are expected. R2 (D) and P2 (A) are not, so the
        // in-transit statuses differ per bill type.
        save("cas_recbill", "billno", "R1", "billstatus", "B", "accountbank", bank);
        save("cas_recbill", "billno", "R2", "billstatus", "D", "accountbank", bank);
        save("cas_paybill", "billno", "P1", "billstatus", "D", "payeracctbank", bank);
        save("cas_paybill", "billno", "P2", "billstatus", "A", "payeracctbank", bank);
        save("cas_agentpaybill", "billno", "G1", "billstatus", "C", "payeracctbank", bank);
        assertEquals("[R1]", billnos("cas_recbill", id(bank)));
        assertEquals("[P1]", billnos("cas_paybill", id(bank)));
        assertEquals(1, InnerAcctHelper.loadRelBill("cas_agentpaybill", id(bank)).size());
        // cas_bankjournal gets no filters, giving an empty list.
        assertTrue(InnerAcctHelper.getQfilters("cas_bankjournal", id(bank)).isEmpty());
    }

    private static String billnos(String billType, long bankId) {
        // Returns the bill numbers in list form, such as "[R1]".
        return InnerAcctHelper.loadRelBills(billType, bankId).stream().map(r -> r.getString("billno"))
                .collect(Collectors.toList()).toString();
    }

    @Test
    void updateBankAcctCopiesInnerAccount() {
        DynamicObject cur1 = save("bd_currency", "number", "CNY");
        DynamicObject cur2 = save("bd_currency", "number", "USD");
        // Two currencies on the inner account, while the bank account gets a third. The update is
        // expected to replace the bank account's currency with CNY then USD, in that order.
        DynamicObject inner = build("ifm_inneracct", "name", "N1", "number", "IA-1", "acctprop", "p", "accttype", "t");
        inner.getDynamicObjectCollection("currency").addNew().set("fbasedataid", cur1);
        inner.getDynamicObjectCollection("currency").addNew().set("fbasedataid", cur2);
        SaveServiceHelper.save(new DynamicObject[]{inner});
        DynamicObject org = save("bos_org");
        DynamicObject bank = build("am_accountbank", "inneracct", inner, "acctstatus", "normal", "company", org);
        bank.getDynamicObjectCollection("currency").addNew().set("fbasedataid", save("bd_currency"));
        SaveServiceHelper.save(new DynamicObject[]{bank});

        Map<String, String> option = new HashMap<>();
        option.put("isNeedInsertHistory", "true");
        // With isNeedInsertHistory and no applyid, the org query finds no bank account. The fields
        // are still copied and the status becomes changing.
        InnerAcctHelper.updateBankAcct(inner, option);
        assertTrue(BankAccountHelper.getBankAccountsPkByOrgs(Collections.singleton(id(org))).isEmpty());
        DynamicObject got = DataStore.loadSingle(id(bank), "bd_accountbanks");
        // name fills name and acctname, number fills number and bankaccountnumber, acctprop goes
        // to accttype, and accttype goes to acctstyle.
        assertEquals("N1|N1|IA-1|IA-1|p|t|changing", String.join("|", got.getString("name"),
                got.getString("acctname"), got.getString("number"), got.getString("bankaccountnumber"),
                got.getString("accttype"), got.getString("acctstyle"), got.getString("acctstatus")));
        assertEquals(Arrays.asList(id(cur1), id(cur2)), Arrays.asList(got.getDynamicObjectCollection("currency")
                .stream().map(r -> r.getLong("fbasedataid")).toArray()));

        option.put("applyid", "1");
        // Once applyid is set, the same update leaves the bank account found by its org.
        InnerAcctHelper.updateBankAcct(inner, option);
        assertEquals(Collections.singletonList(id(bank)),
                BankAccountHelper.getBankAccountsPkByOrgs(Collections.singleton(id(org))));
        // switchProperty maps bank to finorg and passes other names through unchanged.
        assertEquals("finorg", InnerAcctHelper.switchProperty("bank"));
        assertEquals("comment", InnerAcctHelper.switchProperty("comment"));
    }

    @Test
    void intObjectsOfDrawObjectAccountsTakeTheStatus() {
        DynamicObject drawn = save("ifm_inneracct", "isdrawobject", true);
        DynamicObject other = save("ifm_inneracct", "isdrawobject", false);
        DynamicObject o1 = save("ifm_intobject", "enable", "0", "intobject", save("bd_accountbanks", "inneracct", drawn));
        DynamicObject o2 = save("ifm_intobject", "enable", "0", "intobject", save("bd_accountbanks", "inneracct", other));
        // Both ids are passed, but only the interest object of a bank account linked to a
        // draw-object inner account turns to 1.
        InnerAcctHelper.updateIntObjectStatus(Arrays.asList(id(drawn), id(other)), BaseEnableEnum.ENABLE);
        assertEquals("1", DataStore.loadSingle(id(o1), "ifm_intobject").getString("enable"));
        assertEquals("0", DataStore.loadSingle(id(o2), "ifm_intobject").getString("enable"));
    }
}
