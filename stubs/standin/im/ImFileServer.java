// Stand-in for the IM module's file servers, reached over HTTP through StandIns by host name:
// chat attachment upload (R.string.fileupload_url, utils.FileUploader), attachment and image
// download (filedownload_url, imagedownload_url, utils.ChatContentDownLoad), avatars
// (albumdownload_url, utils.AlbumDownLoad), the first-login database (databasedownload_url,
// utils.DatabaseDownload) and the cloud disk (yun_url, utils.YunOperatorUtil). Uploaded bytes are
// kept in memory under a generated token.
//
// Paths on each installed host:
//   POST /upload?...[&token=]   multipart field "file" -> 200, body = file token
//   GET  /download?token=[&act=q]   the file (octet-stream + Content-Disposition); act=q only checks
//   GET  /image?token=&type=    the same bytes (no separate thumbnails)
//   GET  /album?contactid=&type=    404: no avatars
//   GET  /database?act=db       404: no prebuilt database (the app then syncs the contacts)
//   GET  /yun/token?imtoken=&code=   {"token"};  GET /yun/oauth: a page
//   POST /yun/save (form token, fileurl, filename) -> {"file_id","state","file_name"}
//   POST /yun/upload?token=&filename= (multipart "file") -> {"file_id","file_name"}
//   GET  /yun/preview?token=&file_id= -> {"url"};  GET /yun/file?file_id= -> the file
package standin.im;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import standin.StandIns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps uploaded files in two in-memory maps and serves them on every host it is routed for.
 * handle drops one trailing slash, parses the query with ImServer.query and picks a method by
 * path. The chat upload and the cloud-disk upload both read the first multipart part through
 * filePart, which scans the raw bytes for the boundary and for the blank line that ends the part
 * headers. Chat uploads are keyed by the query's token or by a fresh UUID without dashes, so
 * uploading again with the same token replaces the file. Cloud-disk entries get ids from a counter
 * that starts at 1, and /yun/save copies the bytes of a chat upload under such an id. The
 * cloud-disk paths only check that a token is present and non-empty, and answer 403 otherwise.
 */
public class ImFileServer {

    private final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
    private final Map<String, StoredFile> yunFiles = new ConcurrentHashMap<String, StoredFile>();
    private final AtomicLong yunIds = new AtomicLong();

    private static final class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** Serves the paths above on each given host. */
    public void install(StandIns standIns, String... hosts) {
        for (String host : hosts) {
            standIns.route(host, this::handle);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Map<String, String> q = ImServer.query(exchange.getRequestURI().getRawQuery());
        switch (path) {
        case "/upload":
            upload(exchange, q);
            break;
        case "/download":
        case "/image":
            download(exchange, files.get(String.valueOf(q.get("token"))), "q".equals(q.get("act")));
            break;
        case "/yun/token":
            String imToken = q.get("imtoken");
            JsonObject token = new JsonObject();
            token.addProperty("token", imToken == null || imToken.isEmpty() ? "" : "yun-" + imToken);
            json(exchange, token);
            break;
        case "/yun/oauth":
            StandIns.reply(exchange, 200, "text/html; charset=utf-8", "<html><body>云盘已授权</body></html>");
            break;
        case "/yun/save":
            yunSave(exchange);
            break;
        case "/yun/upload":
            yunUpload(exchange, q);
            break;
        case "/yun/preview":
            yunPreview(exchange, q);
            break;
        case "/yun/file":
            download(exchange, yunFiles.get(String.valueOf(q.get("file_id"))), false);
            break;
        default:
            // /album, /database and anything else
            StandIns.reply(exchange, 404, "text/plain", "not found");
            break;
        }
    }

    private void upload(HttpExchange exchange, Map<String, String> q) throws IOException {
        StoredFile part = "POST".equals(exchange.getRequestMethod()) ? filePart(exchange) : null;
        if (part == null) {
            StandIns.reply(exchange, 400, "text/plain", "multipart field \"file\" expected");
            return;
        }
        String token = q.get("token");
        if (token == null || token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        String name = part.name != null ? part.name : q.containsKey("filename") ? q.get("filename") : token;
        files.put(token, new StoredFile(name, part.bytes));
        StandIns.reply(exchange, 200, "text/plain", token);
    }

    private void download(HttpExchange exchange, StoredFile file, boolean checkOnly) throws IOException {
        if (file == null) {
            StandIns.reply(exchange, 404, "text/plain", "no such file");
        } else if (checkOnly) {
            StandIns.reply(exchange, 200, "text/plain", "ok");
        } else {
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=" + URLEncoder.encode(file.name, "UTF-8"));
            StandIns.reply(exchange, 200, "application/octet-stream", file.bytes);
        }
    }

    private void yunSave(HttpExchange exchange) throws IOException {
        Map<String, String> form = ImServer.query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!authorized(exchange, form.get("token"))) {
            return;
        }
        StoredFile file = files.get(String.valueOf(form.get("fileurl")));
        if (file == null) {
            StandIns.reply(exchange, 404, "text/plain", "no such file");
            return;
        }
        String name = form.get("filename") == null || form.get("filename").isEmpty() ? file.name : form.get("filename");
        String id = String.valueOf(yunIds.incrementAndGet());
        yunFiles.put(id, new StoredFile(name, file.bytes));
        JsonObject json = new JsonObject();
        json.addProperty("file_id", id);
        json.addProperty("state", "saved");
        json.addProperty("file_name", name);
        json(exchange, json);
    }

    private void yunUpload(HttpExchange exchange, Map<String, String> q) throws IOException {
        if (!authorized(exchange, q.get("token"))) {
            return;
        }
        StoredFile part = "POST".equals(exchange.getRequestMethod()) ? filePart(exchange) : null;
        if (part == null) {
            StandIns.reply(exchange, 400, "text/plain", "multipart field \"file\" expected");
            return;
        }
        String name = q.get("filename") != null ? q.get("filename") : part.name;
        String id = String.valueOf(yunIds.incrementAndGet());
        yunFiles.put(id, new StoredFile(name, part.bytes));
        JsonObject json = new JsonObject();
        json.addProperty("file_id", id);
        json.addProperty("file_name", name);
        json(exchange, json);
    }

    private void yunPreview(HttpExchange exchange, Map<String, String> q) throws IOException {
        if (!authorized(exchange, q.get("token"))) {
            return;
        }
        String id = String.valueOf(q.get("file_id"));
        if (!yunFiles.containsKey(id)) {
            StandIns.reply(exchange, 404, "text/plain", "no such file");
            return;
        }
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        JsonObject json = new JsonObject();
        json.addProperty("url", "http://" + host + "/yun/file?file_id=" + id);
        json(exchange, json);
    }

    private static boolean authorized(HttpExchange exchange, String yunToken) throws IOException {
        if (yunToken == null || yunToken.isEmpty()) {
            StandIns.reply(exchange, 403, "text/plain", "cloud disk token expected");
            return false;
        }
        return true;
    }

    private static void json(HttpExchange exchange, JsonObject json) throws IOException {
        StandIns.reply(exchange, 200, "application/json; charset=utf-8", json.toString());
    }

    /** The first part of a multipart/form-data body: its file name (or null) and bytes. */
    private static StoredFile filePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        int headersEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = headersEnd < 0 ? -1
                : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
        if (end < 0) {
            return null;
        }
        String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        return new StoredFile(m.find() ? m.group(1) : null, Arrays.copyOfRange(body, headersEnd + 4, end));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int k = 0; k < needle.length; k++) {
                if (hay[i + k] != needle[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
