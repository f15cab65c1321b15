// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A click on a row of an entry grid; row -1 when no data row was hit.
 */
public class RowClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int row;

    public RowClickEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
