/*
 * Tests SrmBlackUserValidator through TestData.validate, which returns one error list per bill in
 * bill order. The first test covers blacklist matches by phone, email or id card, and shows that
 * the message differs by bill entity. The second switches on enablenewsrmversion and checks
 * refusals of accounts already in use: they apply on srm_supplierreg but not on srm_supplierchg,
 * and the suppliercount parameter changes them.
 */
package kd.scm.srmcore.opplugin.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.testing.TestData;

class SrmBlackUserValidatorTest {
    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    /**
     * The phone field is matched against both blacklisted phones and blacklisted emails, as
     * byEmail shows.
     */
    private static DynamicObject bill(String entity, String phone, String newphone, String newemail, String idcard) {
        return TestData.create(entity, "phone", phone, "newphone", newphone, "newemail", newemail, "idcard", idcard);
    }

    private static List<List<String>> validate(String entity, DynamicObject... bills) {
        return TestData.validate(new SrmBlackUserValidator(), entity, bills);
    }

    /**
     * The id card is stored in srm_blackperson's number field.
     */
    private static void blackPerson(String phone, String email, String idcard, String auditstatus) {
        TestData.save("srm_blackperson", "blacktype", "1", "auditstatus", auditstatus, "phone", phone, "email", email, "number", idcard);
    }

    @Test
    void auditedBlacklistedPersonsAreRefusedByPhoneEmailOrIdCard() {
        // Only records with auditstatus C refuse; the B record on 13800000009 leaves notAudited
        // without errors.
        blackPerson("86-13800000001", "", "", "C");
        blackPerson("", "black@example.com", "", "C");
        blackPerson("", "", "110101199001011234", "C");
        blackPerson("13800000009", "", "", "B");

        DynamicObject byPhone = bill("srm_supplierreg", "13800000001", "", "", "");
        DynamicObject byEmail = bill("srm_supplierreg", "black@example.com", "", "", "");
        DynamicObject byIdCard = bill("srm_supplierreg", "13800000002", "", "", "110101199001011234");
        // byNewEmail is refused through newemail alone, since its phone matches nothing.
        DynamicObject byNewEmail = bill("srm_supplierreg", "13800000003", "", "black@example.com", "");
        DynamicObject notAudited = bill("srm_supplierreg", "13800000009", "", "", "");
        // noPhone has an empty phone and an unlisted newphone, so it gets no error.
        DynamicObject noPhone = bill("srm_supplierreg", "", "13800000004", "", "");
        assertEquals(List.of(List.of("手机号“13800000001”已列入人员黑名单。"), List.of("邮箱“black@example.com”已列入人员黑名单。"),
                List.of("身份证号“110101199001011234”已列入人员黑名单。"), List.of("邮箱“black@example.com”已列入人员黑名单。"), List.of(), List.of()),
                validate("srm_supplierreg", byPhone, byEmail, byIdCard, byNewEmail, notAudited, noPhone));

        // other bills are told only that the status is abnormal
        assertEquals(List.of(List.of("手机号“13800000001”状态异常，请联系采购方。")),
                validate("adm_supplierchg", bill("adm_supplierchg", "13800000001", "", "", "")));
    }

    private static void supplierCount(String count) {
        // Reuses an existing bos_appparam record if there is one, so later calls change the same
        // value instead of adding a second record.
        DynamicObject[] params = kd.bos.servicehelper.BusinessDataServiceHelper.load("bos_appparam", "paramvalue", null);
        DynamicObject param = params.length == 0 ? TestData.create("bos_appparam", "appid", "XV1IC150UR4", "paramkey", "suppliercount") : params[0];
        param.set("paramvalue", count);
        SaveServiceHelper.save(new DynamicObject[]{param});
    }

    /**
     * Each user gets one user type and an enabled pur_supuser link; the two users below differ
     * only by type, and their messages differ in form, one without quotation marks.
     */
    private static void user(String phone, DynamicObject userType) {
        DynamicObject user = TestData.create("bos_user", "phone", phone, "enable", true);
        user.getDynamicObjectCollection("usertypes").addNew().set("fbasedataid", userType);
        SaveServiceHelper.save(new DynamicObject[]{user});
        TestData.save("pur_supuser", "user", user, "enable", true);
    }

    @Test
    void withTheNewSrmVersionAccountsInUseAreRefusedOnRegistrationOnly() {
        TestData.paramConfig("enablenewsrmversion", true);
        supplierCount("1");
        user("13800000011", TestData.save("bos_usertype", "number", "PT03", "category", "2"));
        user("13800000012", TestData.save("bos_usertype", "number", "PT01", "category", "1"));
        // A registration with auditstatus B counts as a pending application, and 13800000014 is
        // found through src_regexpert's telephone field.
        TestData.save("srm_supplierreg", "phone", "13800000013", "auditstatus", "B");
        TestData.save("src_regexpert", "telephone", "13800000014");

        // 13800000015 matches nothing and gets no error.
        String[] phones = {"13800000011", "13800000012", "13800000013", "13800000014", "13800000015"};
        assertEquals(List.of(List.of("手机号13800000011已注册，不允许重复注册。"), List.of("手机号“13800000012”已注册，不允许重复注册。"),
                List.of("手机“13800000013”存在待处理的注册资料申请，请确认。"),
                List.of("此账号“13800000014”已在寻源专家资料中存在，无法注册成为供应商用户。"), List.of()),
                validate("srm_supplierreg", bills("srm_supplierreg", phones)));
        assertEquals(List.of(List.of(), List.of(), List.of(), List.of(), List.of()),
                validate("srm_supplierchg", bills("srm_supplierchg", phones)));
        // a bill with no account phone is not matched to the users found by the others
        DynamicObject[] batch = bills("srm_supplierreg", phones[0], phones[1], "");
        // batch[2] has no phone, only the newphone 13800000015, and gets no error.
        batch[2].set("newphone", phones[4]);
        assertEquals(List.of(List.of("手机号13800000011已注册，不允许重复注册。"), List.of("手机号“13800000012”已注册，不允许重复注册。"), List.of()),
                validate("srm_supplierreg", batch));

        // a limit of two counts the existing supplier account and the new one; no limit counts none
        supplierCount("2");
        // With the limit at two, 13800000011 passes despite its existing account; with an empty
        // value it passes too.
        assertEquals(List.of(List.of()), validate("srm_supplierreg", bills("srm_supplierreg", phones[0])));
        supplierCount("");
        assertEquals(List.of(List.of()), validate("srm_supplierreg", bills("srm_supplierreg", phones[0])));
    }

    /**
     * Every bill gets the same number as both phone and newphone.
     */
    private static DynamicObject[] bills(String entity, String... phones) {
        DynamicObject[] bills = new DynamicObject[phones.length];
        for (int i = 0; i < phones.length; i++) {
            bills[i] = TestData.create(entity, "phone", phones[i], "newphone", phones[i]);
        }
        return bills;
    }
}
