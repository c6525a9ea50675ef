/*
 * Checks OrgHelper against stored rows. It reads permitted orgs from perm_userorg for one app,
 * entity and permission item. It picks a main entity org from the default org view, preferring the
 * shallowest level and then the lowest number, and only among orgs whose cash init names a rate
 * table.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.ifm.TestData;

class OrgHelperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void permOrgsOfUser() {
        // User 1 has a duplicate row for org 10, which the returned set collapses. The no-argument
        // form is expected to answer for user 1.
        for (long[] r : new long[][]{{1, 10}, {1, 11}, {1, 10}, {2, 12}}) {
            save("perm_userorg", "user", r[0], "org", r[1], "app", "mon", "entity", "mon_index_card_m",
                    "permitem", "47150e89000000ac");
        }
        // A row for another entity, so org 13 is left out.
        save("perm_userorg", "user", 1L, "org", 13L, "app", "mon", "entity", "other", "permitem", "47150e89000000ac");
        assertEquals(new HashSet<>(Arrays.asList(10L, 11L)), OrgHelper.getPermOrgs());
        assertEquals(Collections.singleton(12L), OrgHelper.getPermOrgs(2L));
    }

    @Test
    void mainEntityOrgIsShallowestThenLowestNumber() {
        // Only the default view counts, so e, although at level 0 and ready, is ignored.
        DynamicObject view = save("bos_org_view", "treetype", "08", "isdefault", true);
        DynamicObject otherView = save("bos_org_view", "treetype", "08", "isdefault", false);
        // a sits at level 2, while b ("03") and c ("01") share level 1, and d at level 0 has no
        // rate table. So c wins: d is excluded, level 1 beats level 2, and "01" sorts before "03".
        long a = org("02", view, 2, true);
        long b = org("03", view, 1, true);
        long c = org("01", view, 1, true);
        long d = org("00", view, 0, false);
        long e = org("00", otherView, 0, true);
        assertEquals(c, OrgHelper.getMainEntityOrgId(new HashSet<>(Arrays.asList(a, b, c, d, e))));
        // With no qualifying org the result is 0.
        assertEquals(0L, OrgHelper.getMainEntityOrgId(new HashSet<>(Arrays.asList(d, e))));
    }

    /** An org in the view at the level, with a cash init row naming a rate table when ready. */
    private static long org(String number, DynamicObject view, int level, boolean ready) {
        DynamicObject org = save("bos_org", "number", number);
        save("bos_org_structure", "org", org, "view", view, "level", level);
        // When ready is false the rate table is null, which disqualifies the org from being
        // chosen.
        save("cas_cashmgtinit", "org", org, "standardcurrency", save("bd_currency"), "exratetable",
                ready ? save("bd_exratetable") : null);
        return id(org);
    }
}
