// Stand-in for the AdLib ad server, an outside ad service that is not rebuilt here (README: Stand-ins).
package stub.adlib;

import com.rentanix.adlib.config.AdConfigDefaults;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Listens on 127.0.0.1 and answers the SDK's POSTs in the JSON that the SDK reads: the config
 * (/config), one plain ad whose markup is a solid block with a word (/ad), and one house dialog
 * (POST /dlg lists it, GET /dlg is its page). start() points AdConfigDefaults.initUrl at it.
 */
public class AdlibServerStub {

    /** When set, /ad answers "no ad". */
    public static volatile boolean noAd = false;

    private static HttpServer server = null;
    private static String base;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", AdlibServerStub::answer);
            server.start();
        }
        noAd = false;
        AdConfigDefaults.initUrl = base + "/config";
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        String reply;
        String type = "application/json";
        if (!ex.getRequestMethod().equals("POST")) {
            type = "text/html";
            reply = "<html><body style=\"margin:0;background:#2E7D32;color:#FFFFFF;font:bold 28px sans-serif;"
                    + "text-align:center;padding-top:40%\">NOTICE</body></html>";
        } else if (!body.contains("key=")) {
            reply = "{\"result\":\"1\"}";
        } else if (path.equals("/config")) {
            reply = "{\"result\":\"0\",\"data\":{\"interval\":600,"
                    + "\"xcommon\":{\"config_url\":\"" + base + "/config\",\"click_url\":\"" + base + "/click\",\"xad_date\":\"20260101\"},"
                    + "\"xsmart\":{\"request_url\":\"" + base + "/ad\",\"demo_url\":\"" + base + "/ad\",\"banner_time\":20,\"half_time\":20},"
                    + "\"xpreload\":{\"interval\":600,\"check\":7200,\"display\":604800},"
                    + "\"xschedule\":{\"inters_use\":100,\"banner_use\":100,\"half_use\":100,\"inters_daily_freq\":\"Y\","
                    + "\"setting\":[{\"aid\":\"7\",\"sec\":20}],\"optimization\":\"N\",\"isetting\":[\"7\"],"
                    + "\"inters\":[\"@start\",\"@exit\"],\"dlg\":\"d1\",\"dlg_url\":\"" + base + "/dlg\"}}}";
        } else if (path.equals("/ad")) {
            reply = noAd ? "{\"result\":\"0\",\"data\":{\"interval\":60,\"count\":0}}"
                    : "{\"result\":\"0\",\"data\":{\"interval\":60,\"count\":1,\"ad\":{\"bg\":\"#1565C0\",\"landing\":\"" + base + "/landing\","
                    + "\"adm\":\"<html><body style='margin:0;height:100%;background:#1565C0;color:#FFFFFF;"
                    + "font:bold 24px sans-serif;text-align:center'>AD</body></html>\"}}}";
        } else if (path.equals("/dlg")) {
            reply = "{\"result\":\"0\",\"data\":{\"items\":[{\"id\":\"d1\",\"time\":\"x\",\"max\":1,\"prob\":100}]}}";
        } else {
            reply = "{\"result\":\"1\"}";
        }
        byte[] out = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
        return text.toString("UTF-8");
    }
}
