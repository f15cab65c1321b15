/*
 * Tests SrmMaterialGroupEdit on forms opened through FormView. Picking a category in the
 * materialclassattentry rows must fill qualification rows from the nearest category up the parent
 * chain that has a setup. The picker must hide categories the bill already covers, categories with
 * setup type B must wait for a material, and the long-term, display-text and close behaviour must
 * hold. Each test starts from setUp's tree (原材料 > 金属 > 钢材, plus 化工 and 电子元件) and its setups, and
 * reads results through rows() and listed(), whose string formats the assertions rely on.
 */
package kd.scm.srmcore.formplugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.testing.TestData;

class SrmMaterialGroupEditTest {
    private static final String ENTRY = "materialclassattentry";
    private DynamicObject g10;
    private DynamicObject g20;
    private DynamicObject g30;
    private DynamicObject gA2;
    private DynamicObject gB;
    private DynamicObject q1;
    private DynamicObject q2;
    private DynamicObject q3;
    private DynamicObject template;

    @BeforeEach
    void setUp() {
        TestData.reset();
        g10 = TestData.save("bd_materialgroup", "name", "原材料");
        g20 = TestData.save("bd_materialgroup", "name", "金属", "parent", g10);
        g30 = TestData.save("bd_materialgroup", "name", "钢材", "parent", g20);
        gA2 = TestData.save("bd_materialgroup", "name", "化工");
        gB = TestData.save("bd_materialgroup", "name", "电子元件");
        template = TestData.save("bd_attachtpl", "name", "执照模板");
        // q1 gets an attachment template row before it is saved, so it is created and then saved;
        // that template is where the clsattachtpl count of 1 on 营业执照 rows comes from.
        q1 = TestData.create("bd_qualification_type", "name", "营业执照");
        q1.getDynamicObjectCollection("qualificationattach").addNew().set("fbasedataid", template);
        SaveServiceHelper.save(new DynamicObject[]{q1});
        // allowmanytime on q2 is what lets 质检报告 be added a second time in the duplicate test,
        // while the non-repeatable q1 is skipped.
        q2 = TestData.save("bd_qualification_type", "name", "质检报告", "allowmanytime", true);
        q3 = TestData.save("bd_qualification_type", "name", "3C认证");
        // Only g20, gA2 and gB have setups, so g30 takes g20's setups through its parent; gB's
        // setup is type B, the one that waits for a material.
        TestData.save("srm_materialgroupqua", "group", g20, "quasettype", "A", "qualificationtype", q1, "mustsupply", true);
        TestData.save("srm_materialgroupqua", "group", g20, "quasettype", "A", "qualificationtype", q2);
        TestData.save("srm_materialgroupqua", "group", gA2, "quasettype", "A", "qualificationtype", q1);
        TestData.save("srm_materialgroupqua", "group", gB, "quasettype", "B", "qualificationtype", q3, "mustsupply", true);
    }

    private static FormView open(String entity, Object pk) {
        // Each call makes a fresh plug-in instance; a null pk opens a new bill, any other pk opens
        // the saved bill with that key.
        return FormView.open(entity, pk, new SrmMaterialGroupEdit());
    }

    private static int newRow(FormView view) {
        return ((AbstractFormDataModel) view.getModel()).createNewEntryRow(ENTRY);
    }

    private static BasedataEdit picker(FormView view, String field, int row) {
        BasedataEdit edit = (BasedataEdit) view.getFlexControl(field, row);
        // Clicking opens the picker, which listed(), getPickerKey() and select() then act on, so
        // helpers call it before any of those.
        edit.click();
        return edit;
    }

    /** What the picker that is open lists. */
    private static List<String> listed(FormView view) {
        ListShowParameter picker = view.getPicker();
        List<String> names = new ArrayList<>();
        QueryServiceHelper.query(picker.getBillFormId(), "name", picker.getListFilterParameter().getQFilters().toArray(new kd.bos.orm.query.QFilter[0]))
                .forEach(row -> names.add(row.getString("name")));
        return names;
    }

