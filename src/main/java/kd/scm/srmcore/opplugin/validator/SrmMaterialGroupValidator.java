/*
 * Checks the qualification entries of a supplier bill and adds one error per failed check, naming
 * the row's seq. attachentry rows are always checked. materialclassattentry rows are checked only
 * when the entity key is neither srm_supplierchg nor adm_supplierchg. For those rows, after the
 * per-row checks, one query finds the type "B" material groups among the row categories. A second
 * pass then requires a material on rows whose category is in that set.
 */
package kd.scm.srmcore.opplugin.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmMaterialGroupValidator extends AbstractValidator {

    /**
     * Adds the entry fields that validate reads, so they are loaded along with the data entities.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> filds = super.preparePropertys();
        filds.add("attachentry.mustsupply");
        filds.add("attachentry.supqualificationatt");
        filds.add("attachentry.longterm");
        filds.add("attachentry.attdateto");
        filds.add("attachentry.seq");
        filds.add("materialclassattentry.clsmustsupply");
        filds.add("materialclassattentry.clssupqualificationatt");
        filds.add("materialclassattentry.clslongterm");
        filds.add("materialclassattentry.clsattdateto");
        filds.add("materialclassattentry.materialclass");
        filds.add("attachentry.qualificationtype");
        filds.add("attachentry.clsqualificationtype");
        filds.add("materialclassattentry.seq");
        return filds;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection attachentry = dataEntity.getDynamicObjectCollection("attachentry");
            String msg;
            // The checks on a row are independent, so one row can produce several messages, for
            // example a missing type and a missing attachment.
            for (DynamicObject row : attachentry) {
                int seq = row.getInt("seq");
                if(null == row.get("qualificationtype")){
                    msg = ResManager.loadKDString("资质详情分录第{0}行，资质类型不能为空。", "SrmSupplierRegSubmitValidator_4", "scm-srmcore-common", seq);
                    addErrorMessage( extendedDataEntity, msg);
                }
                // Only must-supply rows need an attachment and, unless long-term is ticked, an
                // expiry date. mustsupply true, longterm false and no attdateto gives an error;
                // with longterm true no date is needed.
                if (row.getBoolean("mustsupply")) {
                    DynamicObjectCollection supqualificationatt = row.getDynamicObjectCollection("supqualificationatt");
                    if (null == supqualificationatt || supqualificationatt.size() == 0) {
                        msg = ResManager.loadKDString("资质详情分录第{0}行，供应商附件不能为空。", "SrmSupplierRegSubmitValidator_0", "scm-srmcore-common", seq);
                        addErrorMessage( extendedDataEntity, msg);
                    }

                    if (!row.getBoolean("longterm") && null == row.get("attdateto")) {
                        msg = ResManager.loadKDString("资质详情分录第{0}行，长期有效未勾选的情况下，到期日期必须有值。", "SrmSupplierRegSubmitValidator_3","scm-srmcore-common", seq);
                        addErrorMessage( extendedDataEntity, msg);
                    }
                }
            }
            // Change bills skip all category qualification checks, including the type "B" material
            // rule.
            if (!"srm_supplierchg".equals(this.getEntityKey())&&!"adm_supplierchg".equals(this.getEntityKey())) {
                DynamicObjectCollection materialclassattentry = dataEntity.getDynamicObjectCollection("materialclassattentry");
                // A set is used so that each category id appears once in the later "in" filter.
                Set<Long> materialClassIds = new HashSet<>(16);
                for (DynamicObject row: materialclassattentry) {
                    int seq = row.getInt("seq");
                    if(null == row.get("materialclass")){
                        msg = ResManager.loadKDString("品类资质详情分录第{0}行，品类不能为空。", "SrmSupplierRegSubmitValidator_6", "scm-srmcore-common", seq);
                        addErrorMessage( extendedDataEntity, msg);
                    }
                    if(null == row.get("clsqualificationtype")){
                        msg = ResManager.loadKDString("品类资质详情分录第{0}行，资质类型不能为空。", "SrmSupplierRegSubmitValidator_5", "scm-srmcore-common", seq);
                        addErrorMessage( extendedDataEntity, msg);
                    }
                    if (row.getBoolean("clsmustsupply")) {
                        DynamicObjectCollection supqualificationatt = row.getDynamicObjectCollection("clssupqualificationatt");
                        if (null == supqualificationatt || supqualificationatt.size() == 0) {
                            msg = ResManager.loadKDString("品类资质详情分录第{0}行，供应商附件不能为空。", "SrmSupplierRegSubmitValidator_1", "scm-srmcore-common", seq);
                            addErrorMessage( extendedDataEntity, msg);
                        }

                        if (!row.getBoolean("clslongterm") && null == row.get("clsattdateto")) {
                            msg = ResManager.loadKDString("品类资质详情分录第{0}行，长期有效未勾选的情况下，到期日期必须有值。", "SrmSupplierRegSubmitValidator_2","scm-srmcore-common", seq);
                            addErrorMessage( extendedDataEntity, msg);
                        }
                    }
                    
                    // Rows without a category are left out here; they were already reported as
                    // missing one.
                    if(null != row.get("materialclass")) {
                    	materialClassIds.add(row.getLong("materialclass.id"));
                    }
                }
                
                // 查询B类物料品类ID
                Set<Long> quasettypeClassIds = new HashSet<>(16);
                // The query is skipped when no category was collected, leaving the type "B" set
                // empty. Otherwise it returns the ids of the collected groups whose quasettype is
                // "B".
                if(materialClassIds.size()>0) {
	                QFilter qFilter = new QFilter("group.id", "in", materialClassIds);
	                qFilter.and(new QFilter("quasettype", "=", "B"));
	                DynamicObjectCollection materialClassQuas = QueryServiceHelper.query("srm_materialgroupqua", "group.id,quasettype", qFilter.toArray());
	                for (DynamicObject materialClassQua:materialClassQuas) {
	                	quasettypeClassIds.add(materialClassQua.getLong("group.id"));
					}
                }
                // A second pass is needed because the type "B" set is known only after every row's
                // category has been gathered. For example, if category 100 is type "B", a row with
                // category 100 and no material is reported with its seq.
                for (DynamicObject row: materialclassattentry) {
                    int seq = row.getInt("seq");
                    if(null != row.get("materialclass")) {
                    	long materialclassId = row.getLong("materialclass.id");
                    	if (quasettypeClassIds.contains(materialclassId) && null == row.get("material")) {
                    		// 如果属于B类品类，则物料不能为空
                    		msg = ResManager.loadKDString("品类资质详情分录第{0}行，物料不能为空。", "SrmSupplierRegSubmitValidator_7", "scm-srmcore-common", seq);
                            addErrorMessage( extendedDataEntity, msg);
                    	}
                    }
                }
                
                
            }
        }
    }
}
