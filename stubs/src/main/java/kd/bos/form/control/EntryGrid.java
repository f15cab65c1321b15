// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final EntryState entryState = new EntryState();

    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /**
     * Host part: the user clicks a row, which also takes the focus.
     */
    public void clickRow(int row) {
        entryState.setFocusRow(row);
        RowClickEvent evt = new RowClickEvent(this, row);
        rowClickListeners.forEach(listener -> listener.entryRowClick(evt));
    }
}
