// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity;

/**
 * The row type of an entry.
 */
public class EntryType extends EntityType {
    public EntryType(String name) {
        super(name);
    }
}
