// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * One field of an entity type. Its ordinal and its index are its place in its own type (the header
 * or an entry's rows).
 */
public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;
    private int ordinal;
    private int index;

    public DynamicProperty(String name, String displayName) {
        this.name = name;
        this.displayName = displayName == null ? null : new LocaleString(displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /**
     * The value a new data entity starts with.
     */
    public Object createDefaultValue() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
