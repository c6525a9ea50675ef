/*
 * Checks LoanBillHelper.validateIfAllowPushLoanBill, which takes a saved loan contract's id and
 * returns an empty string when a loan may be pushed and a message otherwise.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.ifm.TestData;

class LoanBillHelperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void pushAllowedOnlyForOpenContractWithUndrawnAmount() {
        // Registered and executing contracts pass while any undrawn amount remains, even 0.01. A
        // closed status fails on status, and zero undrawn fails.
        assertEquals("", check("executing", "100"));
        assertEquals("", check("registered", "0.01"));
        assertEquals("只有合同状态是已登记或执行中的合同才允许放款", check("closed", "100"));
        assertEquals("该合同借款已全部发放，不能再放款", check("executing", "0"));
    }

    /**
     * Saves a contract with just a status and an undrawn amount, and returns the validation
     * message for its id.
     */
    private static String check(String status, String notDrawn) {
        return LoanBillHelper.validateIfAllowPushLoanBill(id(save("ifm_loancontractbill", "contractstatus", status,
                "notdrawamount", amount(notDrawn))));
    }
}
