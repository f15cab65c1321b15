/*
 * Sends supplier data to the EAS interface as JSON. Both public methods go through post, which
 * reads the base url from the enabled pur_apiconfig row with system 1 on every call, appends the
 * path and posts the converted parameter map. toJsonValue turns maps, collections and data
 * entities into plain values that Jackson can write. A missing config or an I/O failure yields
 * null instead of an exception, so callers must treat null as "not sent".
 */
package kd.scm.common.util;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 调用EAS接口：地址取自已启用的接口配置(pur_apiconfig，system为1)
 */
public class ApiUtil {
    private static Log log = LogFactory.getLog(ApiUtil.class);
    /**
     * One ObjectMapper is shared by all calls, since a configured mapper may be used for writing
     * from many threads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 新增EAS供应商，返回EAS的应答；连接不上时返回null
     */
    public static String srmSupplierToEasSupplier(Map<String, Object> param) {
        return post("/supplier/create", param);
    }

    /**
     * 禁用/退出EAS供应商(param中operate)，返回EAS的应答；连接不上时返回null
     */
    public static String srmSupplierOperateEasSupplier(Map<String, Object> param) {
        return post("/supplier/operate", param);
    }

    private static String post(String path, Map<String, Object> param) {
        DynamicObject config = QueryServiceHelper.queryOne("pur_apiconfig", "url",
            new QFilter[]{new QFilter("system", "=", "1").and(new QFilter("enable", "=", "1"))});
        // A blank url counts as unconfigured, so nothing is sent and null is returned.
        if (config == null || config.getString("url").isEmpty()) {
            log.info("未配置EAS接口地址");
            return null;
        }
        try {
            // Base url and path are joined as plain text; a malformed url makes URI.create throw
            // IllegalArgumentException, which is not caught here.
            HttpRequest request = HttpRequest.newBuilder(URI.create(config.getString("url") + path))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(toJsonValue(param))))
                .build();
            // The body is returned whatever the HTTP status, so an error answer from EAS comes
            // back like any other. A new client is built for each call.
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException e) {
            log.info("调用EAS接口失败：" + e.getMessage());
            return null;
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets code further up still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Data entities are sent as their plain fields; a referenced one as its id.
     */
    private static Object toJsonValue(Object value) {
        // Checks run in the order Map, Collection, data entity. Anything else (strings, numbers,
        // dates, null) passes through unchanged for Jackson to write. For example, {"data":
        // supplier} becomes {"data": {"name": ..., "org": <org pk>, ...}}, with the entry
        // collections dropped.
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings through String.valueOf, and LinkedHashMap keeps the input
                // order in the JSON.
                map.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toJsonValue(item));
            }
            return list;
        }
        if (value instanceof DynamicObject) {
            DynamicObject data = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
                Object fieldValue = data.get(property);
                // A referenced entity is cut down to its primary key, so nested objects never
                // recurse here. Entry collections are left out, and a null field is kept as JSON
                // null.
                if (fieldValue instanceof DynamicObject) {
                    map.put(property.getName(), ((DynamicObject) fieldValue).getPkValue());
                } else if (fieldValue instanceof LocaleString) {
                    map.put(property.getName(), fieldValue.toString());
                } else if (!(fieldValue instanceof DynamicObjectCollection)) {
                    map.put(property.getName(), fieldValue);
                }
            }
            return map;
        }
        return value;
    }
}
