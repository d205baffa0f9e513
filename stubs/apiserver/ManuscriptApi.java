// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Work (manuscript) endpoints (ManuscriptDP): submit, detail, choose, delivery,
// acceptance, rights, evaluation, agreement text. Table work: status 0 submitted, 1 chosen;
// agreeStatus 0 not delivered, 1 delivered, 2 accepted (bounty share paid), 3 rights; files and
// delivery_files are comma lists of attachment ids. Evaluations go to the evaluation table
// (role = of to_uid: worker by the employer, with quality_score; buyer by the witkey).
package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ManuscriptApi {
    static final String DENIED = "2001";   // not a party / not eligible
    static final String CONFLICT = "2002"; // the work is not in a state for this
    static final String MISSING = "2003";  // empty parameters / no such work

    private ManuscriptApi() {}

    static void register(ApiServer s) {
        s.route("work/createWinBid", ManuscriptApi::createWinBid);
        s.route("work/detail", ManuscriptApi::detail);
        s.route("work/winBid", ManuscriptApi::winBid);
        s.route("work/createDelivery", ManuscriptApi::createDelivery);
        s.route("guestDelivery", ManuscriptApi::guestDelivery);
        s.route("agreeDelivery", ManuscriptApi::agreeDelivery);
        s.route("work/deliveryAgree", ManuscriptApi::deliveryAgree);
        s.route("work/deliveryRight", ManuscriptApi::deliveryRight);
        s.route("work/evaluate", ManuscriptApi::evaluate);
        s.route("work/getEvaluate", ManuscriptApi::getEvaluate);
        s.route("agreementDetail", ManuscriptApi::agreementDetail);
    }

    /** A witkey's work (desc, file_id parts) on a bidding task of someone else, one per witkey; 1001 otherwise. */
    static Reply createWinBid(Req req) {
        Row u = req.user();
        Store st = req.store();
        String desc = req.need("desc");
        Row t = TaskApi.task(st, req.need("task_id"));
        if (!t.is("status", TaskApi.BIDDING) || t.is("uid", u.id())) throw new ApiError(ApiError.BAD_INPUT, "该任务不能投稿");
        if (work(st, t.id(), u.id()) != null) throw new ApiError(ApiError.BAD_INPUT, "您已经投过稿了");
        Row w = st.insert("work", Row.of("task_id", t.id(), "uid", u.id(), "desc", desc, "status", 0, "agreeStatus", 0, "bid_by", 0,
                "files", TaskApi.fileIds(req, u), "delivery_desc", "", "delivery_files", "", "created_at", Store.now()));
        return Reply.ok("交稿成功", Map.of("id", w.id()));
    }

    /** One work with its task's status and title, its attachment [{url,..}], and the witkey's rate and completed count. */
    static Reply detail(Req req) {
        Store st = req.store();
        Row w = byId(st, req.need("id"));
        Row t = st.byId("task", w.str("task_id"));
        Map<String, Object> m = workView(st, w);
        m.put("taskStatus", t.str("status"));
        m.put("taskName", t.str("title"));
        m.put("attachment", TaskApi.files(st, w.str("files")));
        m.put("applauseRate", CaseApi.percent(st, w.str("uid")));
        m.put("complete", CaseApi.completed(st, w.str("uid")));
        return Reply.ok(m);
    }

    /** The employer chooses a submitted work (id); the task goes to delivery once worker_num are chosen. */
    static Reply winBid(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row w = byId(st, req.need("id"));
        Row t = st.byId("task", w.str("task_id"));
        if (!t.is("uid", u.id())) throw new ApiError(DENIED, "你不是雇主，无权操作");
        if (!w.is("status", 0) || !(t.is("status", TaskApi.BIDDING) || t.is("status", TaskApi.CHOOSING))) {
            throw new ApiError(CONFLICT, "当前不能选标");
        }
        w.set("status", 1).set("bid_by", u.id()).set("bid_at", Store.now());
        t.set("status", chosen(st, t).size() >= t.num("worker_num") ? TaskApi.DELIVERY : TaskApi.CHOOSING);
        return Reply.ok("选标成功", workView(st, w));
    }

    /** The witkey delivers (desc, file_id parts) the chosen work on task_id: agreeStatus 1. 1001 on empty desc. */
    static Reply createDelivery(Req req) {
        Row u = req.user();
        Store st = req.store();
        String desc = req.need("desc");
        Row w = work(st, req.need("task_id"), u.id());
        if (w == null || !w.is("status", 1) || !w.is("agreeStatus", 0)) throw new ApiError(ApiError.BAD_INPUT, "没有待交付的稿件");
        w.set("delivery_desc", desc).set("delivery_files", TaskApi.fileIds(req, u)).set("agreeStatus", 1).set("delivered_at", Store.now());
        return Reply.ok("交付成功", deliveryView(st, st.byId("task", w.str("task_id")), w));
    }

    /** The user's own chosen work on task_id, as delivered: gname, wname, desc, attachInfo. */
    static Reply guestDelivery(Req req) {
        Row u = req.user();
        Row w = work(req.store(), req.need("task_id"), u.id());
        if (w == null || !w.is("status", 1)) throw new ApiError(ApiError.BAD_INPUT, "没有中标稿件");
        return Reply.ok(deliveryView(req.store(), req.store().byId("task", w.str("task_id")), w));
    }

    /** The employer reads the delivery of the witkey id on task_id. */
    static Reply agreeDelivery(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row t = TaskApi.task(st, req.need("task_id"));
        if (!t.is("uid", u.id())) throw new ApiError(DENIED, "你不是雇主，无权查看");
        Row w = work(st, t.id(), req.need("id"));
        if (w == null || !w.is("status", 1)) throw new ApiError(ApiError.BAD_INPUT, "没有中标稿件");
        return Reply.ok(deliveryView(st, t, w));
    }

    /** The employer accepts a delivered work: agreeStatus 2, the witkey gets the bounty's share. 2001–2003. */
    static Reply deliveryAgree(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row w = st.byId("work", req.param("work_id", ""));
        if (w == null) throw new ApiError(MISSING, "此稿件不存在");
        Row t = st.byId("task", w.str("task_id"));
        if (!t.is("uid", u.id())) throw new ApiError(DENIED, "你不是雇主，无权操作");
        if (!w.is("agreeStatus", 1)) throw new ApiError(CONFLICT, "当前稿件不具备验收资格");
        w.set("agreeStatus", 2);
        BigDecimal share = t.dec("bounty").divide(BigDecimal.valueOf(t.num("worker_num")), 2, RoundingMode.DOWN);
        TaskApi.income(st, st.byId("user", w.str("uid")), share);
        return Reply.ok("确认成功", workView(st, w));
    }

    /** Either party of a chosen work raises rights (type, desc) during delivery or evaluation: agreeStatus 3, task 11. */
    static Reply deliveryRight(Req req) {
        Row u = req.user();
        Store st = req.store();
        required(req, MISSING, "work_id", "task_id", "type", "desc");
        Row w = st.byId("work", req.param("work_id"));
        Row t = w == null ? null : st.byId("task", w.str("task_id"));
        if (t == null || !t.is("id", req.param("task_id")) || !w.is("status", 1) || !(t.is("uid", u.id()) || w.is("uid", u.id()))) {
            throw new ApiError(DENIED, "你不具备维权资格");
        }
        if (w.is("agreeStatus", 3) || !(t.is("status", TaskApi.DELIVERY) || t.is("status", TaskApi.EVALUATING))) {
            throw new ApiError(CONFLICT, "维权失败");
        }
        w.set("agreeStatus", 3);
        t.set("status", TaskApi.RIGHTS);
        st.insert("rights", Row.of("work_id", w.id(), "task_id", t.id(), "employ_id", "", "from_uid", u.id(),
                "type", req.param("type"), "desc", req.param("desc"), "created_at", Store.now()));
        return Reply.ok("维权成功", workView(st, w));
    }

    /**
     * Either party of an accepted work evaluates the other once (2002 the second time): the task
     * goes to 8, and to 9 when both sides of every chosen work have evaluated. 2001, 2003.
     */
    static Reply evaluate(Req req) {
        Row u = req.user();
        Store st = req.store();
        required(req, MISSING, "task_id", "work_id");
        Row w = st.byId("work", req.param("work_id"));
        Row t = w == null ? null : st.byId("task", w.str("task_id"));
        boolean employer = t != null && t.is("uid", u.id());
        if (t == null || !t.is("id", req.param("task_id")) || !w.is("agreeStatus", 2) || !(employer || w.is("uid", u.id()))
                || !(t.is("status", TaskApi.DELIVERY) || t.is("status", TaskApi.EVALUATING))) {
            throw new ApiError(DENIED, "你不具备评价资格");
        }
        if (!evaluations(st, "work_id", w.id(), u.id()).isEmpty()) throw new ApiError(CONFLICT, "以评论过，请等待任务结束");
        st.insert("evaluation", evaluation(req, MISSING, u, employer ? w.str("uid") : t.str("uid"), employer).set("work_id", w.id()));
        boolean done = chosen(st, t).stream().allMatch(c -> evaluations(st, "work_id", c.id(), null).size() == 2);
        t.set("status", done ? TaskApi.ENDED : TaskApi.EVALUATING);
        return Reply.ok("评价成功", new LinkedHashMap<>());
    }

    /** The evaluation that the user received on work_id (evaluationView); 1001 when none yet. */
    static Reply getEvaluate(Req req) {
        Row u = req.user();
        for (Row e : evaluations(req.store(), "work_id", req.need("work_id"), null)) {
            if (e.is("to_uid", u.id())) return Reply.ok(evaluationView(e));
        }
        throw new ApiError(ApiError.BAD_INPUT, "暂无评价");
    }

    /** The agreement named code_name: data {code_name, name, agreeInfo}. */
    static Reply agreementDetail(Req req) {
        Row a = req.store().first("agreement", "code_name", req.need("code_name"));
        if (a == null) throw new ApiError(ApiError.BAD_INPUT, "协议不存在");
        Map<String, Object> m = a.pick("code_name", "name");
        m.put("agreeInfo", a.str("content"));
        return Reply.ok(m);
    }

    // ---- shared ----

    /** A work as the task detail's workInfo lists it: its fields, the witkey's nickname, avatar and percent. */
    static Map<String, Object> workView(Store st, Row w) {
        Map<String, Object> m = w.pick("id", "task_id", "uid", "desc", "status", "agreeStatus", "bid_by", "created_at");
        Row u = st.byId("user", w.str("uid"));
        m.put("nickname", u.str("nickname"));
        m.put("avatar", u.str("avatar"));
        m.put("percent", CaseApi.percent(st, u.id()));
        return m;
    }

    /**
     * An evaluation from the user to toUid, from type (1 good, 2 fair, 3 bad), comment and 1–5
     * scores speed_score, attitude_score and (optional) quality_score; code on a bad value.
     */
    static Row evaluation(Req req, String code, Row from, String toUid, boolean byEmployer) {
        required(req, code, "type", "comment", "speed_score", "attitude_score");
        if (!List.of("1", "2", "3").contains(req.param("type"))) throw new ApiError(code, "评价类型不正确");
        Row e = Row.of("from_uid", from.id(), "to_uid", toUid, "role", byEmployer ? "worker" : "buyer", "type", req.param("type"),
                "comment", req.param("comment"), "created_at", Store.now());
        for (String s : new String[] {"speed_score", "quality_score", "attitude_score"}) {
            String v = req.param(s, "");
            if (v.isEmpty()) continue;
            try {
                BigDecimal d = new BigDecimal(v);
                if (d.compareTo(BigDecimal.ONE) >= 0 && d.compareTo(BigDecimal.valueOf(5)) <= 0) {
                    e.set(s, d.stripTrailingZeros().toPlainString());
                    continue;
                }
            } catch (NumberFormatException ex) {
                // answered below
            }
            throw new ApiError(code, s + " 评分不正确");
        }
        return e;
    }

    /** Evaluations whose field is id, from fromUid (null = anyone). */
    static List<Row> evaluations(Store st, String field, String id, String fromUid) {
        return st.where("evaluation", e -> e.is(field, id) && (fromUid == null || e.is("from_uid", fromUid)));
    }

    /** comment, type, the three scores, created_at and comment_by (0 from the witkey, 1 from the employer). */
    static Map<String, Object> evaluationView(Row e) {
        Map<String, Object> m = e.pick("comment", "type", "speed_score", "quality_score", "attitude_score", "created_at");
        m.put("comment_by", e.is("role", "worker") ? "1" : "0");
        return m;
    }

    /** 'code' when any of the parameters is absent or empty. */
    static void required(Req req, String code, String... names) {
        for (String n : names) if (req.param(n, "").isEmpty()) throw new ApiError(code, "传送参数不能为空: " + n);
    }

    private static Row byId(Store st, String id) {
        Row w = st.byId("work", id);
        if (w == null) throw new ApiError(ApiError.BAD_INPUT, "稿件不存在");
        return w;
    }

    private static Row work(Store st, String taskId, String uid) {
        for (Row w : st.where("work", "task_id", taskId)) if (w.is("uid", uid)) return w;
        return null;
    }

    private static List<Row> chosen(Store st, Row t) {
        return st.where("work", w -> w.is("task_id", t.id()) && w.is("status", 1));
    }

    private static Map<String, Object> deliveryView(Store st, Row t, Row w) {
        Map<String, Object> m = w.pick("task_id", "agreeStatus");
        m.put("work_id", w.id());
        m.put("gname", st.byId("user", t.str("uid")).str("nickname"));
        m.put("wname", st.byId("user", w.str("uid")).str("nickname"));
        m.put("desc", w.str("delivery_desc"));
        m.put("attachInfo", TaskApi.files(st, w.str("delivery_files")));
        return m;
    }
}
