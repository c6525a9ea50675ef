/*
 * Tests InitInnerAcctBalanceHelper's initial writes against a store cleared before each test. One
 * test creates an opening transaction detail and the other writes opening balance rows for inner
 * accounts. Each test reads the stored rows back with QueryServiceHelper and checks their fields.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.ifm.TestData;

class InitInnerAcctBalanceHelperTest {

    private DynamicObject cny;
    private DynamicObject org;

    @BeforeEach
    void reset() {
        TestData.reset();
        cny = save("bd_currency", "number", "CNY");
        org = save("bos_org", "number", "O1");
    }

    @Test
    void createInitTransDetailSavesACreditDetail() {
        // The account carries the company, bank and settlement org that the detail row copies
        // from.
        DynamicObject acct = save("bd_accountbanks", "company", org, "bank", save("bd_finorginfo"), "scorg", org);
        // The business time is 11:00, but the stored bizdate is asserted as the bare day.
        InitInnerAcctBalanceHelper.createInitTransDetail(acct, cny, amount("88.50"), date("2026-01-05 11:00"));

        // A null filter is used because this call writes the only transaction detail in the store.
        DynamicObject d = QueryServiceHelper.queryOne("ifm_transdetail",
                "company,accountbank,currency,bizdate,creditamount,debitamount,biztype", null);
        same("88.50", d.getBigDecimal("creditamount"));
        // The amount goes to the credit side only; the debit side is zero.
        assertEquals(0, d.getBigDecimal("debitamount").signum());
        assertEquals(id(org), d.getLong("company"));
        assertEquals(id(acct), d.getLong("accountbank"));
        assertEquals(id(cny), d.getLong("currency"));
        assertEquals(date("2026-01-05"), d.getDate("bizdate"));
        assertEquals("pt", d.getString("biztype"));
    }

    @Test
    void saveAccountBalanceWritesAZeroRowPerLinkedAccount() {
        DynamicObject inner = save("ifm_inneracct", "number", "IA-1");
        DynamicObject acct = save("bd_accountbanks", "inneracct", inner, "company", org, "scorg", org,
                "defaultcurrency", cny, "opendate", date("2026-01-03 10:00"));
        // This account belongs to IA-2, which is not passed below, so no balance row may appear
        // for it.
        save("bd_accountbanks", "inneracct", save("ifm_inneracct", "number", "IA-2"), "opendate", date("2026-01-03"));

        InitInnerAcctBalanceHelper.saveAccountBalance(new Long[] {id(inner)});
        DynamicObjectCollection rows = QueryServiceHelper.query("ifm_accountbalance",
                "accountbank,currency,bizdate,amount,keycol", null);
        // Exactly one row: for the account linked to IA-1.
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals(id(acct), row.getLong("accountbank"));
        assertEquals(id(cny), row.getLong("currency"));
        // The 10:00 open time is stored as the day alone.
        assertEquals(date("2026-01-03"), row.getDate("bizdate"));
        assertEquals(0, row.getBigDecimal("amount").signum());
        // The key column matches genKeyCol for company, account, currency and the truncated open
        // date.
        assertEquals(InnerAccountBalanceHelper.genKeyCol(id(org), id(acct), id(cny), date("2026-01-03")),
                row.getString("keycol"));
    }
}
