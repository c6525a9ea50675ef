// Stand-in for the host platform's base data entity type (kd.bos); table and key from t_meta_mainentityinfo.
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class BasedataEntityType extends MainEntityType {

    BasedataEntityType(String name) {
        super(name);
    }

    /** The table name (FTABLENAME), null when the entity has no metadata row. */
    public String getAlias() {
        return info("FTABLENAME");
    }

    /** The primary key (alias FPKFIELDNAME), null when the entity has no metadata row. */
    public ISimpleProperty getPrimaryKey() {
        String pk = info("FPKFIELDNAME");
        if (pk == null && info("FID") == null) {
            return null;
        }
        return new ISimpleProperty() {
            public String getName() {
                return "id";
            }

            public String getAlias() {
                return pk;
            }
        };
    }
}
