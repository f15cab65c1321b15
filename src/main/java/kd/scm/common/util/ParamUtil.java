/*
 * Looks up one application parameter in bos_appparam by app id and key, returning its value as
 * text.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应用参数：bos_appparam 中某应用某参数的值
 */
public class ParamUtil {
    /**
     * The parameter's value, or null when the app has no such parameter.
     */
    public static Object getParamObj(String appId, String key) {
        // App id and key must both match; for example, key suppliercount with paramvalue "3"
        // returns "3".
        QFilter qFilter = new QFilter("appid", "=", appId).and("paramkey", "=", key);
        DynamicObject param = QueryServiceHelper.queryOne("bos_appparam", "paramvalue", qFilter.toArray());
        return param == null ? null : param.getString("paramvalue");
    }

    public static String getSysCtrlParam(String appId, String key) {
        // getParamObj only ever returns a String or null, so this cast cannot fail.
        return (String) getParamObj(appId, key);
    }
}
