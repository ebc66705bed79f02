/*
 * Answers API paths with handlers that the constructor registers, after it seeds accounts and
 * comments from Data. call looks up the handler for a path, attaches the account of the session_id
 * parameter to the request and wraps the handler's result with statusCode 200. A handler reports a
 * broken rule by throwing Fail, which call turns into that code and message; the data is an empty
 * list on paths registered through list and null otherwise. Sessions, SMS codes, toggles,
 * comments, shares, uploads, feedback and messages live only in this instance's maps. The entry
 * points call, upload, lastCode, feedback and webPage are synchronized on the instance. List
 * handlers build the whole list, and page cuts out data.page_size items for the requested page.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the small working replacement of the app's backend (test/dev only): every endpoint the app
 * calls, over the content of data.json, with accounts, sessions, SMS codes, praise/collect toggles,
 * comments, shares, feedback and messages kept in memory. Replies are
 * {"statusCode","statusMsg","data"}: 200 on success, 1001 without a valid session on a member-only
 * call, another code (below) with a readable statusMsg when a rule fails.
 */
final class Api {

    static final int OK = 200, NO_SESSION = 1001, BAD_PARAM = 1002, MOBILE_TAKEN = 1003, NO_ACCOUNT = 1004,
            BAD_CODE = 1005, CODE_EXPIRED = 1006, BAD_PWD = 1007, NOT_FOUND = 1008, ALREADY_BOUND = 1009;

    /** A broken rule: its code and message become the reply. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form fields, uploaded files, the server's base URL and the session's account. */
    static final class Req {
        final Map<String, String> params;
        final Map<String, Upload> files;
        final String base;
        Account me;

        Req(Map<String, String> params, Map<String, Upload> files, String base) {
            this.params = params;
            this.files = files;
            this.base = base;
        }

        String opt(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String need(String name) throws Fail {
            String v = opt(name);
            if (v.isEmpty()) throw new Fail(BAD_PARAM, "缺少参数 " + name);
            return v;
        }

        int id(String... names) throws Fail {
            for (String name : names) {
                if (!opt(name).isEmpty()) {
                    try {
                        return Integer.parseInt(opt(name));
                    } catch (NumberFormatException e) {
                        throw new Fail(BAD_PARAM, "参数 " + name + " 不是有效的编号");
                    }
                }
            }
            throw new Fail(BAD_PARAM, "缺少参数 " + names[0]);
        }
    }

    static final class Upload {
        final String type;
        final byte[] bytes;

        Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class Account {
        int id;
        String mobile = "", pwd = "", nick = "", head = "", openid;
        final List<Map<String, Object>> msgs = new ArrayList<>();
    }

    private static final class Code {
        String mobile, type, code;
        long expires;
        int tries;
    }

    private static final class Comment {
        Account by;
        String detail, time;
    }

    private interface Handler {
        Object handle(Req r) throws Fail;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> listRoutes = new HashSet<>();

    private final Data data;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> byMobile = new HashMap<>(), byOpenid = new HashMap<>(), sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Set<Integer>> toggles = new HashMap<>();   // "praise:goods:101" -> account ids
    private final Map<String, List<Comment>> comments = new HashMap<>(); // "goods:101" -> newest first
    private final Map<String, Integer> shares = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private static final long CODE_TTL_MILLIS = 5 * 60 * 1000;
    private int nextMsgId = 1000;

