/*
 * Stand-in for the register server that the app calls (URLRequest's roots), which can't be had
 * here. It keeps the registrations of stubs/server/registrations.json in memory and answers the
 * app's three form POSTs (reqGetDataList, reqGetData, updateRegister) in the JSON that the app's
 * models read, over HTTPS on 127.0.0.1:443 (the hosts file maps the server names there) and over
 * plain HTTP on a free local port. Each request's Host, path and parameters are logged.
 */
package registerserver;

import com.almerex.enroll.almerex_enroll.service.APPConfig;
import com.almerex.enroll.almerex_enroll.service.CheckResult;
import com.almerex.enroll.almerex_enroll.service.Parameters;
import com.almerex.enroll.almerex_enroll.service.URLRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RegisterServer {

    private static final String DATA_FILE = "stubs/server/registrations.json";
    private static final String[] LIST_FIELDS = {"register_id", "firstname", "lastname", "email", "seat"};

    private final List<Map<String, String>> registrations;
    private final List<String> requests = new ArrayList<>();
    private HttpsServer https;
    private HttpServer http;

    public RegisterServer() throws IOException {
        try (Reader reader = new FileReader(DATA_FILE, StandardCharsets.UTF_8)) {
            registrations = new Gson().fromJson(reader, new TypeToken<List<Map<String, String>>>() {}.getType());
        }
    }

    /** Serves HTTPS on 127.0.0.1:443 with the keystore named by javax.net.ssl.keyStore, and HTTP on a free port. */
    public RegisterServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // SunJSSE sets up its named groups once per JVM with the first provider's EC parameters,
        // which Robolectric's Conscrypt can't give: it sets them up here without Conscrypt.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    /** The root of the plain HTTP side, in the form of URLRequest's roots. */
    public String httpRoot() {
        return "http://localhost:" + http.getAddress().getPort() + "/RegisterCenter/";
    }

    /** "host path" of each request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Map<String, String> registration(String registerId) {
        for (Map<String, String> registration : registrations) {
            if (registration.get("register_id").equals(registerId)) return registration;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        System.out.println("RegisterServer: " + host + " " + path + " " + params);

        Map<String, Object> answer;
        synchronized (this) {
            requests.add(host + " " + path);
            if (path.endsWith("/" + URLRequest.REGISTER_GETDATALIST)) {
                answer = getDataList(params.get(Parameters.keyword), params.get(Parameters.company_code));
            } else if (path.endsWith("/" + URLRequest.REGISTER_GETDATA)) {
                answer = getData(params.get(Parameters.email), params.get(Parameters.qr_code));
            } else if (path.endsWith("/" + URLRequest.REGISTER_UPDATEREGISTER)) {
                answer = updateRegister(params.get(Parameters.register_id));
            } else {
                answer = result("-3", CheckResult.checkUnSuccess(-3));
            }
        }
        byte[] json = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private Map<String, Object> getDataList(String keyword, String companyCode) {
        if (keyword == null || companyCode == null) return result("-1", CheckResult.checkUnSuccess(-1));
        String wanted = keyword.toLowerCase(Locale.ROOT);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> registration : registrations) {
            if (!registration.get("company_code").equals(companyCode)) continue;
            if (contains(registration, "firstname", wanted) || contains(registration, "lastname", wanted)
                    || contains(registration, "email", wanted)) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String field : LIST_FIELDS) row.put(field, registration.get(field));
                found.add(row);
            }
        }
        if (found.isEmpty()) return result("1", "Data not found");
        Map<String, Object> answer = result(APPConfig.RESULT_SUCCESS, "Success");
        answer.put("data_list", found);
        return answer;
    }

    private static boolean contains(Map<String, String> registration, String field, String wanted) {
        return registration.get(field).toLowerCase(Locale.ROOT).contains(wanted);
    }

    private Map<String, Object> getData(String email, String qrCode) {
        if (email == null || qrCode == null) return result("-1", CheckResult.checkUnSuccess(-1));
        for (Map<String, String> registration : registrations) {
            if (registration.get("email").equalsIgnoreCase(email) && registration.get("qr_code").equals(qrCode)) {
                return details(registration);
            }
        }
        return result("1", "Registration not found");
    }

    private Map<String, Object> updateRegister(String registerId) {
        if (registerId == null) return result("-1", CheckResult.checkUnSuccess(-1));
        Map<String, String> registration = registration(registerId);
        if (registration == null) return result("1", "Registration not found");
        registration.put("modified_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return details(registration);
    }

    private static Map<String, Object> details(Map<String, String> registration) {
        Map<String, Object> answer = result(APPConfig.RESULT_SUCCESS, "Success");
        for (String field : LIST_FIELDS) answer.put(field, registration.get(field));
        answer.put("modified_date", registration.getOrDefault("modified_date", ""));
        return answer;
    }

    private static Map<String, Object> result(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", code);
        answer.put("return_message", message);
        return answer;
    }
}
