// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. The in-memory state: named tables of Rows (user, shop, goods, cate, area, message,
// evaluation, ... one per seed section), login tokens and stored files. Fresh from seed.txt on each start.
package apiserver;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> user id
    private final Map<String, Upload> files = new LinkedHashMap<>(); // name -> file
    private final String fileBase;                                   // http://127.0.0.1:<port>/files
    private final SecureRandom random = new SecureRandom();
    private int fileSeq;

    Store(String fileBase) {
        this.fileBase = fileBase;
    }

    /**
     * Seed format, one record a line: {@code table|field=value|field=value}. Blank lines and lines
     * starting with # are skipped. In values, {@code \|} is a literal bar, {@code \n} a newline,
     * {@code \\} a backslash, and {@code {files}} becomes the server's file base (so
     * {@code {files}/a.png} is a served URL). Section {@code file|name=..|base64=..} holds a file
     * served at /files/name instead of a table row.
     */
    static Store load(Path seed, String fileBase) throws IOException {
        Store s = new Store(fileBase);
        int lineNo = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.strip().startsWith("#")) continue;
            List<String> cells = splitCells(line.strip());
            Row row = new Row();
            for (String cell : cells.subList(1, cells.size())) {
                int eq = cell.indexOf('=');
                if (eq < 0) throw new IOException(seed + ":" + lineNo + ": expected field=value, got " + cell);
                row.put(cell.substring(0, eq), cell.substring(eq + 1).replace("{files}", fileBase));
            }
            String table = cells.get(0);
            if (table.equals("file")) {
                String name = row.str("name");
                s.files.put(name, new Upload(name, contentType(name), Base64.getDecoder().decode(row.str("base64"))));
            } else {
                s.insert(table, row);
            }
        }
        return s;
    }

    private static List<String> splitCells(String line) {
        List<String> cells = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                char n = line.charAt(++i);
                cur.append(n == 'n' ? '\n' : n);
            } else if (c == '|') {
                cells.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        cells.add(cur.toString());
        return cells;
    }

    // ---- tables ----

    /** The live list of a table's rows (empty, and created, if the table has none yet). */
    public List<Row> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    public Row byId(String table, Object id) {
        return first(table, "id", id);
    }

    public Row first(String table, String field, Object value) {
        for (Row r : rows(table)) if (r.is(field, value)) return r;
        return null;
    }

    public List<Row> where(String table, String field, Object value) {
        return where(table, r -> r.is(field, value));
    }

    public List<Row> where(String table, Predicate<Row> test) {
        List<Row> out = new ArrayList<>();
        for (Row r : rows(table)) if (test.test(r)) out.add(r);
        return out;
    }

    /** Adds the row; without an id it gets the table's highest numeric id + 1. Returns the row. */
    public Row insert(String table, Row row) {
        List<Row> list = rows(table);
        if (row.str("id").isEmpty()) {
            int max = 0;
            for (Row r : list) max = Math.max(max, r.num("id"));
            row.set("id", max + 1);
        }
        list.add(row);
        return row;
    }

    public boolean remove(String table, Object id) {
        return rows(table).removeIf(r -> r.is("id", id));
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- tokens ----

    /** Issues a new random token for the user (earlier tokens of the user stay valid). */
    public String login(Row user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, user.id());
        return token;
    }

    /** The user the token belongs to, or null. */
    public Row userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : byId("user", uid);
    }

    public void logout(String token) {
        tokens.remove(token);
    }

    // ---- files ----

    /** Stores an uploaded file under a new unique name and returns its absolute URL. */
    public String saveFile(Upload f) {
        String base = f.filename() == null ? "" : f.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (++fileSeq) + "_" + (base.isEmpty() ? "upload" : base);
        String type = contentType(name);
        if (type.equals("application/octet-stream") && f.contentType() != null) type = f.contentType();
        files.put(name, new Upload(name, type, f.bytes()));
        return fileUrl(name);
    }

    public Upload file(String name) {
        return files.get(name);
    }

    public String fileUrl(String name) {
        return fileBase + "/" + name;
    }

    static String contentType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }
}
