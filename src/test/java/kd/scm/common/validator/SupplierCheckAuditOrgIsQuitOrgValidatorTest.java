/*
 * Tests that SupplierCheckAuditOrgIsQuitOrgValidator lets a registration through only in an org
 * the supplier has quit, and only while lifecycle management is on. Setup turns the switch on,
 * creates two orgs, and stores a quit adm_supplier in org1 with the credit code the bills use.
 * TestData.validate returns one list of messages per bill, so List.of(List.of()) means one bill
 * with no errors.
 */
package kd.scm.common.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.testing.TestData;

class SupplierCheckAuditOrgIsQuitOrgValidatorTest {
    private DynamicObject org1;
    private DynamicObject org2;

    @BeforeEach
    void setUp() {
        TestData.reset();
        TestData.paramConfig("enablesupplierlifecycle", true);
        org1 = TestData.save("bos_org", "name", "华东采购");
        org2 = TestData.save("bos_org", "name", "华南采购");
        // This quit record makes org1 the only allowed org for credit code 913100001.
        TestData.save("adm_supplier", "org", org1, "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "913100001");
    }

    private List<List<String>> validate(String entity, DynamicObject org) {
        // The bill carries the same credit code as the quit record, and only its entity and org
        // vary between cases.
        DynamicObject bill = TestData.save(entity, "name", "甲公司", "societycreditcode", "913100001", "org", org);
        return TestData.validate(new SupplierCheckAuditOrgIsQuitOrgValidator(), entity, bill);
    }

    @Test
    void registrationOnlyInAnOrgItQuit() {
        // The error text depends on the entity: the approval-org message for srm_supplierreg and
        // the registration-approval-unit message for adm_companyinfo_register.
        assertEquals(List.of(List.of("当前审批组织下不满足注册条件，请重新选择。")), validate("srm_supplierreg", org2));
        assertEquals(List.of(List.of("当前注册审批单位下不满足注册条件，请重新选择。")), validate("adm_companyinfo_register", org2));
        assertEquals(List.of(List.of()), validate("srm_supplierreg", org1));
    }

    @Test
    void theBillsOwnRecordDoesNotCount() {
        DynamicObject bill = TestData.save("srm_supplierreg", "name", "甲公司", "societycreditcode", "913100001", "org", org1);
        // This register-status record shares the bill's own primary key. The bill still passes in
        // org1, so that record is left out and org1 stays allowed through its quit record from
        // setup.
        TestData.save("adm_supplier", "id", bill.getPkValue(), "org", org1, "supplier_status",
                SupplierLifeCycleConstant.SUPSTATUS_REGISTER, "societycreditcode", "913100001");
        TestData.save("adm_supplier", "org", org2, "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "913100001");
        assertEquals(List.of(List.of()), TestData.validate(new SupplierCheckAuditOrgIsQuitOrgValidator(), "srm_supplierreg", bill));
    }

    @Test
    void everyBillPassesWithLifeCycleManagementOff() {
        // Reset clears the lifecycle switch stored in setup. With the switch off, a bill in org2
        // passes even though org2 is not a quit org.
        TestData.reset();
        TestData.save("adm_supplier", "org", org1, "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "913100001");
        assertEquals(List.of(List.of()), validate("srm_supplierreg", org2));
    }
}
