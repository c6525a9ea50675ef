/*
 * Checks that verifyCurrentBankIntBill returns null for an unsaved bill in status C and returns a
 * message for status B.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.build;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PushRecBillVerifyHelperTest {

    @Test
    void onlyAuditedBillPasses() {
        assertNull(PushRecBillVerifyHelper.verifyCurrentBankIntBill(build("ifm_currentbankint", "billstatus", "C")));
        assertEquals("请选择已审核的单据。",
                PushRecBillVerifyHelper.verifyCurrentBankIntBill(build("ifm_currentbankint", "billstatus", "B")));
    }
}
