/*
 * Tests InnerAccountBalanceHelper's balance reads, key column digest, account links and
 * valid-balance updates. Setup makes one inner account and a bank account linked to it, holding
 * balances of 100, 120 and 130 on the 10th, 12th and 13th. The freeze rows are audited amount
 * freezes on the inner account. The valid balance tests subtract these freezes from those
 * balances.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.ifm.TestData;

class InnerAccountBalanceHelperTest {

    private DynamicObject cny;
    private DynamicObject inner;
    private DynamicObject bank;

    @BeforeEach
    void reset() {
        TestData.reset();
        cny = save("bd_currency", "number", "CNY");
        inner = save("ifm_inneracct", "number", "IA-1");
        // Number, bank account number and inneracct link all point to IA-1.
        bank = save("bd_accountbanks", "bankaccountnumber", "IA-1", "number", "IA-1", "inneracct", inner);
        balance("2026-01-10", "100");
        balance("2026-01-12 15:00", "120");
        balance("2026-01-13", "130");
    }

    private void balance(String day, String amount) {
        save("ifm_accountbalance", "accountbank", bank, "currency", cny, "bizdate", date(day), "amount", amount(amount));
    }


    /**
     * Apply, audit and create dates are all set to the same day, with status C.
     */
    private void freeze(String day, String amount) {
        save("ifm_accountfrozen", "account", inner, "billstatus", "C", "frozentype", "amountfrozen", "applydate", date(day),
                "auditdate", date(day), "createtime", date(day), "totalfrozenamount", amount(amount));
    }

    @Test
    void balancesOfTheBankAccount() {
        // The current balance is the latest row, 130 on the 13th.
        same("130", InnerAccountBalanceHelper.getCurrentBalance(id(bank), id(cny)));
        // the whole of the 12th counts, the 13th does not
        same("120", InnerAccountBalanceHelper.getBalance(id(bank), id(cny), date("2026-01-12")));
        // through InnerAcctBalanceHelper, which passes every call on unchanged; a row at the very time asked counts
        same("120", InnerAcctBalanceHelper.getInnerAcctCurBalance(id(inner), date("2026-01-12 15:00")));
        DynamicObject unlinked = save("ifm_inneracct", "number", "IA-2");
        // An inner account with no linked bank account gives 0.
        same("0", InnerAccountBalanceHelper.getInnerAcctCurBalance(id(unlinked), date("2026-01-31")));
    }

    @Test
    void keyColumnIsTheDigestOfTheFixedText() throws Exception {
        // Keys are in alphabetical order with a value after each; the date is written as a
        // timestamp at midnight.
        String text = "accountbank:2,bizdate:2026-01-12 00:00:00.0,company:1,currency:3,";
        String expected = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        // genKeyCol gives the Base64 form of the SHA-256 digest of that UTF-8 text.
        assertEquals(expected, InnerAccountBalanceHelper.genKeyCol(1L, 2L, 3L, date("2026-01-12")));
        // A time of day changes the text and so the key; genKeyCol does not truncate the date.
        assertNotEquals(expected, InnerAccountBalanceHelper.genKeyCol(1L, 2L, 3L, date("2026-01-12 10:30")));
    }

    @Test
    void linksGoByNumber() {
        // The link is resolved in both directions, from inner account to bank account and back.
        assertEquals(id(bank), InnerAccountBalanceHelper.getAccountBankIdByInnerAcctId(id(inner)));
        assertEquals(id(inner), InnerAccountBalanceHelper.getInnerAcctIdByAcctId(id(bank)));
    }

    @Test
    void updateValidBalanceWritesRowsFromTheDayOn() {
        freeze("2026-01-11", "50");
        // The update starts from the 12th, so the row on the 10th is not written.
        InnerAccountBalanceHelper.updateValidBalanceByInnerAcctId(id(inner), date("2026-01-12 18:00"));
        List<DynamicObject> rows = QueryServiceHelper.query("ifm_accountbalance", "amount,valibalance,freezebalance",
                null, "bizdate");
        assertNull(rows.get(0).get("valibalance"));
        // 120 on the 12th minus the 50 frozen on the 11th gives 70; the 13th gives 130 - 50 = 80.
        same("70", rows.get(1).getBigDecimal("valibalance"));
        same("50", rows.get(1).getBigDecimal("freezebalance"));
        same("80", rows.get(2).getBigDecimal("valibalance"));
        // valid balance is clamped at zero
        same("0", InnerAccountBalanceHelper.getValidBalanceByAcctBankId(id(bank), date("2026-01-12"), amount("30")));
        same("40", InnerAccountBalanceHelper.getValidBalanceByAcctBankId(id(bank), date("2026-01-12"), amount("90")));
    }

    @Test
    void batchUpdateSetsRowsInMemoryFromTheFirstFreeze() {
        freeze("2026-01-11", "50");
        freeze("2026-01-13", "125");
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(
                BusinessDataServiceHelper.load("ifm_accountbalance", "amount,bizdate,valibalance", null)));
        // The list is reversed before the call, and the assertions check rows by position in the
        // reversed list.
        Collections.reverse(rows);
        // Rows are changed in memory only; nothing is saved here.
        InnerAccountBalanceHelper.batchUpdateValBalance(id(bank), rows);
        assertNull(rows.get(0).get("valibalance"));
        same("70", rows.get(1).getBigDecimal("valibalance"));
        same("5", rows.get(2).getBigDecimal("valibalance"));
    }
}
