// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A check box; new data entities start with false.
 */
public class BooleanProp extends DynamicSimpleProperty {
    public BooleanProp(String name, String displayName) {
        super(name, displayName, Boolean.FALSE);
    }
}
