/*
 * Reads a yes/no switch from pur_updateparamconfig by paramkey, with a query on each call.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParamConfigUtil {
    /**
     * True only when the config row of the key exists and its paramvalue is exactly "Y".
     */
    public static Boolean getCacheBooleanParamConfig(String key) {
        QFilter qFilter = new QFilter("paramkey", "=", key);
        DynamicObject dyn = QueryServiceHelper.queryOne("pur_updateparamconfig", "id,paramvalue,paramkey", qFilter.toArray());
        // The comparison is case-sensitive, so "y" or "true" count as false, as does a missing
        // row; the boxed result is never null.
        return dyn != null && "Y".equals(dyn.getString("paramvalue"));
    }
}
