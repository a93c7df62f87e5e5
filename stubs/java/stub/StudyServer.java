/*
 * Stand-in for the app's own server, which can't be had here: a small HTTPS server on the JDK's
 * HttpsServer. It serves the content in stubs/content (version, tests JSON, notification,
 * pictures) and keeps accounts, password codes and statistics in memory. The app reaches it
 * through its string resource server_url (https://localhost:18443/); the certificate is
 * stubs/server.p12, trusted by the JVMs through stubs/truststore.p12.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes every request through one synchronized handler, which records "METHOD /path", chooses the
 * reply by path and closes the exchange afterwards. Files and pictures come back as raw bytes, and
 * unknown paths get a 404 with no body. Account calls answer with HTTP 200 and a JSON status of 0
 * or 1 plus a message. The calls depend on order: a login exists only after /register, /auth then
 * sets a random session token as a cookie, and /statistics needs that cookie to store a posted
 * result per test or to list the stored results. /forgot takes two rounds: the first writes a
 * six-digit code to the log and standard output, and the second checks that code and that pass
 * matches confirm before replacing the password. All state lives in memory in the single instance
 * that start creates for each JVM.
 */
public class StudyServer {
    public static final int PORT = 18443;
    private static StudyServer running;

    private final Path content = Paths.get(System.getProperty("stub.content", "stubs/content"));
    /** "METHOD /path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The server's log; a password code is written here in place of the e-mail. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** login -> testId -> the latest result posted for that test. */
    private final Map<String, Map<String, Map<String, String>>> statistics = new HashMap<>();

    /** Starts the server once for this JVM and returns it. */
    public static synchronized StudyServer start() throws Exception {
        if (running == null) running = new StudyServer();
        return running;
    }

    private StudyServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(content.resolveSibling("server.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        try {
            switch (path) {
                case "/version": send(exchange, 200, Files.readAllBytes(content.resolve("version.txt"))); break;
                case "/tests": send(exchange, 200, Files.readAllBytes(content.resolve("tests.json"))); break;
                case "/notify": send(exchange, 200, Files.readAllBytes(content.resolve("notify.json"))); break;
                case "/auth": auth(exchange, q.get("login"), q.get("pass")); break;
                case "/register": register(exchange, q.get("login"), q.get("pass")); break;
                case "/forgot": forgot(exchange, q); break;
                case "/statistics": statistics(exchange); break;
                default:
                    Path picture = content.resolve("pic").resolve(path.substring(path.lastIndexOf('/') + 1));
                    if (path.startsWith("/pic/") && Files.isRegularFile(picture)) send(exchange, 200, Files.readAllBytes(picture));
                    else send(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private void auth(HttpExchange exchange, String login, String pass) throws IOException {
        if (pass == null || !pass.equals(passwords.get(login))) {
            answer(exchange, 1, "Неверный логин или пароль");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, login);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + token);
        answer(exchange, 0, "Добро пожаловать, " + login);
    }

    private void register(HttpExchange exchange, String login, String pass) throws IOException {
        if (login == null || login.isEmpty() || pass == null || pass.isEmpty()) answer(exchange, 1, "Заполните логин и пароль");
        else if (passwords.containsKey(login)) answer(exchange, 1, "Логин " + login + " уже занят");
        else {
            passwords.put(login, pass);
            answer(exchange, 0, "Регистрация прошла успешно");
        }
    }

    private void forgot(HttpExchange exchange, Map<String, String> q) throws IOException {
        String login = q.get("login");
        if (!passwords.containsKey(login)) {
            answer(exchange, 1, "Пользователь не найден");
        } else if (!q.containsKey("code")) {
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            codes.put(login, code);
            log.add("code for " + login + ": " + code);
            System.out.println("[server] password code for " + login + ": " + code);
            answer(exchange, 0, "Код отправлен на e-mail");
        } else if (!q.get("code").equals(codes.get(login))) {
            answer(exchange, 1, "Неверный код");
        } else if (!q.get("pass").equals(q.get("confirm"))) {
            answer(exchange, 1, "Пароли не совпадают");
        } else {
            passwords.put(login, q.get("pass"));
            codes.remove(login);
            answer(exchange, 0, "Пароль изменён");
        }
    }

    private void statistics(HttpExchange exchange) throws IOException {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String login = tokens.get(cookie.replaceAll(".*session=([^;]*).*", "$1"));
        if (login == null) {
            answer(exchange, 1, "Требуется авторизация");
            return;
        }
        Map<String, Map<String, String>> results = statistics.computeIfAbsent(login, k -> new LinkedHashMap<>());
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> result = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            results.put(result.get("testId"), result);
            answer(exchange, 0, "Результат сохранён");
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> r : results.values()) {
            if (json.length() > 1) json.append(',');
            json.append("{\"statisticsId\":").append(quote(r.get("statisticsId"))).append(",\"testId\":").append(quote(r.get("testId")))
                    .append(",\"bonusResult\":").append(quote(r.get("bonusResult"))).append(",\"key\":").append(quote(r.get("key"))).append('}');
        }
        send(exchange, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, 200, ("{\"status\":" + status + ",\"message\":" + quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
