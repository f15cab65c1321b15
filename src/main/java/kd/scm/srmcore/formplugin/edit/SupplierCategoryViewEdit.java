/*
 * Form plugin that fills the "categoryentry" grid with srm_supcategory rows for one supplier. The
 * subclass supplies that supplier through getSrmSupplierInfo and may also narrow the shared
 * filter. initCategoryData runs after load and again when the querydata button is clicked. On a
 * click the grid is cleared first. It builds its select list from the entry's property names, adds
 * a modify-time range for the qualification house form, queries, and creates all rows in one
 * batch.
 */
package kd.scm.srmcore.formplugin.edit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.common.util.DateUtil;

public abstract class SupplierCategoryViewEdit extends AbstractBasePlugIn {
	/**
	 * The half-year default is written to the model before initCategoryData, because that method
	 * reads datefrom and dateto back from the data entity to build its time filter.
	 */
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		String entityId = getView().getEntityId();
		if ("srm_supplier_qualifyhouse".equals(entityId)) {
			//默认区间半年的时间
			Date now = TimeServiceHelper.now();
			Date date=DateUtil.addMonth(now, -6);
			getModel().setValue("datefrom", date);
			getModel().setValue("dateto",now );
		}
		initCategoryData();
	}

	
	private void initCategoryData() {
		String entityId = getView().getEntityId();
		// The filter starts with auditstatus "1" and is passed to the subclass, which may add
		// conditions to it (see getSrmSupplierFromQualifyHouse) before the supplier id is
		// appended.
		QFilter qf = new QFilter("auditstatus", "=", "1");
		DynamicObject srmSupplier = getSrmSupplierInfo(entityId, qf);
		// With no supplier, no query runs and no rows are added. After a querydata click this
		// leaves the grid empty, because it was already cleared.
		if (srmSupplier == null) {
			return;
		}
		qf.and("supplier.id", "=", srmSupplier.getPkValue());
		DynamicObject dataEntity = getModel().getDataEntity(true);
		DynamicObjectCollection categoryentry = dataEntity.getDynamicObjectCollection("categoryentry");
		DynamicObjectType categoryentryType = categoryentry.getDynamicObjectType();
		DataEntityPropertyCollection properties = categoryentryType.getProperties();
		Set<String> selectFieldsSet = new HashSet<>(16);
		Map<String, String> fieldsMap = new HashMap<>(16);
		Iterator<IDataEntityProperty> iterator = properties.iterator();
		IDataEntityProperty property;
		while (iterator.hasNext()) {
			property = iterator.next();
			String propertyName = property.getName();
			if ("id".equals(propertyName))
				continue;
			if ("seq".equals(propertyName)) {
				continue;
			}
			// Properties ending in "_id" are skipped, so only the base property itself enters the
			// select list.
			if (propertyName.endsWith("_id")) {
				continue;
			}
			// An entry property such as "category_name" selects "name" from srm_supcategory and
			// writes back to "category_name". A property such as "remark" maps to itself. Only the
			// segment after the first underscore is used as the column.
			String[] split = propertyName.split("_");
			if (split[0].equals("category")) {
				selectFieldsSet.add(split[1]);
				fieldsMap.put(split[1], propertyName);
			} else {
				selectFieldsSet.add(propertyName);
				fieldsMap.put(propertyName, propertyName);
			}
		}
		StringBuilder selectFieldsSb = new StringBuilder();
		// Builds a comma-joined select string from the set. The same set is iterated again when
		// copying values, so columns and targets stay paired through fieldsMap.
		for (String select : selectFieldsSet) {
			if(selectFieldsSb.length()>0) {
				selectFieldsSb.append(",");
			}
			selectFieldsSb.append(select);
		}
		
		if ("srm_supplier_qualifyhouse".equals(entityId)) {
			Date dateto = dataEntity.getDate("dateto");
			Date datefrom = dataEntity.getDate("datefrom");
			if(null != dateto) {
				// The range is inclusive of whole days: dateto is stretched to its end of day and
				// datefrom is moved to its day start.
				qf.and("modifytime", "<=", DateUtil.formatEndDate(dateto));
			}
			if(null != datefrom) {
				qf.and("modifytime", ">=", DateUtil.getDayStart(datefrom));
			}
		}
		
		DynamicObjectCollection srm_supcategorys = QueryServiceHelper.query("srm_supcategory",
				selectFieldsSb.toString(), new QFilter[]{qf});

		// The setter starts with no declared fields. Each vs.set call adds a value for one entry
		// field at row index i, so query row 0 becomes grid row 0, and so on.
		TableValueSetter vs = new TableValueSetter(new String[] {});
		int i = 0;
		for (DynamicObject srm_supcategory : srm_supcategorys) {
			for (String select : selectFieldsSet) {
				Object selectField = srm_supcategory.get(select);
				vs.set(fieldsMap.get(select), selectField, i);
			}
			i++;
		}
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		// The rows are created between beginInit and endInit, and updateView is then needed so the
		// grid shows them.
		getModel().beginInit();
		model.batchCreateNewEntryRow("categoryentry", vs);
		getModel().endInit();
		this.getView().updateView("categoryentry");
	}
	
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Button querydata = getControl("querydata");
		querydata.addClickListener(this);
	}
	
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control)evt.getSource();
		String key = control.getKey();
		// The existing entry rows are deleted first; otherwise the new query result would be
		// appended after the previous one.
		if(key.equals("querydata")) {
			getModel().deleteEntryData("categoryentry");
			initCategoryData();
		}
	}


	/**
	 * Returns the supplier whose primary key restricts srm_supcategory, or null to show nothing.
	 * It may add conditions to qf before initCategoryData appends the supplier filter.
	 */
	protected abstract DynamicObject getSrmSupplierInfo(String entityId, QFilter qf);


	/**
	 * Returns the form's srmsupplier value, which may be null. When createorg is set and qf is
	 * given, it also limits qf to the org ids that getAllSubordinateOrgs returns for createorg
	 * with type "02". For example, create org 5 with subordinates 6 and 7 gives "org.id in [5, 6,
	 * 7]" if the helper includes the start org.
	 */
	protected final DynamicObject getSrmSupplierFromQualifyHouse(QFilter qf) {
		DynamicObject dataEntity = getModel().getDataEntity(true);
		DynamicObject srmsupplier = dataEntity.getDynamicObject("srmsupplier");
		List<Long> curOrgList = new ArrayList<>(10);
		DynamicObject createorg = dataEntity.getDynamicObject("createorg");
		if (createorg != null) {
			Long createorgPk = createorg.getLong("id");
			curOrgList.add(createorgPk);
			List<Long> allSubordinateOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs("02", curOrgList, true);
			if (qf != null) {
				qf.and("org.id", "in", allSubordinateOrgs);
			}
		}
		return srmsupplier;
	}
}
