// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

/**
 * A multi-choice combo field: holds the chosen values comma-wrapped, such as ",1,3,".
 */
public class MulComboProp extends ComboProp {
    public MulComboProp(String name, String displayName, List<ValueMapItem> comboItems) {
        super(name, displayName, comboItems);
    }
}
