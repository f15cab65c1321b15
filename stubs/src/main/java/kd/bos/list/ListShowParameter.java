// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

/**
 * How a list form (such as a base data picker) is to be shown: which entity it lists, its custom
 * parameters and its filters.
 */
public class ListShowParameter {
    private final String billFormId;
    private final Map<String, Object> customParams = new HashMap<>();
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
