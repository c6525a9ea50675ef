// Stand-in for the treasury base library's app parameter reader; only the members this module calls.
package kd.tmc.fbp.common.helper;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** Reads the platform's app parameters (the {@code bos_appparam} records: app, org, key, value). */
public class TmcParameterHelper {

    /** The value of the app's parameter for the org, or null when not set. */
    public static String getAppStringParameter(String appId, Long orgId, String key) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(appId, null, orgId, 0L), key);
        return value == null ? null : value.toString();
    }

    /** True when the value is "true" (or "1"); false when it is anything else or not set. */
    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        String value = getAppStringParameter(appId, orgId, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
