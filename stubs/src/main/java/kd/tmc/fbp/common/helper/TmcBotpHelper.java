// Stand-in for the treasury base library's bill push (BOTP) helper; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcBotpHelper {

    /**
     * Pushes {@code srcBill} to a new, unsaved bill of {@code targetEntity}: every field of the source
     * is copied to the same-named field, entry collections row by row, except ids, the bill number and
     * the bill status; {@code sourcebilltype} and {@code sourcebillid} name the source.
     */
    public static DynamicObject[] push(DynamicObject srcBill, String targetEntity) {
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject(targetEntity);
        copy(srcBill, target);
        target.set("billno", null);
        target.set("billstatus", null);
        target.set("sourcebilltype", srcBill.getDynamicObjectType().getName());
        target.set("sourcebillid", srcBill.getPkValue());
        return new DynamicObject[]{target};
    }

    private static void copy(DynamicObject from, DynamicObject to) {
        List<String> names = new ArrayList<>(from.getDynamicObjectType().getProperties().keySet());
        for (String name : names) {
            Object value = from.get(name);
            if ("id".equals(name) || value == null) {
                continue;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, rows.addNew());
                }
            } else {
                to.set(name, value);
            }
        }
    }
}
