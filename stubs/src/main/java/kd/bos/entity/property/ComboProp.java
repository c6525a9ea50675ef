// Stand-in for the host platform's combo property (kd.bos); items come from t_meta_comboitem.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp implements IDataEntityProperty {

    private final String name;
    private final List<ValueMapItem> items;

    public ComboProp(String name, List<ValueMapItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<ValueMapItem> getComboItems() {
        return items;
    }
}
