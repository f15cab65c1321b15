// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One row of a DataSet.
 */
public class Row {
    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public String getString(String field) {
        return values.getString(field);
    }

    public Long getLong(String field) {
        return values.get(field) == null ? null : values.getLong(field);
    }
}
