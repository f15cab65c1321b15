/*
 * Form plug-in that keeps a bill's qualification entries in step with material classes, materials
 * and qualification types. propertyChanged routes field changes to handlers that clear dependent
 * fields, copy attachment templates from the chosen qualification type, or lock the end-date
 * column when a row is marked long-term. A class or material picked through the F7 lookup walks
 * the class hierarchy upward, finds the nearest class with records in srm_materialgroupqua, and
 * fills or appends materialclassattentry rows, one per qualification type. The page cache carries
 * the last clicked class row (matrowindex) to the text button, and a flag (curRowIndex) through a
 * single lookup pass. The material column of a class row is enabled only when its class's
 * configured quasettype is B.
 */
package kd.scm.srmcore.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 物料资质
 */
public class SrmMaterialGroupEdit extends AbstractBillPlugIn implements AfterF7SelectListener, BeforeF7SelectListener, RowClickEventListener {

    /**
     * Dispatches on the changed field's name and passes the row of the change. For
     * qualificationtype, the attachment list goes into qualificationatt on srm_questions forms and
     * into attachtpl on other forms. Any other field falls through to default and is ignored.
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] changeSet = e.getChangeSet();
        IDataEntityProperty property = e.getProperty();
        String propertyName = property.getName();
        // Only the first entry of the change set is read, so the change set must be non-empty, and
        // a batch change touching several rows acts on the first row only.
        int rowIndex = changeSet[0].getRowIndex();
        switch (propertyName) {
            case "materialclass":
                this.doMaterialClassChange(rowIndex);
                break;
            case "clsqualificationtype":
                this.doClsQualificationTypeChange(rowIndex, "clsqualificationtype", "clsattachtpl");
                break;
            case "qualificationtype":
                String attachField = "attachtpl";
                if ("srm_questions".equals(this.getModel().getDataEntityType().getName())) {
                    attachField = "qualificationatt";
                }
                this.doClsQualificationTypeChange(rowIndex, "qualificationtype", attachField);
                break;
            case "longterm":
                this.dolongtermChange(rowIndex);
                break;
            case "clslongterm":
                this.doClaslongtermChange(rowIndex);
                break;
            case "materialclasstext":
                this.doMaterclasstextChange(rowIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Restores each row's enable state from its data after binding. The end-date cell is locked
     * when the row's long-term box is set, in both attachentry and materialclassattentry. The
     * material column is then set by setEntryMaterialEnable.
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("attachentry");
        for (int i = 0; i < entryentity.size(); i++) {
            DynamicObject row = entryentity.get(i);
            if (row.getBoolean("longterm")) {
                this.getView().setEnable(false, i, new String[]{"attdateto"});
            } else {
                this.getView().setEnable(true, i, new String[]{"attdateto"});
            }
        }
        DynamicObjectCollection materialclassattentry = dataEntity.getDynamicObjectCollection("materialclassattentry");
        for (int i = 0; i < materialclassattentry.size(); i++) {
            DynamicObject row = materialclassattentry.get(i);
            if (row.getBoolean("clslongterm")) {
                this.getView().setEnable(false, i, new String[]{"clsattdateto"});
            } else {
                this.getView().setEnable(true, i, new String[]{"clsattdateto"});
            }
        }
        setEntryMaterialEnable();
    }

    /**
     * Enables the material cell of a class row only when the row's class has a
     * srm_materialgroupqua record whose quasettype is B. Rows with no class, with a class that has
     * no record, or with another quasettype are disabled. One query covers all distinct class ids
     * at once.
     */
    private void setEntryMaterialEnable() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection materialclassattentry = dataEntity.getDynamicObjectCollection("materialclassattentry");
        Set<Long> materialClassIds = new HashSet<>(16);
        for (int i = 0; i < materialclassattentry.size(); i++) {
            DynamicObject row = materialclassattentry.get(i);
            // Id 0 means the row has no class yet, so it is left out of the query and its row is
            // disabled below.
            if (0 != row.getLong("materialclass.id")) {
                materialClassIds.add(row.getLong("materialclass.id"));
            }
        }
        Map<Long, String> quasettypeMap = new HashMap<>(16);
        if (materialClassIds.size() > 0) {
            QFilter qFilter = new QFilter("group.id", "in", materialClassIds);
            DynamicObjectCollection materialClassQuas = QueryServiceHelper.query("srm_materialgroupqua", "group.id,quasettype", qFilter.toArray());
            for (DynamicObject materialClassQua : materialClassQuas) {
                // When a class has several records, each later record overwrites the earlier one
                // in the map, so the last record returned decides the row. Example: class 7 with
                // records A then B maps to B, and its material cell is enabled.
                quasettypeMap.put(materialClassQua.getLong("group.id"), materialClassQua.getString("quasettype"));
            }
        }
        materialclassattentry = dataEntity.getDynamicObjectCollection("materialclassattentry");
        // rowIndex follows the iteration order, so it matches the grid row index that setEnable
        // expects.
        int rowIndex = 0;
        for (DynamicObject row : materialclassattentry) {
            long materialclassId = row.getLong("materialclass.id");
            if (0 != materialclassId) {
                if (null == quasettypeMap.get(materialclassId)) {
                    this.getView().setEnable(false, rowIndex, new String[]{"material"});
                } else {
                    String quasettype = quasettypeMap.get(materialclassId);
                    if ("B".equals(quasettype)) {
                        this.getView().setEnable(true, rowIndex, new String[]{"material"});
                    } else {
                        this.getView().setEnable(false, rowIndex, new String[]{"material"});
                    }
                }
            } else {
                this.getView().setEnable(false, rowIndex, new String[]{"material"});
            }
            rowIndex++;
        }
    }

    /**
     * Clearing the display text of a class row also clears the class itself. A null value counts
     * as cleared, and so does a value whose string form is empty.
     */
    private void doMaterclasstextChange(final int rowIndex) {
        Object materialClass = this.getModel().getValue("materialclasstext", rowIndex);
        if (null == materialClass || StringUtils.isEmpty(String.valueOf(materialClass))) {
            this.getModel().setValue("materialclass", null, rowIndex);
        }
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Clears the business-changed flag of the display-only materialclasstext field on each
        // class row before closing. Values filled into it by afterLoadData and
        // doMaterialClassChange are then not reported as modifications.
        DynamicProperty materialclasstext = this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry").getDynamicObjectType().getProperty("materialclasstext");
        if (null != materialclasstext) {
            for (DynamicObject row : this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry")) {
                row.getDataEntityState().setBizChanged(materialclasstext.getOrdinal(), false);
            }
        }
    }

    /**
     * A long-term class row needs no end date, so the date is cleared before the cell is locked.
     * Unticking unlocks the cell again without restoring the old date. A null value becomes the
     * string "null", which parses as false and keeps the cell enabled.
     */
    private void doClaslongtermChange(final int rowIndex) {
        Object longterm = this.getModel().getValue("clslongterm", rowIndex);
        if (Boolean.parseBoolean(String.valueOf(longterm))) {
            this.getModel().setValue("clsattdateto", null, rowIndex);
            this.getView().setEnable(false, rowIndex, new String[]{"clsattdateto"});
        } else {
            this.getView().setEnable(true, rowIndex, new String[]{"clsattdateto"});
        }
    }

    /**
     * Applies the same rule as doClaslongtermChange, here to attachentry's longterm and attdateto.
     */
    private void dolongtermChange(final int rowIndex) {
        Object longterm = this.getModel().getValue("longterm", rowIndex);
        if (Boolean.parseBoolean(String.valueOf(longterm))) {
            this.getModel().setValue("attdateto", null, rowIndex);
            this.getView().setEnable(false, rowIndex, new String[]{"attdateto"});
        } else {
            this.getView().setEnable(true, rowIndex, new String[]{"attdateto"});
        }
    }

    /**
     * Removing a class wipes the row's qualification type, must-supply flag, attachment template
     * and supplier attachment. It also wipes the material when the entity's metadata defines that
     * field. Choosing a class copies its name into materialclasstext, if that field exists, so the
     * text shown on the button field matches the class.
     */
    private void doMaterialClassChange(final int rowIndex) {
        Object materialClass = this.getModel().getValue("materialclass", rowIndex);
        if (null == materialClass) {
            this.getModel().setValue("clsqualificationtype", null, rowIndex);
            this.getModel().setValue("clsmustsupply", false, rowIndex);
            this.getModel().setValue("clsattachtpl", null, rowIndex);
            this.getModel().setValue("clssupqualificationatt", null, rowIndex);
            IDataEntityProperty property = MetadataServiceHelper.getDataEntityType(this.getModel().getDataEntityType().getName()).findProperty("material");
            if (null != property) {
                this.getModel().setValue("material", null, rowIndex);
            }
        } else {
            if (materialClass instanceof DynamicObject) {
                IDataEntityProperty property = this.getModel().getDataEntityType().findProperty("materialclasstext");
                if (null != property) {
                    this.getModel().setValue("materialclasstext", ((DynamicObject) materialClass).getString("name"), rowIndex);
                }
            }
        }
    }

    /**
     * Fills attachField with the attachment templates configured on the chosen qualification type.
     * The field value may arrive as a bare Long id or as a DynamicObject, so both forms are
     * reduced to an id. Id 0, or no loaded record, leaves the attachment field untouched, and
     * clearing the type does not clear attachments.
     */
    private void doClsQualificationTypeChange(final int rowIndex, final String field, final String attachField) {
        IDataModel model = this.getModel();
        Object clsqualificationtype = model.getValue(field, rowIndex);
        if (null != clsqualificationtype) {
            long quaId = 0L;
            if (clsqualificationtype instanceof Long) {
                quaId = Long.parseLong(String.valueOf(clsqualificationtype));
            } else {
                DynamicObject dyn = (DynamicObject) clsqualificationtype;
                quaId = dyn.getLong("id");
            }
            if (0 != quaId) {
                QFilter qFilter = new QFilter("id", "=", quaId);
                // Loads bd_qualification_type with only its qualificationattach collection; each
                // element's fbasedataid references one attachment template.
                DynamicObject[] quaTypes = BusinessDataServiceHelper.load("bd_qualification_type", "qualificationattach", qFilter.toArray());
                if (quaTypes.length > 0) {
                    DynamicObject info = quaTypes[0];
                    DynamicObjectCollection qualificationattach = info.getDynamicObjectCollection("qualificationattach");
                    List<Long> attachIds = new ArrayList<>(16);
                    for (DynamicObject row : qualificationattach) {
                        attachIds.add(row.getDynamicObject("fbasedataid").getLong("id"));
                    }
                    // The collected ids are passed as an array to set the multi-valued field on
                    // this row. An empty template collection yields an empty array.
                    this.getModel().setValue(attachField, attachIds.toArray(), rowIndex);
                }
            }
        }
    }

    /**
     * Listeners for material are added only when the entity defines that field. The text field's
     * button is wired only when the control exists. Row clicks of materialclassattentry are
     * listened to, so that the button knows the row last clicked.
     */
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // The controls are used without a null check, so any form using this plug-in must contain
        // a materialclass control and a materialclassattentry grid.
        BasedataEdit materialclass = this.getView().getControl("materialclass");
        materialclass.addAfterF7SelectListener(this);
        materialclass.addBeforeF7SelectListener(this);
        IDataEntityProperty property = MetadataServiceHelper.getDataEntityType(this.getModel().getDataEntityType().getName()).findProperty("material");
        if (null != property) {
            BasedataEdit material = this.getView().getControl("material");
            material.addAfterF7SelectListener(this);
            material.addBeforeF7SelectListener(this);
        }
        TextEdit materialclasstext = this.getControl("materialclasstext");
        if (null != materialclasstext) {
            materialclasstext.addButtonClickListener(this);
        }
        EntryGrid materialclassattentry = this.getControl("materialclassattentry");
        materialclassattentry.addRowClickListener(this);
    }

    /**
     * Handles the materialclasstext button by triggering the materialclass control of the row last
     * clicked. That row is read from matrowindex in the page cache, and before any row click the
     * first row (index 0) is used. The control for that row is obtained through getFlexControl and
     * its click is invoked.
     */
    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof TextEdit) {
            if (((TextEdit) evt.getSource()).getKey().equals("materialclasstext")) {
                int rowIndex = 0;
                if (StringUtils.isNotEmpty(this.getPageCache().get("matrowindex"))) {
                    rowIndex = Integer.parseInt(this.getPageCache().get("matrowindex"));
                }
                BasedataEdit materialclass = (BasedataEdit) this.getView().getFlexControl("materialclass", rowIndex);
                materialclass.click();
            }
        }
    }

    /**
     * Records the clicked row of materialclassattentry as matrowindex for click. Row -1 is
     * ignored, and so are clicks on other grids, so the cached value always names a real class
     * row.
     */
    @Override
    public void entryRowClick(final RowClickEvent evt) {
        Control source = (Control) evt.getSource();
        int rowIndex = evt.getRow();
        if (rowIndex != -1 && StringUtils.equals("materialclassattentry", source.getKey())) {
            this.getPageCache().put("matrowindex", String.valueOf(rowIndex));
        }
    }

    /**
     * A new class row has no class yet. The loop checks every row of the entry and disables
     * material wherever the class is empty, leaving rows that have a class as they were.
     */
    @Override
    public void afterAddRow(final AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        if ("materialclassattentry".equalsIgnoreCase(entryName)) {
            DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry");
            int index = 0;
            for (DynamicObject row : entryentity) {
                if (null == row.get("materialclass")) {
                    this.getView().setEnable(false, index, new String[]{"material"});
                }
                index++;
            }
        }
    }

    /**
     * Runs after a lookup on materialclass or material. For a class, each selected primary key
     * goes to dealMaterialClassChange at the lookup's current row, and then the material enable
     * state is recomputed for all rows. When the selection collection is empty, the input value is
     * applied to the grid's focus row instead.
     */
    @Override
    public void afterF7Select(final AfterF7SelectEvent evt) {
        Object source = evt.getSource();
        if ((source instanceof BasedataEdit) && ((BasedataEdit) source).getKey().equals("materialclass")) {
            ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
            int currentRowIndex = evt.getCurrentRowIndex();
            // curRowIndex is removed before each class lookup pass, so the first write in
            // setEntryValue can take its cache-guarded branch again.
            this.getPageCache().remove("curRowIndex");
            if (listSelectedRowCollection.size() == 0) {
                EntryGrid entryGrid = this.getControl("materialclassattentry");
                int focusRow = entryGrid.getEntryState().getFocusRow();
                this.dealMaterialClassChange(focusRow, evt.getInputValue());
            } else {
                for (ListSelectedRow row : listSelectedRowCollection) {
                    this.dealMaterialClassChange(currentRowIndex, row.getPrimaryKeyValue());
                }
            }
            setEntryMaterialEnable();
        }
        if ((source instanceof BasedataEdit) && ((BasedataEdit) source).getKey().equals("material")) {
            ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
            int currentRowIndex = evt.getCurrentRowIndex();
            // The class of the current row is cast directly, so a material lookup expects the
            // row's class to be set. Its id is where dealMaterialChange starts the upward walk
            // through the class chain.
            Object materialclass = this.getModel().getValue("materialclass", currentRowIndex);
            long materialClassId = ((DynamicObject) materialclass).getLong("id");
            if (listSelectedRowCollection.size() == 0) {
                EntryGrid entryGrid = this.getControl("materialclassattentry");
                int focusRow = entryGrid.getEntryState().getFocusRow();
                this.dealMaterialChange(focusRow, evt.getInputValue(), materialClassId);
            } else {
                for (ListSelectedRow row : listSelectedRowCollection) {
                    this.dealMaterialChange(currentRowIndex, row.getPrimaryKeyValue(), materialClassId);
                }
            }
        }
    }

    /**
     * For a chosen material, only records of quasettype B along the class chain are considered,
     * and setEntryValue writes them together with the material id. A null material clears the
     * row's qualification fields and the material itself, but leaves the class.
     */
    private void dealMaterialChange(final int rowIndex, final Object materialId, final long materialClassId) {
        if (null != materialId) {
            List<Long> groupIds = new ArrayList<>(16);
            this.queryMaterialGroups(materialClassId, groupIds);
            if (groupIds.size() > 0) {
                QFilter qFilter = new QFilter("group.id", "in", groupIds);
                qFilter.and(new QFilter("quasettype", "=", "B"));
                // 物料资质
                DynamicObjectCollection materialGroupQuas = QueryServiceHelper.query("srm_materialgroupqua", "quasettype,group.id,qualificationtype.allowmanytime,qualificationtype.id,mustsupply", qFilter.toArray());
                this.setEntryValue(materialGroupQuas, materialClassId, rowIndex, groupIds, materialId);
            }
        } else {
            this.getModel().setValue("clsqualificationtype", null, rowIndex);
            this.getModel().setValue("material", null, rowIndex);
            this.getModel().setValue("clsmustsupply", false, rowIndex);
            this.getModel().setValue("clsattachtpl", null, rowIndex);
            this.getModel().setValue("clssupqualificationatt", null, rowIndex);
        }
    }

    /**
     * Resolves the class chain of the chosen class and reads every qualification record attached
     * to any class in it. If the first record returned has quasettype B, the method returns and
     * leaves the rows as they are; only that first record's quasettype is checked. A null class
     * clears the row's qualification fields only.
     */
    private void dealMaterialClassChange(final int rowIndex, final Object materialClassId) {
        if (null != materialClassId) {
            List<Long> groupIds = new ArrayList<>(16);
            // The key may arrive as a Long or as text, so it is converted through its string form.
            this.queryMaterialGroups(Long.parseLong(String.valueOf(materialClassId)), groupIds);
            if (groupIds.size() > 0) {
                QFilter qFilter = new QFilter("group.id", "in", groupIds);
                DynamicObjectCollection materialGroupQuas = QueryServiceHelper.query("srm_materialgroupqua", "quasettype,group.id,qualificationtype.allowmanytime,qualificationtype.id,mustsupply", qFilter.toArray());
                if (materialGroupQuas.size() > 0 && "B".equals(materialGroupQuas.get(0).getString("quasettype"))) {
                    return;
                }
                this.setEntryValue(materialGroupQuas, materialClassId, rowIndex, groupIds, null);
            }
        } else {
            this.getModel().setValue("clsqualificationtype", null, rowIndex);
            this.getModel().setValue("clsmustsupply", false, rowIndex);
            this.getModel().setValue("clsattachtpl", null, rowIndex);
            this.getModel().setValue("clssupqualificationatt", null, rowIndex);
        }
    }

    /**
     * Writes one class row for each applicable qualification type, starting at rowIndex and
     * appending rows below it for further types. groupIds runs from the chosen class upward, so
     * the first class in the chain that owns any records supplies all of them, and higher classes
     * are ignored. Example: for chain [12, 5, 1] with records only on 5 and 1, just class 5's
     * records are used.
     */
    private void setEntryValue(final DynamicObjectCollection materialGroupQuas, final Object materialClassId, int rowIndex, final List<Long> groupIds, final Object materialId) {
        Map<Long, List<DynamicObject>> groupIdMap = new HashMap<>(16);
        if (materialGroupQuas.size() > 0) {
            // 加载数据为Map
            for (DynamicObject row : materialGroupQuas) {
                long groupId = row.getLong("group.id");
                List<DynamicObject> matGroupInfos = new ArrayList<>(16);
                // Groups the query records by class id, keeping query order within each class.
                if (null != groupIdMap.get(groupId)) {
                    matGroupInfos = groupIdMap.get(groupId);
                }
                matGroupInfos.add(row);
                groupIdMap.put(groupId, matGroupInfos);
            }
        }
        Map<Long, List<DynamicObject>> aftGroupIdMap = new HashMap<>(16);
        // 按物料分类层级向上查
        for (Long groupId : groupIds) {
            List<DynamicObject> dynamicObjects = groupIdMap.get(groupId);
            if (null != dynamicObjects && dynamicObjects.size() > 0) {
                aftGroupIdMap.put(groupId, dynamicObjects);
                // The break keeps at most one map entry, which is the nearest class that has
                // records.
                break;
            }
        }
        // curRowIndex keeps the incoming row number. Only the value 0 sends the first write down
        // the cache-guarded branch below.
        int curRowIndex = rowIndex;
        Map<String, List<Long>> groupQuaMap = new HashMap<>(16);
        if (aftGroupIdMap.size() > 0) {
            // The first pass over the existing class rows collects the qualification ids already
            // present for each key. The key is the class id, followed by the material id when the
            // row has a material. Example: class 12 with material 40 gives key "1240", and class
            // 12 without a material gives "12".
            DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry");
            for (DynamicObject row : entrys) {
                long groupId = row.getLong("materialclass.id");
                long quaId = row.getLong("clsqualificationtype.id");
                // seq is 1-based, so seq - 1 is the row index. rowIndex moves to the last row
                // whose class or material matches the selection, so writes go to that existing row
                // rather than to the lookup row.
                int seq = row.getInt("seq") - 1;
                List<Long> matGroupInfos = new ArrayList<>(16);
                String key = String.valueOf(groupId);
                if (0 != row.getLong("material.id")) {
                    key = key + row.getString("material.id");
                }
                if (null != groupQuaMap.get(key)) {
                    matGroupInfos = groupQuaMap.get(key);
                }
                matGroupInfos.add(quaId);
                groupQuaMap.put(key, matGroupInfos);
                if (materialClassId.equals(groupId)) {
                    rowIndex = seq;
                }
                if (null != materialId) {
                    long tarMaterialId = row.getLong("material.id");
                    if (tarMaterialId == Long.parseLong(String.valueOf(materialId))) {
                        rowIndex = seq;
                    }
                }
            }
            // The second pass writes each record of the nearest class, except one whose type
            // already sits on a row with the same key and does not allow repeats. Types with
            // allowmanytime set are written again. Example: key "12" holds type 3, and a record
            // for type 3 without allowmanytime is skipped.
            for (Map.Entry<Long, List<DynamicObject>> map : aftGroupIdMap.entrySet()) {
                long groupId = map.getKey();
                List<DynamicObject> infos = map.getValue();
                String key = String.valueOf(groupId);
                if (null != materialId) {
                    key = key + String.valueOf(materialId);
                }
                List<Long> quaIds = groupQuaMap.get(key);
                boolean isFlag = false;
                for (int i = 0; i < infos.size(); i++) {
                    DynamicObject row = infos.get(i);
                    long qudId = row.getLong("qualificationtype.id");
                    boolean allowmanytime = row.getBoolean("qualificationtype.allowmanytime");
                    if (null == quaIds || quaIds.size() <= 0 || !(quaIds.contains(qudId) & !allowmanytime)) {
                        // In a pass that started on row 0, the first write fills rowIndex and sets
                        // curRowIndex in the cache, so later records and selections in the same
                        // pass take the other branch. It also sets the local curRowIndex to the
                        // row written.
                        if (curRowIndex == 0 && null == this.getPageCache().get("curRowIndex")) {
                            this.getModel().setValue("materialclass", materialClassId, rowIndex);
                            this.getModel().setValue("clsqualificationtype", qudId, rowIndex);
                            this.getModel().setValue("clsmustsupply", row.getBoolean("mustsupply"), rowIndex);
                            isFlag = true;
                            curRowIndex = rowIndex;
                            // The material is written only for material lookups; class lookups
                            // leave the row's material as it is.
                            if (null != materialId) {
                                this.getModel().setValue("material", materialId, rowIndex);
                            }
                            this.getPageCache().put("curRowIndex", "0");
                        } else {
                            // Otherwise the first record fills rowIndex in place. Each later
                            // record appends a row directly below the last one written and fills
                            // it, so a class with three new types yields three consecutive rows.
                            if (!isFlag) {
                                this.getModel().setValue("materialclass", materialClassId, rowIndex);
                                this.getModel().setValue("clsqualificationtype", qudId, rowIndex);
                                this.getModel().setValue("clsmustsupply", row.getBoolean("mustsupply"), rowIndex);
                                isFlag = true;
                            } else {
                                this.getModel().appendEntryRow("materialclassattentry", rowIndex, 1);
                                rowIndex += 1;
                                this.getModel().setValue("materialclass", materialClassId, rowIndex);
                                this.getModel().setValue("clsqualificationtype", qudId, rowIndex);
                                this.getModel().setValue("clsmustsupply", row.getBoolean("mustsupply"), rowIndex);
                            }
                            if (null != materialId) {
                                this.getModel().setValue("material", materialId, rowIndex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the given class id and then each ancestor id, following parent.id until it reaches a
     * parent of 0 or an id with no bd_materialgroup record. The list therefore runs from the class
     * itself up to its root. Example: 12 with parent 5, whose parent is 1 with parent 0, yields
     * [12, 5, 1]. An unknown starting id leaves the list empty.
     */
    private void queryMaterialGroups(final long id, final List<Long> groupIds) {
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject materialGroup = QueryServiceHelper.queryOne("bd_materialgroup", "parent.id,id", qFilter.toArray());
        if (null != materialGroup) {
            long parentId = materialGroup.getLong("parent.id");
            groupIds.add(materialGroup.getLong("id"));
            if (0 != parentId) {
                this.queryMaterialGroups(parentId, groupIds);
            }
        }
    }

    /**
     * Narrows the lookup list before it opens. For material, the list is limited to the row's
     * class; for materialclass, it is limited to classes that still have qualification types left
     * to assign.
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if ("materialclass".equals(fieldKey)) {
            this.doMaterialClassBeforeF7Select(evt);
        }
        if ("material".equals(fieldKey)) {
            this.doMaterialBeforeF7Select(evt);
        }
    }

    /**
     * Adds a group.id filter for the row's class. When the row has no class, no filter is added.
     */
    private void doMaterialBeforeF7Select(final BeforeF7SelectEvent evt) {
        int rowIndex = evt.getRow();
        Object value = this.getModel().getValue("materialclass", rowIndex);
        if (null != value) {
            DynamicObject dyn = (DynamicObject) value;
            long materialclassId = dyn.getLong("id");
            QFilter qf = new QFilter("group.id", "=", materialclassId);
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(qf);
        }
    }

    /**
     * Builds the class lookup filter in three steps. First, for each class already used, it
     * collects the qualification ids taken by rows whose type does not allow repeats, plus the
     * classes of rows that have a class but no type. Next, it lists the classes eligible by
     * quasettype. Finally, it excludes classes whose configured types are all taken.
     */
    private void doMaterialClassBeforeF7Select(final BeforeF7SelectEvent evt) {
        DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry");
        Map<Long, List<Long>> materialGroupMap = new HashMap<>(16);
        Set<Long> removeMaterialGroupIds = new HashSet<>(16);
        for (DynamicObject row : entrys) {
            if (null != row.getDynamicObject("clsqualificationtype")) {
                if (null != row.getDynamicObject("materialclass")) {
                    long groupId = row.getLong("materialclass.id");
                    List<Long> materialGroupIds = new ArrayList<>(16);
                    if (null != materialGroupMap.get(groupId)) {
                        materialGroupIds = materialGroupMap.get(groupId);
                    }
                    // Types with allowmanytime set are not recorded, so within this check they
                    // never count as used up.
                    boolean allowmanytime = row.getBoolean("clsqualificationtype.allowmanytime");
                    if (!allowmanytime) {
                        materialGroupIds.add(row.getLong("clsqualificationtype.id"));
                    }
                    materialGroupMap.put(groupId, materialGroupIds);
                }
            } else {
                // Classes of rows without a qualification type are gathered here for exclusion.
                // The exclusion filter is only added inside the branch that runs when at least one
                // row has both a class and a type.
                if (null != row.getDynamicObject("materialclass")) {
                    removeMaterialGroupIds.add(row.getLong("materialclass.id"));
                }
            }
        }
        Set<Long> classIds = new HashSet<>(16);
        // Eligible classes are those with a record of quasettype A, or of A or B on srm_questions
        // forms.
        QFilter quasettypeFilter = new QFilter("quasettype", "=", "A");
        if ("srm_questions".equals(this.getModel().getDataEntityType().getName())) {
            quasettypeFilter.or(new QFilter("quasettype", "=", "B"));
        }
        DynamicObjectCollection srmMaterialgroupquas = QueryServiceHelper.query("srm_materialgroupqua", "group.id", quasettypeFilter.toArray());
        for (DynamicObject row : srmMaterialgroupquas) {
            classIds.add(row.getLong("group.id"));
        }
        QFilter qf = new QFilter("id", "in", classIds);
        if (materialGroupMap.size() > 0) {
            Map<Long, List<Long>> tarMaterialGroupMap = new HashMap<>(16);
            QFilter qFilter = new QFilter("group.id", "in", materialGroupMap.keySet());
            DynamicObjectCollection materialGroupquas = QueryServiceHelper.query("srm_materialgroupqua", "group.id,qualificationtype.id,qualificationtype.allowmanytime", qFilter.toArray());
            for (DynamicObject row : materialGroupquas) {
                long groupId = row.getLong("group.id");
                long quaId = row.getLong("qualificationtype.id");
                List<Long> materialGroupIds = new ArrayList<>(16);
                if (null != tarMaterialGroupMap.get(groupId)) {
                    materialGroupIds = tarMaterialGroupMap.get(groupId);
                }
                materialGroupIds.add(quaId);
                tarMaterialGroupMap.put(groupId, materialGroupIds);
            }
            // A class is excluded when every type configured for it is among the ids already used
            // on its rows. Example: class 12 configured with types 3 and 4, with rows holding 3
            // and 4 (no repeats allowed), is excluded; with rows holding only 3, it is still
            // offered. A class with no configured records is not excluded by this step.
            for (Map.Entry<Long, List<Long>> map : materialGroupMap.entrySet()) {
                List<Long> srcQuaIds = map.getValue();
                List<Long> tarQuaIds = tarMaterialGroupMap.get(map.getKey());
                if (null != tarQuaIds) {
                    boolean isFlag = false;
                    for (Long quaId : tarQuaIds) {
                        if (!srcQuaIds.contains(quaId)) {
                            isFlag = true;
                        }
                    }
                    if (!isFlag) {
                        removeMaterialGroupIds.add(map.getKey());
                    }
                }
            }
            if (removeMaterialGroupIds.size() > 0) {
                qf.and(new QFilter("id", "not in", removeMaterialGroupIds));
            }
        }
        // The combined filter is appended to the lookup list's own filter collection.
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(qf);
    }

    /**
     * After a bill is loaded, copies each class row's class name into materialclasstext, but only
     * when the entity defines that field. The index counter follows iteration order so it matches
     * the row passed to setValue.
     */
    @Override
    public void afterLoadData(final EventObject e) {
        super.afterLoadData(e);
        IDataEntityProperty property = this.getModel().getDataEntityType().findProperty("materialclasstext");
        if (null != property) {
            DynamicObjectCollection materialclassattentry = this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry");
            int index = 0;
            for (DynamicObject row : materialclassattentry) {
                this.getModel().setValue("materialclasstext", row.getString("materialclass.name"), index);
                index++;
            }
        }
    }

}
