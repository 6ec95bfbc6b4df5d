/*
 * Stand-in for the shop's server, which can't be had here: a small HTTP server on a loopback port that
 * answers the app's HttpService from a data file of the user's (see stubs/shop-data.json) and keeps
 * what is posted to it in memory.
 *
 *   GET  /api/check                  the address answers (no API key needed)
 *   GET  /api/clients/{phone}        the client with that phone: name, surname, blacklisted
 *   GET  /api/orders/{phone}/last    the client's latest order (by date), with its shipment status,
 *                                    tasks, dispute, refund and complaint
 *   POST /api/calls | /api/sms | /api/phones   stores the posted JSON object
 *   GET  /api/calls | /api/sms | /api/phones   reads back what was stored
 *
 * Every call but /api/check needs the data file's apiKey in the X-Api-Key header; another key is refused
 * with 401 and a message. The one exception is the app's phone-number edit: a POST /api/phones whose key
 * is "add_phone_number N" stores phone N for the posted token, when that token was registered before with
 * the data file's key; an unknown token is refused as a wrong key is.
 * Run: java shop.ShopServer DATA_FILE [PORT] (port 0 or none: any free one).
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShopServer {
    private static final String ADD_PHONE = "add_phone_number ";
    private final JsonObject data;
    private final HttpServer http;
    private final Map<String, JsonArray> posted = new ConcurrentHashMap<>();

    private ShopServer(JsonObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public static ShopServer start(Path dataFile, int port) throws IOException {
        return new ShopServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject(), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Shop server stand-in on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        String method = exchange.getRequestMethod();
        String key = exchange.getRequestHeaders().getFirst("X-Api-Key");
        try {
            if (path[0].equals("check")) {
                send(exchange, 200, message("Adres sklepu poprawny."));
            } else if (method.equals("POST") && path.length == 1 && path[0].equals("phones") && key != null && key.startsWith(ADD_PHONE)) {
                addPhone(exchange, key.substring(ADD_PHONE.length()));
            } else if (!data.get("apiKey").getAsString().equals(key)) {
                send(exchange, 401, message("Nieprawidłowy klucz API."));
            } else if (method.equals("GET") && path[0].equals("clients") && path.length == 2) {
                found(exchange, byPhone("clients", path[1], false));
            } else if (method.equals("GET") && path[0].equals("orders") && path.length == 3 && path[2].equals("last")) {
                found(exchange, byPhone("orders", path[1], true));
            } else if (path.length == 1 && (path[0].equals("calls") || path[0].equals("sms") || path[0].equals("phones"))) {
                JsonArray stored = posted.computeIfAbsent(path[0], k -> new JsonArray());
                if (method.equals("POST")) {
                    JsonObject entry = body(exchange);
                    synchronized (stored) {
                        stored.add(entry);
                    }
                    send(exchange, 201, message("Zapisano."));
                } else {
                    synchronized (stored) {
                        send(exchange, 200, stored.deepCopy());
                    }
                }
            } else {
                send(exchange, 404, message("Nie ma takiego zasobu."));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, message("Błędne zapytanie: " + e.getMessage()));
        }
    }

    /** Sets the phone of the posted token's registrations; refused when the token has none. */
    private void addPhone(HttpExchange exchange, String phone) throws IOException {
        String token = body(exchange).get("token").getAsString();
        JsonArray stored = posted.computeIfAbsent("phones", k -> new JsonArray());
        boolean registered = false;
        synchronized (stored) {
            for (JsonElement element : stored) {
                JsonObject entry = element.getAsJsonObject();
                if (entry.get("token").getAsString().equals(token)) {
                    entry.addProperty("phone", phone);
                    registered = true;
                }
            }
        }
        if (registered) {
            send(exchange, 201, message("Zapisano."));
        } else {
            send(exchange, 401, message("Nieprawidłowy klucz API."));
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(body).getAsJsonObject();
        }
    }

    /** The entry of that list with that phone; of several, the latest by date when asked. */
    private JsonObject byPhone(String list, String phone, boolean latest) {
        JsonObject found = null;
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("phone").getAsString().equals(phone) && (found == null
                    || latest && entry.get("date").getAsString().compareTo(found.get("date").getAsString()) > 0)) {
                found = entry;
            }
        }
        return found;
    }

    private static void found(HttpExchange exchange, JsonObject entry) throws IOException {
        if (entry == null) {
            send(exchange, 404, message("Nie znaleziono."));
        } else {
            send(exchange, 200, entry);
        }
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
