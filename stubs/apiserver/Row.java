// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. One record of a Store table: field -> text value, in seed order; "id" is its key.
package apiserver;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class Row extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public Row() {
    }

    public Row(Map<String, String> fields) {
        super(fields);
    }

    /** Row.of("uid", 1, "title", "x"): values are stored as text (null as ""). */
    public static Row of(Object... keysAndValues) {
        Row r = new Row();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) r.set((String) keysAndValues[i], keysAndValues[i + 1]);
        return r;
    }

    public String id() {
        return str("id");
    }

    /** The value, or "" when absent. */
    public String str(String key) {
        String v = get(key);
        return v == null ? "" : v;
    }

    /** The value as an int, 0 when absent or not a number. */
    public int num(String key) {
        try {
            return (int) Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value as a decimal (money, scores), 0 when absent or not a number. */
    public BigDecimal dec(String key) {
        try {
            return new BigDecimal(str(key).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public Row set(String key, Object value) {
        put(key, value == null ? "" : value.toString());
        return this;
    }

    public boolean is(String key, Object value) {
        return str(key).equals(String.valueOf(value));
    }

    /** A copy of the given fields ("" for absent ones), ready for Json; add computed fields to it. */
    public Map<String, Object> pick(String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, str(k));
        return m;
    }

    /** A copy of all fields, ready for Json; add computed fields to it. */
    public Map<String, Object> view() {
        return new LinkedHashMap<>(this);
    }
}
