// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One bill handed to an operation's validators.
 */
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
