// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The rows of a query, read once and then closed.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<DynamicObject> rows) {
        rows.forEach(row -> this.rows.add(new Row(row)));
    }

    @Override
    public Iterator<Row> iterator() {
        // Iterable again until close, unlike the platform's read-once DataSet.
        return rows.iterator();
    }

    @Override
    public void close() {
        rows.clear();
    }
}
