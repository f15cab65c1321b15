// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Flat queries over the in-memory store (see DataStore).
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return DataStore.query(entity, selectFields, filters, null);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters).isEmpty();
    }

    /**
     * The algoKey argument is ignored in this stub, whereas the platform takes it as the name of
     * the data set it builds; the rows are the same either way.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(DataStore.query(entity, selectFields, filters, orderBy));
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = DataStore.query(entity, selectFields, filters, orderBy);
        return new DataSet(rows.subList(0, Math.min(top, rows.size())));
    }
}
