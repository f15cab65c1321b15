/*
 * Supplier helpers: saving one entity with the outcome reported in a map rather than thrown, and
 * checking a credit code or name against the audited enterprise blacklist.
 */
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SrmCommonUtil {
    /**
     * 保存单据，返回map，succed表示是否保存成功，message为失败原因
     */
    public static Map<String, Object> saveDynamicObject(String entityName, DynamicObject obj) {
        Map<String, Object> resultMap = new HashMap<>();
        // Only RuntimeException is caught, so errors and other throwables still propagate; message
        // may be null when the exception carries none.
        try {
            SaveServiceHelper.save(new DynamicObject[]{obj});
            resultMap.put("succed", Boolean.TRUE);
            resultMap.put("message", "");
        } catch (RuntimeException e) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", e.getMessage());
        }
        return resultMap;
    }

    /**
     * 是否已列入企业黑名单：已审核(auditstatus C)的 srm_blackenterprise 中编码为该信用代码(有信用代码时)，或名称为该名称(有名称时)
     */
    public static boolean isBlackEnterpirse(long id, String creditno, String name) {
        // The filter is built from whichever of creditno and name are present. With both, it is
        // number = creditno OR name = name, so creditno 91310000X with name 甲公司 matches a
        // blacklist row holding either one.
        QFilter qFilter = StringUtils.isNotEmpty(creditno) ? new QFilter("number", "=", creditno) : null;
        if (StringUtils.isNotEmpty(name)) {
            qFilter = qFilter == null ? new QFilter("name", "=", name) : qFilter.or("name", "=", name);
        }
        // When neither value is given, there is no query and no match.
        if (qFilter == null) {
            return false;
        }
        return QueryServiceHelper.exists("srm_blackenterprise",
            new QFilter[]{new QFilter("auditstatus", "=", "C").and(qFilter)});
    }
}