    Api(Data data) {
        this.data = data;
        for (Data.Seed s : data.accounts) {
            Account a = newAccount(s.nick_name);
            a.mobile = s.mobile;
            a.pwd = md5(s.password);
            a.head = s.head_url == null ? "" : s.head_url;
            byMobile.put(a.mobile, a);
        }
        for (Data.SeedComment c : data.comments) {
            Comment comment = new Comment();
            comment.by = byMobile.get(c.mobile);
            comment.detail = c.detail;
            comment.time = c.create_time;
            comments.computeIfAbsent(c.target, k -> new ArrayList<>()).add(0, comment);
        }

        String m = "/api/v1/member/", s = "/api/v1/sys/", h = "/api/v1/hall/", g = "/api/v1/hall/goods/", a = "/api/v1/artcile/";
        route(m + "sms/valid_code", this::validCode);
        route(m + "mobile/register", this::register);
        route(m + "mobile/login", this::login);
        route(m + "wechat/login", this::wechatLogin);
        route(m + "wechat/bind", this::wechatBind);
        route(m + "pwd/find", this::pwdFind);
        route(m + "pwd/modify", this::pwdModify);
        route(m + "nick/modify", this::nickModify);
        route(m + "head/modify", this::headModify);
        route(s + "upload", this::upload);
        route(s + "feed_back", this::feedBack);
        route(s + "article", this::sysArticle);
        list(h + "list", r -> page(r, mapAll(data.halls, x -> hallItem(r, x))));
        route(h + "detail", this::hallDetail);
        list(h + "child", this::hallChild);
        list(h + "exhibition", this::exhibition);
        route(h + "collect", r -> toggle(r, "collect:hall:" + hall(r.id("id")).id));
        list(h + "collect/list", this::hallCollectList);
        route(g + "detail", this::goodsDetail);
        route(g + "praise", r -> toggle(r, "praise:goods:" + goods(r.id("id")).id));
        route(g + "collect", r -> toggle(r, "collect:goods:" + goods(r.id("id")).id));
        route(g + "comment", r -> comment(r, "goods:" + goods(r.id("article_id", "hall_goods_id", "id")).id));
        list(g + "comment/list", r -> commentList(r, "goods:" + goods(r.id("article_id", "hall_goods_id", "id")).id));
        list(g + "collect/list", this::goodsCollectList);
        route(g + "share/return", r -> share("goods:" + goods(r.id("hall_goods_id", "id")).id));
        list(a + "list", this::articleList);
        route(a + "detail", r -> articleDetail(r, article(r.id("article_id"))));
        route(a + "detailv", this::detailv);
        route(a + "praise", r -> toggle(r, "praise:article:" + article(r.id("article_id")).article_id));
        route(a + "comment", r -> comment(r, "article:" + article(r.id("article_id")).article_id));
        list(a + "comment/list", r -> commentList(r, "article:" + article(r.id("article_id")).article_id));
        route(a + "share/return", r -> share("article:" + article(r.id("article_id")).article_id));
        list("/api/v1/literature/type/list", r -> page(r, mapAll(data.literature_types, t -> obj("id", t.id,
                "name", t.name, "introduce", t.introduce, "cover", url(r, t.cover)))));
        list("/api/v1/literature/list", this::literList);
        list("/api/v1/music/list", r -> page(r, mapAll(data.music, x -> obj("id", x.id, "name", x.name,
                "cover", url(r, x.cover), "music_url", url(r, x.music_url), "time", duration(x.music_url)))));
        list("/api/v1/msg/list", this::msgList);
    }

    private void route(String path, Handler h) {
        routes.put(path, h);
    }

    private void list(String path, Handler h) {
        routes.put(path, h);
        listRoutes.add(path);
    }

