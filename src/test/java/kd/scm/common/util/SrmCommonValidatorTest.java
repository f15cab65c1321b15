/*
 * Tests SrmCommonValidator's checks on supplier registration (srm_supplierreg) and change
 * (srm_supplierchg) bills against a TestData store. Each test starts from bill(), a bill that
 * passes every check, then alters one field, entry row, stored record or switch at a time and
 * compares the full message text. check() runs supRegValidator and also asserts that succed is
 * true exactly when the message is empty. Messages are appended in the validator's order, so each
 * expected string also fixes that order, and most messages end in "\n" while a few do not.
 */
package kd.scm.common.util;

import static kd.scm.common.util.SrmCommonValidator.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.testing.TestData;

class SrmCommonValidatorTest {
    private static final String REG = "srm_supplierreg";
    private static final String CHG = "srm_supplierchg";
    /**
     * Duplicate checks are scoped by organisation, so stored records of another org do not clash
     * with the baseline bills.
     */
    private DynamicObject org;

    /**
     * Reset comes before the org is saved, so each test starts with only its own records and
     * switches.
     */
    @BeforeEach
    void setUp() {
        TestData.reset();
        org = TestData.save("bos_org");
    }

    /**
     * The account phone and the default contact's mobile are the same number, which the bos_user
     * test relies on; each entry has exactly one default row.
     */
    private DynamicObject bill(String entity) {
        DynamicObject bill = TestData.create(entity, "name", "甲公司", "societycreditcode", "91310000X", "org", org,
                "linkman", "张三", "phone", "13800000000");
        row(bill, "entry_link", "name1", "张三", "mobile1", "13800000000", "isdefault_link", true);
        row(bill, "entry_bank", "account", "6222", "isdefault", true);
        return bill;
    }

