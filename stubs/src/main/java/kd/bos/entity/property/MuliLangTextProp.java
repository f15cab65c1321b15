// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A multi-language text field; new data entities start with an empty OrmLocaleValue.
 */
public class MuliLangTextProp extends DynamicProperty {
    public MuliLangTextProp(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    public Object createDefaultValue() {
        return new OrmLocaleValue();
    }
}
