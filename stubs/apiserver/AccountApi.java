// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Account endpoints: login/logout and third-party login (UserDP), buyer info
// (FragmentUser), the chat partner list (FragmentTempChatList), registration, SMS codes and
// passwords (RegisterDP), profile, wallet, cash-out and finance (UserDP), real-name, Alipay and
// bank account verification (AuthDP, BankDP).
package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

final class AccountApi {
    static final String UNKNOWN_USER = "1006";
    static final String WRONG_PASSWORD = "1007";

    private AccountApi() {}

    static void register(ApiServer s) {
        s.route("user/login", AccountApi::login);
        s.route("user/loginOut", AccountApi::loginOut);
        s.route("user/buyerInfo", AccountApi::buyerInfo);
        s.route("user/myTalk", AccountApi::myTalk);
        s.route("oauth", AccountApi::oauth);
        s.route("user/sendCode", AccountApi::sendCode);
        s.route("user/phoneCodeVertiy", AccountApi::phoneCodeVertiy);
        s.route("user/register", AccountApi::register);
        s.route("user/vertify", AccountApi::vertify);
        s.route("user/passwordReset", AccountApi::passwordReset);
        s.route("user/updatePassword", AccountApi::updatePassword);
        s.route("user/payCodeReset", AccountApi::payCodeReset);
        s.route("user/getUserInfo", AccountApi::getUserInfo);
        s.route("user/updateUserInfo", AccountApi::updateUserInfo);
        s.route("user/workerInfo", AccountApi::workerInfo);
        s.route("pay/balance", AccountApi::balance);
        s.route("user/moneyConfig", AccountApi::moneyConfig);
        s.route("pay/financeList", AccountApi::financeList);
        s.route("pay/cashOut", AccountApi::cashOut);
        s.route("pay/alipayAccount", r -> Reply.ok(accounts(r, "alipay_auth", true)));
        s.route("pay/bankAccount", r -> Reply.ok(accounts(r, "bank_auth", true)));
        s.route("auth/realnameAuth", AccountApi::realnameAuth);
        s.route("auth/alipayAuth", AccountApi::alipayAuth);
        s.route("auth/alipayList", r -> Reply.ok(accounts(r, "alipay_auth", false)));
        s.route("auth/verifyAlipayAuthCash", r -> verifyAuthCash(r, "alipay_auth", "1034", "1036"));
        s.route("auth/getBankAuth", AccountApi::getBankAuth);
        s.route("auth/bankAuth", AccountApi::bankAuth);
        s.route("auth/bankList", r -> Reply.ok(accounts(r, "bank_auth", false)));
        s.route("auth/verifyBankAuthCash", r -> verifyAuthCash(r, "bank_auth", "1036", "1038"));
    }

    /** username (name, mobile or email) + password -> the user's fields and a new token. */
    static Reply login(Req req) {
        String name = req.param("username", "");
        String password = req.param("password", "");
        if (name.isEmpty() || password.isEmpty()) return Reply.error(ApiError.BAD_INPUT, "用户名和密码不能为空");
        Store st = req.store();
        Row u = st.first("user", "name", name);
        if (u == null) u = st.first("user", "mobile", name);
        if (u == null) u = st.first("user", "email", name);
        if (u == null) return Reply.error(UNKNOWN_USER, "用户不存在");
        if (!u.is("password", password)) return Reply.error(WRONG_PASSWORD, "密码不正确");
        Map<String, Object> data = u.pick("id", "name", "nickname", "email", "mobile", "avatar");
        data.put("token", st.login(u));
        return Reply.ok("登录成功", data);
    }

    /** Drops the request's token. */
    static Reply loginOut(Req req) {
        req.user();
        req.store().logout(req.token());
        return Reply.ok("退出成功", new LinkedHashMap<>());
    }

    /** The user as an employer: nickname, avatar, tasks published, mean scores given by witkeys. */
    static Reply buyerInfo(Req req) {
        Row u = req.user();
        Store st = req.store();
        List<Row> ratings = st.where("evaluation", r -> r.is("to_uid", u.id()) && r.is("role", "buyer"));
        Map<String, Object> data = u.pick("id", "name", "nickname", "avatar");
        data.put("taskNum", st.where("task", "uid", u.id()).size());
        data.put("speed_score", mean(ratings, "speed_score"));
        data.put("attitude_score", mean(ratings, "attitude_score"));
        return Reply.ok(data);
    }

