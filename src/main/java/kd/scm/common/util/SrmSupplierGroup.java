/*
 * Prepares the supplier-group F7 list before it opens: it passes the using organization to the
 * list as the custom parameter useOrg, limits choices to leaf groups when the app parameter
 * enablegroupnew reads true, then hands the list parameter to GroupStandardUtil for the group
 * standard.
 */
package kd.scm.common.util;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.sdk.sdkutil.GroupStandardUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class SrmSupplierGroup {
    public static void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, Long useOrg) {
        // A null or zero organization leaves the list untouched.
        if (useOrg == null || useOrg.longValue() == 0) {
            return;
        }
        ListShowParameter mainFormShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        mainFormShowParameter.setCustomParam("useOrg", String.valueOf(useOrg));
        String appId = "0efa1992000000ac";
        Object enablegroupnew = ParamUtil.getParamObj(appId, "enablegroupnew");
        if (Boolean.parseBoolean(String.valueOf(enablegroupnew))) {
            QFilter qFilter = new QFilter("isleaf", "=", "1");
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
        GroupStandardUtil.getSupplierGroupStandard(mainFormShowParameter);
    }
}
