// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.clr.ComplexProperty;

/**
 * A base data field: holds the referenced data entity.
 */
public class BasedataProp extends ComplexProperty {
    public BasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}
