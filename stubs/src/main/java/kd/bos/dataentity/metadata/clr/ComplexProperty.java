// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A property that holds one referenced data entity of the entity named by getBaseEntityId.
 */
public class ComplexProperty extends DynamicProperty {
    private final String baseEntityId;

    public ComplexProperty(String name, String displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
