// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * An open form: its model, its plug-ins, its controls (made from the metadata), and what the user
 * sees besides the data: locked cells and the picker that is open.
 */
public class FormView {
    private final String entityId;
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final AbstractFormPlugin[] plugins;
    private String pickerKey;
    private int pickerRow = -1;
    private ListShowParameter picker;

    private FormView(String entityId, DynamicObject dataEntity, AbstractFormPlugin[] plugins) {
        this.entityId = entityId;
        this.model = new AbstractFormDataModel(dataEntity);
        this.plugins = plugins;
    }

    /**
     * Host part: opens the form of an entity on a new data entity (pk null) or on the stored one,
     * hands model and view to the plug-ins, then runs registerListener, afterCreateNewData or
     * afterLoadData, and afterBindData.
     */
    public static FormView open(String entityId, Object pk, AbstractFormPlugin... plugins) {
        DynamicObject dataEntity = pk == null ? BusinessDataServiceHelper.newDynamicObject(entityId)
                : BusinessDataServiceHelper.loadSingleFromCache(pk, entityId);
        FormView view = new FormView(entityId, dataEntity, plugins);
        EventObject evt = new EventObject(view);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.setView(view);
            view.model.addDataModelChangeListener(plugin);
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.registerListener(evt);
        }
        for (AbstractFormPlugin plugin : plugins) {
            if (pk == null) {
                plugin.afterCreateNewData(evt);
            } else {
                plugin.afterLoadData(evt);
            }
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(evt);
        }
        return view;
    }

    public String getEntityId() {
        return entityId;
    }

    public IDataModel getModel() {
        return model;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    /**
     * The control of a field, entry or listed button; null for an unknown key.
     */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    /**
     * The control of an entry field in one row.
     */
    public Control getFlexControl(String key, int rowIndex) {
        return ((BasedataEdit) getControl(key)).atRow(rowIndex);
    }

    private Control createControl(String key) {
        IDataEntityProperty property = model.getDataEntityType().findProperty(key);
        if (property instanceof BasedataProp) {
            return new BasedataEdit(key, this);
        }
        if (property instanceof TextProp) {
            return new TextEdit(key, this);
        }
        if (property instanceof EntryProp) {
            return new EntryGrid(key, this);
        }
        if (MetadataServiceHelper.getFormButtons(entityId).contains(key)) {
            return new Button(key, this);
        }
        return property == null ? null : new Control(key, this);
    }

    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + rowIndex, enable);
        }
    }

    /**
     * Host part: whether the user may edit the field in that row.
     */
    public boolean isEnable(String key, int rowIndex) {
        return enabled.getOrDefault(key + "#" + rowIndex, Boolean.TRUE);
    }

    /**
     * Shows the entry's current rows to the user; this stand-in has no client to refresh.
     */
    public void updateView(String key) {
    }

    /**
     * Opens (or, with a null key, closes) the base data picker of a field.
     */
    public void showPicker(String key, int rowIndex, ListShowParameter parameter) {
        this.pickerKey = key;
        this.pickerRow = rowIndex;
        this.picker = parameter;
    }

    /**
     * Host part: the picker that is open, or null.
     */
    public ListShowParameter getPicker() {
        return picker;
    }

    /**
     * Host part: the field whose picker is open.
     */
    public String getPickerKey() {
        return pickerKey;
    }

    /**
     * Host part: the row whose picker is open.
     */
    public int getPickerRow() {
        return pickerRow;
    }

    /**
     * Host part: the user closes the form; answers whether unsaved changes are reported to them.
     */
    public boolean close() {
        BeforeClosedEvent evt = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeClosed(evt);
        }
        DynamicObject dataEntity = model.getDataEntity(true);
        boolean changed = dataEntity.getDataEntityState().isBizChanged();
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : dataEntity.getDynamicObjectCollection(property)) {
                    changed |= row.getDataEntityState().isBizChanged();
                }
            }
        }
        return changed;
    }
}
