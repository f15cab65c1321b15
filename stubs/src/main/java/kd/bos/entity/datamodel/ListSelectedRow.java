// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.datamodel;

/**
 * One row picked in a list, by its primary key.
 */
public class ListSelectedRow {
    private Object primaryKeyValue;

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }
}
