/*
 * Reads and writes the per-user mon_usersetting record. Reads use a shared user id from the thread
 * or "mon" app cache when one is set, and fall back to the request user otherwise. Updates always
 * write the request user's own record and create it on first use.
 */
package kd.tmc.ifm.helper;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @description: 用户设置工具
 */
public class UserSettingHelper {

    private static final Log logger = LogFactory.getLog(UserSettingHelper.class);

    public static final String USER_SETTING_KEY = "mon_usersetting";

    private final static String defaultUnit = "B"; // 默认金额单位

    /**
     * This is the "mon" app cache. getShareUserId reads the shared user id from it.
     */
    private final static IAppCache cache = AppCache.get("mon");

    public static DynamicObject get() {
        return get(0L);
    }

    /**
     * A shared user id from the cache takes priority, so a read can return another user's setting.
     */
    public static DynamicObject get(long mainEntityOrgId) {
        Long userId = getShareUserId();
        if (userId == null) {
            userId = Long.parseLong(RequestContext.get().getUserId());
        }
        return get(mainEntityOrgId, userId);
    }

    public static DynamicObject get(long mainEntityOrgId, long userId) {
        // Only the id field is loaded, and the lookup uses userId alone.
        return QueryServiceHelper.queryOne("mon_usersetting", "id", new QFilter("user", "=", userId).toArray());
    }

    private static DynamicObject createDefault(long mainEntityOrgId, long userId) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("mon_usersetting");
        return (DynamicObject) type.createInstance();
    }

    /**
     * fields is a comma-separated list, and newValues must line up with it by index. For example,
     * "unit, scale" sets "unit" from newValues[0] and "scale" from newValues[1]. The names are
     * trimmed, and fewer values than fields throws ArrayIndexOutOfBoundsException. A missing
     * record is created with its user set before the save.
     */
    public static void update(String fields, Object[] newValues) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        DynamicObject userSetting = BusinessDataServiceHelper.loadSingle("mon_usersetting", fields, new QFilter("user", "=", userId).toArray());
        if (userSetting == null) {
            userSetting = createDefault(0L, userId);
            userSetting.set("user", userId);
        }
        String[] fieldArr = fields.split(",");
        for (int i = 0; i < fieldArr.length; i++) {
            userSetting.set(fieldArr[i].trim(), newValues[i]);
        }
        SaveServiceHelper.save(new DynamicObject[]{userSetting});
    }

    public static Long getShareUserId() {
        // The value is read through the thread cache, which falls back to the "mon" app cache
        // under the same key. A null result makes get use the request user.
        return ThreadCache.get("mon_share_userid", () -> cache.get("mon_share_userid", Long.class));
    }
}
