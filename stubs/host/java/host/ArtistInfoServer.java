// Stands in for the public artist-info web service that searchForArtistTrackData asks
// (method=track.search, artist.getinfo, artist.gettoptracks, XML replies), answering from the
// catalogue in stubs/host/resources/artistinfo/catalogue.txt on 127.0.0.1.
package host;

import com.miretra.artist_pull_data.searchForArtistTrackData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ArtistInfoServer {

    private static final String PORT_PROPERTY = "host.artistinfo.port";
    /**
     * Every /images/ path is answered with these same PNG bytes whatever file is asked for, unlike
     * the real service, which serves a separate picture per image URL.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static class Track {
        String name;
        String playcount;
        String listeners;
        String duration;
    }

    static class Artist {
        String name;
        String listeners;
        String playcount;
        String summary = "";
        final List<String[]> images = new ArrayList<>();
        final List<Track> tracks = new ArrayList<>();
    }

    private static final AtomicInteger REQUESTS = new AtomicInteger();

    private final List<Artist> catalogue;
    private String base;

    ArtistInfoServer(List<Artist> catalogue) {
        this.catalogue = catalogue;
    }

    /** Starts the server once per JVM (the port is kept in a system property) and points the app at it. */
    public static synchronized void startAndPoint() {
        String port = System.getProperty(PORT_PROPERTY);
        if (port == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                ArtistInfoServer info = new ArtistInfoServer(loadCatalogue());
                port = "" + server.getAddress().getPort();
                info.base = "http://127.0.0.1:" + port + "/";
                server.createContext("/", info::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "artist-info-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                startDaemon(server);
            } catch (IOException e) {
                throw new IllegalStateException("artist-info stand-in did not start", e);
            }
            System.setProperty(PORT_PROPERTY, port);
        }
        searchForArtistTrackData.apiBaseUrl = "http://127.0.0.1:" + port + "/2.0/";
    }

    // The server's dispatcher thread takes the daemon flag of the thread that starts it, so a
    // run's JVM can end while the server is up.
    static void startDaemon(HttpServer server) {
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** How many requests the server has answered (in this class loader's server). */
    public static int requests() {
        return REQUESTS.get();
    }

    static List<Artist> loadCatalogue() throws IOException {
        InputStream in = ArtistInfoServer.class.getClassLoader().getResourceAsStream("artistinfo/catalogue.txt");
        if (in == null) {
            in = new FileInputStream(new File("stubs/host/resources/artistinfo/catalogue.txt"));
        }
        List<Artist> artists = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            Artist current = null;
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                if (f[0].equals("artist")) {
                    current = new Artist();
                    current.name = f[1];
                    current.listeners = f[2];
                    current.playcount = f[3];
                    artists.add(current);
                } else if (f[0].equals("summary")) {
                    current.summary = f[1];
                } else if (f[0].equals("image")) {
                    current.images.add(new String[]{f[1], f[2]});
                } else if (f[0].equals("track")) {
                    Track t = new Track();
                    t.name = f[1];
                    t.playcount = f[2];
                    t.listeners = f[3];
                    t.duration = f[4];
                    current.tracks.add(t);
                }
            }
        }
        return artists;
    }

    private void handle(HttpExchange ex) throws IOException {
        REQUESTS.incrementAndGet();
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            reply(ex, 200, "image/png", PNG);
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String xml = answer(q);
        reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    String answer(Map<String, String> q) {
        String method = q.getOrDefault("method", "").toLowerCase(Locale.US);
        // Any non-blank api_key passes here, whereas the real service answers error 10 for a key
        // it has not issued.
        if (q.getOrDefault("api_key", "").trim().isEmpty()) {
            return failed(10, "Invalid API key - You must be granted a valid key");
        }
        int limit = number(q.get("limit"), method.equals("track.search") ? 30 : 50);
        int page = number(q.get("page"), 1);
        switch (method) {
            case "track.search":
                if (!q.containsKey("track")) return failed(6, "Invalid parameters - Your request is missing a required parameter");
                return trackSearch(q.get("track"), limit, page);
            case "artist.getinfo": {
                Artist a = find(q.get("artist"));
                return a == null ? failed(6, "The artist you supplied could not be found") : artistInfo(a);
            }
            case "artist.gettoptracks": {
                Artist a = find(q.get("artist"));
                return a == null ? failed(6, "The artist you supplied could not be found") : topTracks(a, limit, page);
            }
            default:
                return failed(3, "Invalid Method - No method with that name in this package");
        }
    }

    private Artist find(String name) {
        if (name == null) return null;
        for (Artist a : catalogue) {
            if (a.name.equalsIgnoreCase(name.trim())) return a;
        }
        return null;
    }

    private String trackSearch(String track, int limit, int page) {
        String q = track.trim().toLowerCase(Locale.US);
        List<String[]> byTitle = new ArrayList<>();
        List<String[]> byArtist = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Artist a : catalogue) {
                String an = a.name.toLowerCase(Locale.US);
                for (Track t : a.tracks) {
                    String tn = t.name.toLowerCase(Locale.US);
                    if (tn.contains(q) || q.contains(tn)) {
                        byTitle.add(new String[]{a.name, t.name, t.listeners});
                    } else if (an.contains(q) || q.contains(an)) {
                        byArtist.add(new String[]{a.name, t.name, t.listeners});
                    }
                }
            }
        }
        byTitle.addAll(byArtist);
        int from = Math.min(byTitle.size(), (page - 1) * limit);
        int to = Math.min(byTitle.size(), from + limit);
        StringBuilder sb = new StringBuilder(ok());
        sb.append("<results for=\"").append(esc(track)).append("\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">\n");
        sb.append("<opensearch:Query role=\"request\" searchTerms=\"").append(esc(track)).append("\" startPage=\"").append(page).append("\" />\n");
        sb.append("<opensearch:totalResults>").append(byTitle.size()).append("</opensearch:totalResults>\n");
        sb.append("<opensearch:startIndex>").append(from).append("</opensearch:startIndex>\n");
        sb.append("<opensearch:itemsPerPage>").append(limit).append("</opensearch:itemsPerPage>\n<trackmatches>\n");
        for (String[] m : byTitle.subList(from, to)) {
            sb.append("<track>\n").append(el("name", m[1])).append(el("artist", m[0]))
                    .append(el("url", page(m[0]) + "/_/" + enc(m[1]))).append(el("streamable", "FIXME"))
                    .append(el("listeners", m[2]));
            Artist a = find(m[0]);
            images(sb, a);
            sb.append(el("mbid", "")).append("</track>\n");
        }
        sb.append("</trackmatches>\n</results>\n</lfm>\n");
        return sb.toString();
    }

    private String artistInfo(Artist a) {
        StringBuilder sb = new StringBuilder(ok());
        sb.append("<artist>\n").append(el("name", a.name)).append(el("mbid", "")).append(el("url", page(a.name)));
        images(sb, a);
        sb.append(el("streamable", "0")).append(el("ontour", "0"));
        sb.append("<stats>\n").append(el("listeners", a.listeners)).append(el("playcount", a.playcount)).append("</stats>\n");
        sb.append("<similar>\n");
        // Similar artists here are every other catalogue artist in file order, not artists the
        // real service judges similar.
        for (Artist o : catalogue) {
            if (o == a) continue;
            sb.append("<artist>\n").append(el("name", o.name)).append(el("url", page(o.name)));
            images(sb, o);
            sb.append("</artist>\n");
        }
        // The published value is fixed for every artist, where the real service gives each
        // biography its own.
        sb.append("</similar>\n<bio>\n").append(el("published", "01 Jan 2020, 00:00"));
        // Catalogue links are rewritten to point at this server, so following them stays on
        // 127.0.0.1.
        String summary = a.summary.replace("href=\"music/", "href=\"" + base + "music/");
        sb.append(el("summary", summary)).append(el("content", summary)).append("</bio>\n</artist>\n</lfm>\n");
        return sb.toString();
    }

    private String topTracks(Artist a, int limit, int page) {
        int total = a.tracks.size();
        int from = Math.min(total, (page - 1) * limit);
        int to = Math.min(total, from + limit);
        StringBuilder sb = new StringBuilder(ok());
        sb.append("<toptracks artist=\"").append(esc(a.name)).append("\" page=\"").append(page).append("\" perPage=\"")
                .append(limit).append("\" totalPages=\"").append((total + limit - 1) / limit).append("\" total=\"")
                .append(total).append("\">\n");
        for (int i = from; i < to; i++) {
            Track t = a.tracks.get(i);
            sb.append("<track rank=\"").append(i + 1).append("\">\n").append(el("name", t.name))
                    .append(el("duration", t.duration)).append(el("playcount", t.playcount))
                    .append(el("listeners", t.listeners)).append(el("mbid", ""))
                    .append(el("url", page(a.name) + "/_/" + enc(t.name))).append(el("streamable", "0"));
            sb.append("<artist>\n").append(el("name", a.name)).append(el("mbid", "")).append(el("url", page(a.name))).append("</artist>\n");
            images(sb, a);
            sb.append("</track>\n");
        }
        sb.append("</toptracks>\n</lfm>\n");
        return sb.toString();
    }

    private void images(StringBuilder sb, Artist a) {
        for (String[] img : a.images) {
            sb.append("<image size=\"").append(img[0]).append("\">").append(esc(base + "images/" + img[1])).append("</image>\n");
        }
    }

    private String page(String artist) {
        return base + "music/" + enc(artist);
    }

    private static String ok() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">\n";
    }

    private static String failed(int code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\">\n<error code=\"" + code + "\">"
                + esc(message) + "</error>\n</lfm>\n";
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String s, int def) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : def;
        } catch (Exception e) {
            return def;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.put(k, v);
            } catch (Exception ignored) {
            }
        }
        return q;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
