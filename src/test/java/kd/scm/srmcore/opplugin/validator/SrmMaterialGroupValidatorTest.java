/*
 * Tests SrmMaterialGroupValidator on the qualification rows in attachentry and the category rows
 * in materialclassattentry. Errors name 1-based row numbers and come in row order. In attachentry
 * only must-supply rows are checked, and category rows are checked on srm_supplierreg only.
 */
package kd.scm.srmcore.opplugin.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.testing.TestData;

class SrmMaterialGroupValidatorTest {
    private DynamicObject licence;
    private DynamicObject attachment;

    @BeforeEach
    void setUp() {
        TestData.reset();
        licence = TestData.save("bd_qualification_type", "name", "营业执照");
        attachment = TestData.save("bd_attachment", "name", "执照.pdf");
    }

    /**
     * Takes field/value pairs the same way TestData.create does and sets them on a new row of the
     * given entry.
     */
    private DynamicObject row(DynamicObject bill, String entry, Object... fieldValues) {
        DynamicObject row = bill.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * Adds one attachment to the row's multi-value field, which satisfies the "供应商附件不能为空" check.
     */
    private void attach(DynamicObject row, String field) {
        row.getDynamicObjectCollection(field).addNew().set("fbasedataid", attachment);
    }

    @Test
    void mustSupplyRowsNeedAttachmentsAndAnExpiryUnlessLongTerm() {
        DynamicObject bill = TestData.create("srm_supplierreg");
        // Row 1 is not must-supply and raises nothing; row 2 lacks a type, an attachment and a
        // date; row 3 is long-term, so it needs no date but still needs an attachment; row 4
        // passes.
        row(bill, "attachentry", "qualificationtype", licence);
        row(bill, "attachentry", "mustsupply", true);
        row(bill, "attachentry", "qualificationtype", licence, "mustsupply", true, "longterm", true);
        attach(row(bill, "attachentry", "qualificationtype", licence, "mustsupply", true, "attdateto", new Date()), "supqualificationatt");

        assertEquals(List.of("资质详情分录第2行，资质类型不能为空。", "资质详情分录第2行，供应商附件不能为空。",
                "资质详情分录第2行，长期有效未勾选的情况下，到期日期必须有值。", "资质详情分录第3行，供应商附件不能为空。"),
                TestData.validate(new SrmMaterialGroupValidator(), "srm_supplierreg", bill).get(0));
    }

    @Test
    void categoryRowsAreCheckedOnRegistrationsOnlyAndBTypeCategoriesNeedAMaterial() {
        DynamicObject byCategory = TestData.save("bd_materialgroup", "name", "钢材");
        DynamicObject byMaterial = TestData.save("bd_materialgroup", "name", "电子元件");
        TestData.save("srm_materialgroupqua", "group", byCategory, "quasettype", "A", "qualificationtype", licence);
        TestData.save("srm_materialgroupqua", "group", byMaterial, "quasettype", "B", "qualificationtype", licence);
        DynamicObject material = TestData.save("bd_material", "name", "电阻", "group", byMaterial);

        for (String entity : new String[]{"srm_supplierreg", "srm_supplierchg"}) {
            DynamicObject bill = TestData.create(entity);
            // Row 1 lacks a category, a type and an attachment but needs no expiry date; row 2's
            // category is type A and passes without a material; row 3 is type B with no material;
            // row 4 has one.
            row(bill, "materialclassattentry", "clsmustsupply", true, "clslongterm", true);
            row(bill, "materialclassattentry", "materialclass", byCategory, "clsqualificationtype", licence);
            row(bill, "materialclassattentry", "materialclass", byMaterial, "clsqualificationtype", licence);
            row(bill, "materialclassattentry", "materialclass", byMaterial, "clsqualificationtype", licence, "material", material);
            // srm_supplierchg gets no errors at all, not even for row 1.
            List<String> expected = "srm_supplierchg".equals(entity) ? List.of() : List.of("品类资质详情分录第1行，品类不能为空。",
                    "品类资质详情分录第1行，资质类型不能为空。", "品类资质详情分录第1行，供应商附件不能为空。", "品类资质详情分录第3行，物料不能为空。");
            assertEquals(expected, TestData.validate(new SrmMaterialGroupValidator(), entity, bill).get(0));
        }
    }
}
