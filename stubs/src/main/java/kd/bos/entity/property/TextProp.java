// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A text field; new data entities start with "".
 */
public class TextProp extends DynamicSimpleProperty {
    public TextProp(String name, String displayName) {
        super(name, displayName, "");
    }
}
