// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * An administrative division field holding the id of a bd_admindivision record.
 */
public class AdminDivisionProp extends DynamicSimpleProperty {
    public AdminDivisionProp(String name, String displayName) {
        super(name, displayName, null);
    }
}
