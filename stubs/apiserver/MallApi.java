// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Mall endpoints: the goods list (MallDP.getMallWork) and the user's own shop
// (MyShopDP.getShopDetail).
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class MallApi {
    /** Any code but 1000/1001/1002 makes MyShopDP.getShopDetail open ShopSet to create a shop. */
    static final String NO_SHOP = "1003";

    private MallApi() {}

    static void register(ApiServer s) {
        s.route("commodityList", MallApi::commodityList);
        s.route("user/myShop", MallApi::myShop);
    }

    /**
     * Goods, paged (Page, 10 a page). Filters: type (1 work, 2 service), name (in the title),
     * cate_id (the category or its sub-categories). Order: new=1 newest first; sales_order and
     * cash_order 1 = high to low, 2 = low to high; otherwise by id.
     */
    static Reply commodityList(Req req) {
        Store st = req.store();
        String type = req.param("type", ""), name = req.param("name", ""), cate = req.param("cate_id", "");
        List<Row> goods = st.where("goods", g -> (type.isEmpty() || g.is("type", type))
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
}