    /**
     * Each row becomes seq:category/qualification/mustsupply/template count, with "/material"
     * appended when that row's material field is enabled; an empty row reads 1:null/null/false/0.
     */
    private static List<String> rows(FormView view) {
        List<String> rows = new ArrayList<>();
        int i = 0;
        for (DynamicObject row : view.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY)) {
            rows.add(row.getInt("seq") + ":" + row.getString("materialclass.name") + "/" + row.getString("clsqualificationtype.name")
                    + "/" + row.getBoolean("clsmustsupply") + "/" + row.getDynamicObjectCollection("clsattachtpl").size()
                    + (view.isEnable("material", i++) ? "/material" : ""));
        }
        return rows;
    }

    @Test
    void pickingACategoryFillsRowsFromTheNearestSetupUpTheHierarchy() {
        FormView view = open("srm_supplierreg", null);
        newRow(view);
        assertEquals(List.of("1:null/null/false/0"), rows(view));
        picker(view, "materialclass", 0).select(g30.getPkValue());
        assertEquals(List.of("1:钢材/营业执照/true/1", "2:钢材/质检报告/false/0"), rows(view));
        // The display text is written on every filled row; here it is read from row index 1, the
        // second qualification row.
        assertEquals("钢材", view.getModel().getValue("materialclasstext", 1));
    }

    @Test
    void nonRepeatableQualificationsAreNotAddedTwiceAndCoveredCategoriesAreNotListed() {
        FormView view = open("srm_supplierreg", null);
        picker(view, "materialclass", newRow(view)).select(g20.getPkValue());
        // After 金属 is picked, a fresh row still lists 金属, whose repeatable 质检报告 can be added
        // again, and 化工.
        picker(view, "materialclass", newRow(view));
        assertEquals(List.of("金属", "化工"), listed(view));
        ((BasedataEdit) view.getFlexControl("materialclass", 2)).select(g20.getPkValue());
        assertEquals(List.of("1:金属/营业执照/true/1", "2:金属/质检报告/false/0", "3:金属/质检报告/false/0"), rows(view));

        picker(view, "materialclass", newRow(view)).select(gA2.getPkValue());
        // Once 化工 is picked, its only qualification, the non-repeatable 营业执照, is present, so 化工
        // drops from the list and 金属 stays.
        picker(view, "materialclass", newRow(view));
        assertEquals(List.of("金属"), listed(view));

        // srm_questions may also pick categories whose qualifications go by material
        FormView questions = open("srm_questions", null);
        picker(questions, "materialclass", newRow(questions));
        assertEquals(List.of("金属", "化工", "电子元件"), listed(questions));
    }

    @Test
    void materialTypeCategoriesWaitForAMaterial() {
        DynamicObject resistor = TestData.save("bd_material", "name", "电阻", "group", gB);
        // 钢板 belongs to 钢材 and not to gB, so the material picker listing only 电阻 shows that it is
        // filtered to the row's category.
        TestData.save("bd_material", "name", "钢板", "group", g30);
        FormView view = open("srm_questions", null);
        picker(view, "materialclass", newRow(view)).select(gB.getPkValue());
        // A type-B category leaves the qualification empty and enables the material field; 3C认证
        // and its must-supply flag arrive only once a material is chosen, with 0 templates because
        // q3 has none.
        assertEquals(List.of("1:电子元件/null/false/0/material"), rows(view));

        BasedataEdit material = picker(view, "material", 0);
        assertEquals(List.of("电阻"), listed(view));
        material.select(resistor.getPkValue());
        assertEquals(List.of("1:电子元件/3C认证/true/0/material"), rows(view));
        assertEquals("电阻", view.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY).get(0).getString("material.name"));
    }

    @Test
    void longTermLocksTextClearsAndTheButtonOpensTheClickedRowsPicker() {
        DynamicObject bill = TestData.create("srm_supplierreg");
        bill.getDynamicObjectCollection("attachentry").addNew().set("longterm", true);
        for (DynamicObject group : new DynamicObject[]{g20, gA2}) {
            DynamicObject row = bill.getDynamicObjectCollection(ENTRY).addNew();
            row.set("materialclass", group);
            row.set("clsqualificationtype", q1);
            row.set("clsattdateto", new Date());
        }
        // The saved bill has one long-term qualification row and two category rows that have q1
        // and an expiry date but never set clsmustsupply.
        SaveServiceHelper.save(new DynamicObject[]{bill});

        FormView view = open("srm_supplierreg", bill.getPkValue());
        assertFalse(view.isEnable("attdateto", 0));
        // The rows show must-supply false as saved, so opening the bill does not refill them from
        // the category setup.
        assertEquals(List.of("1:金属/营业执照/false/0", "2:化工/营业执照/false/0"), rows(view));
        assertFalse(view.close());

        // Switching clslongterm on clears clsattdateto and disables it; switching it off enables
        // the date again.
        view.getModel().setValue("clslongterm", true, 0);
        assertNull(view.getModel().getValue("clsattdateto", 0));
        assertFalse(view.isEnable("clsattdateto", 0));
        view.getModel().setValue("clslongterm", false, 0);
        assertTrue(view.isEnable("clsattdateto", 0));

        ((EntryGrid) view.getControl(ENTRY)).clickRow(1);
        ((TextEdit) view.getControl("materialclasstext")).clickButton();
        // The display text's button opens the category picker for the row clicked last, here index
        // 1.
        assertEquals("materialclass", view.getPickerKey());
        assertEquals(1, view.getPickerRow());

        // Emptying the display text clears that row's category and qualification.
        view.getModel().setValue("materialclasstext", "", 1);
        assertNull(view.getModel().getValue("materialclass", 1));
        assertNull(view.getModel().getValue("clsqualificationtype", 1));
        assertTrue(view.close());

        // a header field in the place of the rows' display text is still reported
        FormView fresh = open("srm_supplierreg", null);
        fresh.getModel().setValue("societycreditcode", "91310000X");
        assertTrue(fresh.close());
    }
}
