/*
 * Replacement for the web APIs that the scripts call (comments, diary, hitokoto, song lookup and
 * song files, net-disk search, short links, translation), which cannot be reached from here. One
 * small HTTP server on 127.0.0.1, answering from its own data files in resources/stubs/. It routes
 * on the first path segment, the original host: the stand-in http module sends a request for
 * scheme://host/path?query to <base>/host/path?query when lormerex.http.base is set.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {
    /** Size of a song file, a blank placeholder. */
    static final int SONG_BYTES = 40 * 1024;

    private final List<String> comments = load("comments.txt");
    private final List<String> diary = load("diary.txt");
    private final List<String> quotes = load("quotes.txt");
    private final List<String> yulu = load("yulu.txt");
    private final Map<String, String> songs = new HashMap<>();
    private final List<String[]> resources = new ArrayList<>();
    private final Map<String, String> englishToChinese = new HashMap<>();
    private final Map<String, String> chineseToEnglish = new HashMap<>();
    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private final AtomicInteger lastShortLink = new AtomicInteger(36 * 36);
    private int longestChinese;

    private ApiServer() {
        for (String line : load("songs.txt")) {
            String[] song = line.split("\\|");
            songs.put(song[0], song[1]);
        }
        for (String line : load("netdisk.txt")) {
            resources.add(line.split("\\|"));
        }
        for (String line : load("words.txt")) {
            String[] pair = line.split("\\|");
            englishToChinese.put(pair[0].toLowerCase(Locale.ROOT), pair[1]);
            chineseToEnglish.put(pair[1], pair[0]);
            longestChinese = Math.max(longestChinese, pair[1].length());
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on this port of 127.0.0.1 (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery() + "&" + body);
            switch (path) {
                case "/comments-api.example/api/comments/api.php":
                    send(exchange, 200, "text/plain", pick(comments));
                    break;
                case "/diary-api.example/api/tiangou/api.php":
                    send(exchange, 200, "text/plain", pick(diary));
                    break;
                case "/api.oick.cn/yulu/api.php":
                    send(exchange, 200, "text/plain", pick(yulu));
                    break;
                case "/api.wrdan.com/hitokoto":
                    String[] quote = pick(quotes).split("\\|");
                    send(exchange, 200, "application/json",
                            "{\"ret\":0,\"text\":" + json(quote[0]) + ",\"source\":" + json(quote[1]) + "}");
                    break;
                case "/api.btstu.cn/wyy/api.php":
                    String id = params.getOrDefault("id", "");
                    send(exchange, 200, "application/json", songs.containsKey(id)
                            ? "{\"code\":200,\"title\":" + json(songs.get(id)) + ",\"url\":\"http://music.example/" + id + ".mp3\"}"
                            : "{\"code\":404,\"msg\":\"no song with this id\"}");
                    break;
                case "/byg0.com/resource":
                    send(exchange, 200, "application/json", search(params));
                    break;
                case "/api.wpbom.com/api/short.php":
                    String url = params.getOrDefault("url", "");
                    // Codes count up in base 36 from 1297, so the first new link ends in 101, and
                    // a repeated URL gets its earlier code. No case here answers t.example, so the
                    // link does not redirect as a real shortener's would.
                    send(exchange, 200, "text/plain", url.isEmpty() ? "错误：请提供要缩短的链接"
                            : "http://t.example/" + shortLinks.computeIfAbsent(url,
                                    u -> Integer.toString(lastShortLink.incrementAndGet(), 36)));
                    break;
                case "/api.wpbom.com/api/trans.php":
                    // Unlike a real translation service, this is a word-list lookup. Unknown
                    // English words and unmatched Chinese characters come back unchanged, and word
                    // order is never changed.
                    send(exchange, 200, "text/plain", translate(params.getOrDefault("msg", "")));
                    break;
                default:
                    String song = path.startsWith("/music.example/") && path.endsWith(".mp3")
                            ? path.substring("/music.example/".length(), path.length() - ".mp3".length()) : "";
                    if (songs.containsKey(song)) {
                        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                        exchange.sendResponseHeaders(200, SONG_BYTES);
                        // The body is all zero bytes, not decodable MP3 audio as a real song file
                        // would be, so only its length and content type carry meaning.
                        exchange.getResponseBody().write(new byte[SONG_BYTES]);
                    } else {
                        send(exchange, 404, "text/plain", "not found");
                    }
            }
        }
    }

    /** page (from 1) of pageSize resources whose title holds key, case-insensitive. */
    private String search(Map<String, String> params) {
        String key = params.getOrDefault("key", "").toLowerCase(Locale.ROOT);
        int size = number(params.get("pageSize"), 10);
        int skip = (number(params.get("page"), 1) - 1) * size;
        StringBuilder result = new StringBuilder();
        for (String[] resource : resources) {
            if (resource[0].toLowerCase(Locale.ROOT).contains(key) && skip-- <= 0 && size-- > 0) {
                result.append(result.length() == 0 ? "" : ",").append("{\"title\":").append(json(resource[0]))
                        .append(",\"url\":").append(json(resource[1])).append(",\"size\":").append(json(resource[2]))
                        .append(",\"categoryName\":").append(json(resource[3]))
                        .append(",\"password\":").append(json(resource[4])).append('}');
            }
        }
        return "{\"data\":{\"result\":[" + result + "]}}";
    }

    /** Word by word with the word list, English to Chinese and Chinese to English (longest match). */
    private String translate(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int end = i;
            while (end < text.length() && (Character.isLetter(text.charAt(end)) && text.charAt(end) < 0x80)) {
                end++;
            }
            String word;
            if (end > i) {
                word = text.substring(i, end);
                word = englishToChinese.getOrDefault(word.toLowerCase(Locale.ROOT), word);
            } else {
                end = Math.min(text.length(), i + longestChinese);
                while (end > i + 1 && !chineseToEnglish.containsKey(text.substring(i, end))) {
                    end--;
                }
                word = chineseToEnglish.getOrDefault(text.substring(i, end), text.substring(i, end));
                if (out.length() > 0 && Character.isLetter(out.charAt(out.length() - 1))
                        && out.charAt(out.length() - 1) < 0x80 && word.charAt(0) < 0x80 && Character.isLetter(word.charAt(0))) {
                    out.append(' ');
                }
            }
            out.append(word);
            i = end;
        }
        return out.toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String pick(List<String> lines) {
        return lines.get(ThreadLocalRandom.current().nextInt(lines.size()));
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String> load(String name) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("/stubs/" + name), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isBlank()) {
                    lines.add(line.strip());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        return lines;
    }
}
