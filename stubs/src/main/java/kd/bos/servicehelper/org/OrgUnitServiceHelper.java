// Stand-in for the host platform's org unit service (kd.bos); only the members this module calls.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    /** The platform's root org id. */
    private static final long ROOT_ORG_ID = 100000L;

    public static long getRootOrgId() {
        return ROOT_ORG_ID;
    }
}
