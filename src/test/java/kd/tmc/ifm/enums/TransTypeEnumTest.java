/*
 * Checks TransTypeEnum's name lookup and its code predicates. Each predicate runs over codes 1 to
 * 15, and the set of codes it accepts is compared as one string, so a check that gains or loses a
 * code fails.
 */
package kd.tmc.ifm.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class TransTypeEnumTest {

    @Test
    void namesAndTypeChecks() {
        assertEquals("定期收益", TransTypeEnum.getName("15"));
        assertEquals("内部扣款", TransTypeEnum.getName("6"));
        assertEquals("银行扣款", TransTypeEnum.BANK_DEDUCTION.getName());
        // No type has code 13, so its name lookup yields null.
        assertNull(TransTypeEnum.getName("13"));
        // the codes each check accepts, among "1".."15"
        assertEquals("1", codes(TransTypeEnum::isAgentPay));
        assertEquals("10", codes(TransTypeEnum::isBankDeduction));
        assertEquals("14", codes(TransTypeEnum::isLinkagePAY));
        assertEquals("2", codes(TransTypeEnum::isInnerTransfer));
        assertEquals("3", codes(TransTypeEnum::isInnerFundTransfer));
        assertEquals("5", codes(TransTypeEnum::isInnerFundCollection));
        assertEquals("12", codes(TransTypeEnum::isRelease));
        assertEquals("11", codes(TransTypeEnum::isDeposit));
        assertEquals("6", codes(TransTypeEnum::isInnerDeduction));
        assertEquals("7", codes(TransTypeEnum::isLoanRegain));
        assertEquals("8", codes(TransTypeEnum::isLoanInterest));
        // The group checks accept several codes, and these strings pin each group exactly; for
        // example, auto-pay covers seven codes but not 1, 5, 10 or 14.
        assertEquals("2 3 6 7 8 11 12", codes(TransTypeEnum::isAutoPayType));
        assertEquals("1 2 6 14", codes(TransTypeEnum::isInnerPayType));
        assertEquals("1 3", codes(TransTypeEnum::isBookJournalType));
    }

    /**
     * Appends each accepted code in ascending order, separated by single spaces, so checks
     * accepting 1 and 3 give "1 3"; a check that accepts none gives the empty string.
     */
    private static String codes(Predicate<String> check) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            if (check.test(String.valueOf(i))) {
                sb.append(sb.length() == 0 ? "" : " ").append(i);
            }
        }
        return sb.toString();
    }
}
