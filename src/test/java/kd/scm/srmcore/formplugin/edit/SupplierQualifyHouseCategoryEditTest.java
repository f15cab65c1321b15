/*
 * Tests SupplierQualifyHouseCategoryEdit on a qualification house of supplier S1 whose create org
 * is 集团. Opening the house fills categoryentry with S1's category records that have auditstatus
 * "1", an org inside 集团's tree and a modifytime after datefrom, which defaults to six months back.
 * Clicking querydata after changing datefrom reruns the query.
 */
package kd.scm.srmcore.formplugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.Button;
import kd.scm.common.util.DateUtil;
import kd.scm.testing.TestData;

class SupplierQualifyHouseCategoryEditTest {
    /**
     * Each row becomes number/category name/org name, in the order the plug-in adds them.
     */
    private static List<String> grid(FormView view) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : view.getModel().getDataEntity(true).getDynamicObjectCollection("categoryentry")) {
            numbers.add(row.getString("category_number") + "/" + row.getString("category_group.name") + "/" + row.getString("org.name"));
        }
        return numbers;
    }

    @Test
    void showsTheAuditedCategoriesOfTheSupplierInRangeAndOrgTree() {
        TestData.reset();
        DynamicObject root = TestData.save("bos_org", "name", "集团");
        DynamicObject child = TestData.save("bos_org", "name", "华东", "parent", root);
        DynamicObject other = TestData.save("bos_org", "name", "海外");
        DynamicObject steel = TestData.save("bd_materialgroup", "name", "钢材");
        DynamicObject supplier = TestData.save("srm_supplier", "number", "S1");
        DynamicObject otherSupplier = TestData.save("srm_supplier", "number", "S2");
        Date now = new Date();
        Date eightMonthsAgo = DateUtil.addMonth(now, -8);
        // Only C1 passes at first: C2 is eight months old, C3's org 海外 is outside 集团's tree, C4
        // belongs to S2, and C5 has auditstatus "0".
        TestData.save("srm_supcategory", "number", "C1", "supplier", supplier, "group", steel, "org", child, "auditstatus", "1", "modifytime", now);
        TestData.save("srm_supcategory", "number", "C2", "supplier", supplier, "group", steel, "org", root, "auditstatus", "1", "modifytime", eightMonthsAgo);
        TestData.save("srm_supcategory", "number", "C3", "supplier", supplier, "group", steel, "org", other, "auditstatus", "1", "modifytime", now);
        TestData.save("srm_supcategory", "number", "C4", "supplier", otherSupplier, "group", steel, "org", root, "auditstatus", "1", "modifytime", now);
        TestData.save("srm_supcategory", "number", "C5", "supplier", supplier, "group", steel, "org", root, "auditstatus", "0", "modifytime", now);
        DynamicObject house = TestData.save("srm_supplier_qualifyhouse", "srmsupplier", supplier, "createorg", root);

        FormView view = FormView.open("srm_supplier_qualifyhouse", house.getPkValue(), new SupplierQualifyHouseCategoryEdit());
        // Both dates are cut to the day start, so only the date of the default is compared, not
        // the time the form was opened.
        assertEquals(DateUtil.getDayStart(DateUtil.addMonth(now, -6)), DateUtil.getDayStart((Date) view.getModel().getValue("datefrom", 0)));
        assertEquals(List.of("C1/钢材/华东"), grid(view));

        // Nine months back takes in C2 as well, and the grid is checked after querydata reruns the
        // query.
        view.getModel().setValue("datefrom", DateUtil.addMonth(now, -9));
        ((Button) view.getControl("querydata")).click();
        assertEquals(List.of("C1/钢材/华东", "C2/钢材/集团"), grid(view));
    }
}
