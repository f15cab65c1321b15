/*
 * Seeds the store that the platform services read, and runs validators the way an operation does.
 * reset() empties the store between tests. create() builds an unsaved data entity from key/value
 * pairs and save() persists it, so data that plug-ins or validators must find has to go through
 * save() or SaveServiceHelper.
 */
package kd.scm.testing;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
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
        // Pairs are read two at a time: an odd count fails on the index of the missing value, and
        // a key that is not a String fails the cast.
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
        // Every call saves a new record; nothing removes an earlier record with the same key.
        save("pur_updateparamconfig", "paramkey", key, "paramvalue", on ? "Y" : "N");
    }

    /**
     * Runs an operation validator on the bills as the platform does; answers each bill's errors.
     */
    public static List<List<String>> validate(AbstractValidator validator, String entityKey, DynamicObject... bills) {
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(bills[i]);
        }
        validator.setEntityKey(entityKey);
        validator.setDataEntities(dataEntities);
        validator.validate();
        List<List<String>> errors = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Bills that have no errors are absent from getErrors() and get an empty list, so the
            // result has one entry per bill in bill order.
            errors.add(validator.getErrors().getOrDefault(dataEntity, List.of()));
        }
        return errors;
    }
}
