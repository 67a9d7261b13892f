// Stand-in for the wheel detection server (https://wheel-detection.example/api): POST {"b64": <Base64 JPEG>} -> "label#label#score#score".
package detectionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Looks for one wheel in each half of the picture (left half first): the largest connected patch
 * of dark pixels (luma under 50) in that half. The label is the patch's box as
 * "left,top,width,height", fractions of the picture size ("none" without a patch); the score says
 * how round the patch is: 1 for a filled disc or a dark ring (or an ellipse filling its box), low
 * for a box or a smear, 0 for a patch under 5% of the picture's width or height. So a light
 * picture with no, one or two dark circles gives no, one or two wheels at the app's 0.5 threshold.
 */
public final class DetectionServer {
    private static final Pattern B64 = Pattern.compile("\"b64\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;

    private DetectionServer(HttpServer server) {
        this.server = server;
    }

    /** Serves on 127.0.0.1 at the given port (0 = any free port) until stop(). */
    public static DetectionServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", DetectionServer::handle);
        server.start();
        return new DetectionServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app in the system property fenrenor.detection.url. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DetectionServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Detection server at " + server.url());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            Matcher m = B64.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            BufferedImage image = null;
            if ("POST".equals(exchange.getRequestMethod()) && m.find()) {
                // JSON may escape "/" as "\/".
                byte[] jpeg = Base64.getDecoder().decode(m.group(1).replace("\\/", "/"));
                image = ImageIO.read(new ByteArrayInputStream(jpeg));
            }
            if (image == null) {
                status = 400;
                answer = "Bad request: POST {\"b64\": <Base64 JPEG>}";
            } else {
                answer = detect(image);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = "Bad request: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** "leftLabel#rightLabel#leftScore#rightScore". */
    public static String detect(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        boolean[] dark = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int luma = (299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000;
                dark[y * w + x] = luma < 50;
            }
        }
        String[] left = wheel(dark, w, h, 0, w / 2);
        String[] right = wheel(dark, w, h, w / 2, w);
        return left[0] + "#" + right[0] + "#" + left[1] + "#" + right[1];
    }

    /** {label, score} for the largest dark patch with x in [from, to). */
    private static String[] wheel(boolean[] dark, int w, int h, int from, int to) {
        boolean[] seen = new boolean[w * h];
        int[] best = null;
        int bestCount = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < w * h; start++) {
            int sx = start % w;
            if (sx < from || sx >= to || !dark[start] || seen[start]) {
                continue;
            }
            // Flood fill: count and box of this patch.
            int count = 0, minX = sx, maxX = sx, minY = start / w, maxY = start / w;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int p = queue.poll(), x = p % w, y = p / w;
                count++;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] next = {x > from ? p - 1 : -1, x < to - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && dark[q] && !seen[q]) {
                        seen[q] = true;
                        queue.add(q);
                    }
                }
            }
            if (count > bestCount) {
                bestCount = count;
                best = new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1};
            }
        }
        if (best == null) {
            return new String[]{"none", "0.000"};
        }
        String label = String.format(Locale.ROOT, "%.4f,%.4f,%.4f,%.4f",
                (float) best[0] / w, (float) best[1] / h, (float) best[2] / w, (float) best[3] / h);
        return new String[]{label, String.format(Locale.ROOT, "%.3f", roundness(dark, w, h, best))};
    }

    /**
     * Ellipse inscribed in the box (the app squeezes pictures to 300x300, so wheels arrive as
     * ellipses): the share of the patch's pixels inside it, and the share of its outer ring (0.8 to
     * 1 of the way out) that is dark. A filled box loses its corners, a smear its ring.
     */
    private static double roundness(boolean[] dark, int w, int h, int[] box) {
        if (box[2] < 0.05 * w || box[3] < 0.05 * h) {
            return 0;
        }
        double rx = box[2] / 2.0, ry = box[3] / 2.0, cx = box[0] + rx, cy = box[1] + ry;
        int patch = 0, inside = 0, ring = 0, ringDark = 0;
        for (int y = box[1]; y < box[1] + box[3]; y++) {
            for (int x = box[0]; x < box[0] + box[2]; x++) {
                double d = Math.hypot((x + 0.5 - cx) / rx, (y + 0.5 - cy) / ry);
                boolean isDark = dark[y * w + x];
                if (isDark) {
                    patch++;
                    if (d <= 1.05) {
                        inside++;
                    }
                }
                if (d > 0.8 && d <= 1) {
                    ring++;
                    if (isDark) {
                        ringDark++;
                    }
                }
            }
        }
        double score = (1 - 6 * (1 - (double) inside / patch)) * ((double) ringDark / Math.max(ring, 1));
        return Math.max(0, Math.min(1, score));
    }
}
