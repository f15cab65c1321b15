/*
 * Reports whether the pur_updateparamconfig row keyed enablenewsrmversion holds the value Y; a
 * missing row or any other value, including lowercase y, yields false.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmSupplierVersionUtil {
    public static boolean isEnableSupplieSrmVersion() {
        QFilter qFilter = new QFilter("paramkey", "=", "enablenewsrmversion");
        DynamicObject dyn = QueryServiceHelper.queryOne("pur_updateparamconfig", "id,paramvalue,paramkey", qFilter.toArray());
        if (dyn != null && "Y".equals(dyn.getString("paramvalue"))) {
            return true;
        }
        return false;
    }
}
