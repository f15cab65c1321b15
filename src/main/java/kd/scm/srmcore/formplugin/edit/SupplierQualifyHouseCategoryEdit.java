/*
 * Supplies the supplier-category view with the supplier taken from a qualification file, through
 * the parent's getSrmSupplierFromQualifyHouse.
 */
package kd.scm.srmcore.formplugin.edit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 供应商资质档案(srm_supplier_qualifyhouse)的品类信息：取档案上的供应商及创建组织
 */
public class SupplierQualifyHouseCategoryEdit extends SupplierCategoryViewEdit {
	/**
	 * entityId is ignored; only the filter qf is passed on.
	 */
	@Override
	protected DynamicObject getSrmSupplierInfo(String entityId, QFilter qf) {
		return getSrmSupplierFromQualifyHouse(qf);
	}
}
