/*
 * Tests SrmSupChgUtil.pushSupChgBill, which compares an edited supplier with its stored record and
 * saves an adm_supchange bill with one entry row per changed field or entry-row field. setUp
 * stores one srm_supplier with a multi-language name, references, a multi-select, a date, an
 * amount, a location id, a logo, attachments, three contacts and a bank, and makes user the
 * current user. Each test loads that supplier back, edits it, pushes it and compares the rows as
 * text through rows().
 */
package kd.scm.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.testing.TestData;

class SrmSupChgUtilTest {
    private DynamicObject user;
    private DynamicObject supplier;

    @BeforeEach
    void setUp() {
        TestData.reset();
        user = TestData.save("bos_user", "name", "李四");
        // The bill's creator is asserted to be this user, so it must be the current user before
        // anything is pushed.
        RequestContext.get().setCurrUserId(user.getLong("id"));
        DynamicObject location = TestData.save("bd_admindivision", "name", "浦东", "fullname", "中国_上海_浦东新区");
        supplier = TestData.create("srm_supplier", "name", name("甲公司", "zh_TW", "甲公司"),
            "org", TestData.save("bos_org", "name", "华东采购"), "bizpartner", TestData.save("bd_bizpartner", "name", "甲"),
            "type", "1", "businesstype", ",1,2,", "isvatpayer", true, "regdate", date(2, 10),
            "regcapital", new BigDecimal("100.50"), "location", location.getLong("id"), "logo", "/img/a.png");
        supplier.getDynamicObjectCollection("categories").addNew()
            .set("fbasedataid", TestData.save("bd_materialgroup", "name", "钢材"));
        supplier.getDynamicObjectCollection("businesslicense").addNew()
            .set("fbasedataid", TestData.save("bd_attachment", "name", "执照.pdf", "url", "/srm/执照.pdf"));
        for (String person : new String[] {"张三", "王五", "赵六"}) {
            DynamicObject link = supplier.getDynamicObjectCollection("entry_link").addNew();
            link.set("name1", person);
            link.set("mobile1", "138-" + person);
            // Only 张三 is the default contact.
            link.set("isdefault_link", "张三".equals(person));
        }
        DynamicObject bank = supplier.getDynamicObjectCollection("entry_bank").addNew();
        bank.set("account", "6222");
        bank.set("isdefault", true);
        TestData.save("srm_supplier"); // another supplier in the store
        SaveServiceHelper.save(new DynamicObject[] {supplier});
    }

    /**
     * Month index 0 is January, so date(2, 10) is the 2nd of January at 10:00 in the default time
     * zone.
     */
    private static Date date(int day, int hour) {
        return new GregorianCalendar(2020, 0, day, hour, 0).getTime();
    }

    private static OrmLocaleValue name(String zhCN, String otherLang, String other) {
        // The constructor value is the zh_CN text, as the expected "zh_CN:甲公司" text shows.
        OrmLocaleValue value = new OrmLocaleValue(zhCN);
        value.put(otherLang, other);
        return value;
    }

    private DynamicObject stored() {
        return BusinessDataServiceHelper.loadSingleFromCache(supplier.getPkValue(), "srm_supplier");
    }

    private static DynamicObject push(DynamicObject changed) {
        // The third argument becomes the bill's origin, asserted as "2" below.
        Map<String, Object> result = SrmSupChgUtil.pushSupChgBill(changed, "adm_supchange", "2");
        assertEquals(Boolean.TRUE, result.get("succed"));
        // billid is the key of the saved bill, which is read back through the cache.
        return BusinessDataServiceHelper.loadSingleFromCache(result.get("billid"), "adm_supchange");
    }

