package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.ifm.TestData;

class InnerAcctBalanceHelperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void innerAccountBalanceThroughThePassThrough() {
        DynamicObject inner = save("ifm_inneracct", "number", "IA-1");
        DynamicObject bank = save("bd_accountbanks", "bankaccountnumber", "IA-1");
        save("ifm_accountbalance", "accountbank", bank, "bizdate", date("2026-01-10"), "amount", amount("100"));
        save("ifm_accountbalance", "accountbank", bank, "bizdate", date("2026-01-20"), "amount", amount("60"));
        same("100", InnerAcctBalanceHelper.getInnerAcctCurBalance(id(inner), date("2026-01-15")));
    }
}
