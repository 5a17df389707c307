// Stand-in for the app's wallpaper server, which can't be had here: it serves the catalogue in
// stubs/catalogue.tsv over http (port 80) and https (port 443) to the names in stubs/hosts.
// /walp/php/list.php lists the wallpapers, /walp/php/increment.php?id=N counts a download, and
// /walp/ful/<file> and /walp/thmb/<file> give each wallpaper's image, drawn from its two colours.
package wallpaperserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WallpaperServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final List<Map<String, String>> wallpapers = new ArrayList<>();
    private final Map<String, byte[]> fullImages = new HashMap<>(), thumbnails = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final HttpsServer https;

    public WallpaperServer() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"))) {
            if (line.startsWith("#"))
                continue;
            String[] f = line.split("\t");
            String[] size = f[4].split("x");
            int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
            byte[] full = image(width, height, f[5], f[6]);
            fullImages.put(f[2], full);
            thumbnails.put(f[2], image(width / 10, height / 10, f[5], f[6]));
            Map<String, String> wallpaper = new LinkedHashMap<>();
            wallpaper.put("id", f[0]);
            wallpaper.put("na", f[1]);
            wallpaper.put("fu", f[2]);
            wallpaper.put("do", f[3]);
            wallpaper.put("di", f[4]);
            wallpaper.put("si", full.length / 1024 + " KB");
            wallpapers.add(wallpaper);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub-server/server.p12")) {
            key.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** A JPEG whose left half has the first colour and right half the second. */
    private static byte[] image(int width, int height, String left, String right) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(left, 16)));
        g.fillRect(0, 0, width / 2, height);
        g.setColor(new Color(Integer.parseInt(right, 16)));
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String type = "image/jpeg";
        byte[] body = null;
        if (path.startsWith("/walp/ful/")) {
            body = fullImages.get(name);
        } else if (path.startsWith("/walp/thmb/")) {
            body = thumbnails.get(name);
        } else if (path.equals("/walp/php/list.php")) {
            type = "application/json";
            synchronized (wallpapers) {
                body = new Gson().toJson(Map.of("server response", wallpapers)).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.equals("/walp/php/increment.php")) {
            String id = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^id=", "");
            synchronized (wallpapers) {
                for (Map<String, String> wallpaper : wallpapers) {
                    if (wallpaper.get("id").equals(id)) {
                        wallpaper.put("do", String.valueOf(Integer.parseInt(wallpaper.get("do")) + 1));
                        type = "application/json";
                        body = new Gson().toJson(wallpaper).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
