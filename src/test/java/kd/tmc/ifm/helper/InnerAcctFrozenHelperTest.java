/*
 * Tests how InnerAcctFrozenHelper turns an inner account's freeze bills into frozen amounts. The
 * account is reached either by its id or through a bank account whose inneracct field points to
 * it. Freezes are written either directly, with a chosen bill status, audit date and create time,
 * or run through the platform's save, submit and audit operations. The assertions check three
 * things: which freeze decides the total on a given date, that an account freeze yields
 * MAX_AMOUNT, and how the per-day map is keyed.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.ifm.TestData;
import kd.tmc.ifm.enums.InnerAccountFrozenTypeEnum;

class InnerAcctFrozenHelperTest {

    /**
     * The enum values, written into each freeze's frozentype field.
     */
    private static final String AMOUNT_FROZEN = InnerAccountFrozenTypeEnum.AMOUNT_FROZEN.getValue();
    private static final String ACCOUNT_FROZEN = InnerAccountFrozenTypeEnum.ACCOUNT_FROZEN.getValue();

    @BeforeEach
    void reset() {
        // Clears saved records so that accounts and freezes from another test are not found by the
        // helper's queries.
        TestData.reset();
    }

    @Test
    void latestAuditedFreezeDecidesTheFrozenTotal() {
        DynamicObject acct = save("ifm_inneracct", "number", "IA-1");
        // Two freezes, applied on 5 Jan and 10 Jan. On 31 Jan the later 450 replaces 300 rather
        // than adding to 750. On 7 Jan only the 5 Jan freeze is in force, so the total is 300.
        audited(acct, AMOUNT_FROZEN, "2026-01-05", "300");
        audited(acct, AMOUNT_FROZEN, "2026-01-10", "450");

        same("450", InnerAcctFrozenHelper.getTotalFrozenAmountByInnerAcctId(id(acct), date("2026-01-31")));
        same("300", InnerAcctFrozenHelper.getTotalFrozenAmountByInnerAcctId(id(acct), date("2026-01-07")));
    }

    /**
     * Saves the bill as given. createtime is set to the audit date so a test controls the creation
     * order too.
     */
    private static void freeze(DynamicObject acct, String status, String type, String apply, String audit, String amount) {
        save("ifm_accountfrozen", "account", acct, "billstatus", status, "frozentype", type, "applydate", date(apply),
                "auditdate", date(audit), "createtime", date(audit), "totalfrozenamount", amount(amount));
    }

    /** A freeze saved, submitted and audited through the platform's operations, which fill createtime and auditdate. */
    private static void audited(DynamicObject acct, String type, String apply, String amount) {
        // Built but not yet stored. The operations then run on the same object in save, submit,
        // audit order.
        DynamicObject frozen = build("ifm_accountfrozen", "account", acct, "frozentype", type, "applydate", date(apply),
                "totalfrozenamount", amount(amount));
        for (String operation : new String[]{"save", "submit", "audit"}) {
            TmcOperateServiceHelper.execOperate(operation, "ifm_accountfrozen", new DynamicObject[]{frozen},
                    OperateOption.create(), true);
        }
    }

    @Test
    void latestAuditNotLatestApplyDecidesAndAccountFreezeIsMax() {
        DynamicObject acct = save("ifm_inneracct", "number", "IA-1");
        DynamicObject bank = save("bd_accountbanks", "inneracct", acct);
        // The account freeze, audited 20 Jan, is expected to give MAX_AMOUNT. The status-B bill
        // audited later on 30 Jan does not displace it.
        freeze(acct, "C", ACCOUNT_FROZEN, "2026-01-05", "2026-01-20", "0");
        freeze(acct, "C", AMOUNT_FROZEN, "2026-01-08", "2026-01-09", "9");
        freeze(acct, "B", AMOUNT_FROZEN, "2026-01-06", "2026-01-30", "11");

        assertEquals(id(acct), InnerAcctFrozenHelper.getInnerAcctIdByAcctBankId(id(bank)));
        assertEquals(InnerAcctFrozenHelper.MAX_AMOUNT,
                InnerAcctFrozenHelper.getTotalFrozenAmountByAcctBankId(id(bank), date("2026-01-31")));
        // A bank account with no inneracct link gives id 0 and a zero total, even with a null
        // date.
        DynamicObject unlinked = save("bd_accountbanks", "number", "X");
        assertEquals(0L, InnerAcctFrozenHelper.getInnerAcctIdByAcctBankId(id(unlinked)));
        assertEquals(0, InnerAcctFrozenHelper.getTotalFrozenAmountByAcctBankId(id(unlinked), null).signum());
    }

    @Test
    void frozenMapKeepsTheLatestCreatedOfEachApplyDay() {
        DynamicObject acct = save("ifm_inneracct", "number", "IA-1");
        DynamicObject bank = save("bd_accountbanks", "inneracct", acct);
        // Both freezes fall on 8 Jan. The one applied at 12:00 was created at 08:00, so the 9
        // created at 09:00 is kept. The key is the apply day, not its time.
        freeze(acct, "C", AMOUNT_FROZEN, "2026-01-08", "2026-01-08 09:00", "9");
        freeze(acct, "C", AMOUNT_FROZEN, "2026-01-08 12:00", "2026-01-08 08:00", "7");
        audited(acct, AMOUNT_FROZEN, "2026-01-05", "3");
        audited(acct, ACCOUNT_FROZEN, "2026-01-05", "0");

        TreeMap<Date, BigDecimal> map = InnerAcctFrozenHelper.getFrozenAmountMapByAcctBankId(id(bank), null);
        assertEquals(2, map.size());
        // On 5 Jan the account freeze was audited after the amount freeze of 3, so that day maps
        // to MAX_AMOUNT.
        assertEquals(InnerAcctFrozenHelper.MAX_AMOUNT, map.get(date("2026-01-05")));
        same("9", map.get(date("2026-01-08")));
    }
}
