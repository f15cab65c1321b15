// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of an entry, of a multi-base-data or attachment field, or of a query result.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType itemType;

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    /**
     * Adds a new row with default values; entry rows are numbered by seq from 1.
     */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        if (itemType.getProperty("seq") != null) {
            row.set("seq", size());
        }
        return row;
    }
}
