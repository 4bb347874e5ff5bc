// Stand-in for the app's server (see README), on this machine at the address of the app's
// server_url setting. It answers the app-data request from data/settings.json and the challan
// lookup from data/challans.json, both read again for every request.
package in.org.garvorio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ChallanServer {
    /** The port of the app's server_url setting. */
    public static final int PORT = 18765;
    /** The settings file; a test may point it at another. */
    public static Path settings = Paths.get("stubs/server/data/settings.json");
    public static Path challans = Paths.get("stubs/server/data/challans.json");
    /** The form of the last app-data request. */
    public static volatile Map<String, String> appDataForm;
    private static HttpServer server;

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/app_data", exchange -> {
            appDataForm = form(exchange);
            reply(exchange, read(settings).get("app_data"));
        });
        server.createContext("/challans", exchange -> reply(exchange, lookup(form(exchange))));
        server.start();
    }

    private static JsonObject read(Path file) throws IOException {
        return new Gson().fromJson(Files.readString(file), JsonObject.class);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return fields;
    }

    /**
     * 4 while upgrading, 3 for an app older than min_version_code, 5 without a number; else 1 with
     * the number's challans, the total of all fines and the total of the unpaid ones, or 2 when it
     * has none.
     */
    static JsonObject lookup(Map<String, String> fields) throws IOException {
        JsonObject config = read(settings);
        JsonObject answer = new JsonObject();
        String number = fields.getOrDefault("vehicle_no", "").trim().toUpperCase();
        int version = Integer.parseInt(fields.getOrDefault("version_code", "0"));
        if (config.get("upgrading").getAsBoolean()) {
            return status(answer, 4, config.get("upgrade_message"));
        } else if (version < config.get("min_version_code").getAsInt()) {
            return status(answer, 3, config.get("update_message"));
        } else if (number.isEmpty()) {
            return status(answer, 5, config.get("no_number_message"));
        }
        JsonArray table = read(challans).getAsJsonArray(number);
        if (table == null || table.size() == 0) {
            return status(answer, 2, null);
        }
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal unpaid = BigDecimal.ZERO;
        for (JsonElement element : table) {
            JsonObject challan = element.getAsJsonObject();
            BigDecimal fine = new BigDecimal(challan.get("fine_amount").getAsString());
            total = total.add(fine);
            if (!"Paid".equalsIgnoreCase(challan.get("status").getAsString())) {
                unpaid = unpaid.add(fine);
            }
        }
        JsonObject detail = new JsonObject();
        detail.add("challan_table", table);
        detail.addProperty("total_fine", total.toPlainString());
        detail.addProperty("remained_fine", unpaid.toPlainString());
        answer.add("challanDetail", detail);
        return status(answer, 1, null);
    }

    private static JsonObject status(JsonObject answer, int code, JsonElement message) {
        answer.addProperty("statuscode", code);
        if (message != null) {
            answer.add("message", message);
        }
        return answer;
    }

    private static void reply(HttpExchange exchange, JsonElement json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