    /** Answers one API call; null when no such path exists. */
    synchronized Map<String, Object> call(String path, Req r) {
        Handler h = routes.get(path);
        if (h == null) return null;
        r.me = sessions.get(r.opt("session_id"));
        try {
            return obj("statusCode", OK, "statusMsg", "成功", "data", h.handle(r));
        } catch (Fail f) {
            return obj("statusCode", f.code, "statusMsg", f.getMessage(),
                    "data", listRoutes.contains(path) ? new ArrayList<>() : null);
        }
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---------------------------------------------------------------- member

    private Object validCode(Req r) throws Fail {
        String mobile = mobile(r), type = r.need("type");
        if (type.equals("register")) {
            if (byMobile.containsKey(mobile)) throw new Fail(MOBILE_TAKEN, "该手机号已被注册");
        } else if (type.equals("forget")) {
            if (!byMobile.containsKey(mobile)) throw new Fail(NO_ACCOUNT, "该手机号尚未注册");
        } else {
            throw new Fail(BAD_PARAM, "验证码类型不正确");
        }
        Code c = new Code();
        c.mobile = mobile;
        c.type = type;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_TTL_MILLIS;
        String token = token();
        codes.put(token, c);
        lastCodes.put(mobile, c.code);
        System.out.println("code for " + mobile + ": " + c.code);
        return obj("token", token);
    }

    /** Checks and uses up the code that sms/valid_code sent to this mobile for this purpose. */
    private void checkCode(Req r, String mobile, String type) throws Fail {
        String token = r.need("token"), code = r.need("code");
        Code c = codes.get(token);
        if (c == null || !c.mobile.equals(mobile) || !c.type.equals(type)) throw new Fail(BAD_CODE, "验证码错误，请重新获取");
        if (System.currentTimeMillis() > c.expires) {
            codes.remove(token);
            throw new Fail(CODE_EXPIRED, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) {
            if (++c.tries >= 5) codes.remove(token);
            throw new Fail(BAD_CODE, "验证码错误");
        }
        codes.remove(token);
    }

    private Object register(Req r) throws Fail {
        String mobile = mobile(r);
        if (byMobile.containsKey(mobile)) throw new Fail(MOBILE_TAKEN, "该手机号已被注册");
        String pwd = r.need("pwd");
        checkCode(r, mobile, "register");
        String nick = r.opt("nick_name");
        Account a = newAccount(nick.isEmpty() ? "用户" + mobile.substring(mobile.length() - 4) : nick);
        a.mobile = mobile;
        a.pwd = pwd.toUpperCase();
        byMobile.put(mobile, a);
        message(a, "注册成功", "欢迎您，" + a.nick + "！登录后可以收藏展品、点赞和发表评论。");
        return personal(r, a, newSession(a));
    }

    private Object login(Req r) throws Fail {
        Account a = byMobile.get(r.need("mobile"));
        if (a == null || a.pwd.isEmpty() || !a.pwd.equalsIgnoreCase(r.need("pwd"))) {
            throw new Fail(BAD_PWD, "手机号或密码错误");
        }
        return personal(r, a, newSession(a));
    }

    /** The WeChat code stands for one WeChat user: the first login makes the account, without a mobile. */
    private Object wechatLogin(Req r) throws Fail {
        String openid = r.need("code");
        Account a = byOpenid.get(openid);
        if (a == null) {
            a = newAccount("");
            a.nick = "微信用户" + a.id;
            a.openid = openid;
            byOpenid.put(openid, a);
            message(a, "欢迎", "欢迎使用微信登录，绑定手机号后也可以用手机号登录。");
        }
        return personal(r, a, newSession(a));
    }

    private Object wechatBind(Req r) throws Fail {
        Account a = member(r);
        String mobile = mobile(r);
        if (!a.mobile.isEmpty()) throw new Fail(ALREADY_BOUND, "该账号已绑定手机号");
        if (byMobile.containsKey(mobile)) throw new Fail(MOBILE_TAKEN, "该手机号已被注册");
        String pwd = r.need("pwd");
        checkCode(r, mobile, "register");
        a.mobile = mobile;
        a.pwd = pwd.toUpperCase();
        byMobile.put(mobile, a);
        return personal(r, a, r.opt("session_id"));
    }

    private Object pwdFind(Req r) throws Fail {
        String mobile = mobile(r);
        Account a = byMobile.get(mobile);
        if (a == null) throw new Fail(NO_ACCOUNT, "该手机号尚未注册");
        String pwd = r.need("pwd");
        checkCode(r, mobile, "forget");
        a.pwd = pwd.toUpperCase();
        return suc(true);
    }

    private Object pwdModify(Req r) throws Fail {
        Account a = member(r);
        if (a.pwd.isEmpty() || !a.pwd.equalsIgnoreCase(r.need("pwd"))) throw new Fail(BAD_PWD, "原密码错误");
        a.pwd = r.need("pwd_new").toUpperCase();
        return suc(true);
    }

    private Object nickModify(Req r) throws Fail {
        member(r).nick = r.need("nick_name");
        return suc(true);
    }

    private Object headModify(Req r) throws Fail {
        member(r).head = r.need("head_url");
        return suc(true);
    }

    // ---------------------------------------------------------------- sys

    private Object upload(Req r) throws Fail {
        Upload file = r.files.get("resource");
        if (file == null || file.bytes.length == 0) throw new Fail(BAD_PARAM, "缺少上传文件 resource");
        String ext = file.type.startsWith("image/jpeg") ? ".jpg" : file.type.startsWith("image/") ? ".png" : ".bin";
        String name = token() + ext;
        uploads.put(name, file);
        return obj("detail_url", r.base + "/upload/" + name);
    }

    private Object feedBack(Req r) throws Fail {
        String content = r.need("content");
        feedback.add(content);
        if (r.me != null) message(r.me, "意见反馈", "我们已收到您的反馈：“" + content + "”，感谢您的支持！");
        return suc(true);
    }

    private Object sysArticle(Req r) throws Fail {
        String type = r.need("type");
        if (type.equals("question")) return obj("content", r.base + "/res/question.html");
        String html = data.sys_article.get(type);
        if (html == null) throw new Fail(BAD_PARAM, "未知的类型 " + type);
        return obj("content", html(r, html));
    }

    // ---------------------------------------------------------------- halls and exhibits

    private Object hallDetail(Req r) throws Fail {
        Data.Hall hall = null;
        if (!r.opt("hall_no").isEmpty()) {
            for (Data.Hall x : data.halls) if (x.hall_no.equalsIgnoreCase(r.opt("hall_no"))) hall = x;
            if (hall == null) throw new Fail(NOT_FOUND, "展厅不存在");
        } else {
            hall = hall(r.id("hall_id"));
        }
        List<Object> goods = new ArrayList<>();
        for (int id : hall.goods) goods.add(goodsItem(r, goods(id)));
        String key = "collect:hall:" + hall.id;
        return obj("hall_id", hall.id, "hall_no", hall.hall_no, "name", hall.name, "cover", url(r, hall.cover),
                "view_url", hall.no_view ? "" : r.base + "/view/hall/" + hall.id, "focus", focus(r, hall.focus),
                "is_collect", on(r, key), "collect_cnt", count(key), "hall_goods", goods);
    }

    /** A hall's exhibits, or the members of a "child" exhibit group, a page at a time. */
    private Object hallChild(Req r) throws Fail {
        int id = r.id("hall_id");
        List<Integer> ids = null;
        for (Data.Hall x : data.halls) if (x.id == id) ids = x.goods;
        for (Data.Goods x : data.goods) if (x.id == id && "child".equals(x.jump_type)) ids = x.children;
        if (ids == null) throw new Fail(NOT_FOUND, "展厅不存在");
        List<Object> items = new ArrayList<>();
        for (int gid : ids) items.add(goodsItem(r, goods(gid)));
        return page(r, items);
    }

    private Object exhibition(Req r) {
        List<Object> items = new ArrayList<>();
        for (Data.Hall x : data.halls) {
            if (x.map_key == null) continue;
            items.add(obj("key", x.map_key, "exhibition", x.exhibition, "hall_name", x.name,
                    "exhibition_des", x.exhibition_des, "cover", url(r, x.cover), "hall_no", x.hall_no));
        }
        return items;
    }

    private Object hallCollectList(Req r) throws Fail {
        member(r);
        List<Object> items = new ArrayList<>();
        for (Data.Hall x : data.halls) if (on(r, "collect:hall:" + x.id).equals("true")) items.add(hallItem(r, x));
        return page(r, items);
    }

    /** By the exhibit number of a QR code (hall_no) or by hall_goods_id; article_id is the exhibit id. */
    private Object goodsDetail(Req r) throws Fail {
        Data.Goods g = null;
        if (!r.opt("hall_no").isEmpty()) {
            for (Data.Goods x : data.goods) if (x.hall_no.equalsIgnoreCase(r.opt("hall_no"))) g = x;
            if (g == null) throw new Fail(NOT_FOUND, "没有编号为 " + r.opt("hall_no") + " 的展品");
        } else {
            g = goods(r.id("hall_goods_id"));
        }
        String key = "goods:" + g.id;
        return obj("article_id", g.id, "id", g.id, "hall_no", g.hall_no, "name", g.name, "describe", g.describe,
                "cover", url(r, g.cover), "jump_type", g.jump_type, "detail", html(r, g.detail),
                "share_url", r.base + "/share/goods/" + g.id, "audio_cn", url(r, g.audio_cn), "audio_en", url(r, g.audio_en),
                "focus", focus(r, g.focus), "collect_cnt", count("collect:" + key), "comment_cnt", commentsOf(key).size(),
                "praise_cnt", count("praise:" + key), "share_cnt", shareCount(key),
                "is_collect", on(r, "collect:" + key), "is_praise", on(r, "praise:" + key));
    }

    private Object goodsCollectList(Req r) throws Fail {
        member(r);
        List<Object> items = new ArrayList<>();
        for (Data.Goods x : data.goods) if (on(r, "collect:goods:" + x.id).equals("true")) items.add(goodsItem(r, x));
        return page(r, items);
    }

    private Map<String, Object> hallItem(Req r, Data.Hall x) {
        return obj("id", x.id, "hall_no", x.hall_no, "name", x.name, "cover", url(r, x.cover));
    }

    private Map<String, Object> goodsItem(Req r, Data.Goods x) {
        return obj("id", x.id, "hall_no", x.hall_no, "name", x.name, "describe", x.describe, "cover", url(r, x.cover),
                "jump_type", x.jump_type, "is_praise", on(r, "praise:goods:" + x.id), "praise_cnt", count("praise:goods:" + x.id));
    }

    // ---------------------------------------------------------------- articles, literature, music, messages

    private Object articleList(Req r) {
        List<Object> items = new ArrayList<>();
        for (Data.Article x : data.articles) {
            if (x.detailv != null) continue;
            Map<String, Object> item = articleDetail(r, x);
            item.remove("detail");
            item.remove("focus");
            items.add(item);
        }
        return page(r, items);
    }

    private Map<String, Object> articleDetail(Req r, Data.Article x) {
        String key = "article:" + x.article_id;
        return obj("article_id", x.article_id, "name", x.name, "start_time", x.start_time, "end_time", x.end_time,
                "status", status(x), "cover", url(r, x.cover), "focus", focus(r, x.focus), "detail", html(r, x.detail),
                "share_url", r.base + "/share/article/" + x.article_id, "is_praise", on(r, "praise:" + key),
                "comment_cnt", commentsOf(key).size(), "praise_cnt", count("praise:" + key), "share_cnt", shareCount(key));
    }

    /** The page of one type (music, building): an article outside the list, in the exhibit detail's shape. */
    private Object detailv(Req r) throws Fail {
        String type = r.need("type");
        for (Data.Article x : data.articles) {
            if (!type.equals(x.detailv)) continue;
            return articleDetail(r, x);
        }
        throw new Fail(NOT_FOUND, "没有类型为 " + type + " 的内容");
    }

    /** "end" once the end date has passed, "wait" before the start date, "ing" in between. */
    private static String status(Data.Article x) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (x.end_time.compareTo(today) < 0) return "end";
        return x.start_time.compareTo(today) > 0 ? "wait" : "ing";
    }

    private Object literList(Req r) throws Fail {
        int id = r.id("type_id");
        for (Data.LiterType t : data.literature_types) {
            if (t.id == id) {
                return page(r, mapAll(t.items, x -> obj("id", x.id, "name", x.name, "cover", url(r, x.cover),
                        "focus", focus(r, x.focus))));
            }
        }
        throw new Fail(NOT_FOUND, "文献分类不存在");
    }

    /** The member's own messages and the notices, newest first. */
    private Object msgList(Req r) throws Fail {
        Account a = member(r);
        List<Map<String, Object>> items = new ArrayList<>(a.msgs);
        for (Data.Notice n : data.notices) {
            items.add(obj("id", n.id, "name", n.name, "content", n.content, "create_time", n.create_time));
        }
        items.sort((x, y) -> ((String) y.get("create_time")).compareTo((String) x.get("create_time")));
        return page(r, new ArrayList<Object>(items));
    }

    // ---------------------------------------------------------------- toggles, comments, shares

    /** Turns the member's praise or collect on or off; suc is the new state, cnt the new count. */
    private Object toggle(Req r, String key) throws Fail {
        Account a = member(r);
        Set<Integer> set = toggles.computeIfAbsent(key, k -> new HashSet<>());
        boolean now = !set.remove(a.id);
        if (now) set.add(a.id);
        return obj("suc", String.valueOf(now), "cnt", set.size());
    }

    private Object comment(Req r, String key) throws Fail {
        Comment c = new Comment();
        c.by = member(r);
        c.detail = r.need("content");
        c.time = now();
        commentsOf(key).add(0, c);
        return suc(true);
    }

    private Object commentList(Req r, String key) {
        List<Object> items = new ArrayList<>();
        for (Comment c : commentsOf(key)) {
            items.add(obj("nick_name", c.by == null ? "" : c.by.nick, "head_url", c.by == null ? "" : url(r, c.by.head),
                    "detail", c.detail, "create_time", c.time));
        }
        return page(r, items);
    }

    private Object share(String key) {
        shares.put(key, shareCount(key) + 1);
        return obj("suc", "true", "cnt", shareCount(key));
    }

    // ---------------------------------------------------------------- pages the server shows

    /** The share pages (/share/article/1, /share/goods/101) and the hall view (/view/hall/1); null if none. */
    synchronized String webPage(String path, String base) {
        String[] part = path.split("/");
        if (part.length != 4) return null;
        Req r = new Req(new HashMap<>(), new HashMap<>(), base);
        try {
            int id = Integer.parseInt(part[3]);
            if (path.startsWith("/share/article/")) {
                Data.Article a = article(id);
                return htmlPage(a.name, "<img src=\"" + url(r, a.cover) + "\" width=\"120\"><p>" + a.start_time + "~"
                        + a.end_time + "</p>" + html(r, a.detail));
            }
            if (path.startsWith("/share/goods/")) {
                Data.Goods g = goods(id);
                return htmlPage(g.name, "<img src=\"" + url(r, g.cover) + "\" width=\"120\"><p>" + g.describe + "</p>" + html(r, g.detail));
            }
            if (path.startsWith("/view/hall/")) {
                Data.Hall h = hall(id);
                if (h.no_view) return null;
                StringBuilder strip = new StringBuilder("<div style=\"white-space:nowrap;overflow-x:scroll\">");
                for (String img : h.focus) strip.append("<img src=\"").append(url(r, img)).append("\" height=\"240\">");
                return htmlPage(h.name, strip.append("</div>").toString());
            }
        } catch (NumberFormatException | Fail e) {
            return null;
        }
        return null;
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private Account member(Req r) throws Fail {
        if (r.me == null) throw new Fail(NO_SESSION, "请先登录");
        return r.me;
    }

    private static String mobile(Req r) throws Fail {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(BAD_PARAM, "手机号格式不正确");
        return mobile;
    }

    private Account newAccount(String nick) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.nick = nick;
        accounts.add(a);
        return a;
    }

    private String newSession(Account a) {
        String session = token();
        sessions.put(session, a);
        return session;
    }

    private Map<String, Object> personal(Req r, Account a, String session) {
        return obj("session_id", session, "nick_name", a.nick, "head_url", url(r, a.head), "mobile", a.mobile);
    }

    private void message(Account a, String name, String content) {
        a.msgs.add(obj("id", nextMsgId++, "name", name, "content", content, "create_time", now()));
    }

    private Data.Hall hall(int id) throws Fail {
        for (Data.Hall x : data.halls) if (x.id == id) return x;
        throw new Fail(NOT_FOUND, "展厅不存在");
    }

    private Data.Goods goods(int id) throws Fail {
        for (Data.Goods x : data.goods) if (x.id == id) return x;
        throw new Fail(NOT_FOUND, "展品不存在");
    }

    private Data.Article article(int id) throws Fail {
        for (Data.Article x : data.articles) if (x.article_id == id) return x;
        throw new Fail(NOT_FOUND, "文章不存在");
    }

    private String on(Req r, String key) {
        Set<Integer> set = toggles.get(key);
        return String.valueOf(r.me != null && set != null && set.contains(r.me.id));
    }

    private int count(String key) {
        Set<Integer> set = toggles.get(key);
        return set == null ? 0 : set.size();
    }

    private int shareCount(String key) {
        Integer n = shares.get(key);
        return n == null ? 0 : n;
    }

    private List<Comment> commentsOf(String key) {
        return comments.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** One page of a list: page_idx counts from 0, a page past the end is []. */
    private List<Object> page(Req r, List<Object> all) {
        int idx;
        try {
            idx = Math.max(0, Integer.parseInt(r.opt("page_idx")));
        } catch (NumberFormatException e) {
            idx = 0;
        }
        int size = data.page_size, from = Math.min(all.size(), idx * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private interface Fn<T> {
        Object apply(T t);
    }

    private static <T> List<Object> mapAll(List<T> list, Fn<T> fn) {
        List<Object> out = new ArrayList<>();
        for (T t : list) out.add(fn.apply(t));
        return out;
    }

    private static List<Object> focus(Req r, List<String> urls) {
        return mapAll(urls, u -> obj("detail_url", url(r, u)));
    }

    /** A server-relative URL ("/res/...") becomes absolute on this server; others stay as they are. */
    private static String url(Req r, String s) {
        if (s == null) return "";
        return s.startsWith("/") ? r.base + s : s;
    }

    private static String html(Req r, String s) {
        if (s == null) return "";
        return s.replace("src=\"/", "src=\"" + r.base + "/").replace("href=\"/", "href=\"" + r.base + "/");
    }

    private static Map<String, Object> suc(boolean ok) {
        return obj("suc", String.valueOf(ok));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Upper-case hex MD5, as the app sends passwords. */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The play time of a served WAV file as "mm:ss", read from its header. */
    private static String duration(String path) {
        if (path == null || !path.startsWith("/res/") || !path.endsWith(".wav")) return "00:00";
        try (InputStream in = Api.class.getResourceAsStream("/backend/" + path.substring(5))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            byte[] b = out.toByteArray();
            int byteRate = readIntLE(b, 28), pos = 12;
            while (pos + 8 <= b.length && !new String(b, pos, 4, StandardCharsets.US_ASCII).equals("data")) pos += 8 + readIntLE(b, pos + 4);
            int secs = pos + 8 <= b.length && byteRate > 0 ? readIntLE(b, pos + 4) / byteRate : 0;
            return String.format("%02d:%02d", secs / 60, secs % 60);
        } catch (Exception e) {
            return "00:00";
        }
    }

    private static int readIntLE(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }
}
