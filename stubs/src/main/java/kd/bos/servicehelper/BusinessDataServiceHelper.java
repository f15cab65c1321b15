// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Whole data entities from the in-memory store; each load is a new copy.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return ORM.create().newDynamicObject(entity);
    }

    /**
     * The stored data entities passing the filters, loaded whole whatever fields are named.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return DataStore.load(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return DataStore.load(entity, pk);
    }
}
