// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field values of new entry rows, by row index.
 */
public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
    }

    public void set(String field, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new HashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    List<Map<String, Object>> getRows() {
        return rows;
    }
}
