/*
 * Supplier lifecycle checks and push helpers: reads the lifecycle switch, looks for open aptitude
 * exam bills, works out which organizations hold only quit or invalid supplier records for a given
 * identifier, checks a supplier's status before a target bill is made from it, and pushes that
 * bill through BOTP conversion. The public org-set methods query adm_supplier by the identifier,
 * then pass the rows to private helpers that first collect every quit or invalid org and then
 * strip orgs that still have a record in some other status. They return an empty set when another
 * srm_supplier already uses the same name with a different identifier. The identifier field is
 * social credit code by default, DUNS number for supplier type B and ID card for type C.
 * checkSupplierStatus and pushBizBill both return a map with a success flag and, on failure, a msg
 * text.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class SupplierLifeCycleManagerUtil {
    /**
     * True only when the pur_updateparamconfig row keyed enablesupplierlifecycle exists and its
     * paramvalue is exactly Y.
     */
    public static boolean isEnableSupplierLifeCycleManager() {
        QFilter qFilter = new QFilter("paramkey", "=", "enablesupplierlifecycle");
        DynamicObject dyn = QueryServiceHelper.queryOne("pur_updateparamconfig", "id,paramvalue,paramkey", qFilter.toArray());
        if (dyn != null && "Y".equals(dyn.getString("paramvalue"))) {
            return true;
        }
        return false;
    }

    /**
     * Matches on the supplier's social credit code alone; any audit status other than E counts as
     * uncompleted, and one such bill is enough.
     */
    public static boolean hasUncompletedSrmAptitudeBill(String sup_name, String creditno) {
        QFilter qf = new QFilter("auditstatus", "!=", "E").and("supplier.societycreditcode", "=", creditno);
        return QueryServiceHelper.exists("srm_aptitudeexam", new QFilter[]{qf});
    }

    /**
     * The field compared with creditno is picked by suppliertype: A social credit code, B DUNS
     * number, and anything else, including null, ID card. The other type switches in this class
     * fall back to social credit code instead.
     */
    public static boolean hasUncompletedMulSrmAptitudeBill(String creditno, String suppliertype) {
        QFilter qf = new QFilter("auditstatus", "!=", "E");
        if ("A".equals(suppliertype)) {
            qf.and(new QFilter("supplier.societycreditcode", "=", creditno));
        } else if ("B".equals(suppliertype)) {
            qf.and(new QFilter("supplier.dunsnumber", "=", creditno));
        } else {
            qf.and(new QFilter("supplier.idcard", "=", creditno));
        }
        return QueryServiceHelper.exists("srm_aptitudeexam", new QFilter[]{qf});
    }

    /**
     * Returns the quit-or-invalid orgs for this social credit code. The result is empty if another
     * srm_supplier has this name with a different code, or if any adm_supplier record for the code
     * is in register status.
     */
    public static Set<Long> getQuitOrInvalidOrgVaildRegistrationSet(String sup_name, String creditno) {
        QFilter qf = new QFilter("societycreditcode", "=", creditno);
        DynamicObjectCollection existsQuitSupplier = QueryServiceHelper.query("adm_supplier", "id,org,supplier_status", new QFilter[]{qf});
        return existsNameOnOthersSupplier(sup_name, creditno) ? new HashSet<>(16) : getQuitOrInvalidOrgVaildRegistrationSet(existsQuitSupplier);
    }

    /**
     * The field is set by two separate ifs: B gives DUNS number, C gives ID card, and any other
     * type keeps social credit code.
     */
    public static Set<Long> getQuitOrInvalidOrgVaildRegistrationSet(String sup_name, String creditno, String suppliertype) {
        String field = "societycreditcode";
        if ("B".equals(suppliertype)) {
            field = "dunsnumber";
        }
        if ("C".equals(suppliertype)) {
            field = "idcard";
        }
        QFilter qf = new QFilter(field, "=", creditno);
        DynamicObjectCollection existsQuitSupplier = QueryServiceHelper.query("adm_supplier", "id,org,supplier_status", new QFilter[]{qf});
        return existsNameOnOthersSupplier(sup_name, creditno, suppliertype) ? new HashSet<>(16) : getQuitOrInvalidOrgVaildRegistrationSet(existsQuitSupplier);
    }

    /**
     * One record in register status empties the whole result, whatever the other orgs hold.
     * Example: org 1 quit plus org 2 register gives an empty set, while org 1 quit alone gives
     * {1}.
     */
    private static Set<Long> getQuitOrInvalidOrgVaildRegistrationSet(DynamicObjectCollection existsQuitSupplier) {
        Set<Long> quitOrgSet = getQuitOrInvalidOrgSet(existsQuitSupplier);
        Iterator<DynamicObject> it = existsQuitSupplier.iterator();
        while (it.hasNext()) {
            DynamicObject supplier = it.next();
            long supplier_status = supplier.getLong("supplier_status");
            if (supplier_status == SupplierLifeCycleConstant.SUPSTATUS_REGISTER.longValue()) {
                quitOrgSet.clear();
                return quitOrgSet;
            }
        }
        return quitOrgSet;
    }

    /**
     * Same name and code rules as above, but with no register check. Only orgs whose records are
     * all quit or invalid remain.
     */
    public static Set<Long> getQuitOrInvalidOrgSet(String sup_name, String creditno) {
        QFilter qf = new QFilter("societycreditcode", "=", creditno);
        DynamicObjectCollection existsQuitSupplier = QueryServiceHelper.query("adm_supplier", "id,org,supplier_status", new QFilter[]{qf});
        return existsNameOnOthersSupplier(sup_name, creditno) ? new HashSet<>(16) : getQuitOrInvalidOrgSet(existsQuitSupplier);
    }

    /**
     * An org stays only if none of its records is in a status other than quit or invalid. Example:
     * org 1 quit, org 1 potential and org 2 invalid give {2}, because the potential record removes
     * org 1.
     */
    private static Set<Long> getQuitOrInvalidOrgSet(DynamicObjectCollection existsQuitSupplier) {
        Set<Long> quitOrgSet = getAllQuitOrInvalidOrgSet(existsQuitSupplier);
        Iterator<DynamicObject> it = existsQuitSupplier.iterator();
        while (it.hasNext()) {
            DynamicObject supplier = it.next();
            long supplier_status = supplier.getLong("supplier_status");
            long org = supplier.getLong("org");
            if (supplier_status != SupplierLifeCycleConstant.SUPSTATUS_QUIT.longValue() && supplier_status != SupplierLifeCycleConstant.SUPSTATUS_INVALID.longValue()) {
                quitOrgSet.remove(Long.valueOf(org));
            }
        }
        return quitOrgSet;
    }

    /**
     * Like getQuitOrInvalidOrgSet, except that the adm_supplier record whose id equals curBillId
     * cannot remove an org. Example: id 10 is org 1 potential (the current bill) and id 11 is org
     * 1 quit; the result is {1}, where getQuitOrInvalidOrgSet would give an empty set.
     */
    public static Set<Long> getQuitOrInvalidOrgExcludeCurBillSet(String sup_name, String creditno, Object curBillId) {
        QFilter qf = new QFilter("societycreditcode", "=", creditno);
        DynamicObjectCollection existsQuitSupplier = QueryServiceHelper.query("adm_supplier", "id,org,supplier_status", new QFilter[]{qf});
        return existsNameOnOthersSupplier(sup_name, creditno) ? new HashSet<>(16) : getQuitOrInvalidOrgExcludeCurBillSet(existsQuitSupplier, sup_name, creditno, curBillId);
    }

    /**
     * The identifier field here is picked in the same order as in the private overload it calls
     * and in the name check, so all three queries look at the same column.
     */
    public static Set<Long> getQuitOrInvalidOrgExcludeCurBillSet(String sup_name, String creditno, Object curBillId, String suppliertype) {
        QFilter qf = null;
        if ("C".equals(suppliertype)) {
            qf = new QFilter("idcard", "=", creditno);
        } else if ("B".equals(suppliertype)) {
            qf = new QFilter("dunsnumber", "=", creditno);
        } else {
            qf = new QFilter("societycreditcode", "=", creditno);
        }
        DynamicObjectCollection existsQuitSupplier = QueryServiceHelper.query("adm_supplier", "id,org,supplier_status", new QFilter[]{qf});
        return existsNameOnOthersSupplier(sup_name, creditno, suppliertype) ? new HashSet<>(16) : getQuitOrInvalidOrgExcludeCurBillSet(existsQuitSupplier, creditno, curBillId, suppliertype);
    }

    /**
     * A second query fetches the same code without the current record. The add pass uses the full
     * list and the removal pass only the reduced list. A current record in quit or invalid status
     * still adds its own org.
     */
    private static Set<Long> getQuitOrInvalidOrgExcludeCurBillSet(DynamicObjectCollection existsQuitSupplier, String sup_name, String creditno, Object curBillId) {
        QFilter qf = new QFilter("societycreditcode", "=", creditno).and("id", "!=", curBillId);
        DynamicObjectCollection existsQuitSupplierUnCurBill = QueryServiceHelper.query("adm_supplier", "id,org,supplier_status", new QFilter[]{qf});
        Set<Long> quitOrgSet = getAllQuitOrInvalidOrgSet(existsQuitSupplier);
        Iterator<DynamicObject> it = existsQuitSupplierUnCurBill.iterator();
        while (it.hasNext()) {
            DynamicObject supplier = it.next();
            long supplier_status = supplier.getLong("supplier_status");
            long org = supplier.getLong("org");
            if (supplier_status != SupplierLifeCycleConstant.SUPSTATUS_QUIT.longValue() && supplier_status != SupplierLifeCycleConstant.SUPSTATUS_INVALID.longValue()) {
                quitOrgSet.remove(Long.valueOf(org));
            }
        }
        return quitOrgSet;
    }

    /**
     * Type-aware twin of the overload above. Its field choice (C ID card, B DUNS number, else
     * social credit code) matches the caller's first query, so both lists describe the same
     * supplier records.
     */
    private static Set<Long> getQuitOrInvalidOrgExcludeCurBillSet(DynamicObjectCollection existsQuitSupplier, String creditno, Object curBillId, String suppliertype) {
        QFilter qf = new QFilter("id", "!=", curBillId);
        if ("C".equals(suppliertype)) {
            qf.and(new QFilter("idcard", "=", creditno));
        } else if ("B".equals(suppliertype)) {
            qf.and(new QFilter("dunsnumber", "=", creditno));
        } else {
            qf.and(new QFilter("societycreditcode", "=", creditno));
        }
        DynamicObjectCollection existsQuitSupplierUnCurBill = QueryServiceHelper.query("adm_supplier", "id,org,supplier_status", new QFilter[]{qf});
        Set<Long> quitOrgSet = getAllQuitOrInvalidOrgSet(existsQuitSupplier);
        Iterator<DynamicObject> it = existsQuitSupplierUnCurBill.iterator();
        while (it.hasNext()) {
            DynamicObject supplier = it.next();
            long supplier_status = supplier.getLong("supplier_status");
            long org = supplier.getLong("org");
            if (supplier_status != SupplierLifeCycleConstant.SUPSTATUS_QUIT.longValue() && supplier_status != SupplierLifeCycleConstant.SUPSTATUS_INVALID.longValue()) {
                quitOrgSet.remove(Long.valueOf(org));
            }
        }
        return quitOrgSet;
    }

    /**
     * Adds the org of each quit or invalid record, and duplicates collapse. An empty input gives
     * an empty mutable set, which the callers then shrink in place.
     */
    private static Set<Long> getAllQuitOrInvalidOrgSet(DynamicObjectCollection existsQuitSupplier) {
        Set<Long> quitOrgSet = new HashSet<>(16);
        Iterator<DynamicObject> it = existsQuitSupplier.iterator();
        while (it.hasNext()) {
            DynamicObject supplier = it.next();
            long supplier_status = supplier.getLong("supplier_status");
            if (supplier_status == SupplierLifeCycleConstant.SUPSTATUS_QUIT.longValue() || supplier_status == SupplierLifeCycleConstant.SUPSTATUS_INVALID.longValue()) {
                quitOrgSet.add(Long.valueOf(supplier.getLong("org")));
            }
        }
        return quitOrgSet;
    }

    /**
     * True when some srm_supplier has exactly this name but a different social credit code.
     * Callers then skip their org logic and return an empty set.
     */
    private static boolean existsNameOnOthersSupplier(String sup_name, String creditno) {
        boolean exists = QueryServiceHelper.exists("srm_supplier", new QFilter[]{new QFilter("name", "=", sup_name).and("societycreditcode", "!=", creditno)});
        return exists;
    }

    /**
     * The not-equal test uses the same identifier field the callers chose for their adm_supplier
     * query.
     */
    private static boolean existsNameOnOthersSupplier(String sup_name, String creditno, String suppliertype) {
        QFilter qFilter = new QFilter("name", "=", sup_name);
        if ("C".equals(suppliertype)) {
            qFilter.and(new QFilter("idcard", "!=", creditno));
        } else if ("B".equals(suppliertype)) {
            qFilter.and(new QFilter("dunsnumber", "!=", creditno));
        } else {
            qFilter.and(new QFilter("societycreditcode", "!=", creditno));
        }
        boolean exists = QueryServiceHelper.exists("srm_supplier", qFilter.toArray());
        return exists;
    }

    /**
     * The map starts with success true, and only the four named target entities can turn it false
     * with a msg; any other target passes unchecked. Each branch reads the srm_supplier row for
     * supPk without a null check, so a missing row throws instead of returning a result.
     */
    public static Map<String, Object> checkSupplierStatus(Object supPk, String tarPushEntityName) {
        Map<String, Object> resultMap = new HashMap<>(8);
        resultMap.put("success", true);
        // A temporary supplier application is allowed only from potential status.
        if ("srm_supapprovetemp".equals(tarPushEntityName)) {
            DynamicObject srm_supplier = QueryServiceHelper.queryOne("srm_supplier", "supplier_status", new QFilter[]{new QFilter("id", "=", supPk)});
            long supplier_status = srm_supplier.getLong("supplier_status");
            if (SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL.longValue() != supplier_status) {
                resultMap.put("success", false);
                resultMap.put("msg", ResManager.loadKDString("只有潜在供应商才能进行临时供应商申请。", "SupplierLifeCycleManagerUtil_0", "scm-srmcore-common"));
            }
        } else if ("srm_supquit".equals(tarPushEntityName)) {
            DynamicObject srm_supplier = QueryServiceHelper.queryOne("srm_supplier", "supplier_status", new QFilter[]{new QFilter("id", "=", supPk)});
            long supplier_status = srm_supplier.getLong("supplier_status");
            if (SupplierLifeCycleConstant.SUPSTATUS_NORMAL.longValue() != supplier_status && SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL.longValue() != supplier_status) {
                resultMap.put("success", false);
                resultMap.put("msg", ResManager.loadKDString("只有潜在、合格供应商才能进行退出申请。", "SupplierLifeCycleManagerUtil_2", "scm-srmcore-common"));
            }
        } else if ("srm_aptitudeexam".equals(tarPushEntityName)) {
            DynamicObject srm_supplier = QueryServiceHelper.queryOne("srm_supplier", "societycreditcode", new QFilter[]{new QFilter("id", "=", supPk)});
            String societycreditcode = srm_supplier.getString("societycreditcode");
            boolean exists = QueryServiceHelper.exists("srm_blackenterprise", new QFilter[]{new QFilter("number", "=", societycreditcode).and("auditstatus", "=", "C")});
            if (exists) {
                resultMap.put("success", false);
                resultMap.put("msg", ResManager.loadKDString("供应商已加入黑名单，请到企业黑名单列表查看具体数据。", "SupplierLifeCycleManagerUtil_4", "scm-srmcore-common"));
            }
        } else if ("srm_blackenterprise".equals(tarPushEntityName)) {
            DynamicObject srm_supplier = QueryServiceHelper.queryOne("srm_supplier", "societycreditcode", new QFilter[]{new QFilter("id", "=", supPk)});
            String societycreditcode = srm_supplier.getString("societycreditcode");
            boolean exists = QueryServiceHelper.exists("srm_blackenterprise", new QFilter[]{new QFilter("number", "=", societycreditcode).and("auditstatus", "=", "C")});
            if (exists) {
                resultMap.put("success", false);
                resultMap.put("msg", ResManager.loadKDString("供应商已加入黑名单，请到企业黑名单列表查看详情。", "SupplierLifeCycleManagerUtil_4", "scm-srmcore-common"));
            }
        }
        return resultMap;
    }

    /**
     * Pushes the single srm_supplier row identified by supPk to the target entity and saves the
     * generated bill in one call. On failure, success becomes FALSE and msg carries the
     * conversion's failure text.
     */
    public static Map<String, Object> pushBizBill(Object supPk, String tarPushEntityName) {
        Map<String, Object> resultMap = new HashMap<>(8);
        resultMap.put("success", true);
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber("srm_supplier");
        pushArgs.setTargetEntityNumber(tarPushEntityName);
        // The conversion report is needed, because the failure branch reads each bill report's
        // fail message.
        pushArgs.setBuildConvReport(true);
        pushArgs.setHasRight(false);
        List<ListSelectedRow> selectedRowList = new ArrayList<>();
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(supPk);
        selectedRowList.add(row);
        pushArgs.setSelectedRows(selectedRowList);
        ConvertOperationResult result = ConvertServiceHelper.pushAndSave(pushArgs);
        if (result.isSuccess()) {
            return resultMap;
        }
        resultMap.put("success", Boolean.FALSE);
        StringBuilder message = new StringBuilder();
        // Fail messages from all bill reports are joined without a separator. If none has any
        // text, a generic BOTP error message is used so msg is never empty.
        result.getBillReports().forEach(report -> {
            message.append(report.getFailMessage());
        });
        if (message.length() == 0) {
            message.append(ResManager.loadKDString("botp出现异常。", "SupplierLifeCycleManagerUtil_3", "scm-srmcore-common"));
        }
        resultMap.put("msg", message.toString());
        return resultMap;
    }
}
