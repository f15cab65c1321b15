/*
 * Runs the registration flow once, without a test framework. It seeds the store with a blacklisted
 * phone and a two-level category tree whose parent holds two qualifications. It then runs
 * SrmBlackUserValidator on an unsaved registration bill and prints its errors. Last, it opens a
 * registration form with SrmMaterialGroupEdit, picks the child category on a new row and prints
 * the resulting rows. The data must be saved before the validator and the form run, because both
 * read it back through the store.
 */
package kd.scm.example;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.scm.srmcore.formplugin.edit.SrmMaterialGroupEdit;
import kd.scm.srmcore.opplugin.validator.SrmBlackUserValidator;
import kd.scm.testing.TestData;

/**
 * The README's example: plays the host platform's part once. It puts a little data into the
 * store, runs a validator on a registration bill as the platform does on saving it, then opens a
 * registration form with its plug-in, picks a category as a user would and prints the form.
 */
public class HostExample {
    public static void main(String[] args) {
        // data: a blacklisted person, and the qualifications a category asks for
        TestData.save("srm_blackperson", "phone", "86-13800000001", "blacktype", "1", "auditstatus", "C");
        DynamicObject metal = TestData.save("bd_materialgroup", "name", "金属");
        // steel has no qualification setup of its own, so picking it takes the two rows set up on
        // its parent metal.
        DynamicObject steel = TestData.save("bd_materialgroup", "name", "钢材", "parent", metal);
        TestData.save("srm_materialgroupqua", "group", metal, "quasettype", "A", "mustsupply", true,
                "qualificationtype", TestData.save("bd_qualification_type", "name", "营业执照"));
        TestData.save("srm_materialgroupqua", "group", metal, "quasettype", "A",
                "qualificationtype", TestData.save("bd_qualification_type", "name", "质检报告"));

        // an operation: the platform hands the bills to the validator and shows its errors
        DynamicObject bill = TestData.create("srm_supplierreg", "name", "甲公司", "phone", "13800000001");
        SrmBlackUserValidator validator = new SrmBlackUserValidator();
        validator.setEntityKey("srm_supplierreg");
        // The bill is wrapped and handed in before validate(), in the same order TestData.validate
        // keeps; getErrors() is read afterwards and is keyed by that same ExtendedDataEntity.
        validator.setDataEntities(new ExtendedDataEntity[]{new ExtendedDataEntity(bill)});
        validator.validate();
        System.out.println("Saving registration " + bill.getString("name") + " (account " + bill.getString("phone") + "):");
        for (Map.Entry<ExtendedDataEntity, List<String>> errors : validator.getErrors().entrySet()) {
            errors.getValue().forEach(message -> System.out.println("  error: " + message));
        }

        // a form: the platform opens it with its plug-in; the user adds a row and picks a category
        FormView view = FormView.open("srm_supplierreg", null, new SrmMaterialGroupEdit());
        // createNewEntryRow returns the new row's index, which getFlexControl needs to reach that
        // row's picker; click() opens the picker before select() fills the row.
        int row = ((AbstractFormDataModel) view.getModel()).createNewEntryRow("materialclassattentry");
        BasedataEdit category = (BasedataEdit) view.getFlexControl("materialclass", row);
        category.click();
        category.select(steel.getPkValue());
        System.out.println("Registration form after picking the category 钢材:");
        int index = 0;
        // index advances in step with the loop because isEnable takes a row index, while seq is
        // printed as stored and starts at 1.
        for (DynamicObject line : view.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry")) {
            System.out.println("  row " + line.getInt("seq") + ": " + line.getString("materialclasstext") + " | "
                    + line.getString("clsqualificationtype.name") + " | must supply: " + line.getBoolean("clsmustsupply")
                    + " | material editable: " + view.isEnable("material", index++));
        }
    }
}
