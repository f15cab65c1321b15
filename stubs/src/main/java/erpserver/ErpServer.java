// Stand-in for the external ERP server that SupplierUtil reaches through ApiUtil; the real
// one can't be had here. Written from SupplierUtil's calls only.
package erpserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Keeps its suppliers in memory, by number. POST /supplier/create {"data": [supplier...]} answers
 * per supplier id {"status": "200", "number": ...} or {"status": "500", "message": ...};
 * POST /supplier/operate {"numbers": [...], "operate": "disable" | "quit"} answers "success", or an
 * error text when a number is unknown.
 */
public class ErpServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final Map<String, Map<String, Object>> suppliers = new HashMap<>();

    /**
     * Starts a server on the port of localhost (0: a free one) and returns it.
     */
    public static HttpServer start(int port) throws IOException {
        ErpServer erp = new ErpServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/supplier/create", ex -> answer(ex, erp.create(read(ex))));
        server.createContext("/supplier/operate", ex -> answer(ex, erp.operate(read(ex))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args.length > 0 ? args[0] : "8090"));
        System.out.println("ERP stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    private synchronized String create(Map<String, Object> request) throws IOException {
        if (!(request.get("data") instanceof List) || ((List<?>) request.get("data")).isEmpty()) {
            return "error: no supplier data";
        }
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (Object item : (List<?>) request.get("data")) {
            Map<String, Object> supplier = new HashMap<>((Map<String, Object>) item);
            String number = Objects.toString(supplier.get("number"), "");
            Map<String, String> detail = new LinkedHashMap<>();
            if (number.isBlank() || suppliers.containsKey(number)) {
                detail.put("status", "500");
                detail.put("message", number.isBlank() ? "供应商编码为空" : "供应商编码" + number + "已存在");
            } else {
                supplier.put("status", "normal");
                suppliers.put(number, supplier);
                detail.put("status", "200");
                detail.put("number", number);
            }
            result.put(String.valueOf(supplier.get("id")), detail);
        }
        return MAPPER.writeValueAsString(result);
    }

    private synchronized String operate(Map<String, Object> request) {
        Object operate = request.get("operate");
        if (!"disable".equals(operate) && !"quit".equals(operate) || !(request.get("numbers") instanceof List)) {
            return "error: unknown operate " + operate;
        }
        List<String> unknown = new ArrayList<>();
        for (Object number : (List<?>) request.get("numbers")) {
            if (!suppliers.containsKey(String.valueOf(number))) {
                unknown.add(String.valueOf(number));
            }
        }
        if (!unknown.isEmpty()) {
            return "error: 供应商编码" + unknown + "不存在";
        }
        for (Object number : (List<?>) request.get("numbers")) {
            suppliers.get(String.valueOf(number)).put("status", operate);
        }
        return "success";
    }

    private static Map<String, Object> read(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        return body.length == 0 ? new HashMap<>() : MAPPER.readValue(body, Map.class);
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
