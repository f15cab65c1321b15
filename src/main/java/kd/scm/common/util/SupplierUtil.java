/*
 * Pushes supplier records to an external EAS system and handles the follow-up after a supplier
 * registration. The three sync paths build a parameter map with database_type "eas", the username
 * from the enabled pur_apiconfig row, and either the supplier objects or their numbers. Each calls
 * ApiUtil with the current transaction suspended and turns the returned string into a map with
 * "succed" as the text "true" or "false", a "message", and sometimes a "number". The email path
 * builds an HTML approval notice from supplier fields, passing user-entered text through
 * escapeHtml, and sends it through the message center. The flag path writes one haveconfirm value
 * onto the srm_issuerfi records that the given objects reference.
 */
package kd.scm.common.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public final class SupplierUtil {
   /**
    * Shared by all methods and only used for info-level tracing of results.
    */
   private static Log log = LogFactory.getLog(SupplierUtil.class);

   /**
    * The whole supplier objects are sent under "data", and the reply is read per supplier by its
    * "id" value.
    */
   public static Map<String, Object> synCreateEasSupplier(List<DynamicObject> datas) {
      HashMap<String, Object> returnMap = new HashMap<>();
      Map<String, Object> param = new HashMap<>(1);
      param.put("data", datas);
      param.put("database_type", "eas");
      // Each matching config row overwrites "username", so with several rows the last one read
      // wins; with none, no username key is sent at all.
      try (DataSet dataSet = QueryServiceHelper.queryDataSet("SupplierUtil", "pur_apiconfig", "username", new QFilter[]{(new QFilter("system", "=", "1")).and(new QFilter("enable", "=", "1"))}, "username")) {
         dataSet.forEach((row) -> {
            param.put("username", row.getString("username"));
         });
      }

      String msg = null;
      // call EAS outside of the current transaction
      try (TXHandle h = TX.notSupported()) {
         msg = ApiUtil.srmSupplierToEasSupplier(param);
      }

      StringBuilder messages = new StringBuilder();
      if (null == msg) {
         log.info("供应商同步失败 ，请联系管理员！");
         messages.append(ResManager.loadKDString("供应商同步失败 ，请联系管理员！", "SupplierUtil_0", "scm-common"));
         returnMap.put("succed", "false");
         returnMap.put("message", messages.toString());
      } else if (!msg.isEmpty() && msg.contains("error")) {
         messages.append(ResManager.loadKDString("供应商同步失败 ，请联系管理员！", "SupplierUtil_0", "scm-common"));
         returnMap.put("succed", "false");
         returnMap.put("message", messages.toString());
         returnMap.put("number", "");
      } else if (StringUtils.isBlank(msg)) {
         returnMap.put("succed", "false");
         returnMap.put("message", ResManager.loadKDString("供应商同步失败 ，请联系管理员！", "SupplierUtil_0", "scm-common"));
      } else if ("success".equals(msg)) {
         returnMap.put("succed", "true");
         returnMap.put("message", messages.toString());
         log.info(returnMap.toString());
      } else {
         boolean flag = false;
         // Any reply that is not null, blank, "success" or an error text must be a JSON object
         // keyed by supplier id, for example {"101":{"status":"500","message":"x"}}.
         Map<String, Object> dataMap = JacksonJsonUtil.fromJson(msg, Map.class);

         for (DynamicObject supplier : datas) {
            Object obj = dataMap.get(supplier.getString("id"));
            // Suppliers missing from the reply, or whose entry is not a map, add no message and do
            // not affect the outcome.
            if (null != obj && obj instanceof Map) {
               Map<String, String> detailMap = (Map)obj;
               if ("500".equals(detailMap.get("status"))) {
                  flag = true;
                  messages.append(MessageFormat.format(ResManager.loadKDString("注册供应商编码为{0}", "SupplierUtil_1", "scm-common"), supplier.getString("number")));
                  messages.append(MessageFormat.format(ResManager.loadKDString("创建EAS供应商失败，失败原因：{0}。", "SupplierUtil_5", "scm-common"), detailMap.get("message")));
               } else {
                  messages.append(MessageFormat.format(ResManager.loadKDString("供应商EAS创建成功！EAS供应商编码是：{0}", "SupplierUtil_3", "scm-common"), detailMap.get("number")));
                  // When several suppliers succeed, the returned number is that of the last one in
                  // list order.
                  returnMap.put("number", detailMap.get("number"));
               }
            }
         }

         // A single status "500" fails the whole call, while the messages of successful creations
         // stay in the text.
         if (flag) {
            returnMap.put("succed", "false");
            returnMap.put("message", messages.toString());
            log.info(returnMap.toString());
         } else {
            returnMap.put("succed", "true");
            returnMap.put("message", messages.toString());
            log.info(returnMap.toString());
         }
      }

      return returnMap;
   }

   /**
    * Suppliers are identified by number only, and the HashSet sends each duplicate number once.
    */
   public static Map<String, Object> synDisableEasSupplier(List<DynamicObject> datas) {
      HashMap<String, Object> returnMap = new HashMap<>();
      Map<String, Object> param = new HashMap<>(1);
      Set<String> numbers = new HashSet<>();
      param.put("database_type", "eas");
      datas.forEach((row) -> {
         numbers.add(row.getString("number"));
      });
      try (DataSet dataSet = QueryServiceHelper.queryDataSet("SupplierUtil", "pur_apiconfig", "username", new QFilter[]{(new QFilter("system", "=", "1")).and(new QFilter("enable", "=", "1"))}, "username")) {
         dataSet.forEach((row) -> {
            param.put("username", row.getString("username"));
         });
      }

      param.put("numbers", numbers);
      param.put("operate", "disable");
      String msg = null;
      // call EAS outside of the current transaction
      try (TXHandle h = TX.notSupported()) {
         msg = ApiUtil.srmSupplierOperateEasSupplier(param);
      }

      StringBuilder messages = new StringBuilder();
      if (null == msg) {
         messages.append(ResManager.loadKDString("处理EAS供应商失败。", "SupplierUtil_4", "scm-common"));
         returnMap.put("succed", "false");
         returnMap.put("message", messages.toString());
         // The "@@@" marker is appended after the message was stored, so it appears only in the
         // log and not in the returned map.
         log.info(messages.append("@@@").toString());
      } else if (!"true".equals(msg) && !"success".equals(msg)) {
         returnMap.put("succed", "false");
         messages.append("EAS");
         returnMap.put("message", messages.append(msg).toString());
      } else {
         returnMap.put("succed", "true");
         returnMap.put("message", messages.toString());
      }

      // Runs for every outcome; on success the builder is empty, so only the marker is logged.
      log.info(messages.append("@@@@").toString());
      return returnMap;
   }

   /**
    * Same flow as the disable path, but with operate "quit", and the result is built directly from
    * the reply string.
    */
   public static Map<String, Object> synQuitEasSupplier(List<DynamicObject> datas) {
      HashMap<String, Object> returnMap = new HashMap<>();
      Map<String, Object> param = new HashMap<>(1);
      Set<String> numbers = new HashSet<>();
      param.put("database_type", "eas");
      datas.forEach((row) -> {
         numbers.add(row.getString("number"));
      });
      param.put("numbers", numbers);
      param.put("operate", "quit");
      try (DataSet dataSet = QueryServiceHelper.queryDataSet("SupplierUtil", "pur_apiconfig", "username", new QFilter[]{(new QFilter("system", "=", "1")).and(new QFilter("enable", "=", "1"))}, "username")) {
         dataSet.forEach((row) -> {
            param.put("username", row.getString("username"));
         });
      }

      // Suspends the caller's transaction around the remote call, as the other two paths do.
      TXHandle h = TX.notSupported();
      String msg = ApiUtil.srmSupplierOperateEasSupplier(param);
      if (h != null) {
         h.close();
      }

      if (null == msg) {
         log.info(ResManager.loadKDString("处理EAS供应商失败。", "SupplierUtil_4", "scm-common"));
         returnMap.put("succed", "false");
         returnMap.put("message", ResManager.loadKDString("处理EAS供应商失败。", "SupplierUtil_4", "scm-common"));
      } else {
         // Both values come from the same test: reply "fail" gives succed "false" and message
         // "EASfail", while "true" gives "true" and an empty message.
         returnMap.put("succed", String.valueOf("true".equals(msg) || "success".equals(msg)));
         returnMap.put("message", "true".equals(msg) || "success".equals(msg) ? "" : "EAS" + msg);
      }

      return returnMap;
   }

   /**
    * Does nothing unless the old message configuration exists and the record has a certifiapply
    * value and a non-empty issuerfiid.
    */
   public static void srmSupplierSendEmail(DynamicObject data) {
      if (ApiConfigUtil.hasOldMsgConfig()) {
         MessageInfo messageInfo = new MessageInfo();
         if (!Objects.isNull(data.get("certifiapply")) && !StringUtils.isEmpty(data.getString("issuerfiid"))) {
            // The linkman, organisation name and account phone are escaped before they are placed
            // in the HTML body.
            String linkman = escapeHtml(data.getString("linkman"));
            String phone = data.getString("phone");
            String newphone = data.getString("newphone");
            String newemail = data.getString("newemail");
            String org = escapeHtml(data.getString("org.name"));
            StringBuilder message = new StringBuilder();
            message.append(ResManager.loadKDString("<p>尊敬的 ", "SupplierUtil_6", "scm-common")).append(linkman).append(" ，</p>");
            message.append(ResManager.loadKDString("<p>您的注册资料，", "SupplierUtil_7", "scm-common")).append("<font size=\"3\" color=\"red\">").append(org).append(ResManager.loadKDString("</font>的审批结果为 “注册通过”。</p>", "SupplierUtil_8", "scm-common"));
            StringBuilder url = new StringBuilder();
            // The link is the domain context URL plus /login.html?accountId= and the current
            // account id; it appears in the body and is also used as the content URL.
            String domainContextUrl = UrlService.getDomainContextUrl();
            url.append(domainContextUrl).append("/login.html");
            String accountId = RequestContext.get().getAccountId();
            url.append("?accountId=").append(accountId);
            message.append(ResManager.loadKDString("<p>请点击 ", "SupplierUtil_9", "scm-common")).append("<a href=\"").append(url).append("\"><font size=\"4\" color=\"blue\">").append(url).append(ResManager.loadKDString("</font></a> 进入系统。您的账号：", "SupplierUtil_10", "scm-common")).append(escapeHtml(phone)).append(ResManager.loadKDString("，初始密码为123456。首次登录后请按提示修改密码。</p>", "SupplierUtil_11", "scm-common"));
            message.append(ResManager.loadKDString("<p>如您遇到登录问题，请联系我司采购管理员。</p>", "SupplierUtil_12", "scm-common"));
            message.append(ResManager.loadKDString("<p>此邮件无需回复，感谢您的支持。</p>", "SupplierUtil_13", "scm-common"));
            message.append("<p><font size=\"4\" color=\"red\">").append(org).append("</font></p>");
            List<String> emails = new ArrayList<>();
            // Non-blank newphone and newemail values are used as recipients; only when both are
            // blank does the registered phone become the single recipient.
            if (StringUtils.isNotBlank(newphone) || StringUtils.isNotBlank(newemail)) {
               if (StringUtils.isNotBlank(newphone)) {
                  emails.add(newphone);
               }

               if (StringUtils.isNotBlank(newemail)) {
                  emails.add(newemail);
               }
            } else {
               emails.add(phone);
            }

            messageInfo.setTitle(ResManager.loadKDString("供应商资质认证", "SupplierUtil_14", "scm-common"));
            Map<String, Object> param = new HashMap<>(1);
            // All recipients go in one list under the "email" parameter, alongside the EMAIL
            // notify channel.
            param.put("email", emails);
            messageInfo.setParams(param);
            messageInfo.setContent(message.toString());
            // The channel number is turned into a String by concatenation because setNotifyType
            // takes text.
            messageInfo.setNotifyType(MessageChannels.EMAIL.getNumber() + "");
            messageInfo.setMessageType("message");
            messageInfo.setEntityNumber("srm_supplierreg");
            messageInfo.setContentUrl(url.toString());
            MessageCenterServiceHelper.sendMessage(messageInfo);
         }
      }

   }

   /**
    * Replaces the five characters that are significant in HTML with entities, so that "A&B<x>"
    * becomes "A&amp;B&lt;x&gt;". Null is returned as null, and StringBuilder.append then writes
    * the text "null".
    */
   private static String escapeHtml(String value) {
      if (value == null) {
         return null;
      }

      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         switch (c) {
            case '&':
               sb.append("&amp;");
               break;
            case '<':
               sb.append("&lt;");
               break;
            case '>':
               sb.append("&gt;");
               break;
            case '"':
               sb.append("&quot;");
               break;
            case '\'':
               sb.append("&#39;");
               break;
            default:
               sb.append(c);
         }
      }

      return sb.toString();
   }

   /**
    * An empty array returns at once. Objects without an issuerfiid are skipped, and the rest have
    * their ids turned into longs through CommonUtil.getLongList.
    */
   public static void setIssuerfiHaveconfirm(DynamicObject[] objects, String haveconfirm) {
      if (objects.length != 0) {
         List<DynamicObject> list = CollectionUtils.arrayToList(objects);
         // Duplicate issuerfiid values stay in the list, but the "in" filter still loads each
         // record only once.
         List<String> ids = list.stream().filter((x) -> {
            return StringUtils.isNotEmpty(x.getString("issuerfiid"));
         }).map((x) -> {
            return x.getString("issuerfiid");
         }).collect(Collectors.toList());
         if (!CollectionUtils.isEmpty(ids)) {
            // Only id and haveconfirm are loaded, which is enough to set the flag and save it
            // back.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("srm_issuerfi", "id,haveconfirm", new QFilter[]{new QFilter("id", "in", CommonUtil.getLongList(ids))});
            // If none of the referenced records exist, nothing is saved.
            if (dynamicObjects.length > 0) {
               for (DynamicObject dynamicObject : dynamicObjects) {
                  dynamicObject.set("haveconfirm", haveconfirm);
               }

               // Every loaded record gets the same haveconfirm value and is saved in one update
               // call.
               SaveServiceHelper.update(dynamicObjects);
            }
         }
      }
   }
}
