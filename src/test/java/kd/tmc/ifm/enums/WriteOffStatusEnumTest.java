/*
 * Checks that WriteOffStatusEnum maps each of its four codes to its Chinese name.
 */
package kd.tmc.ifm.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class WriteOffStatusEnumTest {

    @Test
    void nameOfCode() {
        assertEquals("已冲销", WriteOffStatusEnum.getName("writeoff"));
        assertEquals("未冲销", WriteOffStatusEnum.getName("no_writeoff"));
        assertEquals("部分冲销", WriteOffStatusEnum.getName("part_writeoff"));
        assertEquals("红字冲销", WriteOffStatusEnum.getName("red_writeoff"));
        // Lookup is case-sensitive, and an unknown or null code yields null rather than an
        // exception.
        assertNull(WriteOffStatusEnum.getName("WRITEOFF"));
        assertNull(WriteOffStatusEnum.getName(null));
    }
}
