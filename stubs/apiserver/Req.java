// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. One request: parameters from the query string, a form-urlencoded body or a
// multipart/form-data body (text parts as params, file parts as Uploads), all UTF-8.
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {
    public final String method;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    private final ApiServer server;

    Req(ApiServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.method = ex.getRequestMethod();
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    // ---- for handlers ----

    public Store store() {
        return server.store();
    }

    /** The first value of the parameter, or null when absent. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** The parameter, or def when absent or empty. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** All values of a repeated parameter (e.g. name=a&name=b). */
    public List<String> params(String name) {
        return params.getOrDefault(name, List.of());
    }

    /** The parameter as an int, or def when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The parameter; when absent or empty throws ApiError 1001. */
    public String need(String name) {
        String v = param(name);
        if (v == null || v.isEmpty()) throw new ApiError(ApiError.BAD_INPUT, "缺少参数 " + name);
        return v;
    }

    /** The uploaded file of a multipart file part, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    public String token() {
        return param("token");
    }

    /** The user of the request's token; throws ApiError 1012 when the token is missing or unknown. */
    public Row user() {
        Row u = userOrNull();
        if (u == null) throw new ApiError(ApiError.BAD_TOKEN, "token无效，请重新登录");
        return u;
    }

    /** The user of the request's token, or null (for calls where the token is optional). */
    public Row userOrNull() {
        return store().userByToken(token());
    }

    /** Parameter names and values for the log, with passwords masked. */
    String describe() {
        StringBuilder sb = new StringBuilder();
        params.forEach((k, vs) -> vs.forEach(v -> sb.append(' ').append(k).append('=')
                .append(k.toLowerCase().contains("password") || k.toLowerCase().contains("pass") ? "***" : v)));
        files.forEach((k, f) -> sb.append(' ').append(k).append("=<file ").append(f.filename())
                .append(", ").append(f.bytes().length).append(" bytes>"));
        return sb.toString();
    }

    // ---- parsing ----

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** k=v&k=v; leading '?' are dropped (the app may send "path??k=v"). */
    private void parseUrlEncoded(String s) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            while (pair.startsWith("?")) pair = pair.substring(1);
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private void parseMultipart(byte[] body, String contentType) throws IOException {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) throw new IOException("multipart without boundary");
        byte[] delim = ("--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4));
            String disposition = "", partType = null;
            for (String h : headers.split("\r\n")) {
                int colon = h.indexOf(':');
                if (colon < 0) continue;
                String hn = h.substring(0, colon).trim().toLowerCase();
                if (hn.equals("content-disposition")) disposition = h.substring(colon + 1).trim();
                if (hn.equals("content-type")) partType = h.substring(colon + 1).trim();
            }
            Matcher nm = NAME.matcher(disposition);
            if (nm.find()) {
                Matcher fm = FILENAME.matcher(disposition);
                if (fm.find()) files.put(nm.group(1), new Upload(fm.group(1), partType, content));
                else add(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
