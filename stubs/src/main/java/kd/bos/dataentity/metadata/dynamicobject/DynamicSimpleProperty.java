// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * A field holding one plain value (text, number, flag, date), with an immutable default.
 */
public class DynamicSimpleProperty extends DynamicProperty {
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, String displayName, Object defaultValue) {
        super(name, displayName);
        this.defaultValue = defaultValue;
    }

    @Override
    public Object createDefaultValue() {
        return defaultValue;
    }
}
