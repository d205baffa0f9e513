// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Task endpoints (TaskDP): the public lists, detail, the employer's and the
// witkey's tasks, creation and drafts, focus, bounty payment; and file upload (ManuscriptDP and
// HireDP). Tables: task (files = comma list of attachment ids), focus, attachment, pay_order;
// balance payments are recorded in finance.
package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TaskApi {
    static final String WRONG_PAY_PASSWORD = "2013";
    static final String SHORT_BALANCE = "2015";
    /** Task statuses, as TestData.strStatus names them. */
    static final int DRAFT = 0, UNPAID = 1, BIDDING = 4, CHOOSING = 5, DELIVERY = 7, EVALUATING = 8, ENDED = 9, RIGHTS = 11;
    /** finance actions: task published (bounty paid), task income, service bought. */
    static final int FINANCE_PUBLISHED = 1, FINANCE_INCOME = 2, FINANCE_SERVICE = 5;

    private TaskApi() {}

    static void register(ApiServer s) {
        s.route("task/hotTask", TaskApi::hotTask);
        s.route("tasks", TaskApi::tasks);
        s.route("myTask/detail", TaskApi::detail);
        s.route("myTask/index", TaskApi::mine);
        s.route("myTask/myAccept", TaskApi::accepted);
        s.route("myTask/createTask", TaskApi::create);
        s.route("noPubTask", TaskApi::drafts);
        s.route("user/myfocus", TaskApi::focusList);
        s.route("user/addFocus", TaskApi::addFocus);
        s.route("user/deleteFocus", TaskApi::deleteFocus);
        s.route("pay/bountyByBalance", TaskApi::bountyByBalance);
        s.route("user/postCash", TaskApi::postCash);
        s.route("fileUpload", TaskApi::fileUpload);
        s.route("shop/fileUpload", TaskApi::fileUpload);
    }

    /** The ten most viewed published tasks (data is an array). */
    static Reply hotTask(Req req) {
        Store st = req.store();
        List<Row> tasks = st.where("task", t -> !t.is("status", DRAFT));
        tasks.sort(Comparator.comparingInt((Row t) -> t.num("view_count")).reversed());
        return Reply.ok(views(st, tasks.subList(0, Math.min(Page.PER_PAGE, tasks.size()))));
    }

    /**
     * Published tasks (all but drafts), newest first, paged. Filters: cate_id (the category or its
     * sub-categories), city_id, type (1 reward, 2 tender), taskName (in the title).
     */
    static Reply tasks(Req req) {
        Store st = req.store();
        String cate = req.param("cate_id", ""), city = req.param("city_id", ""), type = req.param("type", "");
        String name = req.param("taskName", "");
        List<Row> tasks = st.where("task", t -> !t.is("status", DRAFT) && (cate.isEmpty() || MallApi.inCate(st, t.str("cate_id"), cate))
                && (city.isEmpty() || t.is("city", city)) && (type.isEmpty() || t.is("type", type))
                && (name.isEmpty() || t.str("title").contains(name)));
        tasks.sort(Comparator.comparing((Row t) -> t.str("created_at")).thenComparingInt(t -> t.num("id")).reversed());
        return Reply.ok(Page.of(views(st, tasks), req));
    }

    /**
     * One task (a draft only to its owner); counts a view. Adds focused (by the token's user),
     * the employer's avatar and name, attachment [{id,name,url:[url],status}], workInfo (the
     * works, ManuscriptApi.workView), bidnum (works chosen) and buttonStatus (1 = the user may
     * submit a work: bidding, not the owner, none submitted yet).
     */
    static Reply detail(Req req) {
        Store st = req.store();
        Row t = task(st, req.need("id"));
        Row viewer = req.userOrNull();
        if (t.is("status", DRAFT) && (viewer == null || !t.is("uid", viewer.id()))) {
            throw new ApiError(ApiError.BAD_INPUT, "任务不存在");
        }
        t.set("view_count", t.num("view_count") + 1);
        Row owner = st.byId("user", t.str("uid"));
        List<Row> works = st.where("work", "task_id", t.id());
        Map<String, Object> m = taskView(st, t);
        m.put("focused", viewer != null && focus(st, viewer, t.id()) != null ? 1 : 0);
        m.put("avatar", owner.str("avatar"));
        m.put("name", owner.str("name"));
        List<Map<String, Object>> attachments = files(st, t.str("files"));
        for (Map<String, Object> a : attachments) a.put("url", List.of(a.get("url")));
        m.put("attachment", attachments);
        List<Map<String, Object>> workInfo = new ArrayList<>();
        for (Row w : works) workInfo.add(ManuscriptApi.workView(st, w));
        m.put("workInfo", workInfo);
        m.put("bidnum", works.stream().filter(w -> w.is("status", 1)).count());
        m.put("buttonStatus", viewer != null && t.is("status", BIDDING) && !t.is("uid", viewer.id())
                && works.stream().noneMatch(w -> w.is("uid", viewer.id())) ? 1 : 0);
        return Reply.ok(m);
    }

    /** The employer's tasks, drafts included; status filters (absent = all). Paged. */
    static Reply mine(Req req) {
        Row u = req.user();
        String status = req.param("status", "");
        return Reply.ok(Page.of(views(req.store(), req.store().where("task",
                t -> t.is("uid", u.id()) && (status.isEmpty() || t.is("status", status)))), req));
    }

    /** The tasks the witkey has submitted works to; status filters the task status. Paged. */
    static Reply accepted(Req req) {
        Row u = req.user();
        Store st = req.store();
        String status = req.param("status", "");
        return Reply.ok(Page.of(views(st, st.where("task", t -> (status.isEmpty() || t.is("status", status))
                && !st.where("work", w -> w.is("task_id", t.id()) && w.is("uid", u.id())).isEmpty())), req));
    }

    /** The employer's drafts (status 0). Paged. */
    static Reply drafts(Req req) {
        Row u = req.user();
        return Reply.ok(Page.of(views(req.store(), req.store().where("task", t -> t.is("uid", u.id()) && t.is("status", DRAFT))), req));
    }

    /**
     * A new task: status "0" keeps it as a draft, anything else makes it wait for its bounty
     * (status 1). Every field is required (1001); begin_at defaults to now; file_id parts attach
     * the user's uploads. data {id}.
     */
    static Reply create(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row t = Row.of("uid", u.id(), "title", req.need("title"), "desc", req.need("desc"),
                "cate_id", existing(st, "cate", req.need("cate_id")), "bounty", money(req, "bounty"),
                "worker_num", count(req, "worker_num"), "province", existing(st, "area", req.need("province")),
                "city", existing(st, "area", req.need("city")), "delivery_deadline", time(req.need("delivery_deadline")),
                "phone", req.need("phone"), "status", req.param("status", "").equals("0") ? DRAFT : UNPAID,
                "begin_at", req.param("begin_at", "").isEmpty() ? Store.now() : time(req.param("begin_at")),
                "type", 1, "files", fileIds(req, u), "view_count", 0, "created_at", Store.now());
        st.insert("task", t);
        return Reply.ok("创建成功", Map.of("id", t.id()));
    }

    /** The user's focused tasks, each with focus_id (what user/deleteFocus takes). Paged. */
    static Reply focusList(Req req) {
        Row u = req.user();
        Store st = req.store();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Row f : st.where("focus", "uid", u.id())) {
            Map<String, Object> m = taskView(st, task(st, f.str("task_id")));
            m.put("focus_id", f.id());
            items.add(m);
        }
        return Reply.ok(Page.of(items, req));
    }

    /** Focuses a published task (task_id); 1001 when unknown or already focused. data {id}. */
    static Reply addFocus(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row t = task(st, req.need("task_id"));
        if (t.is("status", DRAFT)) throw new ApiError(ApiError.BAD_INPUT, "任务不存在");
        if (focus(st, u, t.id()) != null) throw new ApiError(ApiError.BAD_INPUT, "已经收藏过该任务");
        Row f = st.insert("focus", Row.of("uid", u.id(), "task_id", t.id(), "created_at", Store.now()));
        return Reply.ok("收藏成功", Map.of("id", f.id()));
    }

    /** Drops the user's focus id (a focus_id of user/myfocus); 1001 when it is not the user's. */
    static Reply deleteFocus(Req req) {
        Row u = req.user();
        Store st = req.store();
        Row f = st.byId("focus", req.need("id"));
        if (f == null || !f.is("uid", u.id())) throw new ApiError(ApiError.BAD_INPUT, "收藏不存在");
        st.remove("focus", f.id());
        return Reply.ok("取消收藏成功", new LinkedHashMap<>());
    }

    /** Pays the bounty of the user's unpaid task from the balance; the task starts bidding. */
    static Reply bountyByBalance(Req req) {
        Row u = req.user();
        Row t = unpaidTask(req, u, req.need("task_id"));
        payFromBalance(u, t.dec("bounty"), req.param("password", ""));
        finance(req.store(), u, FINANCE_PUBLISHED, t.dec("bounty"));
        t.set("status", BIDDING);
        return Reply.ok("支付成功", Map.of("id", t.id()));
    }

    /**
     * Third-party payment (billing): a new unpaid pay_order for cash (for task_id, the user's
     * unpaid task and its bounty) and its pay string, under payParam for alipay, params otherwise.
     */
    static Reply postCash(Req req) {
        Row u = req.user();
        String cash = money(req, "cash");
        String taskId = req.param("task_id", "");
        if (!taskId.isEmpty() && !unpaidTask(req, u, taskId).is("bounty", cash)) {
            throw new ApiError(ApiError.BAD_INPUT, "金额与赏金不符");
        }
        Row order = req.store().insert("pay_order", Row.of("uid", u.id(), "title", req.need("title"), "cash", cash,
                "pay_type", req.need("pay_type"), "task_id", taskId, "employ_id", "", "status", 0, "created_at", Store.now()));
        return Reply.ok(payString(order));
    }

    /** Stores the multipart file "file" as an attachment of the user; data {id, name, url}. */
    static Reply fileUpload(Req req) {
        Row u = req.user();
        Upload f = req.file("file");
        if (f == null || f.bytes().length == 0) throw new ApiError(ApiError.BAD_INPUT, "请选择要上传的文件");
        Row a = req.store().insert("attachment", Row.of("uid", u.id(), "name", f.filename(), "url", req.store().saveFile(f),
                "status", 1, "created_at", Store.now()));
        return Reply.ok("上传成功", a.pick("id", "name", "url"));
    }

    // ---- shared by task, work and hire endpoints ----

    /** The pay string of an unpaid order, under the key its client reads. */
    static Map<String, Object> payString(Row order) {
        String type = order.str("pay_type");
        return Map.of(type.equals("alipay") ? "payParam" : "params", "out_trade_no=" + order.id() + "&total_amount=" + order.str("cash")
                + "&subject=" + order.str("title") + "&pay_type=" + type + "&status=unpaid");
    }

    /** Takes amount from the user's balance: 2013 on a wrong pay password, 2015 when short. */
    static void payFromBalance(Row u, BigDecimal amount, String password) {
        if (!u.is("pay_password", password)) throw new ApiError(WRONG_PAY_PASSWORD, "支付密码不正确");
        if (u.dec("balance").compareTo(amount) < 0) throw new ApiError(SHORT_BALANCE, "余额不足");
        credit(u, amount.negate());
    }

    /** Pays a witkey for a task or a hire, recorded as task income. */
    static void income(Store st, Row u, BigDecimal amount) {
        credit(u, amount);
        finance(st, u, FINANCE_INCOME, amount);
    }

    static void credit(Row u, BigDecimal amount) {
        u.set("balance", u.dec("balance").add(amount).setScale(2, RoundingMode.HALF_UP));
    }

    /** A balance movement in finance, under action as AccountApi's finance list names them. */
    static void finance(Store st, Row u, int action, BigDecimal amount) {
        st.insert("finance", Row.of("uid", u.id(), "action", action, "pay_type", 1, "pay_account", "", "pay_code", "",
                "cash", amount.setScale(2, RoundingMode.HALF_UP), "created_at", Store.now()));
    }

    static Row task(Store st, String id) {
        Row t = st.byId("task", id);
        if (t == null) throw new ApiError(ApiError.BAD_INPUT, "任务不存在");
        return t;
    }

    /** The task's fields with the names the lists read: cate and area names, show_cash, delivery_count. */
    static Map<String, Object> taskView(Store st, Row t) {
        Map<String, Object> m = t.view();
        String cate = MallApi.cateName(st, t.str("cate_id"));
        String province = MallApi.areaName(st, t.str("province")), city = MallApi.areaName(st, t.str("city"));
        for (String k : new String[] {"cate_name", "category_name", "service", "name"}) m.put(k, cate);
        m.put("district_province", province);
        m.put("province_name", province);
        m.put("district_city", city);
        m.put("city_name", city);
        m.put("show_cash", t.str("bounty"));
        m.put("delivery_count", st.where("work", "task_id", t.id()).size());
        return m;
    }

    /** The attachments of a comma list of ids: [{id, uid, name, url, status, created_at}]. */
    static List<Map<String, Object>> files(Store st, String ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            Row a = st.byId("attachment", id);
            if (a != null) out.add(a.view());
        }
        return out;
    }

    /** The file_id parts (each may be a comma list) as a comma list; 1001 for one not uploaded by the user. */
    static String fileIds(Req req, Row u) {
        List<String> ids = new ArrayList<>();
        for (String v : req.params("file_id")) {
            for (String id : v.split(",")) {
                if (id.isBlank()) continue;
                Row a = req.store().byId("attachment", id.trim());
                if (a == null || !a.is("uid", u.id())) throw new ApiError(ApiError.BAD_INPUT, "附件不存在");
                ids.add(a.id());
            }
        }
        return String.join(",", ids);
    }

    /** A positive amount as money text; 1001 otherwise. */
    static String money(Req req, String name) {
        try {
            BigDecimal v = new BigDecimal(req.need(name).trim());
            if (v.signum() > 0) return v.setScale(2, RoundingMode.HALF_UP).toString();
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(ApiError.BAD_INPUT, name + " 金额不正确");
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" as the latter; 1001 otherwise. */
    static String time(String v) {
        String full = v.trim().length() == 10 ? v.trim() + " 00:00:00" : v.trim();
        try {
            return LocalDateTime.parse(full, Store.TIME).format(Store.TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError(ApiError.BAD_INPUT, "日期格式不正确: " + v);
        }
    }

    private static int count(Req req, String name) {
        int n = req.intParam(name, 0);
        if (n < 1) throw new ApiError(ApiError.BAD_INPUT, name + " 不正确");
        return n;
    }

    private static String existing(Store st, String table, String id) {
        if (st.byId(table, id) == null) throw new ApiError(ApiError.BAD_INPUT, table + " 不存在: " + id);
        return id;
    }

    private static Row unpaidTask(Req req, Row u, String id) {
        Row t = task(req.store(), id);
        if (!t.is("uid", u.id()) || !t.is("status", UNPAID)) throw new ApiError(ApiError.BAD_INPUT, "该任务无需支付");
        return t;
    }

    private static Row focus(Store st, Row u, String taskId) {
        for (Row f : st.where("focus", "uid", u.id())) if (f.is("task_id", taskId)) return f;
        return null;
    }

    private static List<Map<String, Object>> views(Store st, List<Row> tasks) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row t : tasks) out.add(taskView(st, t));
        return out;
    }
}