    /** Mean of a score field with one decimal, "0.0" with no rows. */
    static String mean(List<Row> rows, String field) {
        if (rows.isEmpty()) return "0.0";
        BigDecimal sum = BigDecimal.ZERO;
        for (Row r : rows) sum = sum.add(r.dec(field));
        return sum.divide(BigDecimal.valueOf(rows.size()), 1, RoundingMode.HALF_UP).toString();
    }

    /**
     * Everyone the user has exchanged messages with, latest conversation first:
     * friend_uid, nickname, avatar, num = messages from them the user has not read.
     */
    static Reply myTalk(Req req) {
        Row u = req.user();
        Store st = req.store();
        Map<String, String> latest = new LinkedHashMap<>(); // friend id -> latest created_at
        for (Row m : st.rows("message")) {
            String friend = m.is("from_uid", u.id()) ? m.str("to_uid") : m.is("to_uid", u.id()) ? m.str("from_uid") : null;
            if (friend == null) continue;
            if (m.str("created_at").compareTo(latest.getOrDefault(friend, "")) >= 0) latest.put(friend, m.str("created_at"));
        }
        List<String> friends = new ArrayList<>(latest.keySet());
        friends.sort((a, b) -> latest.get(b).compareTo(latest.get(a)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String fid : friends) {
            Row f = st.byId("user", fid);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("friend_uid", fid);
            item.put("nickname", f == null ? "" : f.str("nickname"));
            item.put("avatar", f == null ? "" : f.str("avatar"));
            item.put("num", st.where("message", m -> m.is("from_uid", fid) && m.is("to_uid", u.id()) && m.is("is_read", 0)).size());
            list.add(item);
        }
        return Reply.ok(list);
    }

    static Row find(Store st, String table, Predicate<Row> test) {
        List<Row> rows = st.where(table, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---- third-party login ----

    static final Set<String> OAUTH_TYPES = Set.of("weibo", "qq", "weixinweb");

    /** type + uid (+ nickname, sex): finds or creates the account bound to them; data {uid, token}. */
    static Reply oauth(Req req) {
        String type = req.param("type", ""), oauthId = req.param("uid", "");
        if (type.isEmpty() || oauthId.isEmpty()) return Reply.error("1053", "传送数据不能为空");
        if (!OAUTH_TYPES.contains(type)) return Reply.error("1054", "传送数据类型不符合要求");
        Store st = req.store();
        Row bind = find(st, "oauth", r -> r.is("type", type) && r.is("oauth_id", oauthId));
        Row u = bind == null ? null : st.byId("user", bind.str("uid"));
        if (u == null) {
            u = newUser(st, req.param("nickname", type + oauthId), "", "");
            st.insert("oauth", Row.of("type", type, "oauth_id", oauthId, "uid", u.id(), "sex", req.param("sex")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", u.id());
        data.put("token", st.login(u));
        return Reply.ok("登录成功", data);
    }

    static Row newUser(Store st, String name, String password, String mobile) {
        return st.insert("user", Row.of("name", name, "password", password, "nickname", name, "email", "", "mobile", mobile,
                "avatar", "", "balance", "0.00", "pay_password", ""));
    }

    // ---- SMS codes, registration, passwords ----

    static final int CODE_MINUTES = 10;

    /** Sends a new 6-digit code to the phone (logged: the phone is a device); 1002 for a number that is no mobile. */
    static Reply sendCode(Req req) {
        String phone = req.need("phone");
        if (!phone.matches("1\\d{10}")) return Reply.error("1002", "手机验证码发送失败");
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
        req.store().rows("sms_code").removeIf(r -> r.is("phone", phone));
        req.store().insert("sms_code", Row.of("phone", phone, "code", code, "sent_at", Store.now(), "verified", 0));
        ApiServer.log("SMS to " + phone + ": 验证码 " + code);
        return Reply.ok("发送成功", new LinkedHashMap<>());
    }

    /** The phone's code row: none sent, older than CODE_MINUTES, or (when code is given) another code each throw their code. */
    static Row smsCode(Store st, String phone, String code, String none, String expired, String wrong) {
        Row c = st.first("sms_code", "phone", phone);
        if (c == null) throw new ApiError(none, "找不到对应的验证码");
        if (c.str("sent_at").compareTo(LocalDateTime.now().minusMinutes(CODE_MINUTES).format(Store.TIME)) < 0)
            throw new ApiError(expired, "手机验证码已过期");
        if (code != null && !c.is("code", code)) throw new ApiError(wrong, "手机验证码错误");
        return c;
    }

    /** phone + code: 1003 none sent, 1004 expired, 1005 wrong; a right code marks the phone verified for register. */
    static Reply phoneCodeVertiy(Req req) {
        smsCode(req.store(), req.need("phone"), req.need("code"), "1003", "1004", "1005").set("verified", 1);
        return Reply.ok("验证成功", new LinkedHashMap<>());
    }

    /** phone (verified by phoneCodeVertiy) + username + password: creates the user; 1008 when name or phone is taken. */
    static Reply register(Req req) {
        String phone = req.need("phone"), name = req.need("username"), password = req.need("password");
        Store st = req.store();
        Row c = smsCode(st, phone, null, "1003", "1004", "1005");
        if (!c.is("verified", 1)) return Reply.error("1005", "手机验证码错误");
        if (st.first("user", "name", name) != null || st.first("user", "mobile", phone) != null) return Reply.error("1008", "注册失败：用户名或手机号已被注册");
        st.rows("sms_code").remove(c);
        Row u = newUser(st, name, password, phone);
        return Reply.ok("注册成功", u.pick("id", "name", "mobile"));
    }

    /** Retrieve password: phone + code -> data {token} for passwordReset; 1008 no user of the phone, 1009 code wrong. */
    static Reply vertify(Req req) {
        String phone = req.need("phone"), code = req.need("code");
        Store st = req.store();
        Row u = st.first("user", "mobile", phone);
        if (u == null) return Reply.error("1008", "找不到对应的用户信息");
        st.rows("sms_code").remove(smsCode(st, phone, code, "1009", "1009", "1009"));
        String token = UUID.randomUUID().toString().replace("-", "");
        st.insert("reset_token", Row.of("token", token, "uid", u.id()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return Reply.ok(data);
    }

    /** The two passwords, equal and not empty (1001 otherwise). */
    static String newPassword(Req req) {
        String password = req.need("password");
        if (!password.equals(req.param("repassword"))) throw new ApiError(ApiError.BAD_INPUT, "两次输入的密码不一致");
        return password;
    }

    /** password + repassword + a token from vertify (used once; 1021 unknown): sets the password. */
    static Reply passwordReset(Req req) {
        String password = newPassword(req);
        Store st = req.store();
        Row t = st.first("reset_token", "token", req.param("token", ""));
        if (t == null) return Reply.error("1021", "传入的token不合法");
        st.rows("reset_token").remove(t);
        st.byId("user", t.str("uid")).set("password", password);
        return Reply.ok("重置成功", new LinkedHashMap<>());
    }

    /** oldPass (1024 when wrong) + new password twice: sets it and ends this login. */
    static Reply updatePassword(Req req) {
        Row u = req.user();
        String password = newPassword(req);
        if (!u.is("password", req.need("oldPass"))) return Reply.error("1024", "原密码不正确");
        u.set("password", password);
        req.store().logout(req.token());
        return Reply.ok("修改成功", new LinkedHashMap<>());
    }

    /** phone (the user's own, 1025 otherwise) + SMS code (1026 wrong) + pay password twice: sets the pay password. */
    static Reply payCodeReset(Req req) {
        Row u = req.user();
        String phone = req.need("phone"), code = req.need("code"), password = newPassword(req);
        if (!u.is("mobile", phone)) return Reply.error("1025", "找不到对应的用户信息");
        Store st = req.store();
        st.rows("sms_code").remove(smsCode(st, phone, code, "1026", "1026", "1026"));
        u.set("pay_password", password);
        return Reply.ok("设置成功", new LinkedHashMap<>());
    }

    // ---- profile ----

    /** The user's profile; qq, wechat null when unset; isRealName = status of the latest real-name request, null when none. */
    static Reply getUserInfo(Req req) {
        Row u = req.user();
        Map<String, Object> data = u.pick("id", "name", "nickname", "email", "mobile", "avatar");
        data.put("qq", u.str("qq").isEmpty() ? null : u.str("qq"));
        data.put("wechat", u.str("wechat").isEmpty() ? null : u.str("wechat"));
        Row auth = realname(req.store(), u);
        data.put("isRealName", auth == null ? null : auth.num("status"));
        return Reply.ok(data);
    }

    static Row realname(Store st, Row u) {
        List<Row> auths = st.where("realname_auth", "uid", u.id());
        return auths.isEmpty() ? null : auths.get(auths.size() - 1);
    }

    /** Multipart qq, wechat and an optional avatar file (stored and served back as the avatar URL). */
    static Reply updateUserInfo(Req req) {
        Row u = req.user();
        u.set("qq", req.param("qq", "")).set("wechat", req.param("wechat", ""));
        Upload avatar = req.file("avatar");
        if (avatar != null) u.set("avatar", req.store().saveFile(avatar));
        return Reply.ok("修改成功", u.pick("avatar", "qq", "wechat"));
    }

    /** The user as a witkey: tasks won (works picked, status 1) and mean scores given by employers. */
    static Reply workerInfo(Req req) {
        Row u = req.user();
        Store st = req.store();
        List<Row> ratings = st.where("evaluation", r -> r.is("to_uid", u.id()) && r.is("role", "worker"));
        Map<String, Object> data = u.pick("id", "name", "nickname", "avatar");
        data.put("taskNum", st.where("work", w -> w.is("uid", u.id()) && w.is("status", 1)).size());
        data.put("speed_score", mean(ratings, "speed_score"));
        data.put("attitude_score", mean(ratings, "attitude_score"));
        data.put("quality_score", mean(ratings, "quality_score"));
        return Reply.ok(data);
    }

    // ---- wallet ----

    /** Most a user may cash out in one day. */
    static final BigDecimal CASH_DAY_LIMIT = new BigDecimal("5000.00");
    static final String ACTION_CASH_OUT = "4";

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static Reply balance(Req req) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", money(req.user().dec("balance")));
        return Reply.ok(data);
    }

    /** balance, and withdrawals = what may be cashed out now: the balance, at most what is left of today's limit. */
    static Reply moneyConfig(Req req) {
        Row u = req.user();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", money(u.dec("balance")));
        data.put("withdrawals", money(withdrawable(req.store(), u)));
        return Reply.ok(data);
    }

    static BigDecimal withdrawable(Store st, Row u) {
        String today = Store.now().substring(0, 10);
        BigDecimal left = CASH_DAY_LIMIT;
        for (Row f : st.where("finance", f -> f.is("uid", u.id()) && f.is("action", ACTION_CASH_OUT) && f.str("created_at").startsWith(today)))
            left = left.subtract(f.dec("cash"));
        return left.min(u.dec("balance")).max(BigDecimal.ZERO);
    }

    /**
     * The user's money records, newest first, paged (page, 10 a page) in data.finance. timeStatus:
     * 0 all, 1 the last 7 days, 2 the last month, 3 the last 3 months. action: 1 task published,
     * 2 task income, 3 top-up, 4 cash-out, 5 service bought, 6 goods bought; pay_type: 1 balance,
     * 2 Alipay, 3 WeChat, 4 bank card.
     */
    static Reply financeList(Req req) {
        Row u = req.user();
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime since = switch (req.intParam("timeStatus", 0)) {
            case 1 -> now.minusDays(7);
            case 2 -> now.minusMonths(1);
            case 3 -> now.minusMonths(3);
            default -> LocalDateTime.MIN;
        };
        String from = since == LocalDateTime.MIN ? "" : since.format(Store.TIME);
        List<Row> rows = req.store().where("finance", f -> f.is("uid", u.id()) && f.str("created_at").compareTo(from) >= 0);
        rows.sort(Comparator.comparing((Row f) -> f.str("created_at")).thenComparingInt(f -> f.num("id")).reversed());
        Map<String, Object> data = Page.of(rows, req);
        data.put("finance", data.remove("data"));
        return Reply.ok(data);
    }

    /**
     * cash + cashout_type (1 Alipay, 2 bank card) + cashout_account (a verified account of the
     * user) + alternate_password (the pay password): takes the cash off the balance and records a
     * cash-out for the back office to pay. 1070–1075 carry the reason in the message.
     */
    static Reply cashOut(Req req) {
        Row u = req.user();
        Store st = req.store();
        BigDecimal cash;
        try {
            cash = new BigDecimal(req.param("cash", ""));
        } catch (NumberFormatException e) {
            cash = BigDecimal.ZERO;
        }
        if (cash.signum() <= 0 || cash.scale() > 2) return Reply.error("1070", "请输入正确的提现金额");
        String type = req.param("cashout_type", ""), account = req.param("cashout_account", "");
        if (!type.equals("1") && !type.equals("2")) return Reply.error("1071", "请选择提现方式");
        String table = type.equals("1") ? "alipay_auth" : "bank_auth";
        if (find(st, table, r -> r.is("uid", u.id()) && r.is("status", 2) && r.is(type.equals("1") ? "alipay_account" : "bank_account", account)) == null)
            return Reply.error("1072", "提现账号未认证");
        if (u.str("pay_password").isEmpty()) return Reply.error("1073", "请先设置支付密码");
        if (!u.is("pay_password", req.param("alternate_password", ""))) return Reply.error("1073", "支付密码不正确");
        if (cash.compareTo(u.dec("balance")) > 0) return Reply.error("1074", "余额不足");
        if (cash.compareTo(withdrawable(st, u)) > 0) return Reply.error("1075", "超出今日可提现额度");
        u.set("balance", money(u.dec("balance").subtract(cash)));
        Row f = st.insert("finance", Row.of("uid", u.id(), "action", ACTION_CASH_OUT, "pay_type", type.equals("1") ? 2 : 4,
                "pay_account", account, "pay_code", "", "cash", money(cash), "created_at", Store.now()));
        return Reply.ok("提现申请已提交", f.view());
    }

    // ---- real name, Alipay and bank accounts ----

    /**
     * Multipart realname, card_number (18 characters), card_front_side and card_back_dside
     * images, type, and for type 1 validation_img (the hand-held photo): files stored, the request
     * waits for review (status 0). 1024/1025 front/back missing, 1027 hand-held photo missing,
     * 1028 a request pending or passed already.
     */
    static Reply realnameAuth(Req req) {
        Row u = req.user();
        Store st = req.store();
        String name = req.need("realname"), number = req.need("card_number"), type = req.param("type", "0");
        if (!number.matches("\\d{17}[\\dXx]")) return Reply.error(ApiError.BAD_INPUT, "身份证号码格式不正确");
        Upload front = req.file("card_front_side"), back = req.file("card_back_dside"), held = req.file("validation_img");
        if (front == null) return Reply.error("1024", "身份证正面图片上传失败");
        if (back == null) return Reply.error("1025", "身份证反面图片上传失败");
        if (type.equals("1") && held == null) return Reply.error("1027", "手持身份证正面图片必传");
        Row last = realname(st, u);
        if (last != null && !last.is("status", 2)) return Reply.error("1028", "已有实名认证申请");
        st.insert("realname_auth", Row.of("uid", u.id(), "realname", name, "card_number", number, "type", type,
                "card_front_side", st.saveFile(front), "card_back_dside", st.saveFile(back),
                "validation_img", held == null ? "" : st.saveFile(held), "status", 0, "created_at", Store.now()));
        return Reply.ok("等待后台审核", new LinkedHashMap<>());
    }

    /**
     * A new account to verify: the back office at once sends it a random small sum (logged, as
     * the account's statement shows it) that the user then confirms through verifyAuthCash.
     */
    static Row addAccount(Req req, String table, Row account) {
        String cash = money(BigDecimal.valueOf(ThreadLocalRandom.current().nextInt(1, 100), 2));
        account.set("uid", req.user().id()).set("pay_to_user_cash", cash).set("user_get_cash", "").set("status", 1)
                .set("auth_time", "").set("created_at", Store.now());
        ApiServer.log(table + " of user " + account.str("uid") + ": back office sent " + cash);
        return req.store().insert(table, account);
    }

    /** alipayName + alipayAccount twice (1001 when they differ). */
    static Reply alipayAuth(Req req) {
        String name = req.need("alipayName"), account = req.need("alipayAccount");
        if (!account.equals(req.param("confirmAlipayAccount"))) return Reply.error(ApiError.BAD_INPUT, "两次输入的账号不一致");
        addAccount(req, "alipay_auth", Row.of("alipay_name", name, "alipay_account", account));
        return Reply.ok("申请成功", new LinkedHashMap<>());
    }

    /** The names of the banks accounts may be added for. */
    static Reply getBankAuth(Req req) {
        req.user();
        return Reply.ok(req.store().rows("bank").stream().map(b -> b.str("name")).toList());
    }

    /** depositName (branch) + bankname (one of getBankAuth) + province + city (area ids) + bankAccount twice. */
    static Reply bankAuth(Req req) {
        String deposit = req.need("depositName"), bank = req.need("bankname"), account = req.need("bankAccount");
        Store st = req.store();
        if (!account.equals(req.param("confirmBankAccount"))) return Reply.error(ApiError.BAD_INPUT, "两次输入的账号不一致");
        if (st.first("bank", "name", bank) == null) return Reply.error(ApiError.BAD_INPUT, "不支持该银行");
        String area = area(st, req.param("province", "")) + area(st, req.param("city", ""));
        addAccount(req, "bank_auth", Row.of("bank_name", bank, "deposit_name", deposit, "deposit_area", area, "bank_account", account));
        return Reply.ok("申请成功", new LinkedHashMap<>());
    }

    /** An area's name from its id; a typed name (BankAdd's fields) is kept as it is. */
    private static String area(Store st, String value) {
        String name = MallApi.areaName(st, value);
        return name.isEmpty() ? value : name;
    }

    /**
     * The user's accounts of the table (alipay_auth or bank_auth), oldest first, only verified ones
     * (status 2) when asked; with username, realname and bank_img. The sum sent stays hidden until
     * the account is confirmed or failed.
     */
    static List<Map<String, Object>> accounts(Req req, String table, boolean verifiedOnly) {
        Row u = req.user();
        Store st = req.store();
        Row auth = realname(st, u);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Row a : st.where(table, r -> r.is("uid", u.id()) && (!verifiedOnly || r.is("status", 2)))) {
            Map<String, Object> m = a.view();
            if (a.num("status") < 2) m.put("pay_to_user_cash", "");
            m.put("username", u.str("name"));
            m.put("realname", auth == null ? null : auth.str("realname"));
            Row bank = st.first("bank", "name", a.str("bank_name"));
            if (bank != null) m.put("bank_img", bank.str("img"));
            list.add(m);
        }
        return list;
    }

    /**
     * cash + auth_id: the sum the user saw arrive. Right: verified (status 2); wrong: failed
     * (status 3, code wrongCash). notYours: no such account of the user waiting for the sum.
     */
    static Reply verifyAuthCash(Req req, String table, String notYours, String wrongCash) {
        Row u = req.user();
        String id = req.need("auth_id"), cash = req.need("cash");
        Row a = find(req.store(), table, r -> r.is("id", id) && r.is("uid", u.id()) && r.is("status", 1));
        if (a == null) return Reply.error(notYours, "传送数据错误");
        boolean right;
        try {
            right = new BigDecimal(cash).compareTo(a.dec("pay_to_user_cash")) == 0;
        } catch (NumberFormatException e) {
            right = false;
        }
        a.set("user_get_cash", cash).set("status", right ? 2 : 3).set("auth_time", Store.now());
        return right ? Reply.ok("认证成功", new LinkedHashMap<>()) : Reply.error(wrongCash, "认证金额不正确，认证失败");
    }
}
