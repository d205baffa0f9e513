// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Goods orders (WorkDP, OrderDP): buying a good, balance and third-party payment,
// the order detail for buyer and seller, confirm, rights and comment, and both sides' order lists.
// A goods_order row: uid (buyer), goods_id, title, cash, status, pay_type, created_at.
package apiserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OrderApi {
    /** goods_order status: 0 unpaid, 1 paid, 2 confirmed (to comment), 3 in rights, 4 commented (done). */
    static final int UNPAID = 0, PAID = 1, CONFIRMED = 2, RIGHTS = 3, DONE = 4;
    static final String[] LABEL = {"待付款", "已付款", "待评价", "维权中", "交易完成"};
    static final String[] BUTTON = {"等待支付", "处理作品", "给予评价", "维权中", "查看评价"};
    /** Hire (employ row) status as the service order lists show it (HireApi's 0 to 6). */
    static final String[] EMPLOY_LABEL = {"待受理", "工作中", "验收中", "待评价", "交易完成", "拒绝雇佣", "维权中"};
    /** goods_status filter 1 paid, 2 finished, 3 others; service_status 1 waiting, 2 working, 3 finished, 4 others. */
    static final Map<String, Set<Integer>> GOODS_FILTER = Map.of("1", Set.of(1), "2", Set.of(2, 4), "3", Set.of(0, 3));
    static final Map<String, Set<Integer>> SERVICE_FILTER = Map.of("1", Set.of(0), "2", Set.of(1, 2), "3", Set.of(3, 4), "4", Set.of(5, 6));
    /** finance action of a goods purchase (AccountApi's finance list), pay_type 1 = balance. */
    static final String ACTION_GOODS_BOUGHT = "6";

    private OrderApi() {}

    static void register(ApiServer s) {
        s.route("user/buyGoods", OrderApi::buyGoods);
        s.route("user/cashPayGoods", OrderApi::cashPayGoods);
        s.route("user/ThirdCashGoodsPay", OrderApi::thirdCashGoodsPay);
        s.route("user/buyGoodsDetail", OrderApi::buyGoodsDetail);
        s.route("user/saleGoodsDetail", OrderApi::saleGoodsDetail);
        s.route("user/confirmGoods", OrderApi::confirmGoods);
        s.route("user/rightGoods", OrderApi::rightGoods);
        s.route("user/commentGoods", OrderApi::commentGoods);
        s.route("user/getComment", OrderApi::getComment);
        s.route("user/myBuyGoods", req -> orderList(req, true));
        s.route("user/mySaleGoods", req -> orderList(req, false));
    }

    /**
     * Makes (or returns the waiting) unpaid order of goods_id for the user: data.order_id. 1003 no
     * such good, 1004 the user's own good, 1006 already bought.
     */
    static Reply buyGoods(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row g = st.byId("goods", req.need("goods_id"));
        if (g == null) return Reply.error("1003", "作品不存在");
        if (g.is("uid", u.id())) return Reply.error("1004", "您是商品发布人，无需购买");
        List<Row> mine = st.where("goods_order", o -> o.is("uid", u.id()) && o.is("goods_id", g.id()));
        Row order = mine.stream().filter(o -> o.is("status", UNPAID)).findFirst().orElse(null);
        if (order == null && !mine.isEmpty()) return Reply.error("1006", "已经购买该商品，无需继续购买");
        if (order == null) {
            order = st.insert("goods_order", Row.of("uid", u.id(), "goods_id", g.id(), "title", g.str("title"),
                    "cash", g.str("cash"), "status", UNPAID, "created_at", Store.now()));
        }
        return Reply.ok("订单生成成功", Map.of("order_id", order.id()));
    }

    /**
     * Pays the user's unpaid order from the balance (a finance record): 1002 no such
     * unpaid order of the user, then TaskApi.payFromBalance's 2013 wrong pay password, 2015 short balance.
     */
    static Reply cashPayGoods(Req req) {
        Row u = req.user();
        Store st = req.store();
        String orderId = req.need("order_id"), password = req.need("password");
        Row o = st.byId("goods_order", orderId);
        if (o == null || !o.is("uid", u.id()) || !o.is("status", UNPAID)) return Reply.error("1002", "订单不存在或已支付");
        TaskApi.payFromBalance(u, o.dec("cash"), password);
        o.set("status", PAID).set("pay_type", "balance");
        st.insert("finance", Row.of("uid", u.id(), "action", ACTION_GOODS_BOUGHT, "pay_type", 1, "pay_account", "", "pay_code", "",
                "cash", o.str("cash"), "created_at", Store.now()));
        Row g = st.byId("goods", o.str("goods_id"));
        if (g != null) g.set("sales_num", g.num("sales_num") + 1);
        return Reply.ok("支付成功", new LinkedHashMap<>());
    }

    /**
     * Third-party payment (billing: the order stays unpaid): pay_type alipay answers data.payParam,
     * wechat data.params, the pay string. 1072 no such unpaid order, 1071 not the user's or another pay type.
     */
    static Reply thirdCashGoodsPay(Req req) {
        Row u = req.user();
        Row o = req.store().byId("goods_order", req.need("order_id"));
        if (o == null || !o.is("status", UNPAID)) return Reply.error("1072", "订单不存在或已经支付");
        String type = req.param("pay_type", "");
        if (!o.is("uid", u.id()) || !(type.equals("alipay") || type.equals("wechat"))) return Reply.error("1071", "非法操作");
        return Reply.ok("确认支付", TaskApi.payString(o.set("pay_type", type)));
    }

    /** The order of param order_id whose buyer (or else seller) is the user; 1003 otherwise. */
    private static Row order(Req req, Row u, boolean buyer) {
        Store st = req.store();
        Row o = st.byId("goods_order", req.need("order_id"));
        Row g = o == null ? null : st.byId("goods", o.str("goods_id"));
        if (g == null || !(buyer ? o.is("uid", u.id()) : g.is("uid", u.id()))) throw new ApiError("1003", "参数错误");
        return o;
    }

    /** id, buy_uid, cash, status (number), goods_id, title, unit, cover, sales_num, uid (seller), shop_id, address (shop's area). */
    private static Map<String, Object> detailView(Store st, Row o) {
        Row g = st.byId("goods", o.str("goods_id")), shop = st.byId("shop", g.str("shop_id"));
        Map<String, Object> m = o.pick("id", "cash", "status", "goods_id", "title");
        m.put("buy_uid", o.str("uid"));
        m.putAll(g.pick("unit", "cover", "sales_num", "uid", "shop_id"));
        m.put("address", shop == null ? "" : MallApi.areaName(st, shop.str("province")) + MallApi.areaName(st, shop.str("city")));
        return m;
    }

    /** The buyer's view: detailView plus username (seller), button_status and attachment (the work's files once paid). */
    static Reply buyGoodsDetail(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row o = order(req, u, true);
        Map<String, Object> m = detailView(st, o);
        m.put("username", st.byId("user", m.get("uid")).str("nickname"));
        m.put("button_status", BUTTON[o.num("status")]);
        m.put("attachment", o.is("status", UNPAID) ? List.of() : st.where("goods_attachment", "goods_id", o.str("goods_id")));
        return Reply.ok(m);
    }

    /** The seller's view: detailView plus username and avatar (buyer) and comment (the buyer's comment, [] without one). */
    static Reply saleGoodsDetail(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row o = order(req, u, false);
        Map<String, Object> m = detailView(st, o);
        Row buyer = st.byId("user", o.str("uid"));
        m.put("username", buyer.str("nickname"));
        m.put("avatar", buyer.str("avatar"));
        Row c = st.first("goods_comment", "order_id", o.id());
        m.put("comment", c == null ? List.of() : c);
        return Reply.ok(m);
    }

    /** The buyer accepts a paid order (else 1001); the cash goes to the seller. */
    static Reply confirmGoods(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row o = order(req, u, true);
        if (!o.is("status", PAID)) return Reply.error(ApiError.BAD_INPUT, "订单当前不能验收");
        o.set("status", CONFIRMED);
        TaskApi.credit(st.byId("user", st.byId("goods", o.str("goods_id")).str("uid")), o.dec("cash"));
        return Reply.ok("验收成功", new LinkedHashMap<>());
    }

    /** The buyer asks for rights (type, desc) on a paid order (else 1001): a goods_rights row, the order in rights. */
    static Reply rightGoods(Req req) {
        Row u = req.user();
        Store st = req.store();
        String type = req.need("type"), desc = req.need("desc");
        Row o = order(req, u, true);
        if (!o.is("status", PAID)) return Reply.error(ApiError.BAD_INPUT, "订单当前不能维权");
        st.insert("goods_rights", Row.of("order_id", o.id(), "type", type, "desc", desc, "from_uid", u.id(),
                "to_uid", st.byId("goods", o.str("goods_id")).str("uid"), "status", 0, "created_at", Store.now()));
        o.set("status", RIGHTS);
        return Reply.ok("维权信息提交成功", new LinkedHashMap<>());
    }

    /**
     * The buyer comments a confirmed order (else 1001): type 1 good, 2 middle, 3 bad; desc; the
     * three scores 1 to 5. The order is done.
     */
    static Reply commentGoods(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row c = Row.of("order_id", req.need("order_id"), "type", req.need("type"), "comment_desc", req.need("desc"));
        if (!Set.of("1", "2", "3").contains(c.str("type"))) return Reply.error(ApiError.BAD_INPUT, "评价类型错误");
        for (String score : List.of("speed_score", "quality_score", "attitude_score")) {
            BigDecimal v = c.set(score, req.need(score)).dec(score);
            if (v.compareTo(BigDecimal.ONE) < 0 || v.compareTo(BigDecimal.valueOf(5)) > 0) return Reply.error(ApiError.BAD_INPUT, "评分为1到5分");
        }
        Row o = order(req, u, true);
        if (!o.is("status", CONFIRMED)) return Reply.error(ApiError.BAD_INPUT, "请先验收作品再评价");
        c.set("goods_id", o.str("goods_id")).set("uid", u.id()).set("comment_by", 1).set("created_at", Store.now());
        st.insert("goods_comment", c);
        o.set("status", DONE);
        return Reply.ok("评论提交成功", new LinkedHashMap<>());
    }

    /** The buyer's comment on the order (to its buyer or seller) with the commenter's name and avatar; 1001 without one. */
    static Reply getComment(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row o = st.byId("goods_order", req.need("order_id"));
        Row g = o == null ? null : st.byId("goods", o.str("goods_id"));
        if (g == null || !(o.is("uid", u.id()) || g.is("uid", u.id()))) return Reply.error("1003", "参数错误");
        Row c = st.first("goods_comment", "order_id", o.id());
        if (c == null) return Reply.error(ApiError.BAD_INPUT, "没有评论信息");
        return Reply.ok(MallApi.commentView(st, c));
    }

    /**
     * The user's bought (or sold) orders, newest first, paged. type 1 goods orders (goods_status
     * filter), type 2 hires (employ rows, service_status filter; employ_type 1 = of a service, 0 =
     * direct). Rows: id, title, status (label), status_num,
     * created_at, cash, img (the good's cover; the other side's avatar for hires), name, user_name,
     * avatar (the other side), and unit, cate_name, object_id (goods) or employ_type (hires).
     */
    static Reply orderList(Req req, boolean bought) {
        Row u = req.user();
        Store st = req.store();
        String type = req.need("type");
        List<Map<String, Object>> items = new ArrayList<>();
        if (type.equals("1")) {
            Set<Integer> filter = GOODS_FILTER.get(req.param("goods_status", ""));
            for (Row o : st.rows("goods_order")) {
                Row g = st.byId("goods", o.str("goods_id"));
                if (g == null || !(bought ? o.is("uid", u.id()) : g.is("uid", u.id()))) continue;
                if (filter != null && !filter.contains(o.num("status"))) continue;
                Map<String, Object> m = listRow(st, o, LABEL, o.str("cash"), bought ? g.str("uid") : o.str("uid"));
                m.put("img", g.str("cover"));
                m.put("unit", g.str("unit"));
                m.put("cate_name", MallApi.cateName(st, g.str("cate_id")));
                m.put("object_id", g.id());
                items.add(m);
            }
        } else if (type.equals("2")) {
            Set<Integer> filter = SERVICE_FILTER.get(req.param("service_status", ""));
            for (Row e : st.where("employ", bought ? "employer_uid" : "employee_uid", u.id())) {
                if (filter != null && !filter.contains(e.num("status"))) continue;
                Map<String, Object> m = listRow(st, e, EMPLOY_LABEL, e.str("bounty"), e.str(bought ? "employee_uid" : "employer_uid"));
                m.put("img", m.get("avatar"));
                m.put("employ_type", e.str("service_id").isEmpty() ? 0 : 1);
                items.add(m);
            }
        } else {
            return Reply.error(ApiError.BAD_INPUT, "type为1（作品）或2（服务）");
        }
        items.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("created_at")).reversed());
        return Reply.ok(Page.of(items, req));
    }

    private static Map<String, Object> listRow(Store st, Row r, String[] labels, String cash, String otherUid) {
        Map<String, Object> m = r.pick("id", "title", "created_at");
        int status = r.num("status");
        m.put("status", status < labels.length ? labels[status] : "");
        m.put("status_num", status);
        m.put("cash", cash);
        Row other = st.byId("user", otherUid);
        m.put("name", other == null ? "" : other.str("nickname"));
        m.put("user_name", m.get("name"));
        m.put("avatar", other == null ? "" : other.str("avatar"));
        return m;
    }
}
