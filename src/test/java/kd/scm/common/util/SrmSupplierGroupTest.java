/*
 * Checks how SrmSupplierGroup.beforeF7Select narrows the supplier-group picker. pick runs the hook
 * on a fresh ListShowParameter, then queries bd_suppliergroup with whatever QFilters the hook left
 * on it, so each assertion reads the filtering as the list of names it yields. The test stores two
 * group standards, one flagged default, and three groups. It then checks the default-standard
 * filter, the extra filter once the enablegroupnew app parameter is set, and that a zero use org
 * leaves the picker alone.
 */
package kd.scm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.testing.TestData;

class SrmSupplierGroupTest {
    /** Opens the supplier-group picker through SrmSupplierGroup and answers what it lists. */
    private static List<String> pick(Long useOrg, ListShowParameter picker) {
        // Only the picker wrapped in the event is read back afterwards; the other event arguments
        // are placeholders.
        SrmSupplierGroup.beforeF7Select(new BeforeF7SelectEvent(new Object(), null, 0, picker), useOrg);
        List<String> names = new ArrayList<>();
        // With no filters added, this query returns every group, which is how the zero use org
        // case shows that nothing was added.
        QueryServiceHelper.query("bd_suppliergroup", "name", picker.getListFilterParameter().getQFilters().toArray(new QFilter[0]))
                .forEach(row -> names.add(row.getString("name")));
        return names;
    }

    @Test
    void pickerGetsTheUseOrgTheLeafFilterAndTheGroupStandard() {
        TestData.reset();
        DynamicObject standard = TestData.save("bd_suppliergroupstandard", "name", "按行业", "isdefault", true);
        DynamicObject other = TestData.save("bd_suppliergroupstandard", "name", "按地区");
        TestData.save("bd_suppliergroup", "name", "制造业", "standard", standard);
        TestData.save("bd_suppliergroup", "name", "钢铁", "standard", standard, "isleaf", true);
        TestData.save("bd_suppliergroup", "name", "华东", "standard", other, "isleaf", true);

        ListShowParameter picker = new ListShowParameter("bd_suppliergroup");
        // With use org 100 and the switch off, both groups under the default standard are listed,
        // leaf or not, and the 华东 group under the other standard is dropped.
        assertEquals(List.of("制造业", "钢铁"), pick(100L, picker));
        // The use org is kept on the picker as the string "100", not as a Long.
        assertEquals("100", picker.getCustomParam("useOrg"));

        // Storing enablegroupnew as "true" adds a leaf-only filter on top of the standard filter,
        // so the non-leaf 制造业 drops out.
        TestData.save("bos_appparam", "appid", "0efa1992000000ac", "paramkey", "enablegroupnew", "paramvalue", "true");
        assertEquals(List.of("钢铁"), pick(100L, new ListShowParameter("bd_suppliergroup")));

        // without a use org the picker is left as it is
        ListShowParameter untouched = new ListShowParameter("bd_suppliergroup");
        assertEquals(List.of("制造业", "钢铁", "华东"), pick(0L, untouched));
        assertNull(untouched.getCustomParam("useOrg"));
    }
}
