package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.ifm.TestData;
import kd.tmc.ifm.enums.InnerAccountFrozenTypeEnum;

class InnerAcctFrozenHelperTest {

    private static final String AMOUNT_FROZEN = InnerAccountFrozenTypeEnum.AMOUNT_FROZEN.getValue();

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void latestAuditedFreezeDecidesTheFrozenTotal() {
        DynamicObject acct = save("ifm_inneracct", "number", "IA-1");
        save("ifm_accountfrozen", "account", acct, "billstatus", "C", "frozentype", AMOUNT_FROZEN,
                "applydate", date("2026-01-05"), "auditdate", date("2026-01-05"), "totalfrozenamount", amount("300"));
        save("ifm_accountfrozen", "account", acct, "billstatus", "C", "frozentype", AMOUNT_FROZEN,
                "applydate", date("2026-01-10"), "auditdate", date("2026-01-10"), "totalfrozenamount", amount("450"));

        assertEquals(0, amount("450").compareTo(
                InnerAcctFrozenHelper.getTotalFrozenAmountByInnerAcctId(id(acct), date("2026-01-31"))));
        assertEquals(0, amount("300").compareTo(
                InnerAcctFrozenHelper.getTotalFrozenAmountByInnerAcctId(id(acct), date("2026-01-07"))));
    }
}
