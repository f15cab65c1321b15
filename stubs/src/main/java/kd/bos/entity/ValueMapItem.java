// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity;

/**
 * One item of a combo field: the stored value and its display name.
 */
public class ValueMapItem {
    private final String value;
    private final String name;

    public ValueMapItem(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
