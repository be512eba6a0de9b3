package prices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company's price server, https://prices.example/api.php, which can't be had
 * here. It answers the app's requests (?a=ACTION&k=CODE&d=DATA&devid=DEVICE) over HTTPS on
 * 127.0.0.1:443 from the data in stubs/server/prices.json, and keeps each code's current branch
 * in memory. Settings point the app at it: -Djdk.net.hosts.file=stubs/hosts resolves
 * prices.example here, and the key store named by -Djavax.net.ssl.trustStore holds its
 * certificate, which the app trusts, and the key it serves with.
 */
public final class PriceServer {

    private final JSONObject data;
    private final Map<String, Integer> currentBranches = new HashMap<>();

    private PriceServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/prices.json")), StandardCharsets.UTF_8));
    }

    /** Starts the server once for this JVM, whichever class loader asks. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("prices.server") != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api.php", new PriceServer()::handle);
        server.start();
        System.setProperty("prices.server", "up");
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        int status = 200;
        String body;
        try {
            body = answer(query.get("a"), query.get("k"), query.get("d"));
        } catch (Exception e) {
            status = 400;
            body = "Chybný požadavek: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A code that the data lacks gets plain text, not JSON, whatever it asks. */
    private synchronized String answer(String action, String code, String value) throws Exception {
        JSONArray allowed = data.getJSONObject("codes").optJSONArray(code);
        if (allowed == null) {
            return "Neznámý autorizační kód";
        }
        if (!currentBranches.containsKey(code)) {
            currentBranches.put(code, allowed.getInt(0));
        }
        String branch = String.valueOf(currentBranches.get(code));
        switch (action) {
            case "test":
                return new JSONObject().put("branch", data.getJSONObject("branches").getString(branch)).toString();
            case "canswitch":
                return allowed.toString();
            case "getbranch":
                return branch;
            case "switchto":
                int wanted = Integer.parseInt(value);
                for (int i = 0; i < allowed.length(); i++) {
                    if (allowed.getInt(i) == wanted) {
                        currentBranches.put(code, wanted);
                        return value;
                    }
                }
                throw new IllegalArgumentException("středisko " + value + " není povoleno");
            case "barcode":
                JSONObject product = data.getJSONObject("products").optJSONObject(value);
                return new JSONObject()
                        .put("productName", product == null ? "" : product.getString("name"))
                        .put("productPrice", product == null ? "" : product.getJSONObject("prices").getString(branch))
                        .put("pairing", branch)
                        .toString();
            default:
                throw new IllegalArgumentException("neznámá akce " + action);
        }
    }
}
