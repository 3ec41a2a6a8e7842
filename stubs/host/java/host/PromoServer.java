// Stand-in for the promotion service wexPromo_fromNotification_ONLINE reads (sdk.php and
// promo_imgs/<package>.png): a small HTTP server on 127.0.0.1 built from promo/apps.txt.
package host;

import com.miretra.wexpromo.wexPromo_fromNotification_ONLINE;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Serves fixed promo data over HTTP on a loopback port chosen by the system. It reads
 * promo/apps.txt, skipping blank lines and lines starting with #, and splits each remaining line
 * on |. It uses that data to build one sdk.php page and one plain 48x48 PNG icon per app, coloured
 * by the app's hex colour field and named after its package. The server starts once per JVM: its
 * base URL and the sdk.php request counter are kept in the system properties. Every startAndPoint
 * call sets the client's two static URLs to that base. Every sdk.php request gets the same page,
 * and an icon name not in the list gets a 404.
 */
public class PromoServer {

    private static final String BASE_KEY = "host.PromoServer.base";
    private static final String COUNT_KEY = "host.PromoServer.dataRequests";

    /** Starts the server once per JVM and points the promo client's two addresses at it. */
    public static synchronized void startAndPoint() {
        String base = System.getProperty(BASE_KEY);
        if (base == null) {
            base = start();
            System.setProperty(BASE_KEY, base);
        }
        wexPromo_fromNotification_ONLINE.pullDataUrl = base + "sdk.php";
        wexPromo_fromNotification_ONLINE.pullImgUrl = base + "promo_imgs/";
    }

    /** sdk.php requests served so far in this JVM. */
    public static int dataRequests() {
        return counter().get();
    }

    /** The listed apps, each {package, title, text, mode, rate title, rate text, colour}. */
    public static List<String[]> apps() {
        List<String[]> apps = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                PromoServer.class.getResourceAsStream("/promo/apps.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                apps.add(line.split("\\|", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return apps;
    }

    private static AtomicInteger counter() {
        synchronized (System.getProperties()) {
            Object c = System.getProperties().get(COUNT_KEY);
            if (c == null) {
                c = new AtomicInteger();
                System.getProperties().put(COUNT_KEY, c);
            }
            return (AtomicInteger) c;
        }
    }

    /** Lines joined by <br>: a header, the count on the second line, seven lines per app from the sixth. */
    static String sdkPage(List<String[]> apps) {
        List<String> lines = new ArrayList<>();
        lines.add("promo list");
        lines.add("apps: " + apps.size());
        lines.add("icons: promo_imgs/package.png");
        lines.add("fields: package, title, text, mode, rate title, rate text");
        lines.add("-");
        for (String[] a : apps) {
            for (int i = 0; i < 6; i++) lines.add(html(a[i]));
            lines.add("-");
        }
        return String.join("<br>", lines);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] icon(String rgb) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int colour = Integer.parseInt(rgb, 16);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String start() {
        try {
            List<String[]> apps = apps();
            byte[] page = sdkPage(apps).getBytes(StandardCharsets.UTF_8);
            Map<String, byte[]> icons = new LinkedHashMap<>();
            for (String[] a : apps) icons.put(a[0] + ".png", icon(a[6]));
            AtomicInteger count = counter();

            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/sdk_data/sdk.php", ex -> {
                count.incrementAndGet();
                reply(ex, 200, "text/html; charset=utf-8", page);
            });
            server.createContext("/sdk_data/promo_imgs/", ex -> {
                String path = ex.getRequestURI().getPath();
                byte[] png = icons.get(path.substring(path.lastIndexOf('/') + 1));
                if (png == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, "image/png", png);
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk_data/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
