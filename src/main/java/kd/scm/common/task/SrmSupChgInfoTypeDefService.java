/*
 * Default extension that changes nothing: both getters return null and the row handler leaves the
 * row alone, so supplier-change handling follows the system's own rules.
 */
package kd.scm.common.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.scm.common.extpoint.ISrmSupChgInfoTypeInter;

/**
 * 供应商变更扩展点的默认实现：不改变系统的处理
 */
public class SrmSupChgInfoTypeDefService implements ISrmSupChgInfoTypeInter {
    @Override
    public String getInfoType(DynamicObject dataEntity, IDataEntityProperty property) {
        return null;
    }

    @Override
    public Object getPropValueByDataEntity(DynamicObject dataEntity, IDataEntityProperty property) {
        return null;
    }

    /**
     * The generated change row is left exactly as it came in.
     */
    @Override
    public void handleDataByInfoType(DynamicObject changeRow) {
    }
}
