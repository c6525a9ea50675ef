package kd.tmc.ifm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.mq.TmcMQParam;

/**
 * The tests' one helper: saves records through the platform API and builds dates and amounts.
 */
public final class TestData {

    private TestData() {
    }

    /** Empties the store and the stand-ins' logs, caches and plug-ins, so each test starts from nothing. */
    public static void reset() {
        DataStore.clear();
        TmcOperateServiceHelper.clearOperationLog();
        TmcMQParam.clearSentMessages();
        PluginProxy.clear();
        ThreadCache.clear();
        RequestContext.get().setCurrUserId(1L);
    }

    /** A new record of the entity with the given field/value pairs, unsaved. */
    public static DynamicObject build(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /** Saves a new record of the entity with the given field/value pairs and returns it with its id. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject obj = build(entity, fieldValues);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    public static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /** "2026-01-31" or "2026-01-31 10:30". */
    public static Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static BigDecimal amount(String text) {
        return new BigDecimal(text);
    }

    /** Asserts that the amount equals the expected one by value, whatever its scale. */
    public static void same(String expected, BigDecimal actual) {
        assertEquals(0, amount(expected).compareTo(actual), expected + " <> " + actual);
    }
}
