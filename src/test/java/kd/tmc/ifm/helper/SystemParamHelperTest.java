/*
 * Checks that the system parameter lookups read the mon app's parameters at org 100000: the yzj
 * app id and the data source are found there, starting from TestData.reset before each test.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.ifm.TestData;

class SystemParamHelperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void monParamsAtRootOrg() {
        save("bos_appparam", "app", "mon", "org", 100000L, "key", "mon_yzj_appid", "value", "yzj-1");
        save("bos_appparam", "app", "mon", "org", 100000L, "key", "mon_datasource", "value", "ds");
        save("bos_appparam", "app", "mon", "org", 200L, "key", "mon_x", "value", "org");
        save("bos_appparam", "app", "ifm", "org", 100000L, "key", "mon_x", "value", "app");
        assertEquals("yzj-1", SystemParamHelper.getYzjAppId());
        assertEquals("ds", SystemParamHelper.getDataSource());
        // mon_x is saved only at org 200 or under app ifm, so null shows that neither of those is
        // consulted.
        assertNull(SystemParamHelper.getParam("mon_x"));
    }
}