    /**
     * Arguments alternate field name and value; an odd count throws ArrayIndexOutOfBoundsException
     * at the last name.
     */
    private static void row(DynamicObject data, String entry, Object... fieldValues) {
        DynamicObject row = data.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    /**
     * Stores the object so that checks which query stored bills can see it, and returns it for
     * chaining.
     */
    private static DynamicObject store(DynamicObject data) {
        SaveServiceHelper.save(new DynamicObject[]{data});
        return data;
    }

    /**
     * The message doubles as the assertion text, so a failure shows what the validator reported.
     */
    private static String check(DynamicObject bill) {
        Map<String, Object> result = supRegValidator(new ExtendedDataEntity(bill));
        String message = result.get("message").toString();
        assertEquals(message.isEmpty(), result.get("succed"), message);
        return message;
    }

    /**
     * validateLinkUserInfo writes into the map it is given, so passing it supRegValidator's result
     * shows its messages being appended.
     */
    private static Map<String, Object> linkUser(ExtendedDataEntity entity, Map<String, Object> result) {
        validateLinkUserInfo(entity, result);
        return result;
    }

    /**
     * The product is a long, so a large n cannot overflow int; days(-3) is three days ago at the
     * current time of day.
     */
    private static Date days(int n) {
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    @Test
    void supRegValidatorPassesCleanRegistrationAndChangeBills() {
        assertEquals("", check(bill(REG)));
        assertEquals("", check(bill(CHG)));
    }

    @Test
    void registrationRejectsNameAndCreditCodeUsedInItsOrg() {
        String dupName = "企业名称：甲公司已注册，不允许重复注册。\n";
        String dupCode = "信用代码：91310000X已被注册，不允许重复注册。\n";
        // Without the lifecycle switch, a bd_supplier record with the same name and code rejects
        // both, name first.
        TestData.save("bd_supplier", "name", "甲公司", "societycreditcode", "91310000X");
        DynamicObject saved = store(bill(REG));
        assertEquals(dupName + dupCode, check(saved));

        // With enablesupplierlifecycle on, the same bill passes, so the bd_supplier record no
        // longer counts.
        TestData.paramConfig("enablesupplierlifecycle", true);
        assertEquals("", check(saved));
        DynamicObject south = TestData.save("bos_org");
        TestData.save("srm_supplier", "societycreditcode", "91310000X", "org", south);
        DynamicObject reg = bill(REG);
        // A new bill in org clashes only by name, with the stored bill saved, while the
        // srm_supplier code match lies in another org.
        assertEquals(dupName, check(reg));
        reg.set("org", south);
        // In south the name no longer clashes, but the code does.
        assertEquals(dupCode, check(reg));
        TestData.save("adm_supplier", "name", "甲公司", "org", south, "societycreditcode", "91310000X",
                "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_QUIT);
        // An adm_supplier of south with the same name and code, in the quit status, lets the bill
        // pass.
        assertEquals("", check(reg));
    }

    @Test
    void changeBillChecksNameByValidatorConfigAndBothCheckTheBlacklist() {
        // Without a validator config the change bill passes, despite a same-named bd_supplier and
        // a same-code srm_supplier in its own org.
        DynamicObject bdSupplier = TestData.save("bd_supplier", "name", "甲公司", "org", org);
        TestData.save("srm_supplier", "societycreditcode", "91310000X", "org", org);
        assertEquals("", check(bill(CHG)));
        // An enabled sup_name_submit row on the bd_supplier validator config turns on the name
        // check for change bills.
        DynamicObject cfg = TestData.create("bd_validatorcfg", "number", "bd_supplier");
        row(cfg, "entryentity", "identify", "sup_name_submit", "isenable", true);
        store(cfg);
        assertEquals("企业名称：甲公司已存在。\n", check(bill(CHG)));
        DynamicObject own = bill(CHG);
        // The bill's supplier has the bd_supplier's id, so the match is its own record and not a
        // clash.
        own.set("supplier", TestData.save("srm_supplier", "id", bdSupplier.getLong("id")));
        assertEquals("", check(own));

        // A different adm_supplier with the same name and org clashes again, even though its code
        // differs.
        TestData.save("adm_supplier", "name", "甲公司", "org", org, "societycreditcode", "OTHER");
        assertEquals("企业名称：甲公司已存在。\n", check(own));

        // Clearing the store also drops the validator config, so only blacklist messages remain
        // below.
        TestData.reset();
        TestData.save("srm_blackenterprise", "number", "91310000X", "auditstatus", "C");
        TestData.save("srm_blackenterprise", "name", "乙公司", "auditstatus", "C");
        // The blacklisted enterprise is shown as code followed by name; a registration bill adds a
        // second message for the code.
        String byName = "基本信息页签的“企业”：91310000X甲公司已被纳入黑名单。\n";
        assertEquals(byName + "信用代码：91310000X已被纳入黑名单，不允许注册。\n", check(bill(REG)));
        assertEquals(byName, check(bill(CHG)));
        DynamicObject blackName = bill(CHG);
        blackName.set("name", "乙公司");
        blackName.set("societycreditcode", "OTHER");
        // This is a match by name alone, since the code no longer matches.
        assertEquals("基本信息页签的“企业”：OTHER乙公司已被纳入黑名单。\n", check(blackName));
        DynamicObject noCode = bill(CHG);
        noCode.set("societycreditcode", "");
        // With an empty code only the name is looked up, and 甲公司 is not blacklisted by name, so
        // the change bill passes; a registration bill needs the code instead.
        assertEquals("", check(noCode));
        noCode = bill(REG);
        noCode.set("societycreditcode", "");
        assertEquals("基本信息页签的“统一社会信用代码”不能为空。\n", check(noCode));

        DynamicObject blank = bill(CHG);
        blank.set("name", " ");
        // A name of one space counts as blank.
        assertEquals("基本信息页签的“名称”不允许为空。\n", check(blank));
    }

    @Test
    void srmVersionChecksDunsOrIdCardAndNotTheAccount() {
        // With enablenewsrmversion on, a blank phone is not reported here; the country decides
        // whether a DUNS number is required.
        TestData.paramConfig("enablenewsrmversion", true);
        // The country bound to china is the one for which neither a DUNS number nor an id card is
        // required below.
        DynamicObject china = TestData.save("bd_country", "id", 1000001L);
        DynamicObject reg = bill(REG);
        reg.set("phone", "");
        reg.set("country", TestData.save("bd_country"));
        assertEquals("基本信息页签的“邓白氏编码”不能为空。\n", check(reg));
        reg.set("dunsnumber", "D-1");
        TestData.save("bd_supplier", "duns", "D-1");
        TestData.save("srm_blackenterprise", "number", "D-1", "auditstatus", "C");
        // A DUNS number that is both registered in bd_supplier and blacklisted gives both
        // messages, the registration one first.
        assertEquals("邓白氏编码：D-1已被注册，不允许重复注册。\n邓白氏编码：D-1已被纳入黑名单，不允许注册。\n", check(reg));

        reg.set("type", "7");
        // Type "7" swaps the DUNS requirement for an id card number.
        assertEquals("基本信息页签的“身份证号”不能为空。\n", check(reg));
        reg.set("idcard", "ID-1");
        TestData.save("srm_supplier", "idcard", "ID-1", "org", org);
        // The id card is matched against srm_supplier records of the same org.
        assertEquals("身份证号：ID-1已被注册，不允许重复注册。\n", check(reg));

        reg.set("type", "1");
        reg.set("country", china);
        // Type "1" in china passes, although the DUNS and id card records still exist.
        assertEquals("", check(reg));
    }

    @Test
    void baseInfoChecksOrgAccountAdministratorAndDates() {
        DynamicObject reg = bill(REG);
        reg.set("phone", "li@a.cn");
        // An email address is accepted as the account.
        assertEquals("", check(reg));

        String badAccount = "基本信息页签的“账号(手机/邮箱)”无效。\n";
        reg.set("org", null);
        reg.set("phone", "");
        reg.set("linkman", "administrator");
        reg.set("regDate", days(1));
        reg.set("listeddate", days(-1));
        // A blank org, a blank account, linkman administrator, and a regDate of tomorrow after a
        // listeddate of yesterday give five messages, the last without a full stop.
        assertEquals("基本信息页签的“注册审批单位”不能为空。\n" + badAccount + "不能注册用户名为“administrator”的用户。\n"
                + "“基本信息页签>企业注册时间”不能大于当前时间。\n“基本信息页签>公司成立日期”不能晚于上市日期\n", check(reg));

        reg = bill(REG);
        reg.set("name", "");
        reg.set("societycreditcode", "");
        // A number with a "+999-" prefix is not a valid account, and a linkman of one space is not
        // a valid administrator name.
        reg.set("phone", "+999-13800000000");
        reg.set("linkman", " ");
        reg.set("listeddate", days(1));
        // A future listing date is reported, and the date-order message is absent because regDate
        // is left unset.
        assertEquals("基本信息页签的“名称”不允许为空。\n基本信息页签的“统一社会信用代码”不能为空。\n" + badAccount
                + "“基本信息页签>系统管理员姓名”无效\n基本信息页签的“企业上市时间”不能大于当前时间。\n", check(reg));
    }

    @Test
    void aptitudeDatesMustBeInOrder() {
        DynamicObject reg = bill(REG);
        Date one = days(-3);
        Date two = days(-2);
        // Row A has only a future issue date and raises nothing.
        row(reg, "entry_aptitude", "aptitudename", "A", "issuedate", days(5));
        // Row B's issue date equals its valid-to date and is rejected, so the issue date must be
        // strictly earlier.
        row(reg, "entry_aptitude", "aptitudename", "B", "issuedate", one, "dateto", one);
        // Row C's inspection date equals its issue date and is not accepted as lying between the
        // two.
        row(reg, "entry_aptitude", "aptitudename", "C", "issuedate", one, "checkdate", one, "dateto", two);
        // Row D has all three dates strictly in order and passes; messages number rows from 1.
        row(reg, "entry_aptitude", "aptitudename", "D", "issuedate", one, "checkdate", days(-1), "dateto", days(0));
        assertEquals("“资质信息页签>资质信息>第2行B：签发日期”不能晚于有效日期。\n"
                + "“资质信息页签>资质信息>第3行C：最近年检日期”必须在签发日期和有效日期之间。\n", check(reg));
    }

    @Test
    void bankRowsNeedOneDefaultAndNoDuplicates() {
        DynamicObject reg = bill(REG);
        // A second default row whose account " 6222 " differs only by spaces gives two defaults,
        // plus a duplicate account after trimming.
        row(reg, "entry_bank", "account", " 6222 ", "isdefault", true);
        assertEquals("“财务信息页签>银行信息”只能设置一个默认银行。\n财务信息页签的“银行信息银行账号”不能重复。\n", check(reg));
        DynamicObjectCollection banks = reg.getDynamicObjectCollection("entry_bank");
        banks.forEach(bank -> bank.set("isdefault", false));
        banks.get(1).set("account", "6223");
        // With no default at all, and the accounts now distinct, only the missing default is
        // reported.
        assertEquals("“财务信息页签>银行信息”必须设置一个默认银行。\n", check(reg));

        DynamicObject cfg = TestData.create("pbd_supchgcfmparam");
        // a field the bank entry lacks is no key: the accounts still judge duplicates
        row(cfg, "srmentryentity", "entryname", "entry_bank", "field", "bankname");
        store(cfg);
        banks.get(1).set("account", "6222");
        assertEquals("“财务信息页签>银行信息”必须设置一个默认银行。\n财务信息页签的“银行信息银行账号”不能重复。\n", check(reg));
        // Adding accountname as a key makes rows 1 and 2 clash, since both leave it empty, even
        // with different accounts.
        row(cfg, "srmentryentity", "entryname", "entry_bank", "field", "accountname");
        store(cfg);
        reg = bill(REG);
        row(reg, "entry_bank", "account", "6223");
        assertEquals("银行信息第1、2行，”账户名称” 的值重复，请至少修改一项。\n", check(reg));
        row(cfg, "srmentryentity", "entryname", "entry_bank", "field", "account");
        store(cfg);
        // With account and accountname together as keys, 6222 and 6223 differ and the bill passes.
        assertEquals("", check(reg));
        row(reg, "entry_bank", "account", "6222");
        // Rows 1 and 3 share both keys, so one combined message names both captions; the plain
        // account message is not given once keys are configured.
        assertEquals("银行信息第1、3行，”银行账号”、”账户名称” 的组合值重复，请至少修改一项。\n", check(reg));
    }

    @Test
    void contactsNeedOneDefaultAndAValidPhoneOrEmail() {
        String badPhone = "“联系人信息页签>联系人信息>手机(账号)”无效。\n";
        String badEmail = "“联系人信息页签>联系人信息>邮箱”无效。\n";
        DynamicObject reg = bill(REG);
        // This adds a second default contact with only an email, a row with only a name, and two
        // rows with malformed phone or email values.
        row(reg, "entry_link", "email1", "li@a.cn", "isdefault_link", true);
        row(reg, "entry_link", "name1", "王五");
        row(reg, "entry_link", "mobile1", "1380", "email1", "bad");
        row(reg, "entry_link", "email1", "bad@");
        // The format messages come first; the default-count message comes last and has no full
        // stop.
        assertEquals(badPhone + badEmail + badPhone + badEmail + "“联系人信息页签>联系人信息>默认联系人”不能多于1个\n", check(reg));

        reg = bill(REG);
        DynamicObjectCollection links = reg.getDynamicObjectCollection("entry_link");
        links.get(0).set("isdefault_link", false);
        assertEquals("“联系人信息页签>联系人信息”必须设置一个默认联系人。\n", check(reg));
        links.clear();
        // With no contact rows at all, no default is required.
        assertEquals("", check(reg));
    }

    @Test
    void stockRatiosMayNotSumOver100() {
        DynamicObject reg = bill(REG);
        DynamicObjectCollection stocks = reg.getDynamicObjectCollection("regstockentry");
        // An empty entry counts as within the limit.
        assertTrue(validateStockratio(stocks));
        row(reg, "regstockentry", "stockratio", new BigDecimal("40"));
        row(reg, "regstockentry", "stockratio", new BigDecimal("60"));
        // 40 + 60 = 100 exactly still passes, so the limit is inclusive.
        assertTrue(validateStockratio(stocks));
        stocks.get(0).set("stockratio", new BigDecimal("40.01"));
        // 40.01 + 60 = 100.01 fails; stocks is the bill's own entry, so rows added through row()
        // are seen.
        assertFalse(validateStockratio(stocks));
        assertEquals("股权信息中持股比例大于100%。", check(reg));
    }

    @Test
    void pendingChangeBillsAndSubmittedRfiBlockARegistration() {
        // A pending change here is billstatus "C" with cfmstatus "A"; its entry rows carry the new
        // name or code as newvalue.
        DynamicObject change = TestData.create("adm_supchange", "billstatus", "C", "cfmstatus", "A");
        row(change, "entryentity", "fieldname", "name", "newvalue", "甲公司");
        store(change);
        change = TestData.create("adm_supchange", "billstatus", "C", "cfmstatus", "A");
        row(change, "entryentity", "fieldname", "name", "newvalue", "丙公司");
        row(change, "entryentity", "fieldname", "societycreditcode", "newvalue", "91310000X");
        store(change);
        TestData.save("srm_issuerfi", "suppliername", "甲公司", "billstatus", "A");
        String pending = "存在待处理状态下相同名称的注册资料变更单，请联系采购方。";
        String pendingCode = pending.replace("名称", "信用代码");
        // The code message comes before the name message, and the RFI with billstatus "A" adds
        // nothing; these messages have no newline.
        assertEquals(pendingCode + pending, check(bill(REG)));

        // Setting cfmstatus "B" on the second bill removes the code clash, while the first bill
        // still holds the name.
        change.set("cfmstatus", "B");
        store(change);
        TestData.save("srm_issuerfi", "suppliername", "甲公司", "billstatus", "B");
        // An RFI with billstatus "B" for the same name is reported.
        assertEquals(pending + "存在已提交状态下相同名称的发放RFI单，请联系采购方。", check(bill(REG)));

        DynamicObject reg = bill(REG);
        reg.set("linkman", "");
        // When a base check fails, the pending-change and RFI checks add nothing.
        assertEquals("“基本信息页签>系统管理员姓名”无效\n", check(reg));
    }

    @Test
    void aptitudeMustInputValidateFindsMissingRequiredQualifications() {
        String type = "bd_qualification_type";
        String config = "bd_qualification_config";
        DynamicObject maker = TestData.save("bd_companytype");
        DynamicObject licence = TestData.save(type);
        DynamicObject iso = TestData.save(type);
        DynamicObject other = TestData.save(type);
        // For company type maker, licence and iso are required, while other is either not required
        // or disabled ("0"), so it is never demanded.
        TestData.save(config, "group", maker, "qfttype", licence, "required", true, "enable", "1");
        TestData.save(config, "group", maker, "qfttype", iso, "required", true, "enable", "1");
        TestData.save(config, "group", maker, "qfttype", other, "required", false, "enable", "1");
        TestData.save(config, "group", maker, "qfttype", other, "required", true, "enable", "0");
        DynamicObject reg = bill(REG);
        row(reg, "entry_aptitude", "companytype", maker, "aptitudetype1", licence);
        ExtendedDataEntity entity = new ExtendedDataEntity(reg);
        // Without enableNewQualification the result is exactly succed true, whatever
        // qualifications are missing.
        assertEquals(Map.of("succed", true), aptitudeMustInputValidate(entity));

        TestData.paramConfig("enableNewQualification", true);
        Map<String, Object> result = aptitudeMustInputValidate(entity);
        long isoId = iso.getLong("id");
        assertEquals(false, result.get("succed"));
        Map<?, ?> omission = (Map<?, ?>) result.get("omissionMap");
        // Only iso is missing, since the bill has licence; omissionMap is keyed by the type id.
        assertEquals(Set.of(isoId), omission.keySet());

        row(reg, "entry_aptitude", "companytype", maker, "aptitudetype1", iso);
        // entity wraps reg itself, so the row added afterwards is seen.
        assertEquals(true, aptitudeMustInputValidate(entity).get("succed"));
    }

    @Test
    void validateLinkUserInfoRejectsAnAccountThatIsAlreadyAUser() {
        DynamicObject reg = bill(REG);
        ExtendedDataEntity entity = new ExtendedDataEntity(reg);
        TestData.save("bos_user", "phone", "13800000000", "enable", false);
        // A disabled user with the contact's mobile is not a clash.
        assertEquals(true, linkUser(entity, new HashMap<>()).get("succed"));
        TestData.save("bos_user", "phone", "13800000000", "enable", true);
        String exists = "联系人信息页签的“联系人信息注册账号邮箱或手机号”已在系统存在对应人员信息。\n";
        reg.set("linkman", "");
        // Run on supRegValidator's result, the user message is appended after the blank-linkman
        // message.
        Map<String, Object> result = linkUser(entity, supRegValidator(entity));
        assertEquals(false, result.get("succed"));
        assertEquals("“基本信息页签>系统管理员姓名”无效\n" + exists, result.get("message").toString());

        reg.set("phone", "li@a.cn");
        reg.getDynamicObjectCollection("entry_link").get(0).set("email1", "li@a.cn");
        // The contact's mobile still matches the enabled user, so changing the account and email
        // does not help.
        assertEquals(exists, linkUser(entity, new HashMap<>()).get("message").toString());

        TestData.save("bos_appparam", "appid", "XV1IC150UR4", "paramkey", "suppliercount", "paramvalue", "3");
        // With the app parameter suppliercount set to "3", the same contact passes.
        assertEquals(true, linkUser(entity, new HashMap<>()).get("succed"));

        reg.getDynamicObjectCollection("entry_link").clear();
        // With no contacts, the map is left untouched.
        assertTrue(linkUser(entity, new HashMap<>()).isEmpty());
    }

    @Test
    void sampleDateValidatorChecksEachDateRuleWithRowNumbers() {
        DynamicObject sample = TestData.create("srm_sample");
        DynamicObjectCollection rows = sample.getDynamicObjectCollection("entryentity");
        assertEquals(Map.of("succed", true), sampleDateValidator(rows, "senddate"));
        // Row 1 has only a test date and gets no message.
        row(sample, "entryentity", "testdate", days(-9));
        // Row 2 sends now, arrives after that and is tested before both. Row 3 has every date
        // equal, two days ahead, and passes, so equal dates are allowed where the messages say "or
        // equal".
        row(sample, "entryentity", "senddate", new Date(), "arrivaldate", days(1), "testdate", days(-1));
        row(sample, "entryentity", "senddate", days(2), "arrivaldate", days(2), "testdate", days(2));
        // Sending at the current moment is rejected as not later than today.
        Map<String, String> expected = Map.of(
                "senddate", "第2行要求送样时间必须大于今天。\n",
                "arrivaldate", "第2行确认到货时间必须小于或等于要求送样时间。\n",
                "testdate", "第2行样品测试时间必须大于或等于确认到货时间。\n第2行样品测试时间必须大于或等于样品送样时间。\n");
        // Each key selects one rule; the test-date rule gives both of its messages for row 2, in
        // the order shown.
        for (Map.Entry<String, String> rule : expected.entrySet()) {
            Map<String, Object> result = sampleDateValidator(rows, rule.getKey());
            assertEquals(false, result.get("succed"));
            assertEquals(rule.getValue(), result.get("message").toString());
        }
    }

    @Test
    void emptyEntryRowByKeyFildRemovesRowsWithABlankKeyField() {
        DynamicObject reg = bill(REG);
        // A contact whose name is only spaces is dropped even though it has a mobile.
        row(reg, "entry_link", "name1", " ", "mobile1", "13900000000");
        row(reg, "entry_link", "name1", "李四");
        store(reg);
        // The bill is stored and reopened in a form, so the helper works on a live model.
        IDataModel model = FormView.open(REG, reg.getPkValue()).getModel();
        emptyEntryRowByKeyFild(model, "entry_link", "name1");
        DynamicObjectCollection links = model.getDataEntity(true).getDynamicObjectCollection("entry_link");
        assertEquals(List.of("张三", "李四"), links.stream().map(row -> row.getString("name1")).toList());
    }
}
