// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Shop endpoints: a shop's detail, works, services, cases and collecting it
// (ShopDetailDP, MallDP.getShopColl), and the user's own shop: info, enterprise auth, status,
// background and skills (MyShopDP).
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopApi {
    private ShopApi() {}

    static void register(ApiServer s) {
        s.route("shop/detail", ShopApi::detail);
        s.route("shop/workList", req -> goodsList(req, "1"));
        s.route("shop/serviceList", req -> goodsList(req, "2"));
        s.route("shop/successList", ShopApi::successList);
        s.route("shop/collectStatus", ShopApi::collectStatus);
        s.route("shop/collect", ShopApi::collect);
        s.route("shop/cancelCollect", ShopApi::cancelCollect);
        s.route("shop/myCollect", ShopApi::myCollect);
        s.route("user/getShop", ShopApi::getShop);
        s.route("user/postShopInfo", ShopApi::postShopInfo);
        s.route("user/enterpriseAuth", ShopApi::enterpriseAuth);
        s.route("user/changeShopStatus", ShopApi::changeShopStatus);
        s.route("user/saveShopBg", ShopApi::saveShopBg);
        s.route("user/getShopSkill", ShopApi::getShopSkill);
    }

    /** The open shop of param shop_id, or ApiError 1003 with the given data. */
    private static Row openShop(Req req, Object errorData) {
        Row shop = req.store().byId("shop", req.param("shop_id", ""));
        if (shop == null || !shop.is("status", 1)) throw new ApiError("1003", "店铺不存在或已关闭", errorData);
        return shop;
    }

    private static Map<String, Object> noRows() {
        return Page.of(List.of(), 1);
    }

    /** An open shop: shopItem plus username (owner's nickname) and cate_name = its skill tag names (array). */
    static Reply detail(Req req) {
        Store st = req.store();
        Row shop = openShop(req, new LinkedHashMap<>());
        Map<String, Object> m = MallApi.shopItem(st, shop);
        m.put("username", MallApi.owner(st, shop).str("nickname"));
        m.put("cate_name", MallApi.tagNames(MallApi.shopTags(st, shop)));
        return Reply.ok(m);
    }

    /** An open shop's goods of a type, paged: works by sales then newest, services newest first (goodsView rows). */
    static Reply goodsList(Req req, String type) {
        Store st = req.store();
        Row shop = openShop(req, noRows());
        List<Row> goods = st.where("goods", g -> g.is("shop_id", shop.id()) && g.is("type", type));
        Comparator<Row> newest = Comparator.comparing((Row g) -> g.str("created_at")).reversed();
        goods.sort(type.equals("1") ? Comparator.comparingInt((Row g) -> g.num("sales_num")).reversed().thenComparing(newest) : newest);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row g : goods) items.add(MallApi.goodsView(st, g));
        return Reply.ok(Page.of(items, req));
    }

    /** The cases of an open shop's owner, newest first, paged. */
    static Reply successList(Req req) {
        Store st = req.store();
        Row shop = openShop(req, noRows());
        List<Row> cases = st.where("cases", "uid", shop.str("uid"));
        cases.sort(Comparator.comparing((Row c) -> c.str("created_at")).reversed());
        return Reply.ok(Page.of(cases, req));
    }

    /** data.status 1 when the token's user collects the shop, else 0 (also without a token). */
    static Reply collectStatus(Req req) {
        Row u = req.userOrNull();
        Row focus = u == null ? null : focus(req.store(), u, req.param("shop_id", ""));
        return Reply.ok(Map.of("status", focus == null ? 0 : 1));
    }

    private static Row focus(Store st, Row u, String shopId) {
        return st.where("shop_focus", f -> f.is("uid", u.id()) && f.is("shop_id", shopId)).stream().findFirst().orElse(null);
    }

    /** Collects an open shop: 1007 for one's own shop, 1008 when already collected. */
    static Reply collect(Req req) {
        Row u = req.user();
        Store st = req.store();
        req.need("shop_id");
        Row shop = openShop(req, new LinkedHashMap<>());
        if (shop.is("uid", u.id())) return Reply.error("1007", "不能收藏自己的店铺");
        if (focus(st, u, shop.id()) != null) return Reply.error("1008", "已经收藏过该店铺");
        st.insert("shop_focus", Row.of("uid", u.id(), "shop_id", shop.id(), "created_at", Store.now()));
        return Reply.ok("收藏成功", new LinkedHashMap<>());
    }

    /** Drops the collection; 1009 when the user does not collect that shop. */
    static Reply cancelCollect(Req req) {
        Row u = req.user();
        Row focus = focus(req.store(), u, req.need("shop_id"));
        if (focus == null) return Reply.error("1009", "取消失败，未收藏该店铺");
        req.store().remove("shop_focus", focus.id());
        return Reply.ok("取消成功", new LinkedHashMap<>());
    }

    /** The open shops the user collects, latest collected first, paged (shopItem rows). */
    static Reply myCollect(Req req) {
        Row u = req.userOrNull();
        if (u == null) throw new ApiError(ApiError.BAD_TOKEN, "token无效，请重新登录", noRows());
        Store st = req.store();
        List<Row> focus = st.where("shop_focus", "uid", u.id());
        focus.sort(Comparator.comparing((Row f) -> f.str("created_at")).thenComparingInt(f -> f.num("id")).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row f : focus) {
            Row shop = st.byId("shop", f.str("shop_id"));
            if (shop != null && shop.is("status", 1)) items.add(MallApi.shopItem(st, shop));
        }
        return Reply.ok(Page.of(items, req));
    }

    // ---- the user's own shop ----

    private static Row myShopOrError(Req req) {
        Row shop = req.store().first("shop", "uid", req.user().id());
        if (shop == null) throw new ApiError(MallApi.NO_SHOP, "您还没有开通店铺");
        return shop;
    }

    /**
     * The shop's settings: shop_info (shopView with cate_name = skill tag names; {} without a shop)
     * and is_company_auth: 0 never applied, 1 passed, 2 waiting for review (the latest enterprise_auth row).
     */
    static Reply getShop(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row shop = st.first("shop", "uid", u.id());
        Map<String, Object> info = new LinkedHashMap<>();
        if (shop != null) {
            info = MallApi.shopView(st, shop);
            info.put("cate_name", MallApi.tagNames(MallApi.shopTags(st, shop)));
        }
        List<Row> auths = st.where("enterprise_auth", "uid", u.id());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shop_info", info);
        data.put("is_company_auth", auths.isEmpty() ? 0 : auths.get(auths.size() - 1).is("status", 1) ? 1 : 2);
        return Reply.ok(data);
    }

    /**
     * Opens the user's shop (no shop yet) or edits it (id = its id, else 1002). shop_name (2 to 10
     * characters) and shop_desc needed; optional shop_pic (file), province and city (area ids), tags
     * (comma-separated skill_tag ids; the first one's top category becomes the shop's cate_id).
     */
    static Reply postShopInfo(Req req) {
        Row u = req.user();
        Store st = req.store();
        String name = req.need("shop_name"), desc = req.need("shop_desc");
        if (name.length() < 2 || name.length() > 10) return Reply.error(ApiError.BAD_INPUT, "店铺名称为2到10个字");
        Row shop = st.first("shop", "uid", u.id());
        if (shop != null && !shop.is("id", req.param("id", ""))) return Reply.error("1002", "编辑店铺缺少店铺id");
        List<Row> tags = new ArrayList<>();
        for (String id : req.param("tags", "").split(",")) {
            if (id.isBlank()) continue;
            Row t = st.byId("skill_tag", id.trim());
            if (t == null) return Reply.error(ApiError.BAD_INPUT, "技能标签不存在");
            tags.add(t);
        }
        String province = req.param("province", ""), city = req.param("city", "");
        if (!city.isEmpty() && (st.byId("area", province) == null || st.byId("area", city) == null)) {
            return Reply.error(ApiError.BAD_INPUT, "所在地区不存在");
        }
        if (shop == null) {
            shop = st.insert("shop", Row.of("uid", u.id(), "shop_name", name, "shop_desc", desc, "shop_pic", "", "shop_bg", "",
                    "cate_id", "", "province", "", "city", "", "type", 1, "status", 1, "created_at", Store.now()));
        }
        shop.set("shop_name", name).set("shop_desc", desc);
        Upload pic = req.file("shop_pic");
        if (pic != null) shop.set("shop_pic", st.saveFile(pic));
        if (!city.isEmpty()) shop.set("province", province).set("city", city);
        if (!tags.isEmpty()) {
            String shopId = shop.id();
            st.rows("shop_tag").removeIf(l -> l.is("shop_id", shopId));
            for (Row t : tags) st.insert("shop_tag", Row.of("shop_id", shopId, "tag_id", t.id()));
            String cate = tags.get(0).str("cate_id"), parent = MallApi.parentCate(st, cate);
            shop.set("cate_id", parent.isEmpty() || parent.equals("0") ? cate : parent);
        }
        return Reply.ok("保存成功", new LinkedHashMap<>());
    }

    /**
     * Applies for enterprise auth of the user's shop (all fields but website needed); it waits for
     * review. 1002 while an application waits or has passed.
     */
    static Reply enterpriseAuth(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row auth = Row.of("uid", u.id());
        for (String f : List.of("company_name", "cate_id", "employee_num", "business_license", "begin_at", "province", "city", "address", "file_id")) {
            auth.set(f, req.need(f));
        }
        myShopOrError(req);
        if (!st.where("enterprise_auth", "uid", u.id()).isEmpty()) return Reply.error("1002", "企业认证已提交，请勿重复申请");
        auth.set("website", req.param("website", "")).set("status", 0).set("created_at", Store.now());
        st.insert("enterprise_auth", auth);
        return Reply.ok("提交成功", new LinkedHashMap<>());
    }

    /** Closes an open shop or opens a closed one; data.msg says which. */
    static Reply changeShopStatus(Req req) {
        Row shop = myShopOrError(req);
        boolean open = !shop.is("status", 1);
        shop.set("status", open ? 1 : 2);
        return Reply.ok(Map.of("msg", open ? "店铺已开启" : "店铺已关闭"));
    }

    /** Stores file shop_bg as the shop's background; data.shop_bg its URL. */
    static Reply saveShopBg(Req req) {
        Row shop = myShopOrError(req);
        Upload f = req.file("shop_bg");
        if (f == null || f.bytes().length == 0) return Reply.error(ApiError.BAD_INPUT, "请选择背景图片");
        shop.set("shop_bg", req.store().saveFile(f));
        return Reply.ok("背景设置成功", Map.of("shop_bg", shop.str("shop_bg")));
    }

    /** all_tag: every skill tag (id, tag_name, cate_id); tags: the user's shop's ones. */
    static Reply getShopSkill(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row shop = st.first("shop", "uid", u.id());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("all_tag", st.rows("skill_tag"));
        data.put("tags", shop == null ? List.of() : MallApi.shopTags(st, shop));
        return Reply.ok(data);
    }
}
