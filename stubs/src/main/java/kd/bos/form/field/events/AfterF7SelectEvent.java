// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * The user picked rows in a base data picker (or typed a value, then no row is picked).
 */
public class AfterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ListSelectedRowCollection listSelectedRowCollection;
    private final int currentRowIndex;
    private final Object inputValue;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection listSelectedRowCollection, int currentRowIndex, Object inputValue) {
        super(source);
        this.listSelectedRowCollection = listSelectedRowCollection;
        this.currentRowIndex = currentRowIndex;
        this.inputValue = inputValue;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public Object getInputValue() {
        return inputValue;
    }
}
