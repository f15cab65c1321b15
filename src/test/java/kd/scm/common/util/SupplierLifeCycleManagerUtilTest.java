package kd.scm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.testing.TestData;

class SupplierLifeCycleManagerUtilTest {
    private DynamicObject org1;
    private DynamicObject org2;

    @BeforeEach
    void setUp() {
        TestData.reset();
        org1 = TestData.save("bos_org", "name", "华东采购");
        org2 = TestData.save("bos_org", "name", "华南采购");
    }

    private DynamicObject admSupplier(DynamicObject org, Long status, String field, String code) {
        return TestData.save("adm_supplier", "name", "甲公司", "org", org, "supplier_status", status, field, code);
    }

    @Test
    void switchesAreOnOnlyForAStoredY() {
        assertFalse(SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager());
        assertFalse(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
        TestData.paramConfig("enablesupplierlifecycle", false);
        TestData.paramConfig("enablenewsrmversion", false);
        assertFalse(SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager());
        assertFalse(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
        TestData.reset();
        TestData.paramConfig("enablesupplierlifecycle", true);
        assertTrue(SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager());
        assertFalse(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
        TestData.paramConfig("enablenewsrmversion", true);
        assertTrue(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
    }

    @Test
    void quitOrgSetKeepsOrgsWhereEveryRecordIsQuitOrInvalid() {
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "91310000X");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "societycreditcode", "91310000X");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_INVALID, "societycreditcode", "91310000X");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "OTHER");

        assertEquals(Set.of(org2.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgSet("甲公司", "91310000X"));

        // the name is already used by a supplier with another credit code
        TestData.save("srm_supplier", "name", new OrmLocaleValue("甲公司"), "societycreditcode", "OTHER");
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgSet("甲公司", "91310000X").isEmpty());
    }

    @Test
    void oneRegisteredRecordClearsTheValidRegistrationSet() {
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "91310000X");
        assertEquals(Set.of(org1.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "91310000X"));

        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_REGISTER, "societycreditcode", "91310000X");
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "91310000X").isEmpty());
    }

    @Test
    void typedValidRegistrationSetMatchesDunsForBAndIdCardForC() {
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "dunsnumber", "D-1");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_INVALID, "idcard", "ID-1");

        assertEquals(Set.of(org1.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "D-1", "B"));
        assertEquals(Set.of(org2.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "ID-1", "C"));
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "D-1", "A").isEmpty());

        // the name check uses the same field: another supplier of this name has a different DUNS
        TestData.save("srm_supplier", "name", new OrmLocaleValue("甲公司"), "dunsnumber", "D-2");
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "D-1", "B").isEmpty());
    }

    @Test
    void currentBillNeverRemovesItsOrg() {
        DynamicObject current = admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "societycreditcode", "91310000X");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "91310000X");

        assertEquals(Set.of(org1.getLong("id")),
                SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "91310000X", current.getPkValue()));
        // another normal record in the org does remove it
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "91310000X", 0L).isEmpty());
    }

    @Test
    void typedExcludeCurBillSetChoosesTheFieldByType() {
        DynamicObject current = admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "idcard", "ID-1");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "idcard", "ID-1");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "dunsnumber", "D-1");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "dunsnumber", "D-1");

        assertEquals(Set.of(org1.getLong("id")),
                SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "ID-1", current.getPkValue(), "C"));
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "D-1", 0L, "B").isEmpty());
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "ID-1", current.getPkValue(), "A").isEmpty());
    }
}
