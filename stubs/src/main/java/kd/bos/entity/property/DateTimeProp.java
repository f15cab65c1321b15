// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A date field; new data entities start with none.
 */
public class DateTimeProp extends DynamicSimpleProperty {
    public DateTimeProp(String name, String displayName) {
        super(name, displayName, null);
    }
}
