// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A decimal field; new data entities start with 0.
 */
public class DecimalProp extends DynamicSimpleProperty {
    public DecimalProp(String name, String displayName) {
        super(name, displayName, BigDecimal.ZERO);
    }
}
