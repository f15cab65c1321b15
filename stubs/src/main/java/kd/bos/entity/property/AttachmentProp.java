// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * An attachment field: rows referencing bd_attachment records.
 */
public class AttachmentProp extends MulBasedataProp {
    public AttachmentProp(String name, String displayName, String baseEntityId, DynamicObjectType itemType) {
        super(name, displayName, baseEntityId, itemType);
    }
}
