// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Mall endpoints: goods and shop lists, service providers and lists by category
// (MallDP, GoodDP, ClassifyDP), a good's content and comments (WorkDetailDP), the user's own shop
// (MyShopDP.getShopDetail), and the views and rules the shop and order endpoints share.
package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class MallApi {
    /** Any code but 1000/1001/1002 makes MyShopDP.getShopDetail open ShopSet to create a shop. */
    static final String NO_SHOP = "1003";

    private MallApi() {}

    static void register(ApiServer s) {
        s.route("commodityList", MallApi::commodityList);
        s.route("user/myShop", MallApi::myShop);
        s.route("shopList", MallApi::shopList);
        s.route("user/hotShop", MallApi::hotShop);
        s.route("user/hotService", MallApi::hotService);
        s.route("user/serviceList", MallApi::serviceList);
        s.route("user/serviceByCate", MallApi::serviceByCate);
        s.route("task/taskByCate", MallApi::taskByCate);
        s.route("shop/goodContent", MallApi::goodContent);
        s.route("shop/goodDetail", MallApi::goodDetail);
        s.route("shop/goodComment", MallApi::goodComment);
    }

    /**
     * Goods of open shops, paged (Page, 10 a page). Filters: type (1 work, 2 service), name (in the title),
     * cate_id (the category or its sub-categories). Order: new=1 newest first; sales_order and
     * cash_order 1 = high to low, 2 = low to high; otherwise by id.
     */
    static Reply commodityList(Req req) {
        Store st = req.store();
        String type = req.param("type", ""), name = req.param("name", ""), cate = req.param("cate_id", "");
        List<Row> goods = st.where("goods", g -> (type.isEmpty() || g.is("type", type)) && shopOpen(st, g.str("shop_id"))
                && (name.isEmpty() || g.str("title").contains(name))
                && (cate.isEmpty() || g.is("cate_id", cate) || parentCate(st, g.str("cate_id")).equals(cate)));
        Comparator<Row> order = Comparator.comparingInt(g -> g.num("id"));
        if (req.intParam("new", 0) == 1) order = Comparator.comparing((Row g) -> g.str("created_at")).reversed().thenComparing(order);
        order = direction(req.intParam("sales_order", 0), Comparator.comparingInt((Row g) -> g.num("sales_num")), order);
        order = direction(req.intParam("cash_order", 0), Comparator.comparing((Row g) -> g.dec("cash")), order);
        goods.sort(order);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row g : goods) items.add(goodsView(st, g));
        return Reply.ok(Page.of(items, req));
    }

    /** 1 = descending, 2 = ascending, else keep the order given. */
    private static Comparator<Row> direction(int flag, Comparator<Row> by, Comparator<Row> then) {
        if (flag == 1) return by.reversed().thenComparing(then);
        if (flag == 2) return by.thenComparing(then);
        return then;
    }

    /**
     * Open shops, paged. Filters: name (in the shop name), cate_id (the shop's category or one of
     * its skill tags lies in it). Order: new=1 newest first; good_order 1 = most good comments
     * first, 2 = fewest; otherwise by id. Rows: shopItem.
     */
    static Reply shopList(Req req) {
        Store st = req.store();
        String name = req.param("name", ""), cate = req.param("cate_id", "");
        List<Row> shops = openShops(st, s -> s.str("shop_name").contains(name) && (cate.isEmpty() || shopInCate(st, s, cate)));
        Comparator<Row> order = Comparator.comparingInt(s -> s.num("id"));
        if (req.intParam("new", 0) == 1) order = Comparator.comparing((Row s) -> s.str("created_at")).reversed().thenComparing(order);
        order = direction(req.intParam("good_order", 0), Comparator.comparingLong((Row s) -> good(shopComments(st, s))), order);
        shops.sort(order);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row s : shops) items.add(shopItem(st, s));
        return Reply.ok(Page.of(items, req));
    }

    /** The five open shops with the most good comments (then most sales): shopItem plus tags (tag names, comma-joined). */
    static Reply hotShop(Req req) {
        Store st = req.store();
        List<Row> shops = openShops(st, s -> true);
        shops.sort(Comparator.comparingLong((Row s) -> good(shopComments(st, s))).thenComparingInt(s -> sales(st, s, "1")).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row s : shops.subList(0, Math.min(5, shops.size()))) {
            Map<String, Object> m = shopItem(st, s);
            m.put("tags", String.join(",", tagNames(shopTags(st, s))));
            items.add(m);
        }
        return Reply.ok(items);
    }

    /**
     * The five service providers (owners of open shops) with the most service sales: id = shop id,
     * recommend_id = uid, recommend_name, recommend_pic (avatar), percent, tags [{tag_name}].
     */
    static Reply hotService(Req req) {
        Store st = req.store();
        List<Row> shops = openShops(st, s -> true);
        shops.sort(Comparator.comparingInt((Row s) -> sales(st, s, "2")).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row s : shops.subList(0, Math.min(5, shops.size()))) {
            Map<String, Object> p = provider(st, s, shopTags(st, s));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.id());
            m.put("recommend_id", p.get("id"));
            m.put("recommend_name", p.get("name"));
            m.put("recommend_pic", p.get("avatar"));
            m.put("percent", p.get("percent"));
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Row t : shopTags(st, s)) tags.add(t.pick("id", "tag_name"));
            m.put("tags", tags);
            items.add(m);
        }
        return Reply.ok(items);
    }

    /** Service providers, paged (provider rows). Filters: type (shop type), category (as shopList's cate_id), name (in the nickname). */
    static Reply serviceList(Req req) {
        Store st = req.store();
        String type = req.param("type", ""), cate = req.param("category", ""), name = req.param("name", "");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row s : openShops(st, s -> (type.isEmpty() || s.is("type", type)) && (cate.isEmpty() || shopInCate(st, s, cate))
                && owner(st, s).str("nickname").contains(name))) {
            items.add(provider(st, s, shopTags(st, s)));
        }
        return Reply.ok(Page.of(items, req));
    }

    /** Providers with skill tags in category cate_id (needed), paged: provider rows with only those tags, tags_id the first. */
    static Reply serviceByCate(Req req) {
        Store st = req.store();
        String cate = req.need("cate_id");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row s : openShops(st, s -> true)) {
            List<Row> tags = shopTags(st, s);
            tags.removeIf(t -> !inCate(st, t.str("cate_id"), cate));
            if (!tags.isEmpty()) items.add(provider(st, s, tags));
        }
        return Reply.ok(Page.of(items, req));
    }

    /** Published tasks (all but drafts) in category cate_id (or its sub-categories), newest first (TaskApi.taskView rows). */
    static Reply taskByCate(Req req) {
        Store st = req.store();
        String cate = req.need("cate_id");
        List<Row> tasks = st.where("task", t -> !t.is("status", TaskApi.DRAFT) && inCate(st, t.str("cate_id"), cate));
        tasks.sort(Comparator.comparing((Row t) -> t.str("created_at")).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row t : tasks) items.add(TaskApi.taskView(st, t));
        return Reply.ok(items);
    }

    /**
     * A good's content: goodsView plus desc, comments_num, good_comment, percent, username (owner's
     * nickname) and the mean speed/quality/attitude scores of its comments (5.0 without any).
     * 1021 without id or type, 1022 no such good of that type, 1023 its shop is closed.
     */
    static Reply goodContent(Req req) {
        Store st = req.store();
        Row g = goodOf(req, "1021", "1022");
        if (!shopOpen(st, g.str("shop_id"))) return Reply.error("1023", "店铺已关闭");
        List<Row> cs = goodComments(st, g);
        Map<String, Object> m = goodsView(st, g);
        m.put("desc", desc(st, g));
        m.put("comments_num", cs.size());
        m.put("good_comment", good(cs));
        m.put("percent", percent(cs));
        m.put("username", owner(st, st.byId("shop", g.str("shop_id"))).str("nickname"));
        for (String score : List.of("speed_score", "quality_score", "attitude_score")) {
            m.put(score, cs.isEmpty() ? "5.0" : AccountApi.mean(cs, score));
        }
        return Reply.ok(m);
    }

    /** A good's description: id, shop_id, uid, desc. 1017 without id/type or no such good. */
    static Reply goodDetail(Req req) {
        Row g = goodOf(req, "1017", "1017");
        Map<String, Object> m = g.pick("id", "shop_id", "uid");
        m.put("desc", desc(req.store(), g));
        return Reply.ok(m);
    }

    /**
     * A good's comments (goodComments), newest first, paged, in commentInfo (the empty list when none pass the
     * filter); sorts 1/2/3 keeps good/middle/bad ones. Rows: id, uid, comment_desc, created_at, name,
     * avatar (of the commenter), total_score (mean of the three), cash, unit. Also good_num,
     * middle_num, bad_num over all its comments. 1017 without id or type, 1018 no such good.
     */
    static Reply goodComment(Req req) {
        Store st = req.store();
        Row g = goodOf(req, "1017", "1018");
        List<Row> cs = goodComments(st, g);
        int sorts = req.intParam("sorts", 0);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row c : cs) {
            if (sorts >= 1 && sorts <= 3 && !c.is("type", sorts)) continue;
            Map<String, Object> m = commentView(st, c);
            m.put("total_score", c.dec("speed_score").add(c.dec("quality_score")).add(c.dec("attitude_score"))
                    .divide(BigDecimal.valueOf(3), 1, RoundingMode.HALF_UP).toString());
            m.put("cash", g.str("cash"));
            m.put("unit", g.str("unit"));
            items.add(m);
        }
        items.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("created_at")).reversed());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("good_num", cs.stream().filter(c -> c.is("type", GOOD)).count());
        data.put("middle_num", cs.stream().filter(c -> c.is("type", 2)).count());
        data.put("bad_num", cs.stream().filter(c -> c.is("type", 3)).count());
        data.put("commentInfo", items.isEmpty() ? List.of() : Page.of(items, req));
        return Reply.ok(data);
    }

    /** The user's shop with city_name and cate_name; NO_SHOP when the user has none. */
    static Reply myShop(Req req) {
        Row u = req.user();
        Row shop = req.store().first("shop", "uid", u.id());
        if (shop == null) return Reply.error(NO_SHOP, "您还没有开通店铺");
        return Reply.ok(shopView(req.store(), shop));
    }

    // ---- views shared by mall endpoints ----

    /** All goods fields plus city_name (of its shop) and cate_name. */
    static Map<String, Object> goodsView(Store st, Row g) {
        Map<String, Object> m = g.view();
        Row shop = st.byId("shop", g.str("shop_id"));
        m.put("city_name", shop == null ? "" : areaName(st, shop.str("city")));
        m.put("cate_name", cateName(st, g.str("cate_id")));
        return m;
    }

    /** All shop fields plus province_name, city_name and cate_name. */
    static Map<String, Object> shopView(Store st, Row shop) {
        Map<String, Object> m = shop.view();
        m.put("province_name", areaName(st, shop.str("province")));
        m.put("city_name", areaName(st, shop.str("city")));
        m.put("cate_name", cateName(st, shop.str("cate_id")));
        return m;
    }

    static String cateName(Store st, String id) {
        Row c = st.byId("cate", id);
        return c == null ? "" : c.str("name");
    }

    static String parentCate(Store st, String id) {
        Row c = st.byId("cate", id);
        return c == null ? "" : c.str("pid");
    }

    static String areaName(Store st, String id) {
        Row a = st.byId("area", id);
        return a == null ? "" : a.str("name");
    }

    // ---- shops, providers and comments, shared with ShopApi and OrderApi ----

    /** goods_comment type of a good comment (2 middle, 3 bad). */
    static final String GOOD = "1";

    /** Open shops (status 1) that pass the test, by id. */
    static List<Row> openShops(Store st, Predicate<Row> test) {
        return st.where("shop", s -> s.is("status", 1) && test.test(s));
    }

    static boolean shopOpen(Store st, String shopId) {
        return !openShops(st, s -> s.is("id", shopId)).isEmpty();
    }

    static Row owner(Store st, Row shop) {
        Row u = st.byId("user", shop.str("uid"));
        return u == null ? new Row() : u;
    }

    /** True when the category is cate or one of its sub-categories. */
    static boolean inCate(Store st, String id, String cate) {
        return id.equals(cate) || parentCate(st, id).equals(cate);
    }

    static boolean shopInCate(Store st, Row shop, String cate) {
        return inCate(st, shop.str("cate_id"), cate) || shopTags(st, shop).stream().anyMatch(t -> inCate(st, t.str("cate_id"), cate));
    }

    /** The shop's skill tags (skill_tag rows named by its shop_tag rows). */
    static List<Row> shopTags(Store st, Row shop) {
        List<Row> tags = new ArrayList<>();
        for (Row link : st.where("shop_tag", "shop_id", shop.id())) {
            Row t = st.byId("skill_tag", link.str("tag_id"));
            if (t != null) tags.add(t);
        }
        return tags;
    }

    static List<String> tagNames(List<Row> tags) {
        List<String> names = new ArrayList<>();
        for (Row t : tags) names.add(t.str("tag_name"));
        return names;
    }

    /** Sum of sales_num over the shop's goods of a type (1 work, 2 service). */
    static int sales(Store st, Row shop, String type) {
        int n = 0;
        for (Row g : st.where("goods", g -> g.is("shop_id", shop.id()) && g.is("type", type))) n += g.num("sales_num");
        return n;
    }

    /** The buyers' comments on the shop's goods (goodComments). */
    static List<Row> shopComments(Store st, Row shop) {
        List<Row> out = new ArrayList<>();
        for (Row g : st.where("goods", "shop_id", shop.id())) out.addAll(goodComments(st, g));
        return out;
    }

    /**
     * The buyers' comments on a good as goods_comment rows (id, uid, type, the three scores,
     * comment_desc, created_at): a work's goods_comment rows; for a service, the employers'
     * evaluations of its hires (employ rows with its service_id).
     */
    static List<Row> goodComments(Store st, Row g) {
        if (g.is("type", 1)) return st.where("goods_comment", "goods_id", g.id());
        List<Row> out = new ArrayList<>();
        for (Row e : st.where("employ", "service_id", g.id())) {
            for (Row ev : ManuscriptApi.evaluations(st, "employ_id", e.id(), e.str("employer_uid"))) {
                Row c = new Row(ev);
                out.add(c.set("uid", ev.str("from_uid")).set("comment_desc", ev.str("comment")).set("goods_id", g.id()));
            }
        }
        return out;
    }

    static long good(List<Row> comments) {
        return comments.stream().filter(c -> c.is("type", GOOD)).count();
    }

    /** Whole percent of good comments; 100 without comments. */
    static long percent(List<Row> comments) {
        return comments.isEmpty() ? 100 : good(comments) * 100 / comments.size();
    }

    /** A shop as lists show it: shopView plus total_comment, good_comment and isEnterprise (1 for type 2). */
    static Map<String, Object> shopItem(Store st, Row shop) {
        Map<String, Object> m = shopView(st, shop);
        List<Row> cs = shopComments(st, shop);
        m.put("total_comment", cs.size());
        m.put("good_comment", good(cs));
        m.put("isEnterprise", shop.is("type", 2) ? 1 : 0);
        return m;
    }

    /** A service provider, the owner of the shop: id (uid), name (nickname), avatar, percent, tags (names, comma-joined), tags_id (the first). */
    static Map<String, Object> provider(Store st, Row shop, List<Row> tags) {
        Row u = owner(st, shop);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", shop.str("uid"));
        m.put("name", u.str("nickname"));
        m.put("avatar", u.str("avatar"));
        m.put("percent", percent(shopComments(st, shop)));
        m.put("tags", String.join(",", tagNames(tags)));
        m.put("tags_id", tags.isEmpty() ? "" : tags.get(0).id());
        return m;
    }

    /** A comment's fields plus the commenter's name (nickname) and avatar. */
    static Map<String, Object> commentView(Store st, Row c) {
        Map<String, Object> m = c.view();
        Row u = st.byId("user", c.str("uid"));
        m.put("name", u == null ? "" : u.str("nickname"));
        m.put("avatar", u == null ? "" : u.str("avatar"));
        return m;
    }

    /** The good of params id and type; ApiError missing without them, unknown when there is no such good. */
    static Row goodOf(Req req, String missing, String unknown) {
        String id = req.param("id", ""), type = req.param("type", "");
        if (id.isEmpty() || type.isEmpty()) throw new ApiError(missing, "传送参数不能为空");
        Row g = req.store().first("goods", "id", id);
        if (g == null || !g.is("type", type)) throw new ApiError(unknown, "作品不存在");
        return g;
    }

    /** A good's description (its goods_desc row), "" without one. */
    static String desc(Store st, Row g) {
        Row d = st.first("goods_desc", "goods_id", g.id());
        return d == null ? "" : d.str("desc");
    }
}
