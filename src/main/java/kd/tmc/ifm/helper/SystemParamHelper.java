/*
 * Reads application-level parameters of the "mon" app from the platform parameter cache, for the
 * data source and the Yunzhijia app code.
 */
package kd.tmc.ifm.helper;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class SystemParamHelper {
    private static final String APP_ID = "mon";

    //应用级参数标识
    //云之家应用编码
    private static final String KEY_PARAM_YZJ_APPID = "mon_yzj_appid";
    //数据源
    private static final String KEY_PARAM_DATA_SOURCE = "mon_datasource";

    public static Object getYzjAppId() {
        return getParam(KEY_PARAM_YZJ_APPID);
    }

    public static Object getDataSource() {
        return getParam(KEY_PARAM_DATA_SOURCE);
    }

    /**
     * Any key can be read, not only the two wrapped above. The value comes back as a raw Object
     * for the caller to cast.
     */
    public static Object getParam(String key) {
        AppParam appParam = getAppParam();
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
    }

    private static AppParam getAppParam() {
        AppInfo appInfo = AppMetadataCache.getAppInfo(APP_ID);
        String appId = appInfo.getId();
        // The parameter is built from the app id and the root org id, so every read sees the
        // values stored against the root organization, not the caller's own org.
        return new AppParam(appId, "10", OrgUnitServiceHelper.getRootOrgId(), 0L);
    }
}
