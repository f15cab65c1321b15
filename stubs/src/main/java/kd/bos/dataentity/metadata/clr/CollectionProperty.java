// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A property whose value is a collection of rows of getItemType.
 */
public class CollectionProperty extends DynamicProperty {
    private final DynamicObjectType itemType;

    public CollectionProperty(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object createDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}
