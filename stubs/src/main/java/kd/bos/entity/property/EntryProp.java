// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.entity.EntryType;

/**
 * An entry of a bill: a collection of rows of its EntryType. The key field names the row field that
 * identifies a row to a reader.
 */
public class EntryProp extends CollectionProperty {
    private final String keyFieldId;

    public EntryProp(String name, String displayName, EntryType itemType, String keyFieldId) {
        super(name, displayName, itemType);
        this.keyFieldId = keyFieldId;
    }

    public String getKeyFieldId() {
        return keyFieldId;
    }
}
