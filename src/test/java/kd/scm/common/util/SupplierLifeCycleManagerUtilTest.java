/*
 * Tests the lifecycle switches and the lookups SupplierLifeCycleManagerUtil runs over supplier
 * records by name and identifier. The org-set methods return the ids of orgs whose matching
 * adm_supplier records are all quit or invalid, and a srm_supplier with the same name but another
 * identifier empties the result. The typed variants choose the identifier field from a type code.
 * Other tests cover pending aptitude exams, which bills a supplier's status allows, and pushing a
 * target bill. Each test starts from reset data with two fresh orgs.
 */
package kd.scm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.testing.TestData;

class SupplierLifeCycleManagerUtilTest {
    /**
     * Both orgs are recreated before every test, and the expected org sets are built from their
     * ids.
     */
    private DynamicObject org1;
    private DynamicObject org2;

    @BeforeEach
    void setUp() {
        TestData.reset();
        org1 = TestData.save("bos_org", "name", "华东采购");
        org2 = TestData.save("bos_org", "name", "华南采购");
    }

    /**
     * Puts the code into whichever field is named, so a caller chooses whether the record carries
     * a credit code, a DUNS number or an ID card.
     */
    private DynamicObject admSupplier(DynamicObject org, Long status, String field, String code) {
        return TestData.save("adm_supplier", "name", "甲公司", "org", org, "supplier_status", status, field, code);
    }

    @Test
    void switchesAreOnOnlyForAStoredY() {
        // With nothing stored, both switches read as off.
        assertFalse(SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager());
        assertFalse(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
        TestData.paramConfig("enablesupplierlifecycle", false);
        TestData.paramConfig("enablenewsrmversion", false);
        assertFalse(SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager());
        assertFalse(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
        // The stored false values are cleared before the true ones are stored.
        TestData.reset();
        TestData.paramConfig("enablesupplierlifecycle", true);
        assertTrue(SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager());
        // Turning on the lifecycle switch leaves the SRM-version switch off, so each switch reads
        // its own key.
        assertFalse(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
        TestData.paramConfig("enablenewsrmversion", true);
        assertTrue(SrmSupplierVersionUtil.isEnableSupplieSrmVersion());
    }

    @Test
    void quitOrgSetKeepsOrgsWhereEveryRecordIsQuitOrInvalid() {
        // org1 has one quit and one normal record for the code, and the normal one keeps org1 out.
        // org2 has only an invalid record, so it is kept. The quit record with code OTHER does not
        // match at all, giving exactly {org2}.
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "91310000X");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "societycreditcode", "91310000X");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_INVALID, "societycreditcode", "91310000X");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "OTHER");

