// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;

/**
 * A combo field: holds the stored value of one of its items; new data entities start with "".
 */
public class ComboProp extends DynamicSimpleProperty {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String displayName, List<ValueMapItem> comboItems) {
        super(name, displayName, "");
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
