// Stands in for the music wall web service that UserInterface_shareMusic posts to and reads
// (postTrack.php and getTracks.php), keeping the table music_wall in memory on 127.0.0.1.
package host;

import com.miretra.controller_share_music.UserInterface_shareMusic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MusicWallServer {

    private static final String PORT_PROPERTY = "host.musicwall.port";

    /** Rows of music_wall, oldest first: user name, artist, track. */
    private final List<String[]> musicWall = new ArrayList<>();

    /** Starts the server once per JVM (the port is kept in a system property) and points the app at it. */
    public static synchronized void startAndPoint() {
        String port = System.getProperty(PORT_PROPERTY);
        if (port == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                MusicWallServer wall = new MusicWallServer();
                server.createContext("/mplayer/", wall::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "music-wall-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                ArtistInfoServer.startDaemon(server);
                port = "" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("music wall stand-in did not start", e);
            }
            System.setProperty(PORT_PROPERTY, port);
        }
        UserInterface_shareMusic.musicWallUrl = "http://127.0.0.1:" + port + "/mplayer/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        int status = 200;
        if (path.endsWith("/postTrack.php")) {
            Map<String, String> q = ArtistInfoServer.query(ex.getRequestURI().getRawQuery());
            String track = clean(q.get("track"));
            if (!"music_wall".equals(q.get("table")) || track.isEmpty()) {
                body = "error";
            } else {
                synchronized (musicWall) {
                    musicWall.add(new String[]{clean(q.get("user_name")), clean(q.get("artist")), track});
                }
                body = "ok";
            }
        } else if (path.endsWith("/getTracks.php")) {
            StringBuilder sb = new StringBuilder();
            synchronized (musicWall) {
                for (String[] row : musicWall) {
                    sb.append(row[0]).append("<br>").append(row[2]).append("<br>");
                }
            }
            body = sb.toString();
        } else {
            status = 404;
            body = "not found";
        }
        ArtistInfoServer.reply(ex, status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // A value must not break the "user<br>track<br>" pairs of the reply.
    private static String clean(String value) {
        return value == null ? "" : value.replace("<br>", " ").replaceAll("[\\r\\n]+", " ").trim();
    }
}
