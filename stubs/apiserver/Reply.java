// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. A reply {"code":..,"message":..,"data":..}; data is any value Json.write takes.
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    public static final String OK = "1000";

    public final String code;
    public final String message;
    public final Object data;
    /** Fields that stand beside data at the reply's top level. */
    private final Map<String, Object> extra = new LinkedHashMap<>();

    public Reply(String code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** This reply with the fields put beside data. */
    public Reply with(Map<String, Object> fields) {
        extra.putAll(fields);
        return this;
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    public static Reply ok(String message, Object data) {
        return new Reply(OK, message, data);
    }

    /** Error with data {} (so clients doing new JSONObject(getString("data")) still reach their code check). */
    public static Reply error(String code, String message) {
        return new Reply(code, message, new LinkedHashMap<String, Object>());
    }

    public String toJson() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        m.putAll(extra);
        return Json.write(m);
    }
}
