// Stand-in for the host platform's data object type (kd.bos); only the members this module calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

/** A named type; its properties are the names ever set on its objects. */
public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    /** The live collection of the names set so far on objects of this type. */
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /**
     * A ComboProp when t_meta_comboitem declares items for it (an entry type "e.p" looks up entity e,
     * property "p.name"), otherwise a plain property.
     */
    public IDataEntityProperty getProperty(String propName) {
        int dot = name.indexOf('.');
        String entity = dot < 0 ? name : name.substring(0, dot);
        String prop = dot < 0 ? propName : name.substring(dot + 1) + "." + propName;
        List<ValueMapItem> items = DB.query(DBRoute.meta,
                "SELECT FVALUE, FNAME FROM t_meta_comboitem WHERE FENTITY = ? AND FPROPERTY = ?",
                new Object[]{entity, prop}, rs -> {
                    List<ValueMapItem> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(new ValueMapItem(rs.getString(1), new LocaleString(rs.getString(2))));
                    }
                    return list;
                });
        if (!items.isEmpty()) {
            return new ComboProp(propName, items);
        }
        IDataEntityProperty known = properties.get(propName);
        return known != null ? known : () -> propName;
    }
}