    /** caption: old → new (change type), sorted. */
    private static Set<String> rows(DynamicObject bill) {
        // A TreeSet also merges identical rows, and a null old or new value prints as "null".
        Set<String> rows = new TreeSet<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            rows.add(row.getString("chgfield") + ": " + row.getString("oldvalue") + " → " + row.getString("newvalue")
                + " (" + row.getString("chgType") + ")");
        }
        return rows;
    }

    private static List<String> attachmentNames(DynamicObject row, String field) {
        List<String> names = new ArrayList<>();
        for (DynamicObject attachment : row.getDynamicObjectCollection(field)) {
            // Names are read through the referenced attachment, fbasedataid.name.
            names.add(attachment.getString("fbasedataid.name"));
        }
        return names;
    }

    @Test
    void changedSupplierGivesABillWithOneRowPerDifference() {
        DynamicObject changed = stored();
        changed.set("type", "7");
        changed.set("businesstype", ",1,3,");
        changed.getDynamicObjectCollection("categories").addNew()
            .set("fbasedataid", TestData.save("bd_materialgroup", "name", "木材"));
        changed.set("isvatpayer", false);
        changed.set("regdate", date(3, 10));
        changed.set("regcapital", new BigDecimal("200"));
        changed.set("location", TestData.save("bd_admindivision", "fullname", "中国_江苏_南京").getLong("id"));
        changed.set("logo", "/img/b.png");
        // The new licence points at a temporary file url, so the push has to keep that file.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("新执照.pdf", new byte[] {7});
        changed.getDynamicObjectCollection("businesslicense").addNew()
            .set("fbasedataid", TestData.create("bd_attachment", "name", "新执照.pdf", "url", url));
        DynamicObjectCollection links = changed.getDynamicObjectCollection("entry_link");
        links.get(0).set("mobile1", "139");
        // After 王五 is removed, index 1 is 赵六, originally row 3.
        links.remove(1);
        links.get(1).set("mobile1", "137");
        links.addNew().set("name1", "钱七");

        DynamicObject bill = push(changed);

        // Change types are 3 for a changed value, 2 for a removed row and 1 for an added row;
        // removed rows are labelled by original row (原第n行) and added rows by current row (现第n行).
        // Values are shown as texts: ",1,2," becomes "生产商,贸易商,", 100.50 becomes "100.5", true
        // becomes 是, categories join with "," and attachments with ";". The unset mobile of 钱七
        // gives no row, while the removed row reports its default flag even though it stays 非默认.
        assertEquals(Set.of("一般纳税人: 是 → 否 (3)", "供应品类: 钢材 → 钢材,木材 (3)", "供应商类型: 企业 → 个人 (3)",
            "成立日期: 2020-01-02 → 2020-01-03 (3)", "所在地区: 中国_上海_浦东新区 → 中国_江苏_南京 (3)",
            "注册资本: 100.5 → 200 (3)", "经营类型: 生产商,贸易商, → 生产商,服务商, (3)", "营业执照: 执照.pdf → 执照.pdf;新执照.pdf (3)",
            "联系人-原第1行 张三-手机: 138-张三 → 139 (3)", "联系人-原第3行 赵六-手机: 138-赵六 → 137 (3)",
            "联系人-原第2行 王五-姓名: 王五 → null (2)", "联系人-原第2行 王五-手机: 138-王五 → null (2)",
            "联系人-原第2行 王五-默认联系人: 非默认 → 非默认 (2)",
            "联系人-现第3行 钱七-姓名: null → 钱七 (1)", "联系人-现第3行 钱七-默认联系人: null → 非默认 (1)"), rows(bill));
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            if ("businesslicense".equals(row.getString("fieldname"))) {
                // attachment holds the old list and changeattachment the new one.
                assertEquals(List.of("执照.pdf"), attachmentNames(row, "attachment"));
                assertEquals(List.of("执照.pdf", "新执照.pdf"), attachmentNames(row, "changeattachment"));
                String kept = row.getDynamicObjectCollection("changeattachment").get(1).getString("fbasedataid.url");
                // The temporary upload was kept as a stored file with the same bytes.
                assertArrayEquals(new byte[] {7}, FileServiceFactory.getAttachmentFileService().download(kept));
            } else if (row.getString("chgfield").contains("赵六")) {
                // the row moved up after the deletion and keeps its original row number
                assertEquals("3", row.getString("srcentryid"));
            }
        }
        // The logo change goes to picchangedentry, not to entryentity.
        DynamicObject picture = bill.getDynamicObjectCollection("picchangedentry").get(0);
        assertEquals("企业标志 /img/a.png /img/b.png", picture.getString("picturename") + " "
            + picture.getString("beforepicture") + " " + picture.getString("afterpicture"));
        // The bill header copies supplier, org and business partner, takes the current user as
        // creator, and starts with billstatus "A" and the given origin.
        assertEquals(List.of(supplier.getPkValue(), supplier.getLong("org.id"), supplier.getLong("bizpartner.id"),
            user.getPkValue(), "A", "2"), List.of(bill.getLong("supplier.id"), bill.getLong("org.id"),
            bill.getLong("bizpartner.id"), bill.getLong("creator.id"), bill.getString("billstatus"),
            bill.getString("origin")));
    }

    @Test
    void unchangedValuesTrailingZerosAndTimeOfDayGiveNoRow() {
        DynamicObject changed = stored();
        // A different hour on the same day, trailing zeros on the amount and the same name values
        // all count as unchanged, so dates are compared by day.
        changed.set("regdate", date(2, 23));
        changed.set("regcapital", new BigDecimal("100.5000"));
        changed.set("name", name("甲公司", "zh_TW", "甲公司"));

        DynamicObject bill = push(changed);

        assertEquals(Set.of(), rows(bill));
        assertEquals(0, bill.getDynamicObjectCollection("picchangedentry").size());
    }

    @Test
    void multiLanguageAndDefaultFlagsAreShownAsTexts() {
        DynamicObject changed = stored();
        changed.set("name", name("甲股份公司", "zh_TW", "甲股份公司"));
        changed.getDynamicObjectCollection("entry_bank").get(0).set("isdefault", false);
        changed.getDynamicObjectCollection("entry_link").get(2).set("isdefault_link", true);

        // When every language changes alike, the name shows as plain text; default flags show as
        // 默认 and 非默认, and a bank row is labelled by its account.
        assertEquals(Set.of("名称: 甲公司 → 甲股份公司 (3)", "银行信息-原第1行 6222-默认: 默认 → 非默认 (3)",
            "联系人-原第3行 赵六-默认联系人: 非默认 → 默认 (3)"), rows(push(changed)));

        // a language other than zh_CN / zh_TW keeps every language in the texts
        changed = stored();
        changed.set("name", name("甲公司", "en_US", "Jia Co"));
        // Each language is written as "lang:value;".
        assertEquals(Set.of("名称: zh_CN:甲公司;zh_TW:甲公司; → zh_CN:甲公司;en_US:Jia Co; (3)"), rows(push(changed)));
    }

    @Test
    void expiredTemporaryAttachmentsFailTheBillAfterAllAreSaved() {
        DynamicObject changed = stored();
        for (String file : new String[] {"甲.pdf", "乙.pdf"}) {
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(file, new byte[] {1});
            // Removing the url from the temporary cache makes the attachment expired before the
            // push.
            CacheFactory.getCommonCacheFactory().getTempFileCache().remove(url);
            changed.getDynamicObjectCollection("businesslicense").addNew()
                .set("fbasedataid", TestData.create("bd_attachment", "name", file, "url", url));
        }

        KDBizException error = assertThrows(KDBizException.class,
            () -> SrmSupChgUtil.pushSupChgBill(changed, "adm_supchange", "2"));

        // All expired names are gathered into one message, joined by ",".
        assertEquals("附件“甲.pdf,乙.pdf”已过期，请重新上传。", error.getMessage());
        // Three attachments are counted for the user, the two expired ones among them, so both
        // were saved before the exception was thrown.
        assertEquals(3, QueryServiceHelper.query("bd_attachment", "id",
            new QFilter[] {new QFilter("creator", "=", user.getPkValue())}).size());

        // so does one on a new entry row
        DynamicObject added = stored();
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("丙.pdf", new byte[] {1});
        CacheFactory.getCommonCacheFactory().getTempFileCache().remove(url);
        // This attachment sits in the supqualificationatt field of a new attachentry row.
        added.getDynamicObjectCollection("attachentry").addNew().getDynamicObjectCollection("supqualificationatt").addNew()
            .set("fbasedataid", TestData.create("bd_attachment", "name", "丙.pdf", "url", url));
        assertEquals("附件“丙.pdf”已过期，请重新上传。", assertThrows(KDBizException.class,
            () -> SrmSupChgUtil.pushSupChgBill(added, "adm_supchange", "2")).getMessage());
        // Neither failed push leaves a change bill behind.
        assertFalse(QueryServiceHelper.exists("adm_supchange", null));
    }

    @Test
    void supplierNotStoredGivesNoBill() {
        // This supplier was never stored.
        Map<String, Object> result = SrmSupChgUtil.pushSupChgBill(TestData.create("srm_supplier", "type", "7"),
            "adm_supchange", "2");

        // billid must be the int 0 for Map equality, since a Long 0 would not equal Integer 0; no
        // bill is saved.
        assertEquals(Map.of("succed", true, "billid", 0, "message", ""), result);
        assertFalse(QueryServiceHelper.exists("adm_supchange", null));
    }
}
