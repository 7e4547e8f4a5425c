/*
 * A plain stand-in for the ad service the SDK posts to (https://api.adserver.example/api/app/v1),
 * which can't be had here. An HTTPS server on 127.0.0.1:443, the name pointed here by stubs/hosts.
 * It answers an ad request by placement with a VAST offer, an HTML offer or no offer, the body
 * Base64-encoded, and records every request, the tracking URLs and images its offers name included.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServerStub {
    public static final String HOST = "https://api.adserver.example";
    private static AdServerStub running;

    /** Each request received, in order: "POST /api/app/v1?serviceid=3 {json}" or "GET /track/start". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The offer served for each placement; a placement without one gets no offer. */
    public final Map<String, JSONObject> offers = new ConcurrentHashMap<>();
    /** An ad request's answer: this status, and this text instead of the offers when set. */
    public volatile int status;
    public volatile String response;
    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("api.adserver.example").build();
    private long reqId;

    private AdServerStub() throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build().sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once, and sets its offers back to a VAST offer for "video" and an HTML offer for "html". */
    public static synchronized AdServerStub start() throws Exception {
        if (running == null) {
            running = new AdServerStub();
        }
        running.requests.clear();
        running.offers.clear();
        running.offers.put("video", vastOffer());
        running.offers.put("html", htmlOffer());
        running.status = 200;
        running.response = null;
        return running;
    }

    /** What the host side sets as its default socket factory to trust this server. */
    public SSLSocketFactory clientTrust() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build()
                .sslSocketFactory();
    }

    public static String vast() {
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stub</AdSystem><AdTitle>Example Game</AdTitle>"
                + "<Impression>" + HOST + "/track/vast-impression</Impression>"
                + "<Error>" + HOST + "/track/vast-error?reason=[ERRORCODE]</Error>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration><TrackingEvents>"
                + tracking("start") + tracking("firstQuartile") + tracking("midpoint") + tracking("thirdQuartile")
                + tracking("complete") + tracking("pause")
                + "<Tracking event=\"progress\" offset=\"00:00:01.000\">" + HOST + "/track/progress-1s</Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough>" + HOST + "/landing</ClickThrough>"
                + "<ClickTracking>" + HOST + "/track/vast-click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + HOST + "/media/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static String tracking(String event) {
        return "<Tracking event=\"" + event + "\">" + HOST + "/track/" + event + "</Tracking>";
    }

    public static JSONObject vastOffer() throws Exception {
        return new JSONObject().put("vast_content", vast())
                .put("thd_imp_cb_urls", new JSONArray().put(HOST + "/track/impression"))
                .put("thd_click_cb_urls", new JSONArray().put(HOST + "/track/click"))
                .put("thd_error_cb_urls", new JSONArray().put(HOST + "/track/error?reason=[ERRORCODE]"))
                .put("app", new JSONObject().put("pkgname", "com.example.game").put("icon", HOST + "/img/icon.png")
                        .put("name", "Example Game").put("description", "A game to try"))
                .put("choice", choice());
    }

    public static JSONObject htmlOffer() throws Exception {
        return new JSONObject()
                .put("h5", new JSONObject().put("html", "<html><body><a href=\"" + HOST + "/landing\">Play</a></body></html>"))
                .put("thd_imp_cb_urls", new JSONArray().put(HOST + "/track/html-impression"))
                .put("thd_click_cb_urls", new JSONArray().put(HOST + "/track/html-click"))
                .put("choice", choice());
    }

    private static JSONObject choice() throws Exception {
        return new JSONObject().put("w", 16).put("h", 16).put("icon", HOST + "/img/choice.png")
                .put("fileurl", HOST + "/choice");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        byte[] in = exchange.getRequestBody().readAllBytes();
        requests.add(exchange.getRequestMethod() + " " + path + (in.length > 0 ? " " + new String(in, StandardCharsets.UTF_8) : ""));
        byte[] out = new byte[0];
        int code = 200;
        try {
            if (path.startsWith("/api/app/v1")) {
                code = status;
                String text = response;
                if (text == null) {
                    JSONObject offer = offers.get(new JSONObject(new String(in, StandardCharsets.UTF_8)).optString("placement_id"));
                    String body = new JSONObject().put("offers", offer == null ? new JSONArray() : new JSONArray().put(offer)).toString();
                    synchronized (this) {
                        text = new JSONObject().put("res_status", new JSONObject().put("req_id", ++reqId))
                                .put("body", Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8))).toString();
                    }
                }
                out = text.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/")) {
                out = Files.readAllBytes(Paths.get("stubs/ad.png"));
            }
        } catch (Exception e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
