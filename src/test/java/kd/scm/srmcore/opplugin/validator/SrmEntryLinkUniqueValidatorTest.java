/*
 * Tests SrmEntryLinkUniqueValidator, which takes the fields to keep unique in entry_link from the
 * srmentryentity rows of pbd_supchgcfmparam and names repeating rows in one message. In setUp's
 * four contacts, rows 1, 3 and 4 share the phone 13800000001, and rows 1 and 4 also share the
 * email.
 */
package kd.scm.srmcore.opplugin.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.testing.TestData;

class SrmEntryLinkUniqueValidatorTest {
    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        TestData.reset();
        bill = TestData.create("srm_supplierreg");
        contact("张三", "13800000001", "a@example.com");
        contact("李四", "13800000002", "b@example.com");
        contact("王五", "13800000001", "c@example.com");
        contact("赵六", "13800000001", "a@example.com");
    }

    private void contact(String name, String mobile, String email) {
        DynamicObject row = bill.getDynamicObjectCollection("entry_link").addNew();
        row.set("name1", name);
        row.set("mobile1", mobile);
        row.set("email1", email);
    }

    /**
     * Every call saves a new param record, so in the first test the bankname record is still
     * stored when mobile1 is added, and only the phone repeat is reported.
     */
    private static void unique(String... fields) {
        DynamicObject param = TestData.create("pbd_supchgcfmparam");
        for (String field : fields) {
            DynamicObject row = param.getDynamicObjectCollection("srmentryentity").addNew();
            row.set("entryname", "entry_link");
            row.set("field", field);
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{param});
    }

    private List<String> validate() {
        return TestData.validate(new SrmEntryLinkUniqueValidator(), "srm_supplierreg", bill).get(0);
    }

    @Test
    void rowsRepeatingTheConfiguredFieldAreNamedOnce() {
        // With no param record saved, nothing is checked.
        assertEquals(List.of(), validate());
        unique("bankname"); // a field the contacts lack checks nothing
        assertEquals(List.of(), validate());
        unique("mobile1");
        assertEquals(List.of("联系人信息第1、3、4行，”手机” 的值重复，请至少修改一项。"), validate());
    }

    @Test
    void combinedFieldsRepeatOnlyTogether() {
        unique("mobile1", "email1");
        // Row 3 shares the phone but not the email, so only rows 1 and 4 are named.
        assertEquals(List.of("联系人信息第1、4行，”手机”、”邮箱” 的组合值重复，请至少修改一项。"), validate());
    }
}
