// Stand-in for the host platform's property collection (kd.bos); a map of property name to property.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {

    public boolean containsKey(String propName) {
        return super.containsKey(propName);
    }
}
