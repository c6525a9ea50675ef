// Stand-in for the host platform's app parameter key (kd.bos); only the members this module calls.
package kd.bos.entity.param;

/** The app and org that parameters are read for; the view type and account book are not kept (nothing reads them). */
public class AppParam {
    private final String appId;
    private final Long orgId;

    public AppParam(String appId, String viewType, Long orgId, Long actBookId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public Long getOrgId() {
        return orgId;
    }
}
