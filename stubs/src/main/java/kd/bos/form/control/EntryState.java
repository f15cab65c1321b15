// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.control;

/**
 * What the user's cursor is on in an entry grid.
 */
public class EntryState {
    private int focusRow = -1;

    public int getFocusRow() {
        return focusRow;
    }

    void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
}
