// Stand-in for the host platform's form data model (kd.bos); only the members this module calls.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String prop);

    MainEntityType getDataEntityType();
}
