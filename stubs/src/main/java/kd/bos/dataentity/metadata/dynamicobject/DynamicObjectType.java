// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) properties.get(propertyName);
    }

    /**
     * Finds a property of this type; entity types with entries also look into them.
     */
    public IDataEntityProperty findProperty(String propertyName) {
        return getProperty(propertyName);
    }

    public void registerProperty(DynamicProperty property) {
        property.setIndex(properties.size());
        properties.add(property);
    }

    /**
     * The place of a property in this type's values, or -1 when it is not one of its own.
     */
    public int indexOf(IDataEntityProperty property) {
        if (property instanceof DynamicProperty && properties.size() > ((DynamicProperty) property).getIndex()
                && properties.get(((DynamicProperty) property).getIndex()) == property) {
            return ((DynamicProperty) property).getIndex();
        }
        IDataEntityProperty own = properties.get(property.getName());
        return own == null ? -1 : ((DynamicProperty) own).getIndex();
    }

    @Override
    public String toString() {
        return name;
    }
}
