/*
 * Tests which transfer bill ids the validator helpers report: those referenced by inner details or
 * voucher trackers, and those with details dated before the centre's accept date.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.ifm.TestData;

class TransValidatorHelperTest {

    private static final String PAY = "ifm_transhandlebill";

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void billsReferencedByDetailsOrVouchers() {
        long a = id(save(PAY)), b = id(save(PAY)), c = id(save(PAY));
        // Only details of this source type with isdowntobankstate true count, and a's two details
        // count once, giving a and b. Ids in the third argument's set are left out.
        for (long bill : new long[]{a, a, b}) {
            save("ifm_transdetail", "sourcebilltype", PAY, "sourcebillid", bill, "isdowntobankstate", true);
        }
        save("ifm_transdetail", "sourcebilltype", PAY, "sourcebillid", c, "isdowntobankstate", false);
        save("ifm_transdetail", "sourcebilltype", "ifm_rectransbill", "sourcebillid", c, "isdowntobankstate", true);
        List<Long> ids = Arrays.asList(a, b, c);
        assertEquals(2, TransValidatorHelper.checkTransDetailRef(PAY, ids, null).size());
        assertEquals(Collections.singleton(a), TransValidatorHelper.checkTransDetailRef(PAY, ids, Collections.singleton(b)));

        // Only the tracker whose billtype matches is reported, so c's tracker is ignored.
        save("ai_daptracker", "billtype", PAY, "sourcebillid", b);
        save("ai_daptracker", "billtype", "ifm_rectransbill", "sourcebillid", c);
        assertEquals(Collections.singleton(b), TransValidatorHelper.hasVoucherList(PAY, ids));
    }

    @Test
    void detailsBeforeTheCentreAcceptDate() {
        DynamicObject centre = save("bd_finorginfo");
        DynamicObject other = save("bd_finorginfo");
        save("ifm_settcentersetting", "settlecenter", centre, "acceptdate", date("2026-03-01"));
        long early = id(save(PAY)), onTime = id(save(PAY)), unset = id(save(PAY));
        // Only a detail dated strictly before 2026-03-01 is reported. The detail on that date
        // passes, and a bank with no centre setting is not checked.
        save("ifm_transdetail", "sourcebilltype", PAY, "sourcebillid", early, "bank", centre, "bizdate", date("2026-02-28"));
        save("ifm_transdetail", "sourcebilltype", PAY, "sourcebillid", onTime, "bank", centre, "bizdate", date("2026-03-01"));
        save("ifm_transdetail", "sourcebilltype", PAY, "sourcebillid", unset, "bank", other, "bizdate", date("2026-01-01"));
        assertEquals(Collections.singleton(early),
                TransValidatorHelper.checkSetterCenterAcceptdate(PAY, Arrays.asList(early, onTime, unset)));
    }
}
