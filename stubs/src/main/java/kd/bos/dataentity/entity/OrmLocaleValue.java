// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.entity;

/**
 * The value of a multi-language text field.
 */
public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
