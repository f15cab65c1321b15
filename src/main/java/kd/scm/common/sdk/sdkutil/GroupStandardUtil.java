/*
 * Narrows a supplier-group list picker to the default group standard, when one exists.
 */
package kd.scm.common.sdk.sdkutil;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GroupStandardUtil {
    /**
     * Limits the supplier-group picker to the groups of the group standard in use (the default
     * bd_suppliergroupstandard). Without one the picker stays as it is.
     */
    public static void getSupplierGroupStandard(ListShowParameter listShowParameter) {
        // Only the id is read, and queryOne yields a single row even if several standards carry
        // isdefault "1".
        DynamicObject standard = QueryServiceHelper.queryOne("bd_suppliergroupstandard", "id",
            new QFilter[]{new QFilter("isdefault", "=", "1")});
        // The filter is appended to the parameter's own filter list, so the call must come before
        // the parameter opens the list; with no default standard nothing is added.
        if (standard != null) {
            listShowParameter.getListFilterParameter().getQFilters()
                .add(new QFilter("standard", "=", standard.getLong("id")));
        }
    }
}
