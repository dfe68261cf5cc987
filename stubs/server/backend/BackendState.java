// Stands in for the app's own backend, which can't be had here: the state it keeps (content, columns,
// categories, fundings and their tiers, users, likes, subscriptions, comments, addresses, orders,
// project applications), seeded from /backend/seed.json and changed only by the requests (and by the
// test hooks at the end). Every reply is computed from the request and this state.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class BackendState {

    /** One page of a paged list (page is 0-based). */
    static final int PAGE_SIZE = 6;
    /**
     * One page of the two-a-row content grids (content list, liked list, search): more than a phone
     * screen holds, since those screens ask for the next page only once the list no longer fits.
     */
    static final int GRID_PAGE_SIZE = 12;
    /** Order status codes 0..3 as the order screen names them. */
    static final String[] STATUS_TEXT = {"待付款", "已付款", "退款中", "已退款"};
    static final int PAID = 1;

    static class User {
        String guid, username, gender = "0", description = "", phone = "", wechar_account = "",
                weibo_account = "", token = "";
    }
    static class Column { int id; String title, summary; }
    static class Category { int id; String title, summary; }
    static class Content { int id, column, category, readnum, lovenum; String type, title, summry, date; }
    static class Tier { int id, amount, pq, hasnum; String title, content, amount_type, rule; }
    static class Funding {
        int id, category, goal, raised, funders, remaining, lovenum;
        String owner, title, summry, date;
        List<Tier> tiers = new ArrayList<>();
    }
    static class Banner { String type; int id; }
    static class Comment { String type, userid, content, created, target_userid; int res_id; }
    static class Address { String id, name, phone, address; }
    static class Order {
        int trade_no, funding_id, item_id, amount, status;
        String userid, address, name, phone, wechat, remark, date;
    }
    static class Version { int code, min_code; String message, file; }
    static class Splash { String image, link; }
    static class Seed {
        Version version; Splash splash; String video_ad, pause_ad;
        List<User> users; List<Column> columns; List<Category> categories; List<Content> contents;
        List<Category> funding_categories; List<Funding> fundings; List<Banner> home_banners;
        List<Integer> funding_banners; List<Comment> comments;
    }

    private final String base;
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, LinkedHashSet<String>> likes = new HashMap<>();          // guid -> "type:id"
    private final Map<String, LinkedHashSet<Integer>> subscriptions = new HashMap<>(); // guid -> column ids
    private final Map<String, Map<Integer, Set<Integer>>> seen = new HashMap<>();      // guid -> column -> content ids
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, List<Address>> addresses = new HashMap<>();
    private final Map<String, String> defaultAddress = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, String>> applications = new ArrayList<>();
    private final Map<String, String> failing = new HashMap<>();                      // endpoint -> message
    private final Set<String> breaking = new LinkedHashSet<>();                         // files to break off once
    private String image;                                                               // null: the placeholder
    private int nextAddressId = 1;
    private int nextTradeNo = 100001;

    BackendState(String base) {
        this.base = base;
        try (Reader in = new InputStreamReader(BackendState.class.getResourceAsStream("/backend/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backend/seed.json", e);
        }
        for (User u : seed.users) {
            users.put(u.guid, u);
        }
        comments.addAll(seed.comments);
    }

    // ---- replies ------------------------------------------------------------------------------

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("ret", 0, "message", "ok");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(String message) {
        return map("ret", 1, "message", message);
    }

    // ---- lookups and computed values ----------------------------------------------------------

    String file(String name) {
        return base + "/files/" + name;
    }

    String image() {
        return image != null ? image : file("placeholder.png");
    }

    String page(String type, int id) {
        return file("page.html") + "?type=" + type + "&id=" + id;
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static String str(String s) {
        return s == null ? "" : s.trim();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** The user with this guid, or null ("", "0", "null" and unknown guids are no user). */
    User user(String guid) {
        return guid == null ? null : users.get(guid.trim());
    }

    Content content(String type, int id) {
        for (Content c : seed.contents) {
            if (c.id == id && (type == null || c.type.equals(type))) {
                return c;
            }
        }
        return null;
    }

    Funding funding(int id) {
        for (Funding f : seed.fundings) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    Column column(int id) {
        return seed.columns.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    Category category(int id) {
        return seed.categories.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    /** A likeable or commentable item: a video, an article or a funding. */
    boolean exists(String type, int id) {
        return "funding".equals(type) ? funding(id) != null
                : ("video".equals(type) || "article".equals(type)) && content(type, id) != null;
    }

    String title(String type, int id) {
        return "funding".equals(type) ? funding(id).title : content(type, id).title;
    }

    int loveCount(String type, int id, int seeded) {
        String key = type + ":" + id;
        return seeded + (int) likes.values().stream().filter(s -> s.contains(key)).count();
    }

    int isLove(String guid, String type, int id) {
        User u = user(guid);
        return u != null && likes.getOrDefault(u.guid, new LinkedHashSet<>()).contains(type + ":" + id) ? 1 : 0;
    }

    int commentCount(String type, int id) {
        return (int) comments.stream().filter(c -> c.type.equals(type) && c.res_id == id).count();
    }

    int subscriber(String guid, int column) {
        User u = user(guid);
        return u != null && subscriptions.getOrDefault(u.guid, new LinkedHashSet<>()).contains(column) ? 1 : 0;
    }

    int subscriberCount(int column) {
        return (int) subscriptions.values().stream().filter(s -> s.contains(column)).count();
    }

    /** Contents of the column that the user has not seen in the column's list since subscribing. */
    int updateNum(String guid, int column) {
        Set<Integer> seenIds = seen.getOrDefault(guid, new HashMap<>()).getOrDefault(column, new LinkedHashSet<>());
        return (int) seed.contents.stream().filter(c -> c.column == column && !seenIds.contains(c.id)).count();
    }

    int updateNum(String guid) {
        return subscriptions.getOrDefault(guid, new LinkedHashSet<>()).stream().mapToInt(c -> updateNum(guid, c)).sum();
    }

    List<Order> paidOrders(Funding f) {
        return orders.stream().filter(o -> o.funding_id == f.id && o.status == PAID).collect(Collectors.toList());
    }

    int raised(Funding f) {
        return f.raised + paidOrders(f).stream().mapToInt(o -> o.amount).sum();
    }

    double rate(Funding f) {
        return Math.round(raised(f) * 1000.0 / f.goal) / 10.0;
    }

    int hasnum(Tier t) {
        return t.hasnum + (int) orders.stream().filter(o -> o.item_id == t.id && o.status == PAID).count();
    }

    static <T> List<T> slice(List<T> all, int page) {
        return slice(all, page, PAGE_SIZE);
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.max(page, 0) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + size, all.size()));
    }

    static boolean more(List<?> all, int page) {
        return (Math.max(page, 0) + 1) * PAGE_SIZE < all.size();
    }

    static final Comparator<Content> NEW = Comparator.comparing((Content c) -> c.date).thenComparingInt(c -> c.id).reversed();
    static final Comparator<Content> HOT = Comparator.comparingInt((Content c) -> c.readnum).thenComparingInt(c -> c.id).reversed();
    static final Comparator<Funding> NEW_FUNDING = Comparator.comparing((Funding f) -> f.date).thenComparingInt(f -> f.id).reversed();

    List<Content> contents(Comparator<Content> order) {
        return seed.contents.stream().sorted(order).collect(Collectors.toList());
    }

    Map<String, Object> contentRow(Content c) {
        return map("id", c.id, "type", c.type, "title", c.title, "image", image(), "date", c.date);
    }

    Map<String, Object> fundingRow(Funding f) {
        User owner = users.get(f.owner);
        return map("id", f.id, "type", "funding", "username", owner == null ? "" : owner.username,
                "headimg", image(), "image", image(), "title", f.title, "summry", f.summry, "date", f.date,
                "rate", rate(f), "amount", raised(f), "remaining", f.remaining);
    }

    Map<String, Object> itemRow(String type, int id) {
        return "funding".equals(type) ? map("id", id, "type", type, "title", funding(id).title, "image", image())
                : contentRow(content(type, id));
    }

    Map<String, Object> userData(User u) {
        return map("guid", u.guid, "username", u.username, "gender", u.gender, "headimg", image(),
                "description", u.description, "phone", u.phone, "wechar_account", u.wechar_account,
                "weibo_account", u.weibo_account, "country", "", "province", "", "city", "",
                "birth_day", "", "birth_month", "", "birth_year", "");
    }

    /** Without a video ad the reply carries no video_ad. */
    Map<String, Object> ads() {
        Map<String, Object> ads = map("video_ad", map("url", file(seed.video_ad), "linkurl", page("ad", 1)),
                "pause_ad", map("url", seed.pause_ad.isEmpty() ? "" : file(seed.pause_ad), "linkurl", page("ad", 2)));
        if (seed.video_ad.isEmpty()) {
            ads.remove("video_ad");
        }
        return ads;
    }

    // ---- endpoints ----------------------------------------------------------------------------

    Map<String, Object> homeData() {
        List<Map<String, Object>> banners = new ArrayList<>();
        for (Banner b : seed.home_banners) {
            if (exists(b.type, b.id)) {
                banners.add(map("id", b.id, "type", b.type, "image", image(), "title", title(b.type, b.id)));
            }
        }
        List<Map<String, Object>> fundings = seed.fundings.stream().sorted(NEW_FUNDING).limit(4)
                .map(f -> map("id", f.id, "type", "funding", "title", f.title, "image", image(), "date", f.date))
                .collect(Collectors.toList());
        List<Map<String, Object>> hot = contents(HOT).stream().limit(6).map(this::contentRow).collect(Collectors.toList());
        List<Map<String, Object>> videos = contents(NEW).stream().filter(c -> c.type.equals("video")).limit(6)
                .map(this::contentRow).collect(Collectors.toList());
        return ok("data", map("scollpic", banners, "fundingList", fundings, "scrollVideo", hot, "videoList", videos));
    }

    /** Video or article detail; each request counts as one read. */
    Map<String, Object> contentInfo(String type, Map<String, String> p) {
        Content c = content(type, toInt(p.get("id"), -1));
        if (c == null) {
            return fail("内容不存在");
        }
        c.readnum++;
        String guid = p.get("userid");
        Column col = column(c.column);
        Category cat = category(c.category);
        Map<String, Object> data = map("title", c.title, "date", c.date, "image", image(), "summry", c.summry,
                "content_url", page(type, c.id), "commentnum", commentCount(type, c.id),
                "lovenum", loveCount(type, c.id, c.lovenum), "readnum", c.readnum, "islove", isLove(guid, type, c.id));
        Map<String, Object> reply = ok("data", data,
                "column", map("id", col.id, "title", col.title, "image", image(), "subscriber", subscriber(guid, col.id)),
                "category", map("id", cat.id, "title", cat.title));
        if (type.equals("video")) {
            data.put("video", file("video.mp4"));
            reply.putAll(ads());
            reply.put("morelist", contents(NEW).stream().filter(o -> o.column == c.column && o.id != c.id).limit(4)
                    .map(this::contentRow).collect(Collectors.toList()));
        }
        return reply;
    }

    Map<String, Object> contentList(Map<String, String> p) {
        return ok("data", slice(contents(NEW), toInt(p.get("page"), 0), GRID_PAGE_SIZE).stream().map(this::contentRow)
                .collect(Collectors.toList()));
    }

    Map<String, Object> loveList(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        List<String> keys = new ArrayList<>(likes.getOrDefault(u.guid, new LinkedHashSet<>()));
        Collections.reverse(keys);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String k : slice(keys, toInt(p.get("page"), 0), GRID_PAGE_SIZE)) {
            String[] tk = k.split(":");
            rows.add(itemRow(tk[0], Integer.parseInt(tk[1])));
        }
        return ok("data", rows);
    }

    /** Titles containing the keyword (ignoring case): contents newest first, then fundings. An empty keyword finds nothing. */
    Map<String, Object> search(Map<String, String> p) {
        String kw = str(p.get("keyword")).toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        if (!kw.isEmpty()) {
            contents(NEW).stream().filter(c -> c.title.toLowerCase().contains(kw)).forEach(c -> found.add(contentRow(c)));
            seed.fundings.stream().sorted(NEW_FUNDING).filter(f -> f.title.toLowerCase().contains(kw))
                    .forEach(f -> found.add(itemRow("funding", f.id)));
        }
        return ok("data", slice(found, toInt(p.get("page"), 0), GRID_PAGE_SIZE));
    }

    Map<String, Object> login(Map<String, String> p) {
        String action = str(p.get("action"));
        String code = str(p.get("code"));
        if (code.isEmpty()) {
            return fail("登录凭证为空");
        }
        User u = null;
        for (User x : users.values()) {
            if (action.equals("phone") && code.equals(x.phone) || action.equals("weibo") && code.equals(x.weibo_account)
                    || action.equals("weixin") && code.equals(x.wechar_account)) {
                u = x;
            }
        }
        if (u == null) {
            u = new User();
            u.guid = UUID.randomUUID().toString().replace("-", "");
            String tail = code.length() > 4 ? code.substring(code.length() - 4) : code;
            switch (action) {
                case "phone":
                    u.phone = code;
                    u.username = "用户" + tail;
                    break;
                case "weibo":
                    u.weibo_account = code;
                    u.username = "微博用户" + tail;
                    break;
                case "weixin":
                    u.wechar_account = code;
                    u.username = "微信用户" + tail;
                    break;
                default:
                    return fail("不支持的登录方式");
            }
            users.put(u.guid, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        return ok("token", u.token, "update_num", updateNum(u.guid), "data", userData(u));
    }

    Map<String, Object> profile(String guid) {
        User u = user(guid);
        return u == null ? fail("用户不存在") : ok("update_num", updateNum(u.guid), "data", userData(u));
    }

    Map<String, Object> changeProfile(Map<String, String> p) {
        User u = user(p.get("guid"));
        if (u == null) {
            return fail("用户不存在");
        }
        String type = str(p.get("type"));
        if (type.equals("username")) {
            String name = str(p.get("username"));
            if (name.isEmpty()) {
                return fail("昵称不能为空");
            }
            u.username = name;
        } else if (type.equals("description")) {
            u.description = str(p.get("description"));
        } else {
            return fail("不支持的修改类型");
        }
        return ok();
    }

    Map<String, Object> columnList(String guid) {
        return ok("data", seed.columns.stream().map(c -> map("id", c.id, "title", c.title, "summary", c.summary,
                "image", image(), "subscriber", subscriber(guid, c.id))).collect(Collectors.toList()));
    }

    /** Up to six columns with the most subscribers. */
    Map<String, Object> hotColumns(String guid) {
        return ok("data", seed.columns.stream()
                .sorted(Comparator.comparingInt((Column c) -> subscriberCount(c.id)).reversed().thenComparingInt(c -> c.id))
                .limit(6).map(c -> map("id", c.id, "title", c.title, "image", image(), "subscriber", subscriber(guid, c.id)))
                .collect(Collectors.toList()));
    }

    /** All categories, or (hot) up to six with the most reads of their contents. */
    Map<String, Object> categories(boolean hot) {
        Comparator<Category> order = Comparator.comparingInt(c -> c.id);
        if (hot) {
            order = Comparator.comparingInt((Category c) -> seed.contents.stream().filter(x -> x.category == c.id)
                    .mapToInt(x -> x.readnum).sum()).reversed().thenComparingInt(c -> c.id);
        }
        return ok("data", seed.categories.stream().sorted(order).limit(hot ? 6 : Long.MAX_VALUE)
                .map(c -> map("id", c.id, "title", c.title, "image", image())).collect(Collectors.toList()));
    }

    /** One page of a column's (or category's) contents; a signed-in user's request marks the column's contents seen. */
    Map<String, Object> columnContents(boolean byCategory, Map<String, String> p) {
        String idText = byCategory ? p.get("category") : p.get("column");
        int id = toInt(idText, -1);
        Map<String, Object> head;
        if (byCategory) {
            Category cat = category(id);
            if (cat == null) {
                return fail("分类不存在");
            }
            head = map("title", cat.title, "summary", cat.summary, "image", image(), "sharelink", page("category", id),
                    "subscriber", 0);
        } else {
            Column col = column(id);
            if (col == null) {
                return fail("栏目不存在");
            }
            String guid = p.get("userid");
            head = map("title", col.title, "summary", col.summary, "image", image(), "sharelink", page("column", id),
                    "subscriber", subscriber(guid, id));
            User u = user(guid);
            if (u != null) {
                seen.computeIfAbsent(u.guid, k -> new HashMap<>()).computeIfAbsent(id, k -> new LinkedHashSet<>())
                        .addAll(seed.contents.stream().filter(c -> c.column == id).map(c -> c.id).collect(Collectors.toList()));
            }
        }
        List<Content> all = contents("hot".equals(p.get("sort")) ? HOT : NEW).stream()
                .filter(c -> (byCategory ? c.category : c.column) == id).collect(Collectors.toList());
        return ok(byCategory ? "category_data" : "column_data", head,
                "data", slice(all, toInt(p.get("page"), 0)).stream().map(this::contentRow).collect(Collectors.toList()));
    }

    Map<String, Object> subscribe(boolean on, Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        int id = toInt(p.get("column"), -1);
        if (column(id) == null) {
            return fail("栏目不存在");
        }
        LinkedHashSet<Integer> set = subscriptions.computeIfAbsent(u.guid, k -> new LinkedHashSet<>());
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
        return ok();
    }

    Map<String, Object> mySubscriptions(String guid) {
        User u = user(guid);
        if (u == null) {
            return fail("用户不存在");
        }
        List<Integer> ids = new ArrayList<>(subscriptions.getOrDefault(u.guid, new LinkedHashSet<>()));
        Collections.reverse(ids);
        return ok("data", ids.stream().map(this::column).map(c -> map("id", c.id, "title", c.title,
                "summary", c.summary, "image", image(), "update_num", updateNum(u.guid, c.id))).collect(Collectors.toList()));
    }

    /** The liked item's id comes under "id", or under "" where the funding screen sends it. */
    Map<String, Object> love(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        String type = str(p.get("type"));
        int id = toInt(p.containsKey("id") ? p.get("id") : p.get(""), -1);
        if (!exists(type, id)) {
            return fail("内容不存在");
        }
        likes.computeIfAbsent(u.guid, k -> new LinkedHashSet<>()).add(type + ":" + id);
        return ok();
    }

    Map<String, Object> publishComment(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        Comment c = new Comment();
        c.type = str(p.get("type"));
        c.res_id = toInt(p.get("res_id"), -1);
        c.content = str(p.get("content"));
        if (!exists(c.type, c.res_id)) {
            return fail("内容不存在");
        }
        if (c.content.isEmpty()) {
            return fail("评论内容为空");
        }
        String target = str(p.get("target_userid"));
        if (!target.isEmpty() && user(target) == null) {
            return fail("回复的用户不存在");
        }
        c.userid = u.guid;
        c.target_userid = target;
        c.created = now();
        comments.add(c);
        return ok();
    }

    /** Newest first. */
    Map<String, Object> commentList(Map<String, String> p) {
        String type = str(p.get("type"));
        int id = toInt(p.get("res_id"), -1);
        if (!exists(type, id)) {
            return fail("内容不存在");
        }
        List<Comment> all = comments.stream().filter(c -> c.type.equals(type) && c.res_id == id)
                .collect(Collectors.toList());
        Collections.reverse(all);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Comment c : slice(all, toInt(p.get("page"), 0))) {
            User target = c.target_userid == null || c.target_userid.isEmpty() ? null : users.get(c.target_userid);
            rows.add(map("userid", c.userid, "username", users.get(c.userid).username, "headimg", image(),
                    "content", c.content, "created", c.created, "target_userid", target == null ? "" : target.guid,
                    "target_username", target == null ? "" : target.username));
        }
        return ok("data", rows);
    }

    Map<String, Object> applyFunding(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        Map<String, String> a = new LinkedHashMap<>();
        for (String k : new String[]{"content", "contact", "phone"}) {
            if (str(p.get(k)).isEmpty()) {
                return fail("信息不完整");
            }
            a.put(k, str(p.get(k)));
        }
        a.put("userid", u.guid);
        a.put("date", now());
        applications.add(a);
        return ok();
    }

    Map<String, Object> fundingCategories() {
        return ok("data", seed.funding_categories.stream().map(c -> map("id", c.id, "title", c.title))
                .collect(Collectors.toList()));
    }

    Map<String, Object> fundingList(Map<String, String> p) {
        int cat = toInt(p.get("category"), -1);
        if (seed.funding_categories.stream().noneMatch(c -> c.id == cat)) {
            return fail("分类不存在");
        }
        List<Funding> all = seed.fundings.stream().filter(f -> f.category == cat).sorted(NEW_FUNDING)
                .collect(Collectors.toList());
        int page = toInt(p.get("page"), 0);
        return ok("more", more(all, page) ? 1 : 0,
                "data", slice(all, page).stream().map(this::fundingRow).collect(Collectors.toList()));
    }

    /** The funding's id comes under "id", or under "" as the funding screen sends it. */
    Map<String, Object> fundingInfo(Map<String, String> p) {
        Funding f = funding(toInt(p.containsKey("id") ? p.get("id") : p.get(""), -1));
        if (f == null) {
            return fail("项目不存在");
        }
        Map<String, Object> data = fundingRow(f);
        data.put("video", file("video.mp4"));
        data.put("content_url", page("funding", f.id));
        data.put("introduce_url", page("funding_introduce", f.id));
        data.put("update_log_rul", page("funding_update_log", f.id));
        data.put("commentnum", commentCount("funding", f.id));
        data.put("lovenum", loveCount("funding", f.id, f.lovenum));
        data.put("islove", isLove(p.get("userid"), "funding", f.id));
        data.put("funder_num", f.funders + paidOrders(f).size());
        Map<String, Object> reply = ok("data", data);
        reply.putAll(ads());
        return reply;
    }

    Map<String, Object> fundingBanners() {
        return ok("data", seed.funding_banners.stream().filter(id -> funding(id) != null)
                .map(id -> map("id", id, "type", "funding", "image", image())).collect(Collectors.toList()));
    }

    Map<String, Object> fundingItems(String idText) {
        Funding f = funding(toInt(idText, -1));
        if (f == null) {
            return fail("项目不存在");
        }
        return ok("data", f.tiers.stream().map(t -> map("id", t.id, "title", t.title, "content", t.content,
                "amount", t.amount, "amount_type", t.amount_type, "pq", t.pq, "hasnum", hasnum(t), "rule", t.rule))
                .collect(Collectors.toList()));
    }

    Map<String, Object> addressList(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        return ok("data", addresses.getOrDefault(u.guid, new ArrayList<>()).stream().map(a -> map("id", a.id,
                "name", a.name, "phone", a.phone, "address", a.address,
                "isdefault", a.id.equals(defaultAddress.get(u.guid)) ? 1 : 0)).collect(Collectors.toList()));
    }

    /**
     * The first address a user adds becomes the default; isdefault=1 makes a later one the default.
     * The phone may be empty: the address form only lets an empty one through.
     */
    Map<String, Object> addAddress(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        Address a = new Address();
        a.name = str(p.get("name"));
        a.phone = str(p.get("phone"));
        a.address = str(p.get("address"));
        if (a.name.isEmpty() || a.address.isEmpty()) {
            return fail("地址信息不完整");
        }
        a.id = String.valueOf(nextAddressId++);
        addresses.computeIfAbsent(u.guid, k -> new ArrayList<>()).add(a);
        if (!defaultAddress.containsKey(u.guid) || "1".equals(str(p.get("isdefault")))) {
            defaultAddress.put(u.guid, a.id);
        }
        return ok();
    }

    Address address(String guid, String id) {
        return addresses.getOrDefault(guid, new ArrayList<>()).stream().filter(a -> a.id.equals(str(id)))
                .findFirst().orElse(null);
    }

    Map<String, Object> setDefaultAddress(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        Address a = address(u.guid, p.get("address_id"));
        if (a == null) {
            return fail("地址不存在");
        }
        defaultAddress.put(u.guid, a.id);
        return ok();
    }

    /** A new order, unpaid; a tier with a price fixes the amount, a tier without one takes the amount sent. */
    Map<String, Object> createOrder(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        Funding f = funding(toInt(p.get("funding_id"), -1));
        if (f == null) {
            return fail("项目不存在");
        }
        int itemId = toInt(p.get("item_id"), -1);
        Tier t = f.tiers.stream().filter(x -> x.id == itemId).findFirst().orElse(null);
        if (t == null) {
            return fail("档位不存在");
        }
        Address a = address(u.guid, p.get("address_id"));
        if (a == null) {
            return fail("地址不存在");
        }
        if (f.remaining <= 0) {
            return fail("众筹已结束");
        }
        if (t.pq > 0 && hasnum(t) >= t.pq) {
            return fail("已抢完");
        }
        int amount = t.amount > 0 ? t.amount : toInt(p.get("amount"), 0);
        if (amount < 1) {
            return fail("金额不正确");
        }
        Order o = new Order();
        o.trade_no = nextTradeNo++;
        o.userid = u.guid;
        o.funding_id = f.id;
        o.item_id = t.id;
        o.amount = amount;
        o.status = 0;
        o.address = a.address;
        o.name = a.name;
        o.phone = a.phone;
        o.wechat = str(p.get("wechat"));
        o.remark = str(p.get("remark"));
        o.date = now();
        orders.add(o);
        return ok("trade_no", String.valueOf(o.trade_no));
    }

    Order order(String tradeNo) {
        int no = toInt(tradeNo, -1);
        return orders.stream().filter(o -> o.trade_no == no).findFirst().orElse(null);
    }

    Map<String, Object> orderInfo(String tradeNo) {
        Order o = order(tradeNo);
        return o == null ? fail("订单不存在") : ok("data", map("address", o.address, "name", o.name,
                "phone", o.phone, "wechat", o.wechat, "remark", o.remark));
    }

    /** type -1: all orders; 0..3: orders with that status (待付款, 已付款, 退款中, 已退款); anything else: none. Newest first. */
    Map<String, Object> userOrders(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        int type = toInt(p.get("type"), -2);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.userid.equals(u.guid) && (type == -1 || type == o.status)) {
                Funding f = funding(o.funding_id);
                Tier t = f.tiers.stream().filter(x -> x.id == o.item_id).findFirst().get();
                rows.add(map("trade_no", o.trade_no, "funding_id", f.id, "funding_title", f.title,
                        "funding_image", image(), "item_title", t.title, "amount", o.amount, "date", o.date,
                        "status_text", STATUS_TEXT[o.status]));
            }
        }
        return ok("data", rows);
    }

    /** type 0: fundings the user started; 1: fundings the user has ordered from; 2: both. */
    Map<String, Object> userFundings(Map<String, String> p) {
        User u = user(p.get("userid"));
        if (u == null) {
            return fail("请先登录");
        }
        int type = toInt(p.get("type"), -1);
        if (type < 0 || type > 2) {
            return fail("类型不正确");
        }
        LinkedHashSet<Funding> found = new LinkedHashSet<>();
        if (type != 1) {
            seed.fundings.stream().filter(f -> u.guid.equals(f.owner)).sorted(NEW_FUNDING).forEach(found::add);
        }
        if (type != 0) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).userid.equals(u.guid)) {
                    found.add(funding(orders.get(i).funding_id));
                }
            }
        }
        return ok("more", 0, "data", found.stream().map(this::fundingRow).collect(Collectors.toList()));
    }

    Map<String, Object> payOkInfo(String tradeNo) {
        Order o = order(tradeNo);
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.status != PAID) {
            return fail("订单未支付");
        }
        Funding f = funding(o.funding_id);
        return ok("data", map("funding_id", String.valueOf(f.id), "amount", o.amount, "title", f.title,
                "image", image(), "qrcode", file("placeholder.png")));
    }

    /** ret 0 with the download only when this server's version code is higher than the client's. */
    Map<String, Object> version(String clientCode) {
        int client = toInt(clientCode, -1);
        if (client < 0) {
            return fail("版本号不正确");
        }
        if (seed.version.code <= client) {
            return fail("已是最新版本");
        }
        return ok("message", seed.version.message, "url", file(seed.version.file),
                "imposed_update", client < seed.version.min_code ? 1 : 0);
    }

    Map<String, Object> splashAd() {
        return ok("data", map("url", file(seed.splash.image), "linkurl", file(seed.splash.link)));
    }

    // ---- test hooks: only tests call these ------------------------------------------------------

    /** Marks an unpaid order paid, as the payment service would; false when there is no such unpaid order. */
    public synchronized boolean pay(String tradeNo) {
        Order o = order(tradeNo);
        if (o == null || o.status != 0) {
            return false;
        }
        o.status = PAID;
        return true;
    }

    /** The version code this server offers (seeded from seed.json). */
    public synchronized void setVersionCode(int code) {
        seed.version.code = code;
    }

    /** The lowest version code that may stay: an older client is told to update (imposed_update 1). */
    public synchronized void setMinVersionCode(int code) {
        seed.version.min_code = code;
    }

    /** The video ad played before videos and fundings (a file beside this class); "" for none. */
    public synchronized void setVideoAd(String file) {
        seed.video_ad = file;
    }

    /** The server's editors reverse the order of the funding categories (a second call restores it). */
    public synchronized void reverseFundingCategories() {
        Collections.reverse(seed.funding_categories);
    }

    /** The next request to the endpoint (e.g. "gethomedata") fails: ret 1 with this message. */
    public synchronized void failNext(String endpoint, String message) {
        failing.put(endpoint, message);
    }

    /** The failure queued for the endpoint by failNext, once; else null. */
    Map<String, Object> takeFailure(String endpoint) {
        String message = failing.remove(endpoint);
        return message == null ? null : fail(message);
    }

    /** The picture address every reply carries (e.g. "" for none, or another host's); null for the placeholder served here. */
    public synchronized void setImage(String address) {
        image = address;
    }

    /** The next download of the file (e.g. "update.apk") breaks off halfway, as a dropped connection does. */
    public synchronized void breakNextDownload(String file) {
        breaking.add(file);
    }

    /** Whether this download of the file breaks off (once, as breakNextDownload asked). */
    synchronized boolean takeBreak(String file) {
        return breaking.remove(file);
    }

    /** The project applications received, oldest first (userid, content, contact, phone, date). */
    public synchronized List<Map<String, String>> applications() {
        return new ArrayList<>(applications);
    }
}
