// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.datamodel.events;

/**
 * One changed value: the row it is in (0 for a header field).
 */
public class ChangeData {
    private final int rowIndex;

    public ChangeData(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
