// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.ComplexProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

/**
 * A base data field with its picker. In an entry, the control of one row shares the listeners of
 * the field's control.
 */
public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners;
    private final List<AfterF7SelectListener> afterF7SelectListeners;
    private final int row;

    public BasedataEdit(String key, FormView view) {
        this(key, view, 0, new ArrayList<>(), new ArrayList<>());
    }

    private BasedataEdit(String key, FormView view, int row, List<BeforeF7SelectListener> before, List<AfterF7SelectListener> after) {
        super(key, view);
        this.row = row;
        this.beforeF7SelectListeners = before;
        this.afterF7SelectListeners = after;
    }

    /**
     * The control of this field in one row of its entry.
     */
    public BasedataEdit atRow(int rowIndex) {
        return new BasedataEdit(getKey(), getView(), rowIndex, beforeF7SelectListeners, afterF7SelectListeners);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    /**
     * Opens the picker: the before-pick listeners may limit it, then the view shows it.
     */
    public void click() {
        IDataEntityProperty property = getView().getModel().getDataEntityType().findProperty(getKey());
        ListShowParameter parameter = new ListShowParameter(((ComplexProperty) property).getBaseEntityId());
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property, row, parameter);
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(evt));
        getView().showPicker(getKey(), row, parameter);
    }

    /**
     * Host part: the user picks a data entity by its primary key; the value is set, then the
     * after-pick listeners run.
     */
    public void select(Object pk) {
        getView().getModel().setValue(getKey(), pk, row);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        ListSelectedRow selected = new ListSelectedRow();
        selected.setPrimaryKeyValue(pk);
        rows.add(selected);
        AfterF7SelectEvent evt = new AfterF7SelectEvent(this, rows, row, null);
        getView().showPicker(null, -1, null);
        afterF7SelectListeners.forEach(listener -> listener.afterF7Select(evt));
    }
}
