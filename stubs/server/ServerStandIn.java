/*
 * A stand-in for the maker's server, for trying the app on this machine.
 *
 * Run: java stubs/server/ServerStandIn.java [port] [dataDir]   (defaults 8088, stubs/server/data)
 * It listens on 127.0.0.1 only and answers only the calls the app makes, each computed from the
 * files in its data folder:
 *   POST /app/version/getNewApp            version.properties: appCode, appUpdateDesc, appPath
 *   POST /app/version/getIsOk              version.properties: isOk, as plain text
 *   POST /template/category/getCurrentTemplateCategory
 *                                          templates/<language>/<category>/<name>.json label files
 *                                          (size and name read from each) with <name>.png previews
 *   POST /feedback/commit                  appends {"content"} to feedback.txt
 *   POST /leidenLabelTemplate/updateTemplate
 *                                          writes {"template"} to uploads/<time>.json
 *   POST /leidenLogo/queryAll              logos/<category>/<name>.png
 *   POST /fontType/queryAll                fonts/<name>.ttf
 *   GET  /sys/common/static/<path>         the file <path> under the data folder (pictures)
 *   GET  /sys/common/download/<path>       the same (update package, label files, fonts)
 * A logo, category or font name "中文|English" gives both names; a name without "|" is used for both.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ServerStandIn {
    private static final String STATIC = "/sys/common/static/";
    private static final String DOWNLOAD = "/sys/common/download/";
    private static Path data;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ServerStandIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + ", data folder " + data);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(method + " " + path + (body.isEmpty() ? "" : " " + body.length() + " chars"));
            if (method.equals("GET") && path.startsWith(STATIC)) {
                sendFile(exchange, path.substring(STATIC.length()));
                return;
            }
            if (method.equals("GET") && path.startsWith(DOWNLOAD)) {
                sendFile(exchange, path.substring(DOWNLOAD.length()));
                return;
            }
            String reply;
            String type = "application/json;charset=utf-8";
            try {
                switch (method + " " + path) {
                    case "POST /app/version/getNewApp":
                        reply = newApp();
                        break;
                    case "POST /app/version/getIsOk":
                        reply = version().getProperty("isOk", "");
                        type = "text/plain;charset=utf-8";
                        break;
                    case "POST /template/category/getCurrentTemplateCategory":
                        reply = "{\"success\":true,\"result\":{\"templateJson\":" + quote(templates()) + "}}";
                        break;
                    case "POST /feedback/commit":
                        reply = feedback(body);
                        break;
                    case "POST /leidenLabelTemplate/updateTemplate":
                        reply = upload(body);
                        break;
                    case "POST /leidenLogo/queryAll":
                        reply = "{\"success\":true,\"result\":" + logos() + "}";
                        break;
                    case "POST /fontType/queryAll":
                        reply = "{\"success\":true,\"result\":" + fonts() + "}";
                        break;
                    default:
                        exchange.sendResponseHeaders(404, -1);
                        return;
                }
            } catch (Exception e) {
                // Carries both failure shapes the app reads: "success" for most calls, "code" for the upload.
                reply = "{\"success\":false,\"code\":500,\"message\":" + quote(String.valueOf(e)) + "}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Sends the file at relPath under the data folder, with its Content-Length, or 404. */
    private static void sendFile(HttpExchange exchange, String relPath) throws IOException {
        Path file = data.resolve(relPath).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static Properties version() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(data.resolve("version.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    private static String newApp() throws IOException {
        Properties version = version();
        return "{\"success\":true,\"result\":{\"appUpdateDesc\":" + quote(version.getProperty("appUpdateDesc", ""))
                + ",\"appCode\":" + Integer.parseInt(version.getProperty("appCode").trim())
                + ",\"appPath\":" + quote(version.getProperty("appPath", "")) + "}}";
    }

    /** The templateJson array: per language folder, its category folders, each with its label files. */
    private static String templates() throws IOException {
        StringJoiner languages = new StringJoiner(",", "[", "]");
        for (Path language : children(data.resolve("templates"), true)) {
            StringJoiner categories = new StringJoiner(",", "[", "]");
            for (Path category : children(language, true)) {
                StringJoiner templates = new StringJoiner(",", "[", "]");
                for (Path file : children(category, false)) {
                    if (!file.toString().endsWith(".json")) {
                        continue;
                    }
                    Map<?, ?> label = (Map<?, ?>) new JsonReader(Files.readString(file)).read();
                    String path = relative(file);
                    String base = path.substring(0, path.length() - ".json".length());
                    templates.add("{\"templateH\":" + quote(text(label.get("hMM")))
                            + ",\"templateW\":" + quote(text(label.get("wMM")))
                            + ",\"templateImagePath\":" + quote(STATIC + base + ".png")
                            + ",\"templateName\":" + quote(text(label.get("labelName")))
                            + ",\"templatePath\":" + quote(path) + "}");
                }
                categories.add("{\"name\":" + quote(name(category)) + ",\"templateId\":" + templates + "}");
            }
            languages.add("{\"language\":" + quote(name(language)) + ",\"data\":" + categories + "}");
        }
        return languages.toString();
    }

    private static synchronized String feedback(String body) throws IOException {
        Object content = field(body, "content");
        if (!(content instanceof String)) {
            return "{\"success\":false,\"message\":\"no content\"}";
        }
        String entry = "--- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n" + content + "\n";
        Files.writeString(data.resolve("feedback.txt"), entry, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "{\"success\":true}";
    }

    private static synchronized String upload(String body) throws IOException {
        Object template = field(body, "template");
        if (!(template instanceof String)) {
            return "{\"code\":400,\"message\":\"no template in the request\"}";
        }
        Path uploads = Files.createDirectories(data.resolve("uploads"));
        Files.writeString(uploads.resolve(new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".json"), (String) template);
        return "{\"code\":200}";
    }

    /** The value of key in the JSON object body, or null when the body is no JSON object or lacks the key. */
    private static Object field(String body, String key) {
        try {
            return ((Map<?, ?>) new JsonReader(body).read()).get(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String logos() throws IOException {
        StringJoiner logos = new StringJoiner(",", "[", "]");
        for (Path category : children(data.resolve("logos"), true)) {
            String[] categoryNames = names(name(category));
            for (Path file : children(category, false)) {
                if (!file.toString().endsWith(".png")) {
                    continue;
                }
                String[] logoNames = names(name(file));
                logos.add("{\"logoPath\":" + quote(relative(file))
                        + ",\"logoNameCh\":" + quote(logoNames[0]) + ",\"logoNameEn\":" + quote(logoNames[1])
                        + ",\"logoCategoryCh\":" + quote(categoryNames[0]) + ",\"logoCategoryEn\":" + quote(categoryNames[1]) + "}");
            }
        }
        return logos.toString();
    }

    private static String fonts() throws IOException {
        StringJoiner fonts = new StringJoiner(",", "[", "]");
        for (Path file : children(data.resolve("fonts"), false)) {
            if (!file.toString().endsWith(".ttf")) {
                continue;
            }
            String[] fontNames = names(name(file));
            fonts.add("{\"fontPath\":" + quote(relative(file))
                    + ",\"nameCh\":" + quote(fontNames[0]) + ",\"nameEn\":" + quote(fontNames[1]) + "}");
        }
        return fonts.toString();
    }

    /** The folders (or the files) in dir, sorted by name; a missing dir throws. */
    private static List<Path> children(Path dir, boolean folders) throws IOException {
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(p -> Files.isDirectory(p) == folders).sorted().collect(Collectors.toList());
        }
    }

    /** The path under the data folder, with "/" separators. */
    private static String relative(Path file) {
        return data.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
    }

    /** The file or folder name without its extension. */
    private static String name(Path path) {
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return Files.isDirectory(path) || dot < 0 ? name : name.substring(0, dot);
    }

    /** "中文|English" gives both names; a name without "|" serves as both. */
    private static String[] names(String name) {
        int bar = name.indexOf('|');
        return bar < 0 ? new String[]{name, name} : new String[]{name.substring(0, bar), name.substring(bar + 1)};
    }

    private static String text(Object value) {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** Minimal JSON reader: objects as Map, arrays as List, numbers as BigDecimal, strings, booleans, null. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() {
            Object value = value();
            skipSpace();
            if (i != s.length()) {
                throw new IllegalArgumentException("JSON: extra text at " + i);
            }
            return value;
        }

        private Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (s.charAt(i++) == ',');
                return end('}', map);
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skipSpace();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (s.charAt(i++) == ',');
                return end(']', list);
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.0123456789eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw new IllegalArgumentException("JSON: value expected at " + i);
            }
            return new BigDecimal(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private Object end(char close, Object value) {
            if (s.charAt(i - 1) != close) {
                throw new IllegalArgumentException("JSON: '" + close + "' expected at " + (i - 1));
            }
            return value;
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
            }
        }

        private void skipSpace() {
            while (i < s.length() && " \t\n\r".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
        }
    }
}
