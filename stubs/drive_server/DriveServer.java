// Stand-in for Google Drive's server (not to be had here): a small HTTP server with the Drive v3
// calls that backup_gd.DriveServiceHelper makes (list, create and update with a multipart or media
// upload, get with alt=media, delete). Each file is kept in the given folder as ID/NAME. The app's
// Drive client goes to it when the system property "drive.root" holds this server's root URL.
// Run: java -cp ... drive_server.DriveServer FOLDER PORT
package drive_server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    private final File folder;
    private final HttpServer server;

    /** Serves FOLDER on the loopback address; port 0 takes a free one. */
    public DriveServer(File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL for the Drive client, e.g. http://127.0.0.1:8080/ */
    public String rootUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DriveServer s = new DriveServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Drive server at " + s.rootUrl() + " keeps files in " + args[0]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
            String id = path.matches(".*/files/[^/]+") ? path.substring(path.lastIndexOf('/') + 1) : null;
            // Only the presence of the Authorization header is checked, so any token value passes,
            // whereas Drive answers 401 to an invalid or expired token.
            if (ex.getRequestHeaders().getFirst("Authorization") == null) {
                send(ex, 401, error(401, "Login Required"));
            } else if (method.equals("GET") && id == null) {
                // The q, spaces, orderBy and paging parameters are ignored, so every stored file
                // comes back in one page with no nextPageToken, whereas Drive filters by q and
                // pages the list.
                JsonArray files = new JsonArray();
                File[] dirs = folder.listFiles(File::isDirectory);
                // The newest file comes first.
                Arrays.sort(dirs, Comparator.comparingLong((File d) -> content(d).lastModified()).reversed());
                for (File d : dirs) files.add(metadata(d));
                JsonObject list = new JsonObject();
                list.add("files", files);
                send(ex, 200, list);
            } else if (id != null && !new File(folder, id).isDirectory()) {
                send(ex, 404, error(404, "File not found: " + id));
            } else if (method.equals("GET") && query.contains("alt=media")) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(content(new File(folder, id)).toPath()));
            } else if (method.equals("GET")) {
                send(ex, 200, metadata(new File(folder, id)));
            } else if (method.equals("DELETE")) {
                deleteDir(new File(folder, id));
                send(ex, 204, "application/json", new byte[0]);
            } else if (method.equals("POST") || method.equals("PATCH")) {
                upload(ex, id);
            } else {
                send(ex, 405, error(405, method));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(400, String.valueOf(e)));
        }
    }

    /** Creates a file (POST, no id) or replaces its name and content (PATCH). */
    private void upload(HttpExchange ex, String id) throws IOException {
        byte[] body = body(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject meta = new JsonObject();
        byte[] data = body;
        if (type != null && type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            byte[][] parts = parts(body, boundary);
            meta = JsonParser.parseString(new String(parts[0], StandardCharsets.UTF_8)).getAsJsonObject();
            data = parts.length > 1 ? parts[1] : new byte[0];
        } else if (type != null && type.startsWith("application/json")) {
            meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            data = null;
        }
        File dir = new File(folder, id == null ? UUID.randomUUID().toString().replace("-", "") : id);
        File old = id == null ? null : content(dir);
        String name = meta.has("name") ? meta.get("name").getAsString() : old != null ? old.getName() : "Untitled";
        if (data == null) data = old != null ? Files.readAllBytes(old.toPath()) : new byte[0];
        if (old != null) old.delete();
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
        send(ex, 200, metadata(dir));
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The bodies of a multipart message, without their headers. */
    private static byte[][] parts(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        java.util.List<byte[]> parts = new java.util.ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = next - 2; // the CRLF before the delimiter belongs to it
            parts.add(Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4)));
            at = next;
        }
        return parts.toArray(new byte[0][]);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static File content(File dir) {
        File[] files = dir.listFiles(File::isFile);
        return files == null || files.length == 0 ? null : files[0];
    }

    private static JsonObject metadata(File dir) {
        File f = content(dir);
        JsonObject o = new JsonObject();
        // The fields parameter is ignored, so this same set of properties always comes back, with
        // mimeType and parents set to the same values for every file; Drive returns only the
        // fields asked for and keeps the MIME type and parents given when the file was created.
        o.addProperty("kind", "drive#file");
        o.addProperty("id", dir.getName());
        o.addProperty("name", f.getName());
        o.addProperty("mimeType", "application/octet-stream");
        o.addProperty("size", String.valueOf(f.length()));
        o.addProperty("modifiedTime", Instant.ofEpochMilli(f.lastModified()).toString());
        JsonArray parents = new JsonArray();
        parents.add("appDataFolder");
        o.add("parents", parents);
        return o;
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonObject json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, code == 204 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (code != 204) out.write(data);
        }
    }
}
