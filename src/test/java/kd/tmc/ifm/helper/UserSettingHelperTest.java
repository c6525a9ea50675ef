/*
 * Tests reading and updating the mon user setting of the current user, who is 1 by default in
 * RequestContext.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.ifm.TestData;

class UserSettingHelperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void updateCreatesThenChangesTheCurrentUsersSetting() {
        assertNull(UserSettingHelper.get());
        // Fields are named in one comma list and matched to the values by position. The second
        // update changes only unit, keeping one row with the same id for user 1.
        UserSettingHelper.update("unit,cardorder", new Object[]{"W", "a,b"});
        DynamicObject first = UserSettingHelper.get();
        UserSettingHelper.update("unit", new Object[]{"Y"});
        DynamicObject[] all = BusinessDataServiceHelper.load("mon_usersetting", "id", null);
        assertEquals(1, all.length);
        assertEquals(first.get("id"), UserSettingHelper.get().get("id"));
        assertEquals("1|Y|a,b", all[0].getString("user") + "|" + all[0].getString("unit") + "|"
                + all[0].getString("cardorder"));
    }

    @Test
    void shareUserSettingWinsWhenCached() {
        save("mon_usersetting", "user", 1L);
        DynamicObject shared = save("mon_usersetting", "user", 2L);
        // A cached share user id makes get return that user's setting. It is reset in finally so
        // that a failure does not leave it behind for later tests.
        AppCache.get("mon").put("mon_share_userid", 2L);
        try {
            assertEquals(shared.getPkValue(), UserSettingHelper.get().get("id"));
        } finally {
            AppCache.get("mon").put("mon_share_userid", null);
        }
    }
}
