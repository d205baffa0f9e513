// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Hiring endpoints (HireDP): an employer hires a witkey (employee_uid) for a
// bounty paid through a pay_order; the witkey takes or refuses it, delivers, the employer accepts
// (the witkey is paid), either side may raise rights, both evaluate. Table employ: bounty_status 0/1,
// status below, employ_type 1 for a service (service_id), else 0; files and work_files are comma
// lists of attachment ids.
package apiserver;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HireApi {
    /** Statuses, as OrderApi.EMPLOY_LABEL names them. */
    static final int WAITING = 0, WORKING = 1, DELIVERED = 2, ACCEPTED = 3, DONE = 4, REFUSED = 5, RIGHTS = 6;

    private HireApi() {}

    static void register(ApiServer s) {
        s.route("user/createEmploy", HireApi::createEmploy);
        s.route("user/cashPayEmploy", HireApi::cashPayEmploy);
        s.route("user/ThirdCashEmployPay", HireApi::thirdCashEmployPay);
        s.route("user/employDetail", HireApi::employDetail);
        s.route("user/employUserDetail", HireApi::employUserDetail);
        s.route("user/employServiceDetail", HireApi::employServiceDetail);
        s.route("user/employWorkDetail", HireApi::employWorkDetail);
        s.route("user/employCommentDetail", HireApi::employCommentDetail);
        s.route("user/dealEmploy", HireApi::dealEmploy);
        s.route("user/workEmployCreate", HireApi::workEmployCreate);
        s.route("user/acceptEmployWork", HireApi::acceptEmployWork);
        s.route("user/employRights", HireApi::employRights);
        s.route("user/employEvaluate", HireApi::employEvaluate);
    }

    /**
     * A hire of employee_uid (not the user), optionally for one of their services (service_id, a
     * goods of type 2), with file_id parts; its unpaid order. data {employ_id, order_id}; a failure
     * has data [message], which is what the client shows.
     */
    static Reply createEmploy(Req req) {
        try {
            Row u = req.user();
            Store st = req.store();
            Row worker = st.byId("user", req.need("employee_uid"));
            if (worker == null || worker.id().equals(u.id())) throw new ApiError(ApiError.BAD_INPUT, "雇佣对象不正确");
            String service = req.param("service_id", "");
            Row g = st.byId("goods", service);
            if (!service.isEmpty() && (g == null || !g.is("uid", worker.id()) || !g.is("type", 2))) {
                throw new ApiError(ApiError.BAD_INPUT, "服务不存在");
            }
            Row e = st.insert("employ", Row.of("employer_uid", u.id(), "employee_uid", worker.id(), "title", req.need("title"),
                    "desc", req.need("desc"), "phone", req.need("phone"), "delivery_deadline", TaskApi.time(req.need("delivery_deadline")),
                    "bounty", TaskApi.money(req, "bounty"), "service_id", service, "employ_type", service.isEmpty() ? 0 : 1,
                    "files", TaskApi.fileIds(req, u), "bounty_status", 0, "status", WAITING, "work_desc", "", "work_files", "",
                    "created_at", Store.now()));
            Row order = st.insert("pay_order", Row.of("uid", u.id(), "title", e.str("title"), "cash", e.str("bounty"), "pay_type", "",
                    "task_id", "", "employ_id", e.id(), "status", 0, "created_at", Store.now()));
            return Reply.ok("雇佣成功", Map.of("employ_id", e.id(), "order_id", order.id()));
        } catch (ApiError e) {
            throw new ApiError(e.code, e.getMessage(), List.of(e.getMessage()));
        }
    }

    /** Pays the hire's order from the balance (2013 wrong pay password, 2015 short balance). */
    static Reply cashPayEmploy(Req req) {
        Row u = req.user();
        Row order = order(req, u);
        TaskApi.payFromBalance(u, order.dec("cash"), req.param("password", ""));
        TaskApi.finance(req.store(), u, TaskApi.FINANCE_SERVICE, order.dec("cash"));
        order.set("status", 1).set("pay_type", "balance");
        req.store().byId("employ", order.str("employ_id")).set("bounty_status", 1);
        return Reply.ok("支付成功", Map.of("order_id", order.id()));
    }

    /** Third-party payment (billing): the order's pay string; the order stays unpaid. */
    static Reply thirdCashEmployPay(Req req) {
        Row u = req.user();
        Row order = order(req, u).set("pay_type", req.need("pay_type"));
        return Reply.ok(TaskApi.payString(order));
    }

    /** The hire's fields in data; beside it employ_att, work, work_att, comment_to_me and comment_to_he. */
    static Reply employDetail(Req req) {
        Row u = req.user();
        Row e = employ(req, u);
        return Reply.ok(e.view()).with(serviceView(req.store(), e)).with(workView(req.store(), e))
                .with(commentView(req.store(), e, u));
    }

    /**
     * The other party (user_id, username, avatar, their shop_id and its type as card_type), type
     * (1 the user is the employer, 2 the witkey), status, the user's next step (button_status: 1
     * pay, 2 accept the work, 3 evaluate, 4 take the hire, 5 deliver, 0 none; button_word), cash,
     * delivery_deadline and days left.
     */
    static Reply employUserDetail(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row e = employ(req, u);
        boolean employer = e.is("employer_uid", u.id());
        Row other = st.byId("user", e.str(employer ? "employee_uid" : "employer_uid"));
        Row shop = st.first("shop", "uid", other.id());
        boolean evaluated = !ManuscriptApi.evaluations(st, "employ_id", e.id(), u.id()).isEmpty();
        int status = e.num("status"), button;
        if (e.is("bounty_status", 0)) button = employer ? 1 : 0;
        else if (status == ACCEPTED) button = evaluated ? 0 : 3;
        else if (employer) button = status == DELIVERED ? 2 : 0;
        else button = status == WAITING ? 4 : status == WORKING ? 5 : 0;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shop_id", shop == null ? "" : shop.id());
        m.put("type", employer ? 1 : 2);
        m.put("card_type", shop == null ? "" : shop.str("type"));
        m.put("status", status);
        String none = e.is("bounty_status", 0) ? "待托管" : OrderApi.EMPLOY_LABEL[status];
        m.put("button_word", new String[] {none, "托管赏金", "验收作品", "评价", "接受雇佣", "交付作品"}[button]);
        m.put("button_status", button);
        m.put("days", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(e.str("delivery_deadline").substring(0, 10)))));
        m.put("user_id", other.id());
        m.put("username", other.str("nickname"));
        m.put("avatar", other.str("avatar"));
        m.put("cash", e.str("bounty"));
        m.put("delivery_deadline", e.str("delivery_deadline"));
        return Reply.ok(m);
    }

    /** title, desc, service_id and employ_att (the hire's attachments). */
    static Reply employServiceDetail(Req req) {
        return Reply.ok(serviceView(req.store(), employ(req, req.user())));
    }

    /** work ({desc, created_at}, "" before delivery) and work_att. */
    static Reply employWorkDetail(Req req) {
        return Reply.ok(workView(req.store(), employ(req, req.user())));
    }

    /** type (as employUserDetail), comment_to_me and comment_to_he (evaluation views, "" when none). */
    static Reply employCommentDetail(Req req) {
        Row u = req.user();
        Row e = employ(req, u);
        Map<String, Object> m = commentView(req.store(), e, u);
        m.put("type", e.is("employer_uid", u.id()) ? 1 : 2);
        return Reply.ok(m);
    }

    /** The witkey takes (type 1) or refuses (type 2, the employer is refunded) a paid hire. */
    static Reply dealEmploy(Req req) {
        Row u = req.user();
        Row e = step(req, u, false, WAITING);
        if (e.is("bounty_status", 0)) throw new ApiError(ApiError.BAD_INPUT, "雇主尚未托管赏金");
        String type = req.need("type");
        if (type.equals("1")) {
            e.set("status", WORKING);
        } else if (type.equals("2")) {
            e.set("status", REFUSED);
            TaskApi.credit(req.store().byId("user", e.str("employer_uid")), e.dec("bounty"));
        } else {
            throw new ApiError(ApiError.BAD_INPUT, "type 不正确");
        }
        return Reply.ok(type.equals("1") ? "已接受雇佣" : "已拒绝雇佣", new LinkedHashMap<>());
    }

    /** The witkey delivers the work: desc and file_id parts. */
    static Reply workEmployCreate(Req req) {
        Row u = req.user();
        Row e = step(req, u, false, WORKING);
        e.set("work_desc", req.need("desc")).set("work_files", TaskApi.fileIds(req, u));
        e.set("delivered_at", Store.now()).set("status", DELIVERED);
        return Reply.ok("交付成功", new LinkedHashMap<>());
    }

    /** The employer accepts the delivered work; the witkey is paid the bounty. */
    static Reply acceptEmployWork(Req req) {
        Row u = req.user();
        Row e = step(req, u, true, DELIVERED).set("status", ACCEPTED);
        TaskApi.income(req.store(), req.store().byId("user", e.str("employee_uid")), e.dec("bounty"));
        return Reply.ok("验收成功", new LinkedHashMap<>());
    }

    /** Either party raises rights (type, desc) while the hire is worked on or delivered. */
    static Reply employRights(Req req) {
        Row u = req.user();
        Row e = employ(req, u);
        String type = req.need("type"), desc = req.need("desc");
        if (!e.is("status", WORKING) && !e.is("status", DELIVERED)) throw new ApiError(ApiError.BAD_INPUT, "当前不能维权");
        e.set("status", RIGHTS);
        req.store().insert("rights", Row.of("work_id", "", "task_id", "", "employ_id", e.id(), "from_uid", u.id(),
                "type", type, "desc", desc, "created_at", Store.now()));
        return Reply.ok("维权已提交", new LinkedHashMap<>());
    }

    /** Each party evaluates the other once after acceptance; the hire is done when both have. */
    static Reply employEvaluate(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row e = employ(req, u);
        if (!e.is("status", ACCEPTED)) throw new ApiError(ApiError.BAD_INPUT, "当前不能评价");
        if (!ManuscriptApi.evaluations(st, "employ_id", e.id(), u.id()).isEmpty()) {
            throw new ApiError(ApiError.BAD_INPUT, "已经评价过了");
        }
        boolean employer = e.is("employer_uid", u.id());
        Row r = ManuscriptApi.evaluation(req, ApiError.BAD_INPUT, u, e.str(employer ? "employee_uid" : "employer_uid"), employer);
        st.insert("evaluation", r.set("employ_id", e.id()));
        if (ManuscriptApi.evaluations(st, "employ_id", e.id(), null).size() == 2) e.set("status", DONE);
        return Reply.ok("评价成功", new LinkedHashMap<>());
    }

    // ---- helpers ----

    /** The hire employ_id of which the user is a party; 1001 otherwise. */
    private static Row employ(Req req, Row u) {
        Row e = req.store().byId("employ", req.need("employ_id"));
        if (e == null || !(e.is("employer_uid", u.id()) || e.is("employee_uid", u.id()))) {
            throw new ApiError(ApiError.BAD_INPUT, "订单不存在");
        }
        return e;
    }

    /** The hire, when the user is its employer (or witkey) and it is in the status; 1001 otherwise. */
    private static Row step(Req req, Row u, boolean byEmployer, int status) {
        Row e = employ(req, u);
        if (!e.is(byEmployer ? "employer_uid" : "employee_uid", u.id()) || !e.is("status", status)) {
            throw new ApiError(ApiError.BAD_INPUT, "当前不能操作");
        }
        return e;
    }

    /** The user's unpaid order order_id of the hire employ_id; 1001 otherwise. */
    private static Row order(Req req, Row u) {
        Row o = req.store().byId("pay_order", req.need("order_id"));
        if (o == null || !o.is("uid", u.id()) || !o.is("employ_id", req.need("employ_id")) || !o.is("status", 0)) {
            throw new ApiError(ApiError.BAD_INPUT, "订单不存在或已支付");
        }
        return o;
    }

    private static Map<String, Object> serviceView(Store st, Row e) {
        Map<String, Object> m = e.pick("title", "desc", "service_id");
        m.put("employ_att", TaskApi.files(st, e.str("files")));
        return m;
    }

    private static Map<String, Object> workView(Store st, Row e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("work", e.str("work_desc").isEmpty() ? "" : Map.of("desc", e.str("work_desc"), "created_at", e.str("delivered_at")));
        m.put("work_att", TaskApi.files(st, e.str("work_files")));
        return m;
    }

    private static Map<String, Object> commentView(Store st, Row e, Row u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment_to_me", "");
        m.put("comment_to_he", "");
        for (Row r : ManuscriptApi.evaluations(st, "employ_id", e.id(), null)) {
            m.put(r.is("to_uid", u.id()) ? "comment_to_me" : "comment_to_he", ManuscriptApi.evaluationView(r));
        }
        return m;
    }
}