        assertEquals(Set.of(org2.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgSet("甲公司", "91310000X"));

        // the name is already used by a supplier with another credit code
        TestData.save("srm_supplier", "name", new OrmLocaleValue("甲公司"), "societycreditcode", "OTHER");
        // One srm_supplier that has this name but another credit code empties the whole set, not
        // just one org.
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgSet("甲公司", "91310000X").isEmpty());
    }

    @Test
    void oneRegisteredRecordClearsTheValidRegistrationSet() {
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "91310000X");
        // A single quit record is enough to put its org in the set.
        assertEquals(Set.of(org1.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "91310000X"));

        // A register-status record in org2 empties the set entirely, including org1, which still
        // has only its quit record.
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_REGISTER, "societycreditcode", "91310000X");
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "91310000X").isEmpty());
    }

    @Test
    void typedValidRegistrationSetMatchesDunsForBAndIdCardForC() {
        // Type B matches the value against the DUNS field and type C against the ID card field.
        // The same value under type A finds nothing.
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "dunsnumber", "D-1");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_INVALID, "idcard", "ID-1");

        assertEquals(Set.of(org1.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "D-1", "B"));
        assertEquals(Set.of(org2.getLong("id")), SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "ID-1", "C"));
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "D-1", "A").isEmpty());

        // the name check uses the same field: another supplier of this name has a different DUNS
        TestData.save("srm_supplier", "name", new OrmLocaleValue("甲公司"), "dunsnumber", "D-2");
        // The name conflict is also judged on the typed field: a DUNS of D-2 under the same name
        // clears the D-1 result.
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgVaildRegistrationSet("甲公司", "D-1", "B").isEmpty());
    }

    @Test
    void currentBillNeverRemovesItsOrg() {
        // The current bill is excluded by its primary key, so org1's remaining quit record keeps
        // org1 in the set.
        DynamicObject current = admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "societycreditcode", "91310000X");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "societycreditcode", "91310000X");

        assertEquals(Set.of(org1.getLong("id")),
                SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "91310000X", current.getPkValue()));
        // another normal record in the org does remove it
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "91310000X", 0L).isEmpty());
    }

    @Test
    void typedExcludeCurBillSetChoosesTheFieldByType() {
        // org1's matching records are an excluded normal bill plus a quit one. org2 holds a quit
        // and a normal DUNS record, so org2 is removed under type B.
        DynamicObject current = admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "idcard", "ID-1");
        admSupplier(org1, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "idcard", "ID-1");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_QUIT, "dunsnumber", "D-1");
        admSupplier(org2, SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "dunsnumber", "D-1");

        assertEquals(Set.of(org1.getLong("id")),
                SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "ID-1", current.getPkValue(), "C"));
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "D-1", 0L, "B").isEmpty());
        // Type A does not read the ID card field, so ID-1 matches nothing.
        assertTrue(SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet("甲公司", "ID-1", current.getPkValue(), "A").isEmpty());
    }

    /**
     * One code gives all three identifiers: "X" stores credit code X, DUNS D-X and ID card ID-X
     * under the name 甲公司.
     */
    private DynamicObject srmSupplier(Long status, String creditCode) {
        return TestData.save("srm_supplier", "name", new OrmLocaleValue("甲公司"), "supplier_status", status,
                "societycreditcode", creditCode, "dunsnumber", "D-" + creditCode, "idcard", "ID-" + creditCode);
    }

    @Test
    void aptitudeExamIsPendingUntilCompleted() {
        // An exam with audit status B counts as uncompleted; later saving it as E stops it
        // counting.
        DynamicObject exam = TestData.save("srm_aptitudeexam", "auditstatus", "B",
                "supplier", srmSupplier(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL, "91310000X"));

        assertTrue(SupplierLifeCycleManagerUtil.hasUncompletedSrmAptitudeBill("甲公司", "91310000X"));
        // The credit code must match the exam's supplier; a matching name alone is not enough.
        assertFalse(SupplierLifeCycleManagerUtil.hasUncompletedSrmAptitudeBill("甲公司", "OTHER"));
        exam.set("auditstatus", "E");
        SaveServiceHelper.save(new DynamicObject[]{exam});
        assertFalse(SupplierLifeCycleManagerUtil.hasUncompletedSrmAptitudeBill("甲公司", "91310000X"));
    }

    @Test
    void typedPendingAptitudeExamMatchesCreditCodeDunsOrIdCard() {
        // Audit status C counts as pending as well.
        TestData.save("srm_aptitudeexam", "auditstatus", "C", "supplier", srmSupplier(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL, "X"));

        // Type A matches credit code X, type B the DUNS D-X, and a null type matches the ID card
        // ID-X. X under type B fails because the DUNS is D-X.
        assertTrue(SupplierLifeCycleManagerUtil.hasUncompletedMulSrmAptitudeBill("X", "A"));
        assertTrue(SupplierLifeCycleManagerUtil.hasUncompletedMulSrmAptitudeBill("D-X", "B"));
        assertTrue(SupplierLifeCycleManagerUtil.hasUncompletedMulSrmAptitudeBill("ID-X", null));
        assertFalse(SupplierLifeCycleManagerUtil.hasUncompletedMulSrmAptitudeBill("X", "B"));
    }

    @Test
    void statusDecidesWhichBillsASupplierMayGet() {
        Object potential = srmSupplier(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL, "P").getPkValue();
        Object normal = srmSupplier(SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "N").getPkValue();
        Object quit = srmSupplier(SupplierLifeCycleConstant.SUPSTATUS_QUIT, "Q").getPkValue();

        // "success" holds a Boolean. A potential supplier may get srm_supapprovetemp and a normal
        // one may not. A normal supplier may get srm_supquit and a quit one may not. A quit
        // supplier may still get an aptitude exam or a blacklist bill.
        assertEquals(true, SupplierLifeCycleManagerUtil.checkSupplierStatus(potential, "srm_supapprovetemp").get("success"));
        assertEquals(false, SupplierLifeCycleManagerUtil.checkSupplierStatus(normal, "srm_supapprovetemp").get("success"));
        assertEquals(true, SupplierLifeCycleManagerUtil.checkSupplierStatus(normal, "srm_supquit").get("success"));
        assertEquals(false, SupplierLifeCycleManagerUtil.checkSupplierStatus(quit, "srm_supquit").get("success"));
        assertEquals(true, SupplierLifeCycleManagerUtil.checkSupplierStatus(quit, "srm_aptitudeexam").get("success"));
        assertEquals(true, SupplierLifeCycleManagerUtil.checkSupplierStatus(quit, "srm_blackenterprise").get("success"));
    }

    @Test
    void onlyAnAuditedBlacklistEntryBlocksTheSupplier() {
        Object supplier = srmSupplier(SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "91310000X").getPkValue();
        // The entry is matched to the supplier by number (its credit code) and name; while its
        // audit status is B, it does not block.
        DynamicObject entry = TestData.save("srm_blackenterprise", "number", "91310000X", "name", "甲公司", "auditstatus", "B");
        assertEquals(true, SupplierLifeCycleManagerUtil.checkSupplierStatus(supplier, "srm_aptitudeexam").get("success"));

        // Once saved with status C, the entry refuses both target bills, and the message mentions
        // 黑名单.
        entry.set("auditstatus", "C");
        SaveServiceHelper.save(new DynamicObject[]{entry});
        for (String target : new String[]{"srm_aptitudeexam", "srm_blackenterprise"}) {
            Map<String, Object> result = SupplierLifeCycleManagerUtil.checkSupplierStatus(supplier, target);
            assertEquals(false, result.get("success"));
            assertTrue(result.get("msg").toString().contains("黑名单"));
        }
    }

    @Test
    void pushSavesATargetBillOfTheSupplier() {
        DynamicObject supplier = srmSupplier(SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "91310000X");
        // A successful push returns a map holding nothing but success = true, and the saved bill
        // copies the supplier's name and credit code.
        assertEquals(Map.of("success", true), SupplierLifeCycleManagerUtil.pushBizBill(supplier.getPkValue(), "srm_supquit"));
        DynamicObject quit = QueryServiceHelper.queryOne("srm_supquit", "name,societycreditcode", null);
        assertEquals("甲公司/91310000X", quit.getString("name") + "/" + quit.getString("societycreditcode"));

        // No exam is pending before the push. Afterwards the new exam references the supplier id
        // and counts as uncompleted under both the name lookup and the typed lookup.
        assertFalse(SupplierLifeCycleManagerUtil.hasUncompletedSrmAptitudeBill("甲公司", "91310000X"));
        assertEquals(Map.of("success", true), SupplierLifeCycleManagerUtil.pushBizBill(supplier.getPkValue(), "srm_aptitudeexam"));
        DynamicObject exam = QueryServiceHelper.queryOne("srm_aptitudeexam", "supplier", null);
        assertEquals(supplier.getLong("id"), exam.getLong("supplier"));
        assertTrue(SupplierLifeCycleManagerUtil.hasUncompletedSrmAptitudeBill("甲公司", "91310000X"));
        assertTrue(SupplierLifeCycleManagerUtil.hasUncompletedMulSrmAptitudeBill("91310000X", "A"));
    }

    @Test
    void pushOfAMissingSupplierGivesTheFailMessage() {
        // No supplier with id 404 is stored, so the push fails, its message contains the id, and
        // no exam is saved.
        Map<String, Object> result = SupplierLifeCycleManagerUtil.pushBizBill(404L, "srm_aptitudeexam");
        assertEquals(false, result.get("success"));
        assertTrue(result.get("msg").toString().contains("404"), result.toString());
        assertFalse(QueryServiceHelper.exists("srm_aptitudeexam", new QFilter[0]));
    }
}
