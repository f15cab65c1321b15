// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.ComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The model of an open form over one data entity. setValue takes a value, or an id (an array of
 * ids for a multi-base-data field) that it loads from the store; a change made outside
 * beginInit/endInit is marked on the state of the header or row that holds the field and reported
 * to the listeners.
 */
public class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private int initLevel;

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The includeEntry argument is ignored in this stub: the same entity, with whatever entry rows
     * it holds, always comes back, while the platform's data model uses that flag to say whether
     * entry data is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return owner(key, rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject owner = owner(key, rowIndex);
        DynamicProperty property = owner.getDataEntityType().getProperty(key);
        Object oldValue = owner.get(property);
        Object newValue = convert(property, value);
        owner.set(property, newValue);
        if (initLevel == 0 && !Objects.equals(plain(oldValue), plain(newValue))) {
            owner.getDataEntityState().setBizChanged(property.getOrdinal(), true);
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(rowIndex)});
            listeners.forEach(listener -> listener.propertyChanged(args));
        }
    }

    /**
     * Inserts count new rows after the given row.
     */
    @Override
    public void appendEntryRow(String entryKey, int rowIndex, int count) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        for (int i = 1; i <= count; i++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            rows.add(Math.min(rowIndex + i, rows.size()), row);
        }
        renumber(rows);
        fireAfterAddRow(entryKey);
    }

    /**
     * Host part: the user adds a row at the end of an entry; answers its index.
     */
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        rows.addNew();
        fireAfterAddRow(entryKey);
        return rows.size() - 1;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        for (Map<String, Object> values : valueSetter.getRows()) {
            DynamicObject row = rows.addNew();
            values.forEach((key, value) -> row.set(key, convert(row.getDataEntityType().getProperty(key), value)));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        dataEntity.getDynamicObjectCollection(entryKey).clear();
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    private void fireAfterAddRow(String entryKey) {
        AfterAddRowEventArgs args = new AfterAddRowEventArgs((EntryProp) getDataEntityType().getProperty(entryKey));
        listeners.forEach(listener -> listener.afterAddRow(args));
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    /**
     * The header, or the row of the entry that holds the field.
     */
    private DynamicObject owner(String key, int rowIndex) {
        if (getDataEntityType().getProperty(key) != null) {
            return dataEntity;
        }
        for (IDataEntityProperty property : getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return dataEntity.getDynamicObjectCollection(property).get(rowIndex);
            }
        }
        throw new IllegalArgumentException("form " + getDataEntityType().getName() + " has no field " + key);
    }

    private static Object convert(IDataEntityProperty property, Object value) {
        if (property instanceof ComplexProperty && value != null && !(value instanceof DynamicObject)) {
            return BusinessDataServiceHelper.loadSingleFromCache(value, ((ComplexProperty) property).getBaseEntityId());
        }
        if (property instanceof MulBasedataProp && !(value instanceof DynamicObjectCollection)) {
            MulBasedataProp prop = (MulBasedataProp) property;
            DynamicObjectCollection rows = new DynamicObjectCollection(prop.getItemType());
            Collection<?> ids = value == null ? List.of() : value instanceof Collection ? (Collection<?>) value : List.of((Object[]) value);
            for (Object id : ids) {
                rows.addNew().set("fbasedataid", convert(prop.getItemType().getProperty("fbasedataid"), id));
            }
            return rows;
        }
        return value;
    }

    /**
     * What a change is judged by: data entities by id, collections by their ids.
     */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> ids.add(plain(row.get(1))));
            return ids;
        }
        return value;
    }
}
