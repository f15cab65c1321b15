// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * The data of an open form. Values of entry fields are addressed by row index.
 */
public interface IDataModel {
    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    void appendEntryRow(String entryKey, int rowIndex, int count);

    void deleteEntryData(String entryKey);

    void beginInit();

    void endInit();
}
