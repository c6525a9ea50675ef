// Stand-in for the host platform's main entity type (kd.bos); reads t_meta_mainentityinfo.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MainEntityType extends DynamicObjectType {

    MainEntityType(String name) {
        super(name);
    }

    /** The display name (FNAME), or the entity name when none is declared. */
    public LocaleString getDisplayName() {
        String name = info("FNAME");
        return new LocaleString(name == null || name.trim().isEmpty() ? getName() : name);
    }

    /** A column of this entity's t_meta_mainentityinfo row, null when there is no row. */
    String info(String column) {
        return DB.query(DBRoute.meta, "SELECT " + column + " FROM t_meta_mainentityinfo WHERE FID = ?",
                new Object[]{getName()}, rs -> rs.next() ? rs.getString(1) : null);
    }
}
