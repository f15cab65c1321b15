package kd.sdk.scm.common.extpoint;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 供应商变更扩展点：自定义字段的信息类型、取值及变更分录的处理
 */
public interface ISrmSupChgInfoTypeInter {
    /**
     * 字段的信息类型；返回空时沿用系统的判断
     */
    String getInfoType(DynamicObject dataEntity, IDataEntityProperty property);

    /**
     * 字段的变更取值；返回null时沿用系统的取值
     */
    Object getPropValueByDataEntity(DynamicObject dataEntity, IDataEntityProperty property);

    /**
     * 按信息类型处理生成的变更分录行
     */
    void handleDataByInfoType(DynamicObject changeRow);
}
