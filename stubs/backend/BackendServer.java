// Stands in for the app maker's backend (book API, users, book lists, comments, pay orders, app settings,
// ad plans), which can't be had. A small HTTP server on 127.0.0.1 serving the paths of app.ApiUrls and of the
// fixed *.example hosts in the JSON shapes the app's parsers read, computed from stubs/backend/data.json;
// users, sessions (cookie "sid"), book lists, comments, votes and bookmarks live in memory. Settings turn ads
// off and name this server as API host; pay answers unpaid; ad plans answer "no ad".
// Chapters: GET /book/<id>/ -> {"status":1,"data":[ChapterBean fields]}; GET /book/<id>/<cid>.html ->
// {"status":1,"data":{"id","bookid","name","content" (paragraphs split by "\n"),"pid","nid"}}.
// Fonts: fontlist gives data.json's fonts (ReadFont fields) with their url, GET /fonts/<fontname> the file of
// stubs/backend/fonts (copies of fonts-dejavu-core's .ttf files).
// Harnesses: BackendServer.attach() starts it, sets AppConfig's API host and calls routeFixedHosts().
package backend;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltator.httplibs.HttpManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.net.HttpClientManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BackendServer implements HttpHandler {
    private static final int PAGE = 5;
    private static final File FONTS = new File("stubs/backend/fonts");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer instance;
    private static Application watched;

    private final HttpServer server;
    private final String base;
    private final Data data;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    private final Map<Long, Map<String, Object>> commentById = new HashMap<>();
    private final Set<String> readNews = new LinkedHashSet<>();
    private final Map<String, byte[]> covers = new HashMap<>();
    private int orders;

    static class Data {
        Map<String, String> portal;
        List<Category> categories;
        List<BookData> books;
        List<BookList> lists;
        List<Map<String, Object>> sites, products, fonts;
        List<News> news;
        String copyright;
        /** The comment settings: "selected" names the system, whose own object may hold its page "url". */
        Map<String, Object> comment;
    }

    static class News {
        String nid, title, description, content;
        long pubtime;
    }

    static class Category {
        String id, name, sex;
    }

    static class BookData {
        String id, name, author, cat, sex, status, desc, time;
        int hits, votes, collects, commends;
        float score;
        List<Chapter> chapters;
    }

    static class Chapter {
        String name, text;
    }

    static class BookList {
        String id, title, desc, user, time;
        boolean man;
        List<String> books;
        int hits, collects, commends;
    }

    static class User {
        String name, pwd, email;
        int tickets = 5;
        Set<String> collected = new LinkedHashSet<>();
        Map<String, String[]> marks = new LinkedHashMap<>();
    }

    private BackendServer(Data data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the server once (data from the class path's backend/data.json or stubs/backend/data.json); gives its URL. */
    private static synchronized String start() {
        try {
            if (instance == null) {
                InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
                if (in == null) in = new FileInputStream(new File("stubs/backend/data.json"));
                try {
                    instance = new BackendServer(GSON.fromJson(new InputStreamReader(in, "UTF-8"), Data.class));
                } finally {
                    in.close();
                }
            }
            return instance.base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The comment settings read from data.json, as the settings answer serves them; a harness may change them. */
    public static Map<String, Object> commentSettings() {
        start();
        return instance.data.comment;
    }

    /** Starts the server, makes it the app's API host and routes the fixed hosts to it. */
    public static String attach() {
        String url = start();
        AppConfig.getInstance().setApiHost(url);
        routeFixedHosts();
        return url;
    }

    private static final Interceptor ROUTE = chain -> {
        Request r = chain.request();
        HttpUrl url = r.url();
        if (url.host().endsWith(".example")) {
            HttpUrl to = HttpUrl.get(start());
            r = r.newBuilder().url(url.newBuilder().scheme("http").host(to.host()).port(to.port()).build()).build();
        }
        return chain.proceed(r);
    };

    /**
     * Makes the app's two OkHttp clients send requests for *.example hosts here. A client replaced later
     * (the ad SDK's init does so) is routed again when an activity resumes.
     */
    private static synchronized void routeFixedHosts() {
        start();
        reroute(HttpClientManager.getInstance());
        reroute(HttpManager.getInstance());
        Application app = AppGlobals.getApplication();
        if (app != null && app != watched) {
            watched = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) {
                    routeFixedHosts();
                }

                public void onActivityCreated(Activity a, Bundle b) {
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }

                public void onActivityDestroyed(Activity a) {
                }
            });
        }
    }

    private static void reroute(Object owner) {
        try {
            Field f = owner.getClass().getDeclaredField("client");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(owner);
            if (!client.interceptors().contains(ROUTE)) {
                f.set(owner, client.newBuilder().addInterceptor(ROUTE).build());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            synchronized (this) {
                answer = answer(ex, params(ex));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (answer instanceof byte[]) {
            type = ex.getRequestURI().getPath().endsWith(".ttf") ? "font/ttf" : "image/png";
            body = (byte[]) answer;
        } else if (answer instanceof String) {
            type = "text/html; charset=utf-8";
            body = ((String) answer).getBytes("UTF-8");
        } else {
            body = (answer == null ? "{\"status\":0,\"info\":\"Not found\"}" : GSON.toJson(answer)).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(HttpExchange ex, Map<String, String> q) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        String last = p[p.length - 1];
        String stem = last.endsWith(".html") ? last.substring(0, last.length() - 5) : last;
        String sex = path.contains("lady") ? "lady" : "man";
        if (path.endsWith(".aspx")) {
            return path.endsWith("/Bookshelf.aspx") && !q.containsKey("action") ? shelf(user(ex, q)) : action(ex, q.get("action"), q);
        }
        if (path.startsWith("/v4/kssqgoogle2/")) {
            switch (stem.replace("lady", "man")) {
                case "android_setting_man":
                    return map("status", 1, "data", map("adswitch", 0, "bakhost", base, "swlsdkhost", base + "/xyz/",
                            "comment", data.comment));
                case "man":
                    return portal(sex);
                case "banner_man":
                    return banners(sex);
                case "mantuijian":
                    return map("status", 1, "data", Arrays.asList(map("BookList", listCell(lists(sex, "commend").get(0))),
                            map("Books", rows(books(sex, "commend")))));
                case "dashang":
                    return ok(map("prolist", data.products, "autods", 0, "paychannels", new ArrayList<>()));
                case "txtsites":
                    return ok(data.sites);
                case "paydstips":
                    return "<html><body><p>Other ways to pay are not offered at the moment.</p></body></html>";
                case "copyright":
                    return map("status", 1, "data", data.copyright);
                case "fontlist":
                    List<Object> fonts = new ArrayList<>();
                    for (Map<String, Object> f : data.fonts) {
                        Map<String, Object> font = new LinkedHashMap<>(f);
                        font.put("url", base + "/fonts/" + f.get("fontname"));
                        font.put("img", base + "/BookFiles/FontImages/font" + f.get("fid") + ".png");
                        font.put("size", new File(FONTS, (String) f.get("fontname")).length() / 1024 + " KB");
                        fonts.add(font);
                    }
                    return ok(fonts);
                case "version":
                    return ok(map("versioncode", 0, "versionname", "", "url", "", "content", ""));
            }
            return null;
        }
        switch (p[0]) {
            case "top":
                if (p.length == 3) return rankIndex(sex);
                return page(rows(books(sex, p.length == 5 ? p[3] : p[4])), stem);
            case "Categories":
                List<BookData> inCat = new ArrayList<>();
                for (BookData b : books(null, p[2])) if (b.cat.equals(p[1])) inCat.add(b);
                return page(rows(inCat), stem);
            case "BookCategory.html":
                List<Object> cats = new ArrayList<>();
                for (Category c : data.categories) {
                    int n = 0;
                    for (BookData b : data.books) if (b.cat.equals(c.id)) n++;
                    cats.add(map("id", c.id, "name", c.name, "count", n, "categoryType", c.sex.equals("lady") ? 20 : 19));
                }
                return map("status", 1, "data", cats);
            case "shudan":
                if (p[1].equals("detail")) return listDetail(list(stem));
                if (p[1].equals("personallist")) return personalLists(user(ex, q));
                return page(elements(lists(sex, p[3])), stem);
            case "info":
                return book(stem) == null ? null : ok(bookInfo(book(stem)));
            case "book":
                return p.length == 2 ? chapterList(book(p[1])) : chapter(book(p[1]), stem);
            case "StaticFiles":
                return ok(rows(books(null, "hot")));
            case "news":
                if (stem.equals("index")) {
                    List<Object> list = new ArrayList<>();
                    for (News n : data.news) {
                        list.add(map("nid", n.nid, "title", n.title, "description", n.description, "pubtime", n.pubtime, "read", readNews.contains(n.nid)));
                    }
                    return ok(list);
                }
                for (News n : data.news) {
                    if (stem.equals(n.nid)) {
                        readNews.add(stem);
                        return ok(map("type", "native", "content", n.content));
                    }
                }
                return null;
            case "BookFiles":
                return cover(stem);
            case "fonts":
                return Files.readAllBytes(new File(FONTS, last).toPath());
            case "UrlSource":
                return sources(p[1], p[3]);
            case "source":
                Chapter c = findChapter(book(p[1]), stem);
                return c == null ? null : "<html><body><div id=\"content\">" + c.text.replace("\n", "<br/>") + "</div></body></html>";
            case "v1":
                return stem.equals("getPlan") ? map("code", 1, "msg", "no ad") : map("code", 0, "msg", "ok");
            case "xyz":
                return map("ads", new ArrayList<>());
            case "apply":
                return ok(null);
        }
        return null;
    }

    // ---- user actions (the .aspx endpoints; each action name is unique across them)

    private Object action(HttpExchange ex, String action, Map<String, String> q) {
        User u = user(ex, q);
        String name = q.get("username");
        if (action == null) return search(q);
        switch (action) {
            case "checkusername":
                return ok(map("result", users.containsKey(name) ? 1 : 0));
            case "newuser":
                if (name == null || name.isEmpty() || users.containsKey(name)) return fail("The user name is taken");
                if (q.get("password") == null || !q.get("password").equals(q.get("repassword"))) return fail("The passwords differ");
                u = new User();
                u.name = name;
                u.pwd = q.get("password");
                u.email = q.get("email");
                users.put(name, u);
                return ok(null);
            case "login":
                u = users.get(name);
                if (u == null || !u.pwd.equals(q.get("password"))) return fail("Wrong user name or password");
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, u.name);
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
                return ok(map("email", u.email == null ? "" : u.email, "newmessage", data.news.size() - readNews.size()));
            case "logout":
                sessions.remove(sid(ex));
                return ok(null);
            case "bindemail":
                if (u == null || !u.pwd.equals(q.get("password"))) return ok(map("Status", 0, "Message", "Wrong password"));
                u.email = q.get("email");
                return ok(map("Status", 1, "Message", "Email bound"));
            case "forwardpwd":
                u = users.get(name);
                if (u == null || u.email == null || !u.email.equalsIgnoreCase(q.get("email"))) {
                    return ok(map("Status", 0, "Message", "Account and email do not match"));
                }
                u.pwd = q.get("password");
                return ok(map("Status", 1, "Message", "Password reset"));
            case "addhit":
                BookData hit = book(q.get("bookid"));
                if (hit == null) return fail("No such book");
                hit.hits++;
                return ok(null);
            case "addbookcommend":
                BookData rec = book(q.get("bookId"));
                if (u == null || rec == null) return ok(map("result", -1));
                if (u.tickets == 0) return ok(map("result", 0));
                u.tickets--;
                rec.commends++;
                return ok(map("result", u.tickets));
            case "vote":
                BookData voted = book(q.get("bookid"));
                int score = Integer.parseInt(q.get("score"));
                if (voted == null || score < 1 || score > 10) return fail("Rating failed");
                voted.score = (voted.score * voted.votes + score) / ++voted.votes;
                return ok("Thanks for rating", map("result", 1));
            case "bookcaselimit":
                if (u == null) return fail("Please log in");
                return ok(map("isclose", false, "canupload", true, "caselimit", 100, "alreadyuse", u.marks.size()));
            case "addbookmark":
                if (u == null || book(q.get("bookid")) == null) return fail("Please log in");
                u.marks.put(q.get("bookid"), new String[]{q.get("chapterid"), q.get("chaptername")});
                return ok(map("result", 1));
            case "checkisvip":
                return ok(map("result", 0, "pem", "", "VipLevel", 0, "NoAdTitle", "", "IsNoAd", false));
            case "createbill":
                return ok(map("orderId", "ORDER" + (++orders)));
            case "verifydata":
                return fail("Payment not verified");
            case "commentlist":
                List<Map<String, Object>> all = comments(q.get("targetid"));
                int from = Math.min(all.size(), (Math.max(1, parse(q.get("page"))) - 1) * 10);
                return ok(map("count", all.size(), "list", all.subList(from, Math.min(all.size(), from + 10))));
            case "addcomment":
                if (q.get("content") == null || q.get("content").trim().isEmpty()) return fail("Empty comment");
                Map<String, Object> comment = map("comment_id", (long) commentById.size() + 1, "support_count", 0, "content", q.get("content"),
                        "passport", map("img_url", "", "nickname", u != null ? u.name : q.get("nickname") == null || q.get("nickname").isEmpty() ? "Guest" : q.get("nickname")));
                Map<String, Object> item = map("comment", comment, "createTime", now());
                commentById.put((Long) comment.get("comment_id"), comment);
                comments(q.get("targetid")).add(0, item);
                return ok(item);
            case "dingcomment":
                Map<String, Object> liked = commentById.get(Long.parseLong(q.get("commentid")));
                if (liked == null) return fail("No such comment");
                liked.put("support_count", (Integer) liked.get("support_count") + 1);
                return ok(map("support_count", liked.get("support_count")));
            case "addcollect":
            case "removecollect":
            case "addcommend":
                BookList list = list(q.get("listid"));
                if (list == null) return fail("No such book list");
                if (action.equals("addcommend")) {
                    list.commends++;
                    return ok("Recommended", null);
                }
                if (u == null) return fail("Please log in");
                boolean add = action.equals("addcollect");
                if (add ? u.collected.add(list.id) : u.collected.remove(list.id)) list.collects += add ? 1 : -1;
                return ok(add ? "Collected" : "Removed from your collection", null);
            case "createlist":
                if (u == null) return fail("Please log in");
                BookList made = new BookList();
                made.id = String.valueOf(data.lists.size() + 1);
                made.title = q.get("title");
                made.desc = q.get("description") == null ? "" : q.get("description");
                made.man = !"false".equals(q.get("forman")) && !"0".equals(q.get("forman"));
                made.user = u.name;
                made.books = new ArrayList<>();
                for (String id : q.get("bookids") == null ? new String[0] : q.get("bookids").split(",")) {
                    if (book(id.trim()) != null && !made.books.contains(id.trim())) made.books.add(id.trim());
                }
                made.time = now();
                data.lists.add(made);
                return ok("Book list created", map("ListId", made.id));
        }
        return fail("Unknown action");
    }

    private Object search(Map<String, String> q) {
        String key = q.get("key") == null ? "" : q.get("key").trim().toLowerCase();
        List<BookData> found = new ArrayList<>();
        for (BookData b : books(null, "hot")) {
            if (!key.isEmpty() && (b.name.toLowerCase().contains(key) || b.author.toLowerCase().contains(key))) found.add(b);
        }
        return page(rows(found), q.get("page"));
    }

    private Object shelf(User u) {
        if (u == null) return map("status", 0, "info", "Please log in", "data", new ArrayList<>());
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, String[]> e : u.marks.entrySet()) {
            Map<String, Object> row = bookRow(book(e.getKey()));
            row.put("ChapterId", e.getValue()[0]);
            row.put("ChapterName", e.getValue()[1]);
            rows.add(row);
        }
        return ok(rows);
    }

    private Object personalLists(User u) {
        if (u == null) return fail("Please log in");
        List<BookList> pub = new ArrayList<>(), col = new ArrayList<>();
        for (BookList l : data.lists) {
            if (u.name.equals(l.user)) pub.add(l);
            if (u.collected.contains(l.id)) col.add(l);
        }
        return ok(map("pub", elements(pub), "col", elements(col)));
    }

    // ---- store pages

    private Object portal(String sex) {
        Map<String, String> t = data.portal;
        List<Object> cats = new ArrayList<>();
        for (Category c : data.categories) if (c.sex.equals(sex)) cats.add(map("CategoryName", c.name, "CategoryId", c.id));
        List<BookData> serial = new ArrayList<>();
        for (BookData b : books(sex, "hot")) if (!b.status.equals("Finished")) serial.add(b);
        return ok(Arrays.asList(map("Category", t.get("blockbuster"), "Books", rows(books(sex, "vote"))),
                map("Category", t.get("hotnew"), "Books", rows(books(sex, "new"))),
                map("Category", t.get("categories"), "Categories", cats),
                map("Category", t.get("popular"), "Books", rows(serial)),
                map("Category", t.get("booklist"), "BookList", listCell(lists(sex, "commend").get(0))),
                map("Category", t.get("finished"), "Books", rows(books(sex, "over")))));
    }

    private Object banners(String sex) {
        List<Object> list = new ArrayList<>();
        for (BookData b : books(sex, "vote").subList(0, 2)) list.add(map("type", "book", "target", b.id, "image", img(b.id)));
        BookList l = lists(sex, "commend").get(0);
        list.add(map("type", "booklist", "target", l.id, "image", img(l.books.get(0))));
        return ok(list);
    }

    private Object rankIndex(String sex) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String type : new String[]{"hot", "over", "commend", "collect", "new", "vote"}) d.put(type, rows(books(sex, type)));
        return ok(d);
    }

    /** Books of a sex (null: all) in the order of a rank/sort type; "over" keeps finished books only. */
    private List<BookData> books(String sex, String type) {
        List<BookData> r = new ArrayList<>();
        for (BookData b : data.books) {
            if ((sex == null || sex.equals(b.sex)) && (!"over".equals(type) || b.status.equals("Finished"))) r.add(b);
        }
        r.sort((a, b) -> "new".equals(type) ? b.time.compareTo(a.time) : Double.compare(key(b, type), key(a, type)));
        return r;
    }

    private static double key(BookData b, String type) {
        switch (type) {
            case "vote":
                return b.score;
            case "commend":
                return b.commends;
            case "collect":
                return b.collects;
            default:
                return b.hits;
        }
    }

    private List<BookList> lists(String sex, String type) {
        List<BookList> r = new ArrayList<>();
        for (BookList l : data.lists) if (l.man == sex.equals("man")) r.add(l);
        r.sort((a, b) -> "new".equals(type) ? b.time.compareTo(a.time)
                : "collect".equals(type) ? b.collects - a.collects : "commend".equals(type) ? b.commends - a.commends : b.hits - a.hits);
        return r;
    }

    private Map<String, Object> page(List<Map<String, Object>> all, String page) {
        int from = Math.min(all.size(), (Math.max(1, parse(page)) - 1) * PAGE), to = Math.min(all.size(), from + PAGE);
        return ok(map("HasNext", to < all.size(), "BookList", all.subList(from, to)));
    }

    // ---- books, lists, chapters

    private BookData book(String id) {
        for (BookData b : data.books) if (b.id.equals(id)) return b;
        return null;
    }

    private BookList list(String id) {
        for (BookList l : data.lists) if (l.id.equals(id)) return l;
        return null;
    }

    private String img(String bookId) {
        return base + "/BookFiles/BookImages/" + bookId + ".png";
    }

    private String category(String id) {
        for (Category c : data.categories) if (c.id.equals(id)) return c.name;
        return "";
    }

    private List<Map<String, Object>> rows(List<BookData> books) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (BookData b : books) r.add(bookRow(b));
        return r;
    }

    private Map<String, Object> bookRow(BookData b) {
        int n = b.chapters.size();
        return map("Id", b.id, "Name", b.name, "Img", img(b.id), "Author", b.author, "CName", category(b.cat), "Desc", b.desc,
                "Score", b.score, "BookStatus", b.status, "FirstChapterId", chapterId(b, 0), "LastChapterId", chapterId(b, n - 1),
                "LastChapter", b.chapters.get(n - 1).name, "LastTime", b.time, "UpdateTime", b.time);
    }

    private Map<String, Object> bookInfo(BookData b) {
        Map<String, Object> info = bookRow(b);
        List<Object> sameCat = new ArrayList<>(), sameUser = new ArrayList<>();
        for (BookData o : data.books) {
            if (o == b) continue;
            if (o.cat.equals(b.cat)) sameCat.add(map("Id", o.id, "Name", o.name, "Img", img(o.id)));
            if (o.author.equals(b.author)) {
                sameUser.add(map("Id", o.id, "Name", o.name, "Img", img(o.id), "Author", o.author, "LastChapter", o.chapters.get(o.chapters.size() - 1).name));
            }
        }
        info.put("BookVote", map("Score", b.score));
        info.put("SameCategoryBooks", sameCat);
        info.put("SameUserBooks", sameUser);
        return info;
    }

    private static String chapterId(BookData b, int i) {
        return i < 0 || i >= b.chapters.size() ? "-1" : b.id + String.format("%03d", i + 1);
    }

    private Chapter findChapter(BookData b, String cid) {
        for (int i = 0; b != null && i < b.chapters.size(); i++) if (chapterId(b, i).equals(cid)) return b.chapters.get(i);
        return null;
    }

    private Object chapterList(BookData b) {
        if (b == null) return null;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < b.chapters.size(); i++) {
            list.add(map("oid", chapterId(b, i), "nid", chapterId(b, i + 1), "pid", chapterId(b, i - 1), "name", b.chapters.get(i).name,
                    "novelId", b.id, "position", i, "hasContent", true, "url", base + "/book/" + b.id + "/" + chapterId(b, i) + ".html"));
        }
        return ok(list);
    }

    private Object chapter(BookData b, String cid) {
        Chapter c = findChapter(b, cid);
        if (c == null) return null;
        int i = b.chapters.indexOf(c);
        return ok(map("id", cid, "bookid", b.id, "name", c.name, "content", c.text, "pid", chapterId(b, i - 1), "nid", chapterId(b, i + 1)));
    }

    /** Other sources of a chapter; book and chapter are matched by name (letters and digits only). */
    private Object sources(String bookName, String chapterName) {
        List<Object> list = new ArrayList<>();
        for (BookData b : data.books) {
            for (int i = 0; letters(b.name).equals(letters(bookName)) && i < b.chapters.size(); i++) {
                if (letters(b.chapters.get(i).name).equals(letters(chapterName))) {
                    list.add(map("webName", "Mirror site", "url", base + "/source/" + b.id + "/" + chapterId(b, i) + ".html",
                            "regRule", "<div id=\"content\">(.*?)</div>", "replacement", ""));
                }
            }
        }
        return ok(list);
    }

    private static String letters(String s) {
        return s.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase();
    }

    private List<Map<String, Object>> elements(List<BookList> lists) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (BookList l : lists) {
            r.add(map("ListId", l.id, "Title", l.title, "Cover", l.books.isEmpty() ? "" : img(l.books.get(0)), "ForMan", l.man,
                    "Description", l.desc, "BookCount", l.books.size(), "AddTime", l.time, "UpdateTime", l.time, "UserName", l.user, "CommendImage", ""));
        }
        return r;
    }

    private Map<String, Object> listCell(BookList l) {
        return map("ImgUrl", img(l.books.get(0)), "ListId", l.id, "Title", l.title, "Description", l.desc);
    }

    private Object listDetail(BookList l) {
        if (l == null) return null;
        l.hits++;
        List<Object> books = new ArrayList<>();
        for (String id : l.books) {
            BookData b = book(id);
            books.add(map("BookName", b.name, "BookId", b.id, "BookImage", img(b.id), "Author", b.author,
                    "CategoryName", category(b.cat), "Description", b.desc, "Score", String.valueOf(b.score)));
        }
        return ok(map("UserName", l.user, "Cover", l.books.isEmpty() ? "" : img(l.books.get(0)), "Title", l.title, "ForMan", l.man,
                "Description", l.desc, "AddTime", l.time, "UpdateTime", l.time, "BookList", books));
    }

    private List<Map<String, Object>> comments(String targetId) {
        List<Map<String, Object>> list = comments.get(targetId);
        if (list == null) comments.put(targetId, list = new ArrayList<>());
        return list;
    }

    /** A plain cover, its colour taken from the name. */
    private byte[] cover(String name) throws IOException {
        byte[] png = covers.get(name);
        if (png == null) {
            BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
            for (int x = 0; x < 90; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, y < 100 ? rgb : 0x404040);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            covers.put(name, png = out.toByteArray());
        }
        return png;
    }

    // ---- plumbing

    private User user(HttpExchange ex, Map<String, String> q) {
        String name = sessions.get(sid(ex));
        return users.get(name != null ? name : q.get("username"));
    }

    /** The session id of the request's "sid" cookie, or null. */
    private static String sid(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        return cookie == null ? null : cookie.replaceAll(".*sid=([^;]*).*", "$1");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), q);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        decode(body.toString("UTF-8"), q);
        return q;
    }

    private static void decode(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replace(".html", ""));
        } catch (Exception e) {
            return 1;
        }
    }

    private static Map<String, Object> ok(Object data) {
        return ok("OK", data);
    }

    private static Map<String, Object> ok(String info, Object data) {
        return map("status", 1, "info", info, "data", data);
    }

    private static Map<String, Object> fail(String info) {
        return map("status", 0, "info", info);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
