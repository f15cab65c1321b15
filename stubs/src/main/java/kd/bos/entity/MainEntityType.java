// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * The type of a bill or base data, read from its metadata; its entries are reached through
 * EntryProp properties.
 */
public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /**
     * This type and every entry type under it, by key.
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        collectEntries(this, entities);
        return entities;
    }

    private static void collectEntries(EntityType type, Map<String, EntityType> entities) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entryType = (EntityType) ((EntryProp) property).getItemType();
                entities.put(property.getName(), entryType);
                collectEntries(entryType, entities);
            }
        }
    }

    @Override
    public IDataEntityProperty findProperty(String propertyName) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty property = type.getProperty(propertyName);
            if (property != null) {
                return property;
            }
        }
        return null;
    }
}
