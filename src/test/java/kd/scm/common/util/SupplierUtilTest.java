/*
 * Tests SupplierUtil's ERP sync and its registration messaging. The sync tests run against a local
 * ErpServer started once for the class, and each test resets the data and stores a pur_apiconfig
 * pointing at that server. The sync results are maps whose "succed" value is the string "true" or
 * "false". The messaging tests store an approved registration with its RFI issue and collect only
 * the messages sent during one call. The last test checks that confirming bills sets the confirm
 * flag on their RFI issues.
 */
package kd.scm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import erpserver.ErpServer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.scm.testing.TestData;

class SupplierUtilTest {
    private static HttpServer erp;
    /**
     * The counter is never reset, and the ERP server keeps its state across tests because it
     * starts once, so every supplier() number is new to it.
     */
    private static int number;

    @BeforeAll
    static void startErp() throws IOException {
        // Port 0 makes the system pick a free port, which the setup reads back through
        // getAddress().getPort().
        erp = ErpServer.start(0);
    }

    @AfterAll
    static void stopErp() {
        erp.stop(0);
    }

    @BeforeEach
    void setUp() {
        TestData.reset();
        apiConfig("http://localhost:" + erp.getAddress().getPort());
    }

    private static void apiConfig(String url) {
        // The URL stored here decides where the sync calls go, as the closed-port case shows.
        TestData.save("pur_apiconfig", "system", "1", "enable", true, "username", "srm", "url", url);
    }

    /** A stored supplier with a number the ERP server has not seen yet. */
    private static DynamicObject supplier() {
        // The pre-increment makes the first number GYS-1.
        return TestData.save("srm_supplier", "number", "GYS-" + ++number, "name", new OrmLocaleValue("甲公司"));
    }

    @Test
    void createReadsBackTheErpNumber() {
        DynamicObject supplier = supplier();
        Map<String, Object> result = SupplierUtil.synCreateEasSupplier(List.of(supplier));
        // The success flag is the string "true", not a Boolean, and "number" echoes the supplier's
        // own number.
        assertEquals("true", result.get("succed"));
        assertEquals(supplier.getString("number"), result.get("number"));
    }

    @Test
    void createdSupplierCanBeDisabled() {
        DynamicObject supplier = supplier();
        SupplierUtil.synCreateEasSupplier(List.of(supplier));
        assertEquals("true", SupplierUtil.synDisableEasSupplier(List.of(supplier)).get("succed"));
    }

    @Test
    void createdSupplierCanQuit() {
        DynamicObject supplier = supplier();
        SupplierUtil.synCreateEasSupplier(List.of(supplier));
        assertEquals("true", SupplierUtil.synQuitEasSupplier(List.of(supplier)).get("succed"));
    }

    @Test
    void aSupplierTheErpCannotCreateGetsItsReason() {
        DynamicObject supplier = supplier();
        SupplierUtil.synCreateEasSupplier(List.of(supplier));
        // Creating the same number a second time fails, with a message of the form "<number>已存在".
        Map<String, Object> again = SupplierUtil.synCreateEasSupplier(List.of(supplier));
        assertEquals("false", again.get("succed"));
        assertTrue(again.get("message").toString().contains(supplier.getString("number") + "已存在"), again.toString());
        // a later supplier created does not hide the failure
        assertEquals("false", SupplierUtil.synCreateEasSupplier(List.of(supplier, supplier())).get("succed"));
    }

    @Test
    void erpErrorsAndAnUnreachableErpFail() throws IOException {
        DynamicObject unknown = supplier();
        // Disabling or quitting a supplier the ERP never created fails, and the message starts
        // with "EASerror".
        for (Map<String, Object> result : List.of(SupplierUtil.synDisableEasSupplier(List.of(unknown)),
                SupplierUtil.synQuitEasSupplier(List.of(unknown)))) {
            assertEquals("false", result.get("succed"));
            assertTrue(result.get("message").toString().startsWith("EASerror"), result.toString());
        }
        // An empty list also counts as a failure.
        assertEquals("false", SupplierUtil.synCreateEasSupplier(List.of()).get("succed"));

        int closedPort;
        // Binding and then closing a socket on a free port yields a port with no listener, so the
        // ERP cannot be reached.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Reset drops the working config, leaving the closed-port config as the only one.
        TestData.reset();
        apiConfig("http://localhost:" + closedPort);
        Map<String, Object> result = SupplierUtil.synCreateEasSupplier(List.of(supplier()));
        assertEquals("false", result.get("succed"));
        // A failed create carries no number.
        assertEquals(null, result.get("number"));
    }

