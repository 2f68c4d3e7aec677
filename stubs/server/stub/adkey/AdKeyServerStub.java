// Stand-in for the ad key server, an outside ad-configuration service that is not rebuilt here (README: Stand-ins).
package stub.adkey;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lib.page.core._old.config.URLPattern;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 and answers GET /app/api/getClassList?key=K with the configuration
 * registered for app key K, in the form that AdRotator reads: "ad", the network list, and
 * "keyset", a key for each network. A key that nobody registered gets {}, no valid reply.
 * start() points URLPattern.AD_KEY_SERVER at it.
 */
public class AdKeyServerStub {

    private static final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private static HttpServer server = null;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/app/api/getClassList", AdKeyServerStub::answer);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        URLPattern.AD_KEY_SERVER = base + "/app/api/getClassList?key=";
        return base;
    }

    /** Sets the network list (comma separated) and the network keys that appKey is served. */
    public static void register(String appKey, String networks, Map<String, String> keys) throws JSONException {
        apps.put(appKey, new JSONObject().put("ad", networks).put("keyset", new JSONObject(keys)));
    }

    private static void answer(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String key = query != null && query.startsWith("key=") ? query.substring(4) : "";
        JSONObject config = apps.get(key);
        byte[] out = (config == null ? "{}" : config.toString()).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
