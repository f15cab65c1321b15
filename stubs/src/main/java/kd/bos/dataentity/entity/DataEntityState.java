// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.entity;

import java.util.BitSet;

/**
 * Which fields of a data entity (a bill's header or one entry row) a user changed, by property
 * ordinal. The form model marks every change it makes outside beginInit/endInit on the header or
 * row that holds the field.
 */
public class DataEntityState {
    private final BitSet bizChanged = new BitSet();

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }

    /**
     * Host part: whether any field is still marked as changed.
     */
    public boolean isBizChanged() {
        return !bizChanged.isEmpty();
    }
}
