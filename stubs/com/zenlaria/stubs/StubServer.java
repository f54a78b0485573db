/*
 * StubServer: a small working stand-in for the app's server, for runs and tests. It serves the
 * paths of com.zenlaria.android.api.AppApi under http://127.0.0.1:PORT/app/ from the seed data in
 * auction-seed.json plus in-memory state (users, follows, picture and SMS codes), answering
 * {"status","message","code","data"} JSON shaped like the app's entity classes. There is no SMS
 * gateway: SMS codes are printed to stdout and readable through smsCode(mobile). /app/img/NAME.png
 * serves a tiny solid-colour PNG and /app/html/NAME.html a tiny page, so no external host is used.
 */
package com.zenlaria.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("MM月dd日 HH:mm");
    private static final DateTimeFormatter SHOW_DAY = DateTimeFormatter.ofPattern("MM月dd日");
    private static final String CODE_CHARS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Seed seed;
    /** The server's clock at start, to the minute: the seed's time offsets count from here. */
    private final long anchor = System.currentTimeMillis() / 60_000 * 60_000;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    // Mutable state below is guarded by "this" (every route runs synchronized).
    private final Map<String, Seed.User> users = new HashMap<>();          // by mobile
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();    // uid -> followed pids
    private final Map<String, String> pictureCodes = new HashMap<>();     // uuid -> picture code
    private final Map<String, String> smsCodes = new HashMap<>();         // mobile -> unused SMS code
    private final Map<String, String> lastSms = new HashMap<>();          // mobile -> last SMS code
    private final Set<String> resetAllowed = new HashSet<>();             // mobiles past findPwdOne
    private int nextUid = 100001;

    private record Req(Map<String, String> p, int uid) {
        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int dflt) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    private record Reply(int httpStatus, String status, String message, String code, Object data) {
    }

    private static Reply ok(Object data) {
        return ok(data, "success");
    }

    private static Reply ok(Object data, String message) {
        return new Reply(200, "SUCCESS", message, "200", data);
    }

    private static Reply fail(String code, String message) {
        return new Reply(200, "FAIL", message, code, null);
    }

    private StubServer(Seed seed) throws IOException {
        this.seed = seed;
        for (Seed.User u : seed.users) {
            users.put(u.mobile, u);
            nextUid = Math.max(nextUid, u.uid + 1);
        }
        routes.put("appMember/verifyPhonestr", this::verifyPhone);
        routes.put("appMember/getValidateCode", this::validateCode);
        routes.put("appMember/sendMobileSMS", this::sendSms);
        routes.put("appMember/regist", this::regist);
        routes.put("appMember/login", this::login);
        routes.put("appMember/findPwdOne", this::findPwdOne);
        routes.put("appMember/findPwdTwo", this::findPwdTwo);
        routes.put("appHome/index", this::index);
        routes.put("appHome/auction", this::auction);
        routes.put("appHome/searchAuctionQueryList", this::searchQueryList);
        routes.put("appHome/ajaxAuctionFocus", this::toggleFocus);
        routes.put("appHome/detail", this::detail);
        routes.put("appHome/trailer", this::trailer);
        routes.put("appHome/detailBasicParameters", this::basicParameters);
        routes.put("appPersonal/center", this::center);
        routes.put("appPersonal/updatePwd", this::updatePwd);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer(Seed.load());
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued to that mobile, used or not; null if none. */
    public synchronized String smsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("[StubServer] listening at " + server.baseUrl()
                + " (demo login 13800138000 / abc12345)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/app/img/")) {
                String name = path.substring("/app/img/".length()).replaceFirst("\\.png$", "");
                send(ex, 200, "image/png", pngs.computeIfAbsent(name, StubServer::png));
                return;
            }
            if (path.startsWith("/app/html/")) {
                String name = path.substring("/app/html/".length()).replaceFirst("\\.html$", "");
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>"
                        + name.replaceAll("[^\\w-]", "") + "</h3><p>StubServer page</p></body></html>";
                send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Function<Req, Reply> route = path.startsWith("/app/") && path.endsWith(".jhtml")
                    ? routes.get(path.substring(5, path.length() - 6)) : null;
            Reply reply;
            if (route == null) {
                reply = new Reply(404, "FAIL", "no such path: " + path, "404", null);
            } else {
                Req req = parse(ex);
                synchronized (this) {
                    reply = route.apply(req);
                }
            }
            Map<String, Object> body = obj("status", reply.status(), "message", reply.message(),
                    "code", reply.code(), "data", reply.data());
            send(ex, reply.httpStatus(), "application/json;charset=UTF-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(obj("status", "FAIL",
                    "message", "stub error: " + e, "code", "500", "data", null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** Query-string and body parameters; the body is form-encoded (a JSON object is accepted too). */
    private static Req parse(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        addForm(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            addForm(p, body);
        }
        return new Req(p, new Req(p, 0).i("uid", 0));
    }

    private static void addForm(Map<String, String> p, String form) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ------------------------------------------------------------------ appMember

    private static boolean validMobile(String m) {
        return m.matches("1\\d{10}");
    }

    private Seed.User userByUid(int uid) {
        if (uid <= 0) return null;
        for (Seed.User u : users.values()) if (u.uid == uid) return u;
        return null;
    }

    /** Checks the unused SMS code of that mobile and consumes it when it matches. */
    private boolean takeSms(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }

    private Reply verifyPhone(Req r) {
        String mobile = r.s("mobile");
        if (!validMobile(mobile)) return fail("400", "请输入正确的手机号");
        if (users.containsKey(mobile)) return fail("409", "该手机号已注册");
        return ok(null, "该手机号可以注册");
    }

    private Reply validateCode(Req r) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        String uuid = UUID.randomUUID().toString();
        pictureCodes.put(uuid, code.toString());
        return ok(obj("validateCode", code.toString(), "uuid", uuid));
    }

    private Reply sendSms(Req r) {
        String mobile = r.s("mobile");
        if (!validMobile(mobile)) return fail("400", "请输入正确的手机号");
        String expected = pictureCodes.get(r.s("uuid"));
        if (expected == null) return fail("400", "图形验证码已失效，请点击刷新");
        if (!expected.equalsIgnoreCase(r.s("validateCode"))) return fail("400", "图形验证码错误");
        String sms = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, sms);
        lastSms.put(mobile, sms);
        System.out.println("[StubServer] SMS code for " + mobile + ": " + sms);
        return ok(null, "验证码已发送");
    }

    private Reply regist(Req r) {
        String mobile = r.s("mobile"), pwd = r.s("pwd");
        if (!validMobile(mobile)) return fail("400", "请输入正确的手机号");
        if (users.containsKey(mobile)) return fail("409", "该手机号已注册");
        if (pwd.length() < 6) return fail("400", "密码至少6位");
        if (!takeSms(mobile, r.s("mobilecode"))) return fail("400", "短信验证码错误");
        Seed.User u = new Seed.User();
        u.uid = nextUid++;
        u.mobile = mobile;
        u.password = pwd;
        u.nickname = "ZL" + u.uid;
        users.put(mobile, u);
        return ok(null, "注册成功");
    }

    private Reply login(Req r) {
        Seed.User u = users.get(r.s("uname"));
        if (u == null) return fail("404", "该手机号未注册");
        if (!u.password.equals(r.s("pwd"))) return fail("400", "密码错误");
        return ok(obj("uid", u.uid), "登录成功");
    }

    private Reply findPwdOne(Req r) {
        String mobile = r.s("mobile");
        if (!users.containsKey(mobile)) return fail("404", "该手机号未注册");
        if (!takeSms(mobile, r.s("code"))) return fail("400", "短信验证码错误");
        resetAllowed.add(mobile);
        return ok(null, "验证通过");
    }

    private Reply findPwdTwo(Req r) {
        String mobile = r.s("mobile"), pwd = r.s("pwd");
        if (!resetAllowed.contains(mobile)) return fail("403", "请先验证手机号");
        if (pwd.length() < 6) return fail("400", "密码至少6位");
        if (!pwd.equals(r.s("pwdAgain"))) return fail("400", "两次输入的密码不一致");
        users.get(mobile).password = pwd;
        resetAllowed.remove(mobile);
        return ok(null, "密码已重置");
    }

    // ------------------------------------------------------------------ appHome

    private long startOf(Seed.Auction a) {
        return anchor + Seed.offsetMillis(a.starts);
    }

    private long endOf(Seed.Auction a) {
        return anchor + Seed.offsetMillis(a.ends);
    }

    /** 0 before the start, 1 running, 2 ended (DetailsRequestEntity.auctionCode). */
    private int stateOf(Seed.Auction a, long now) {
        return now < startOf(a) ? 0 : now < endOf(a) ? 1 : 2;
    }

    /** Auctions of a kind: running first, then upcoming, then ended; each by end time. */
    private List<Seed.Auction> auctionsOf(int kind, long now) {
        int[] rank = {1, 0, 2};
        return seed.auctions.stream().filter(a -> a.kind == kind)
                .sorted(Comparator.comparingInt((Seed.Auction a) -> rank[stateOf(a, now)]).thenComparingLong(this::endOf))
                .toList();
    }

    private Seed.Auction auctionBy(ToIntFunction<Seed.Auction> key, int value) {
        return seed.auctions.stream().filter(a -> key.applyAsInt(a) == value).findFirst().orElse(null);
    }

    private boolean followed(int uid, int pid) {
        return follows.getOrDefault(uid, Set.of()).contains(pid);
    }

    private static int dayId(long millis) {
        LocalDate d = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    private static String show(DateTimeFormatter f, long millis) {
        return f.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private String img(String name) {
        return name.startsWith("http") ? name : baseUrl() + "img/" + name + ".png";
    }

    private List<String> imgs(List<String> names) {
        return names == null ? List.of() : names.stream().map(this::img).toList();
    }

    private static boolean any(String filter) {
        return filter.isEmpty() || filter.equals("0");
    }

    /** MainPageEntity.AuctionListBean */
    private Map<String, Object> auctionBean(Seed.Auction a, int uid, int sort) {
        return obj("pid", a.pid, "pname", a.name, "city", a.city, "province", a.province, "goodsType", a.goodsType,
                "onset", a.onset, "pledge", a.pledge, "bidcount", a.bids, "starttime", String.valueOf(startOf(a)),
                "actual_end_date", endOf(a), "focus", followed(uid, a.pid) ? "1" : "2",
                "pictures", imgs(a.pictures), "msort", sort);
    }

    /** MainPageEntity with one page of the list; an empty auctionList past the end. */
    private Map<String, Object> auctionPage(List<Seed.Auction> list, int pageIndex, int size, int uid) {
        int from = (int) Math.min(list.size(), (long) (pageIndex - 1) * size);
        int to = Math.min(list.size(), from + size);
        List<Object> beans = new ArrayList<>();
        for (int i = from; i < to; i++) beans.add(auctionBean(list.get(i), uid, i + 1));
        return obj("pageIndex", pageIndex, "count", list.size(), "auctionList", beans);
    }

    private Reply index(Req r) {
        long now = System.currentTimeMillis();
        List<Seed.Auction> all = auctionsOf(0, now);
        int size = Math.max(1, Math.min(50, r.i("pageSize", PAGE_SIZE)));
        Map<String, Object> page = auctionPage(all, Math.max(1, r.i("pageIndex", 1)), size, r.uid());
        page.put("bannerList", seed.banners.stream().map(b -> obj("bannerImage", img(b.image),
                "bannerUrl", baseUrl() + "html/" + b.link + ".html")).toList());
        List<Seed.Auction> upcoming = all.stream().filter(a -> stateOf(a, now) == 0)
                .sorted(Comparator.comparingLong(this::startOf)).toList();
        List<Seed.Auction> running = all.stream().filter(a -> stateOf(a, now) == 1).toList();
        if (!upcoming.isEmpty()) {
            page.put("startTime", show(SHOW_TIME, startOf(upcoming.get(0))));
            page.put("newAuctionTitle", upcoming.size() + "辆车即将开拍");
        } else if (!running.isEmpty()) {
            page.put("startTime", show(SHOW_TIME, endOf(running.get(0))));
            page.put("newAuctionTitle", running.size() + "辆车正在竞拍");
        } else {
            page.put("startTime", "");
            page.put("newAuctionTitle", "暂无拍卖");
        }
        return ok(page);
    }

    private Reply auction(Req r) {
        long now = System.currentTimeMillis();
        String goodsType = r.s("goodsType"), brand = r.s("carBrand"), city = r.s("city"), day = r.s("mid");
        boolean onlyFollowed = r.i("focusType", 0) == 1;
        List<Seed.Auction> list = auctionsOf(r.i("kind", 0), now).stream()
                .filter(a -> any(goodsType) || goodsType.equals(a.goodsType))
                .filter(a -> any(brand) || brand.equals(String.valueOf(a.brand)))
                .filter(a -> any(city) || city.equals(a.city))
                .filter(a -> any(day) || day.equals(String.valueOf(dayId(endOf(a)))))
                .filter(a -> !onlyFollowed || followed(r.uid(), a.pid))
                .toList();
        return ok(auctionPage(list, Math.max(1, r.i("pageIndex", 1)), PAGE_SIZE, r.uid()));
    }

    /** FilterRequestEntity: distinct values of one field of a kind's auctions, with counts. */
    private Reply searchQueryList(Req r) {
        int kind = r.i("kind", 0), type = r.i("type", -1);
        if (type < 0 || type > 3) return fail("400", "未知的筛选类型");
        Map<String, Map<String, Object>> groups = new TreeMap<>();
        for (Seed.Auction a : seed.auctions) {
            if (a.kind != kind) continue;
            int day = dayId(endOf(a));
            String key = switch (type) {
                case 0 -> a.goodsType;
                case 1 -> String.format("%06d", a.brand);
                case 2 -> a.city;
                default -> String.valueOf(day);
            };
            Map<String, Object> item = groups.computeIfAbsent(key, k -> switch (type) {
                case 0 -> obj("goodsType", a.goodsType, "count", 0);
                case 1 -> obj("carBrand", a.brand, "name", a.brandName, "count", 0);
                case 2 -> obj("city", a.city, "count", 0);
                default -> obj("mid", day, "daystr", show(SHOW_DAY, endOf(a)), "count", 0);
            });
            item.put("count", (Integer) item.get("count") + 1);
        }
        return ok(obj("list", new ArrayList<>(groups.values())));
    }

    private Reply toggleFocus(Req r) {
        if (userByUid(r.uid()) == null) return fail("401", "请先登录");
        Seed.Auction a = auctionBy(x -> x.pid, r.i("pid", -1));
        if (a == null) return fail("404", "拍品不存在");
        Set<Integer> mine = follows.computeIfAbsent(r.uid(), k -> new HashSet<>());
        boolean nowFollowed = !mine.remove(a.pid);
        if (nowFollowed) mine.add(a.pid);
        return nowFollowed ? ok("1", "关注成功") : ok("2", "已取消关注");
    }

    /** DetailsRequestEntity */
    private Reply detail(Req r) {
        Seed.Auction a = auctionBy(x -> x.pid, r.i("pid", -1));
        if (a == null) return fail("404", "拍品不存在");
        long now = System.currentTimeMillis();
        List<String> pictures = imgs(a.pictures);
        return ok(obj("pname", a.name, "pledge", a.pledge, "onset", a.onset, "starttime", startOf(a),
                "endtime", endOf(a), "image", pictures.isEmpty() ? null : pictures.get(0), "nowtime", now,
                "bidnb", String.valueOf(a.bids), "gid", a.gid, "isFocus", followed(r.uid(), a.pid),
                "iscarformalities", a.procedures, "images", imgs(a.images), "auctionCode", stateOf(a, now)));
    }

    /** TrailerPageEntity: pages of ten trailer goods. */
    private Reply trailer(Req r) {
        int pageIndex = Math.max(1, r.i("pageIndex", 1));
        int from = (int) Math.min(seed.trailers.size(), (long) (pageIndex - 1) * PAGE_SIZE);
        int to = Math.min(seed.trailers.size(), from + PAGE_SIZE);
        List<Object> goods = new ArrayList<>();
        for (Seed.Trailer t : seed.trailers.subList(from, to)) {
            goods.add(obj("name", t.name, "city", t.city, "pictureTop", t.pictureTop == null ? null : img(t.pictureTop),
                    "pictures", imgs(t.pictures), "itemType", 0));
        }
        return ok(obj("pageIndex", pageIndex, "goodsList", goods));
    }

    /** DetailsDialogEntity: type 0 basic parameters, 1 auction notes, 2 car procedures. */
    private Reply basicParameters(Req r) {
        Seed.Auction a = auctionBy(x -> x.gid, r.i("gid", -1));
        if (a == null) return fail("404", "拍品不存在");
        switch (r.i("type", -1)) {
            case 0:
                if (a.params != null && !a.params.isEmpty()) {
                    return ok(obj("basicParametersType", "1", "basicParametersList", a.params.stream()
                            .map(p -> obj("title", p.title, "content", p.content, "color", p.color == null ? "" : p.color))
                            .toList()));
                }
                return ok(obj("basicParametersType", "2", "goodsDetailPic", imgs(a.paramImages)));
            case 1:
                return ok(obj("url", baseUrl() + "html/auction.html"));
            case 2:
                return ok(obj("carformalitie", a.procedures ? imgs(a.procedureImages) : List.of()));
            default:
                return fail("400", "未知的参数类型");
        }
    }

    // ------------------------------------------------------------------ appPersonal

    /** MineFragmentEntity; zeros and no account when logged out. */
    private Reply center(Req r) {
        Seed.User u = userByUid(r.uid());
        int pledge = u == null ? 0 : u.walletPledge, frozen = u == null ? 0 : u.walletPledgeFreeze;
        int transfer = u == null ? 0 : u.transferPledge;
        return ok(obj("nickname", u == null ? "" : u.nickname, "account", u == null ? "" : u.mobile,
                "wallet_pledge", pledge, "wallet_pledge_freeze", frozen, "transfer_ownership_pledge", transfer,
                "total", pledge + frozen + transfer, "phone", seed.servicePhone, "officialAccounts", seed.officialAccounts));
    }

    private Reply updatePwd(Req r) {
        Seed.User u = userByUid(r.uid());
        if (u == null) return fail("401", "请先登录");
        if (!u.password.equals(r.s("oldpwd"))) return fail("400", "原密码错误");
        String pwd = r.s("pwd");
        if (pwd.length() < 6) return fail("400", "密码至少6位");
        if (!pwd.equals(r.s("pwdAgain"))) return fail("400", "两次输入的密码不一致");
        u.password = pwd;
        return ok(null, "密码修改成功");
    }

    // ------------------------------------------------------------------ images

    /** A 120x90 solid-colour RGB PNG whose colour comes from the name. */
    private static byte[] png(String name) {
        int h = name.hashCode(), w = 120, ht = 90;
        byte[] pixel = {(byte) (80 + (h & 0x7f)), (byte) (80 + (h >> 7 & 0x7f)), (byte) (80 + (h >> 14 & 0x7f))};
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                for (int y = 0; y < ht; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) z.write(pixel);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(ht);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
