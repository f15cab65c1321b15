package kd.scm.testing;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Puts records into the host stand-in's store, as the platform's users would have entered them.
 */
public final class TestData {
    private TestData() {
    }

    public static void reset() {
        DataStore.clear();
    }

    /**
     * A new data entity of the entity with the given field values (key, value, key, value…), unsaved.
     */
    public static DynamicObject create(String entity, Object... fieldValues) {
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            data.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return data;
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject data = create(entity, fieldValues);
        SaveServiceHelper.save(new DynamicObject[]{data});
        return data;
    }

    /**
     * Sets a pur_updateparamconfig switch to "Y" or "N".
     */
    public static void paramConfig(String key, boolean on) {
        save("pur_updateparamconfig", "paramkey", key, "paramvalue", on ? "Y" : "N");
    }
}
