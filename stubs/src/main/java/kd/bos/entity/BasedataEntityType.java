// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity;

/**
 * The type of a base data entity; its name property is "name" when it has one.
 */
public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return getProperty("name") == null ? null : "name";
    }
}
