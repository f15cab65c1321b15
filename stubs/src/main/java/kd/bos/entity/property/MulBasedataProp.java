// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A multi-base-data field: a collection of rows (id, fbasedataid) each referencing one data entity
 * of getBaseEntityId. It is not an entry.
 */
public class MulBasedataProp extends DynamicProperty {
    private final String baseEntityId;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String displayName, String baseEntityId, DynamicObjectType itemType) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
        this.itemType = itemType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object createDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}