    /** A stored approved registration with its RFI issue, loaded as the host hands it on. */
    private static DynamicObject registration(String newphone, String newemail) {
        // The issue starts unconfirmed as "0", and the registration refers to it by its id written
        // as a string.
        DynamicObject rfi = TestData.save("srm_issuerfi", "suppliername", "甲公司", "haveconfirm", "0");
        DynamicObject reg = TestData.save("srm_supplierreg", "linkman", "张三", "phone", "13800000000", "newphone", newphone,
                "newemail", newemail, "org", TestData.save("bos_org", "name", "华东采购"),
                "certifiapply", TestData.save("srm_certifiapply", "billno", "CA-1"), "issuerfiid", rfi.getPkValue().toString());
        return BusinessDataServiceHelper.loadSingleFromCache(reg.getPkValue(), "srm_supplierreg");
    }

    /**
     * Only messages added while job runs are returned, so messages from earlier calls do not
     * count.
     */
    private static List<MessageInfo> sentBy(Runnable job) {
        int before = MessageCenterServiceHelper.getSentMessages().size();
        job.run();
        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        return sent.subList(before, sent.size());
    }

    @Test
    void approvalMailGoesToTheAccountWithTheLoginLink() {
        // The old message config must be on, or no mail is sent, as the next test shows.
        TestData.paramConfig("oldmsgconfig", true);
        DynamicObject reg = registration("", "");
        List<MessageInfo> sent = sentBy(() -> SupplierUtil.srmSupplierSendEmail(reg));

        assertEquals(1, sent.size());
        // With an empty new phone and new email, the recipient list under key "email" holds just
        // the old phone.
        assertEquals(List.of("13800000000"), sent.get(0).getParams().get("email"));
        String link = UrlService.getDomainContextUrl() + "/login.html?accountId=" + RequestContext.get().getAccountId();
        assertEquals(link, sent.get(0).getContentUrl());
        // The content names the contact person and the org.
        assertTrue(sent.get(0).getContent().contains("张三") && sent.get(0).getContent().contains("华东采购"));
    }

    @Test
    void approvalMailPrefersTheNewContactsAndNeedsTheOldMessageConfig() {
        DynamicObject reg = registration("13900000000", "zs@example.com");
        assertTrue(sentBy(() -> SupplierUtil.srmSupplierSendEmail(reg)).isEmpty());

        TestData.paramConfig("oldmsgconfig", true);
        List<MessageInfo> sent = sentBy(() -> SupplierUtil.srmSupplierSendEmail(reg));
        // Both the new phone and the new email are used, and the old phone is dropped.
        assertEquals(List.of("13900000000", "zs@example.com"), sent.get(0).getParams().get("email"));
    }

    @Test
    void rfiIssuesOfTheBillsAreConfirmed() {
        DynamicObject reg = registration("", "");
        DynamicObject other = TestData.save("srm_issuerfi", "suppliername", "乙公司", "haveconfirm", "0");
        // An unsaved registration with no issue id in the array causes no error. Only reg's issue
        // is set to "1", and the unrelated 乙公司 issue stays at "0".
        SupplierUtil.setIssuerfiHaveconfirm(new DynamicObject[]{reg, TestData.create("srm_supplierreg")}, "1");

        assertEquals("1", BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(reg.getString("issuerfiid")), "srm_issuerfi").getString("haveconfirm"));
        assertEquals("0", BusinessDataServiceHelper.loadSingleFromCache(other.getPkValue(), "srm_issuerfi").getString("haveconfirm"));
    }
}
