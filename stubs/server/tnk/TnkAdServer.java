/*
 * Stand-in for the TNK ad server (an ad service, not rebuilt): a plain HTTP server on 127.0.0.1
 * that answers the SDK's requests. Point com.tnkfactory.ad.pub.request.RequestExecutor.serverUrl
 * at url(). A page request (params: placement id, page index) gets one plain image ad, unless
 * its placement is in noFill; the ad's taps go through a gesture detector (clickMode 1) when its
 * placement is in tapClick. Bid and action requests are acknowledged. Each request is kept in
 * requests as "kind placement-or-ad-id", and images are solid PNGs drawn on request.
 */
package tnk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.imageio.ImageIO;

public final class TnkAdServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Set<String> noFill = new CopyOnWriteArraySet<>();
    public final Set<String> tapClick = new CopyOnWriteArraySet<>();
    private final HttpServer server;

    public TnkAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json";
        try {
            if (path.startsWith("/img/")) {
                reply = png(path.substring(5, path.length() - 4));
                type = "image/png";
            } else if (exchange.getRequestMethod().equals("GET")) {
                requests.add("ping " + path);
                reply = new byte[0];
            } else {
                String method = path.substring(path.lastIndexOf('/') + 1);
                JSONArray params = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getJSONArray("params");
                reply = answer(method, params).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private JSONObject answer(String method, JSONArray params) throws Exception {
        if (method.equals("action")) {
            requests.add("action " + params.getString(0));
            return new JSONObject().put("error", 0);
        }
        if (params.length() != 2 || !(params.get(1) instanceof Integer)) {
            requests.add("bid " + params.getString(0));
            return new JSONObject().put("error", 0);
        }
        String placement = params.getString(0);
        requests.add("page " + placement);
        if (noFill.contains(placement)) {
            return new JSONObject().put("error", 1);
        }
        String adId = "ad-" + placement;
        JSONObject image = new JSONObject().put("key", "c77c089be85694").put("type", "image")
                .put("action", "tap").put("tag", "1").put("h", 0.7);
        JSONObject title = new JSONObject().put("key", "c77c159ffd5d94").put("type", "text")
                .put("action", "tap").put("y", 0.7).put("h", 0.3);
        return new JSONObject().put("error", 0).put("adId", adId).put("bidInfo", "bid-" + adId)
                .put("adType", 1).put("displayType", 4).put("animation", 1)
                .put("trackingUrls", new JSONArray().put(url() + "/track/" + adId))
                .put("template", new JSONObject().put("type", "layout").put("children", new JSONArray().put(image).put(title)))
                .put("custom", new JSONObject())
                .put("images", new JSONObject().put("c77c089be85694", url() + "/img/3366cc.png"))
                .put("banner", url() + "/img/3366cc.png").put("icon", url() + "/img/ff9900.png")
                .put("title", "Learn ten words a day").put("description", "Short daily word lists")
                .put("actionText", "Install").put("linkUrl", url() + "/landing/" + adId)
                .put("clickMode", tapClick.contains(placement) ? 1 : 0).put("orientation", 1);
    }

    private static byte[] png(String rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 64, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
