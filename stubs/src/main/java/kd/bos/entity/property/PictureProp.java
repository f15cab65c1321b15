// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A picture field holding the picture url; new data entities start with "".
 */
public class PictureProp extends DynamicSimpleProperty {
    public PictureProp(String name, String displayName) {
        super(name, displayName, "");
    }
}
