// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Paging helper: {"data":[...]}, PER_PAGE items a page.
package apiserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Page {
    public static final int PER_PAGE = 10;

    private Page() {}

    /** Page number from param "page" (1-based, default 1). */
    public static Map<String, Object> of(List<?> items, Req req) {
        return of(items, req.intParam("page", 1));
    }

    public static Map<String, Object> of(List<?> items, int page) {
        int from = Math.min((Math.max(page, 1) - 1) * PER_PAGE, items.size());
        int to = Math.min(from + PER_PAGE, items.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", items.subList(from, to));
        return m;
    }
}
