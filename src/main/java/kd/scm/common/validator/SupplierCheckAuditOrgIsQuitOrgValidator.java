/*
 * Blocks a supplier registration bill when the supplier lifecycle switch is on and its
 * organization is missing from a non-empty org set. That set is what the lifecycle utility returns
 * for the bill's name and social credit code, with the bill itself excluded by primary key. Each
 * entity is checked on its own, and the bill type chooses the localized message. Bill types other
 * than the two named ones get no message.
 */
package kd.scm.common.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.common.util.SupplierLifeCycleManagerUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class SupplierCheckAuditOrgIsQuitOrgValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if(SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager()){
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            String billName = data.getDynamicObjectType().getName();
            String name = data.getString("name");
            String societycreditcode = data.getString("societycreditcode");
            long curOrg = data.getLong("org.id");
            Object pkValue = data.getPkValue();
            Set<Long> quitOrgSet = SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet(name, societycreditcode, pkValue);
            // Passes when the set is null or empty or holds the current org. For example, with set
            // {10, 20}, org 20 passes and org 30 gets the error.
            if (quitOrgSet == null || quitOrgSet.isEmpty() || quitOrgSet.contains(curOrg)) {
                continue;
            }
            if ("srm_supplierreg".equals(billName)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前审批组织下不满足注册条件，请重新选择。",
                        "SupplierCheckAuditOrgIsQuitOrgValidator_0", "scm-common"));
            } else if ("adm_companyinfo_register".equals(billName)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前注册审批单位下不满足注册条件，请重新选择。",
                        "SupplierCheckAuditOrgIsQuitOrgValidator_1", "scm-common"));
            }
        }
        }
    }
}
