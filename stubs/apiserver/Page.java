// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Paging helper: {"total":n,"per_page":p,"current_page":c,"last_page":l,"data":[...]}.
package apiserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Page {
    public static final int PER_PAGE = 10;

    private Page() {}

    /** Page number from param "page" (1-based, default 1), size from "per_page" (default 10). */
    public static Map<String, Object> of(List<?> items, Req req) {
        return of(items, req.intParam("page", 1), req.intParam("per_page", PER_PAGE));
    }

    public static Map<String, Object> of(List<?> items, int page, int perPage) {
        page = Math.max(page, 1);
        perPage = perPage > 0 ? perPage : PER_PAGE;
        int from = Math.min((page - 1) * perPage, items.size());
        int to = Math.min(from + perPage, items.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", items.size());
        m.put("per_page", perPage);
        m.put("current_page", page);
        m.put("last_page", Math.max(1, (items.size() + perPage - 1) / perPage));
        m.put("data", items.subList(from, to));
        return m;
    }
}
