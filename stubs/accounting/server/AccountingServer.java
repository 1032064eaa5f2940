/*
 * Stands in for the app's own server (https://app-api.accounting.example/, the endpoints of
 * com.cytaria.all.accounting.api.EasyApiService that the app calls), which can't be had here.
 *
 * Plain HTTP on a loopback port (com.sun.net.httpserver + Gson). Users, tokens, bills, security
 * settings and feedback are kept in memory; every list, total and statistic is computed from the
 * stored bills. Each answer is the app's ApiResult: {code, message, data}, code 200 = success; a
 * request that needs a user and has no known `token` header gets 501 "请先登录". SMS codes are made
 * per phone, printed to the log ("SMS code for <phone>: <code>") and readable with smsCode(phone).
 * configInfo/list and protocol/config/getConfig.json answer from data.json next to this file; the
 * update file its downloadUrl names is served under download/.
 * Budgets (user/budget.json) are kept per user and month ("yyyy-MM"); what was spent is worked out
 * from the month's expenses (all of them for "总预算", else those of the category the budget names).
 *
 * Start it alone (JDK 11+, from the repository root; port 0 picks a free one):
 *   java -cp <gson.jar> stubs/accounting/server/AccountingServer.java 8080 [data.json]
 * and run the app with -Daccounting.api.host=http://localhost:8080/ (see ApiConstants.getHost).
 */
package accounting.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountingServer {

    /** The system property ApiConstants.getHost reads; its value is this server's url(). */
    public static final String HOST_PROPERTY = "accounting.api.host";

    private static final String PREFIX = "/gj_app/v1/";
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, User> tokens = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Bill> bills = new ArrayList<>();
    private final Map<String, Long> dayIds = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<Budget> budgets = new ArrayList<>();
    private long nextId = 1;

    private static final class User {
        long id;
        String token;
        String phone;
        String nickname;
        String secureMobile = "";
        String privacyPassword = "";
        String wxUuid;
    }

    private static final class Bill {
        long id;
        long userId;
        long dailyBillId;
        BigDecimal amount;
        String date; // yyyy-MM-dd
        String name;
        int type; // 1 income, 2 expense
        String remarks;
    }

    private static final class Budget {
        long id;
        long userId;
        String month; // yyyy-MM
        String name;
        BigDecimal amount;
    }

    /** An error answer: {code, message, data: null}. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Binds a loopback port (0 = a free one) and reads the config data file. */
    public AccountingServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "accounting-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** The data file: the accounting.server.data property, else stubs/accounting/server/data.json. */
    public static File defaultDataFile() {
        return new File(System.getProperty("accounting.server.data", "stubs/accounting/server/data.json"));
    }

    public AccountingServer start() {
        http.start();
        log("listening on " + url());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base URL for the app, ending in "/". */
    public String url() {
        String host = http.getAddress().getAddress().getHostAddress();
        if (host.contains(":")) host = "[" + host + "]";
        return "http://" + host + ":" + http.getAddress().getPort() + "/";
    }

    /** The last SMS code made for a phone (null if none), as the log shows it. */
    public static String smsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    /** Sets (or adds) the configInfo entry answered for configKey, e.g. a newer version record. */
    public synchronized void putConfig(String configKey, int status, String configValue) {
        JsonObject entry = new JsonObject();
        entry.addProperty("status", status);
        entry.addProperty("configValue", configValue);
        if (!data.has("configInfo")) data.add("configInfo", new JsonObject());
        data.getAsJsonObject("configInfo").add(configKey, entry);
    }

    /** Feedback stored so far, as received. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = args.length > 1 ? new File(args[1]) : defaultDataFile();
        AccountingServer server = new AccountingServer(port, file).start();
        log("run the app with -D" + HOST_PROPERTY + "=" + server.url());
    }

    private static void log(String line) {
        System.out.println("[AccountingServer] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/download/")) {
            download(ex);
            return;
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(PREFIX)) throw new Fail(404, "not found");
            Map<String, String> query = decodeForm(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement result;
            synchronized (this) {
                result = route(ex.getRequestMethod(), path.substring(PREFIX.length()), query, body,
                        ex.getRequestHeaders().getFirst("token"),
                        ex.getRequestHeaders().getFirst("Content-Type"));
            }
            answer.addProperty("code", 200);
            answer.addProperty("message", "操作成功");
            answer.add("data", result == null ? JsonNull.INSTANCE : result);
        } catch (Fail f) {
            if (f.code == 404) status = 404;
            answer.addProperty("code", f.code);
            answer.addProperty("message", f.getMessage());
            answer.add("data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            answer.addProperty("code", 500);
            answer.addProperty("message", "服务器错误: " + e);
            answer.add("data", JsonNull.INSTANCE);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** GET download/<name>: the update file, 64 KiB made from its path (the same bytes every time). */
    private static void download(HttpExchange ex) throws IOException {
        byte[] file = new byte[64 * 1024];
        new Random(ex.getRequestURI().getPath().hashCode()).nextBytes(file);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, file.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(file);
        }
    }

    private static final Pattern BILL_ID = Pattern.compile("user/accountBooks/(\\d+)\\.json");
    private static final Pattern DAY_ID = Pattern.compile("user/accountBooks/delDailyBill/(\\d+)\\.json");
    private static final Pattern BUDGET_ID = Pattern.compile("user/budget/(\\d+)\\.json");
    private static final Pattern YEAR = Pattern.compile("user/accountBooks/yearBillList/(\\d+)\\.json");

    private JsonElement route(String method, String path, Map<String, String> query, String body,
                              String token, String contentType) {
        Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? decodeForm(body) : Collections.<String, String>emptyMap();
        JsonObject json = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String key = method + " " + path;
        switch (key) {
            case "POST user/touristsRegisterOrGetInfo.json":
                return userJson(isEmpty(token) ? newTourist() : user(token));
            case "POST user/sendAuthSms.json":
                return sendSms(form.get("phoneNumber"));
            case "POST user/phoneLoginAccount.json":
                checkCode(form.get("phoneNumber"), form.get("code"));
                return userJson(login(form.get("phoneNumber"), token));
            case "POST userAuth/wxAuthBindMobile.json": {
                checkCode(str(json, "mobile"), str(json, "verifyCode"));
                User u = login(str(json, "mobile"), token);
                u.wxUuid = str(json, "uuid");
                return userJson(u);
            }
            case "POST user/outAccount.json": {
                User u = user(token);
                tokens.remove(u.token);
                return userJson(newTourist());
            }
            case "POST user/writeOff.json": {
                User u = user(isEmpty(form.get("token")) ? token : form.get("token"));
                tokens.remove(u.token);
                users.remove(u.id);
                removeBills(u.id, null);
                return null;
            }
            case "PUT user/secureSetting/updateUserNickname.json":
                user(token).nickname = str(json, "nickname");
                return null;
            case "GET user/secureSetting/queryUserSecureSetting.json": {
                User u = user(token);
                JsonObject o = new JsonObject();
                o.addProperty("secureMobile", u.secureMobile);
                o.addProperty("privacyPassword", u.privacyPassword);
                return o;
            }
            case "POST user/secureSetting/settingSecureMobile.json": {
                User u = user(token);
                checkCode(str(json, "mobile"), str(json, "verifyCode"));
                u.secureMobile = str(json, "mobile");
                return null;
            }
            case "POST user/secureSetting/settingPrivacyPassword.json": {
                User u = user(token);
                String p = str(json, "privacyPassword");
                if (p == null || !p.matches("\\d{4}")) throw new Fail(400, "请输入4位数字密码");
                if (!p.equals(str(json, "confirmPrivacyPassword"))) throw new Fail(400, "两次输入密码不一致");
                u.privacyPassword = p;
                return null;
            }
            case "PUT user/secureSetting/cancelPrivacyPassword.json": {
                User u = user(token);
                if (u.privacyPassword.isEmpty() || !u.privacyPassword.equals(str(json, "privacyPassword"))) {
                    throw new Fail(400, "隐私密码不正确");
                }
                u.privacyPassword = "";
                return null;
            }
            case "PUT user/secureSetting/resetPrivacyPassword.json": {
                User u = user(token);
                if (u.secureMobile.isEmpty()) throw new Fail(400, "请先设置安全手机");
                u.privacyPassword = digits(4);
                log("SMS to " + u.secureMobile + ": privacy password reset to " + u.privacyPassword);
                return null;
            }
            case "POST user/accountBooks.json":
                addBill(user(token), json);
                return null;
            case "PUT user/accountBooks.json": {
                User u = user(token);
                Bill b = bill(u, json.has("id") ? json.get("id").getAsLong() : -1);
                readBill(u, b, json);
                return monthJson(u, b.date.substring(0, 7));
            }
            case "POST user/accountBooks/batchCreate.json": {
                User u = user(token);
                JsonArray list = json.has("userAccountBooks") && json.get("userAccountBooks").isJsonArray()
                        ? json.getAsJsonArray("userAccountBooks") : new JsonArray();
                for (JsonElement e : list) addBill(u, e.getAsJsonObject());
                return null;
            }
            case "GET user/accountBooks/monthlyList.json": {
                User u = user(token);
                String month = query.get("month");
                if (month == null || !month.matches("\\d{4}-\\d{2}")) throw new Fail(400, "月份格式不正确");
                return monthJson(u, month);
            }
            case "GET user/accountBooks/statistics.json":
                return statistics(user(token), query);
            case "GET user/accountBooks/queryDateList.json":
                return dateLists(user(token), query.get("billName"));
            case "GET user/accountBooks/page.json":
                return page(user(token), query);
            case "GET user/accountBooks/pageSearchList.json":
                return search(user(token), query);
            case "GET user/accountBooks/exportDataList.json":
                return export(user(token), query);
            case "GET user/budget.json":
                return budgets(user(token), query.get("yearMonthPeriod"));
            case "POST user/budget.json": {
                Budget b = new Budget();
                b.id = nextId++;
                b.userId = user(token).id;
                readBudget(b, json);
                budgets.add(b);
                return null;
            }
            case "PUT user/budget.json":
                readBudget(budget(user(token), json.has("id") ? json.get("id").getAsLong() : -1), json);
                return null;
            case "POST feedback/add.json": {
                if (isEmpty(str(json, "content"))) throw new Fail(400, "反馈内容不能为空");
                User u = isEmpty(token) ? null : tokens.get(token);
                if (u != null) json.addProperty("userId", u.id);
                feedback.add(json);
                return new JsonPrimitive("提交成功");
            }
            case "POST configInfo/list.json":
                return config(str(json, "configKey"));
            case "POST protocol/config/getConfig.json":
                return data.has("agreements") ? data.get("agreements") : new JsonArray();
            default:
                break;
        }
        Matcher m = DAY_ID.matcher(path);
        if (method.equals("DELETE") && m.matches()) {
            User u = user(token);
            if (removeBills(u.id, Long.parseLong(m.group(1))) == 0) throw new Fail(400, "账单不存在");
            return null;
        }
        m = BILL_ID.matcher(path);
        if (method.equals("DELETE") && m.matches()) {
            bills.remove(bill(user(token), Long.parseLong(m.group(1))));
            return null;
        }
        m = BUDGET_ID.matcher(path);
        if (method.equals("DELETE") && m.matches()) {
            budgets.remove(budget(user(token), Long.parseLong(m.group(1))));
            return null;
        }
        m = YEAR.matcher(path);
        if (method.equals("GET") && m.matches()) return year(user(token), Integer.parseInt(m.group(1)));
        throw new Fail(404, "not found");
    }

    // ---------------------------------------------------------------- users

    private User user(String token) {
        User u = isEmpty(token) ? null : tokens.get(token);
        if (u == null) throw new Fail(501, "请先登录");
        return u;
    }

    private User newTourist() {
        User u = new User();
        u.id = nextId++;
        users.put(u.id, u);
        issueToken(u);
        return u;
    }

    private void issueToken(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
    }

    private JsonElement sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号码");
        String code = digits(4);
        SMS_CODES.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return null;
    }

    private static void checkCode(String phone, String code) {
        if (isEmpty(phone) || isEmpty(code) || !code.equals(SMS_CODES.get(phone))) throw new Fail(400, "验证码错误");
        SMS_CODES.remove(phone);
    }

    /** Logs a phone in; a tourist calling with its token hands its bills to the phone's user. */
    private User login(String phone, String token) {
        User current = isEmpty(token) ? null : tokens.get(token);
        User tourist = current != null && current.phone == null ? current : null;
        User target = null;
        for (User u : users.values()) if (phone.equals(u.phone)) target = u;
        if (target == null) {
            target = tourist != null ? tourist : newTourist();
            target.phone = phone;
        } else if (tourist != null) {
            for (Bill b : bills) {
                if (b.userId == tourist.id) {
                    b.userId = target.id;
                    b.dailyBillId = dayId(target.id, b.date);
                }
            }
            tokens.remove(tourist.token);
            users.remove(tourist.id);
        }
        issueToken(target);
        return target;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("token", u.token);
        o.addProperty("phoneNumber", u.phone);
        o.addProperty("nickname", u.nickname);
        return o;
    }

    // ---------------------------------------------------------------- bills

    private void addBill(User u, JsonObject json) {
        Bill b = new Bill();
        b.id = nextId++;
        b.userId = u.id;
        readBill(u, b, json);
        bills.add(b);
    }

    private void readBill(User u, Bill b, JsonObject json) {
        try {
            BigDecimal amount = new BigDecimal(str(json, "billAmount"));
            String date = parseDate(str(json, "billDate"));
            int type = json.get("billType").getAsInt();
            if (type != 1 && type != 2 || isEmpty(str(json, "billName"))) throw new Fail(400, "参数错误");
            b.amount = amount.setScale(2, RoundingMode.HALF_UP);
            b.date = date;
            b.type = type;
            b.name = str(json, "billName");
            b.remarks = str(json, "remarks") == null ? "" : str(json, "remarks");
            b.dailyBillId = dayId(u.id, date);
        } catch (NullPointerException | NumberFormatException | IllegalStateException | ParseException e) {
            throw new Fail(400, "参数错误");
        }
    }

    private Bill bill(User u, long id) {
        for (Bill b : bills) if (b.id == id && b.userId == u.id) return b;
        throw new Fail(400, "账单不存在");
    }

    /** Removes the user's bills (of one day when dayId is not null); returns how many. */
    private int removeBills(long userId, Long dayId) {
        int n = 0;
        for (int i = bills.size() - 1; i >= 0; i--) {
            Bill b = bills.get(i);
            if (b.userId == userId && (dayId == null || b.dailyBillId == dayId)) {
                bills.remove(i);
                n++;
            }
        }
        return n;
    }

    private long dayId(long userId, String date) {
        String k = userId + "|" + date;
        Long id = dayIds.get(k);
        if (id == null) {
            id = nextId++;
            dayIds.put(k, id);
        }
        return id;
    }

    /** The user's bills with from <= date <= to (dates "yyyy-MM-dd", either may be null). */
    private List<Bill> billsOf(User u, String from, String to) {
        List<Bill> out = new ArrayList<>();
        for (Bill b : bills) {
            if (b.userId != u.id) continue;
            if (from != null && b.date.compareTo(from) < 0) continue;
            if (to != null && b.date.compareTo(to) > 0) continue;
            out.add(b);
        }
        return out;
    }

    private JsonObject monthJson(User u, String month) {
        List<Bill> list = billsOf(u, month + "-01", month + "-31");
        TreeMap<String, List<Bill>> days = new TreeMap<>(Collections.<String>reverseOrder());
        for (Bill b : list) {
            if (!days.containsKey(b.date)) days.put(b.date, new ArrayList<Bill>());
            days.get(b.date).add(b);
        }
        JsonArray dayList = new JsonArray();
        for (Map.Entry<String, List<Bill>> e : days.entrySet()) {
            List<Bill> dayBills = newestFirst(e.getValue());
            JsonObject d = new JsonObject();
            d.addProperty("id", dayBills.get(0).dailyBillId);
            d.addProperty("billDate", e.getKey().substring(5, 7) + "月" + e.getKey().substring(8) + "日");
            d.addProperty("weekFlag", weekFlag(e.getKey()));
            d.addProperty("incomeAmount", money(sum(dayBills, 1)));
            d.addProperty("expenditureAmount", money(sum(dayBills, 2)));
            d.add("userAccountBooks", books(dayBills));
            dayList.add(d);
        }
        String last = null;
        String next = null;
        for (Bill b : billsOf(u, null, null)) {
            String m = b.date.substring(0, 7);
            if (m.compareTo(month) < 0 && (last == null || m.compareTo(last) > 0)) last = m;
            if (m.compareTo(month) > 0 && (next == null || m.compareTo(next) < 0)) next = m;
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalIncomeAmount", money(sum(list, 1)));
        o.addProperty("totalExpenditureAmount", money(sum(list, 2)));
        o.addProperty("lastMonth", last);
        o.addProperty("nextMonth", next);
        o.add("dailyBillDetailList", dayList);
        return o;
    }

    private JsonObject year(User u, int year) {
        List<Bill> list = billsOf(u, year + "-01-01", year + "-12-31");
        JsonArray months = new JsonArray();
        for (int m = 12; m >= 1; m--) {
            String month = String.format("%04d-%02d", year, m);
            List<Bill> mb = billsOf(u, month + "-01", month + "-31");
            if (mb.isEmpty()) continue;
            String prev = m == 1 ? String.format("%04d-12", year - 1) : String.format("%04d-%02d", year, m - 1);
            List<Bill> pb = billsOf(u, prev + "-01", prev + "-31");
            JsonObject o = new JsonObject();
            o.addProperty("month", m + "月");
            o.addProperty("incomeAmount", money(sum(mb, 1)));
            o.addProperty("expenditureAmount", money(sum(mb, 2)));
            o.addProperty("balance", money(sum(mb, 1).subtract(sum(mb, 2))));
            o.addProperty("lastMonthBalance", money(sum(pb, 1).subtract(sum(pb, 2))));
            months.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalIncomeAmount", money(sum(list, 1)));
        o.addProperty("totalExpenditureAmount", money(sum(list, 2)));
        o.addProperty("totalBalance", money(sum(list, 1).subtract(sum(list, 2))));
        o.add("yearBillList", months);
        return o;
    }

    /** statisticsMode 1 week (year + week), 2 month (year + monthly), 3 year; billType; billName. */
    private JsonObject statistics(User u, Map<String, String> q) {
        int year = intParam(q, "year", Calendar.getInstance().get(Calendar.YEAR));
        int mode = intParam(q, "statisticsMode", 1);
        int type = intParam(q, "billType", 2);
        String name = q.get("billName");
        List<String[]> periods = new ArrayList<>(); // {index, start, end}
        if (mode == 3) {
            for (int m = 1; m <= 12; m++) {
                Calendar c = day(year, m, 1);
                String start = ymd(c);
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                periods.add(new String[]{String.valueOf(m), start, ymd(c)});
            }
        } else {
            Calendar c;
            int count;
            if (mode == 2) {
                c = day(year, intParam(q, "monthly", 1), 1);
                count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                c = weekStart(year, intParam(q, "week", 1));
                count = 7;
            }
            for (int i = 0; i < count; i++) {
                periods.add(new String[]{String.valueOf(c.get(Calendar.DAY_OF_MONTH)), ymd(c), ymd(c)});
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        List<Bill> inPeriod = new ArrayList<>();
        for (Bill b : billsOf(u, periods.get(0)[1], periods.get(periods.size() - 1)[2])) {
            if (b.type == type && (isEmpty(name) || name.equals(b.name))) inPeriod.add(b);
        }
        JsonArray points = new JsonArray();
        for (String[] p : periods) {
            BigDecimal s = BigDecimal.ZERO;
            for (Bill b : inPeriod) if (b.date.compareTo(p[1]) >= 0 && b.date.compareTo(p[2]) <= 0) s = s.add(b.amount);
            JsonObject o = new JsonObject();
            o.addProperty("statisticsAmount", money(s));
            o.addProperty("index", Integer.parseInt(p[0]));
            o.addProperty("indexStartDate", p[1]);
            o.addProperty("indexEndDate", p[2]);
            points.add(o);
        }
        BigDecimal total = sum(inPeriod, type);
        Map<String, BigDecimal> byName = new LinkedHashMap<>();
        for (Bill b : inPeriod) {
            BigDecimal v = byName.get(b.name);
            byName.put(b.name, v == null ? b.amount : v.add(b.amount));
        }
        List<Map.Entry<String, BigDecimal>> ranking = new ArrayList<>(byName.entrySet());
        Collections.sort(ranking, new Comparator<Map.Entry<String, BigDecimal>>() {
            @Override
            public int compare(Map.Entry<String, BigDecimal> a, Map.Entry<String, BigDecimal> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        JsonArray types = new JsonArray();
        for (Map.Entry<String, BigDecimal> e : ranking) {
            JsonObject o = new JsonObject();
            o.addProperty("billName", e.getKey());
            o.addProperty("totalAmount", money(e.getValue()));
            o.addProperty("percentage", total.signum() == 0 ? "0.00"
                    : e.getValue().multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP).toPlainString());
            types.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalAmount", money(total));
        o.addProperty("averageAmount", money(total.divide(BigDecimal.valueOf(periods.size()), 2, RoundingMode.HALF_UP)));
        o.add("statisticsDataList", points);
        o.add("typeStatisticsList", types);
        return o;
    }

    /** Weeks and months of this year up to now, and the years from the first bill to now. */
    private JsonObject dateLists(User u, String billName) {
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        // 本周 is the week whose Monday..Sunday, as weekStart works it out, holds today.
        Calendar today = day(thisYear, thisMonth, now.get(Calendar.DAY_OF_MONTH));
        int thisWeek = 0;
        while (!weekStart(thisYear, thisWeek + 1).after(today)) thisWeek++;
        JsonArray weeks = new JsonArray();
        for (int w = Math.min(1, thisWeek); w <= thisWeek; w++) weeks.add(info(w, w == thisWeek ? "本周" : w == thisWeek - 1 ? "上周" : "第" + w + "周"));
        JsonArray months = new JsonArray();
        for (int m = 1; m <= thisMonth; m++) months.add(info(m, m == thisMonth ? "本月" : m == thisMonth - 1 ? "上月" : m + "月"));
        int first = thisYear;
        for (Bill b : billsOf(u, null, null)) {
            if (isEmpty(billName) || billName.equals(b.name)) first = Math.min(first, Integer.parseInt(b.date.substring(0, 4)));
        }
        JsonArray years = new JsonArray();
        for (int y = first; y <= thisYear; y++) years.add(info(y, y == thisYear ? "今年" : y == thisYear - 1 ? "去年" : y + "年"));
        JsonObject o = new JsonObject();
        o.add("weekList", weeks);
        o.add("monthList", months);
        o.add("yearList", years);
        return o;
    }

    /** One page of bills filtered by billType, billName and startDate..endDate, sorted by sortField, largest first. */
    private JsonArray page(User u, Map<String, String> q) {
        int type = intParam(q, "billType", 0);
        String name = q.get("billName");
        List<Bill> list = new ArrayList<>();
        for (Bill b : billsOf(u, q.get("startDate"), q.get("endDate"))) {
            if ((type == 0 || b.type == type) && (isEmpty(name) || name.equals(b.name))) list.add(b);
        }
        final boolean byAmount = "bill_amount".equals(q.get("sortField"));
        Collections.sort(list, new Comparator<Bill>() {
            @Override
            public int compare(Bill a, Bill b) {
                int c = byAmount ? b.amount.compareTo(a.amount) : b.date.compareTo(a.date);
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        JsonArray out = new JsonArray();
        for (Bill b : slice(list, q)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("billAmount", b.amount);
            o.addProperty("billDate", b.date.substring(0, 4) + "年" + b.date.substring(5, 7) + "月" + b.date.substring(8) + "日");
            o.addProperty("billName", b.name);
            o.addProperty("billType", b.type);
            o.addProperty("billTypeName", typeName(b.type));
            o.addProperty("remarks", b.remarks);
            out.add(o);
        }
        return out;
    }

    /** Days (newest first) holding bills whose name contains likeName; a page counts days. */
    private JsonArray search(User u, Map<String, String> q) {
        String like = q.get("likeName") == null ? "" : q.get("likeName");
        TreeMap<String, List<Bill>> days = new TreeMap<>(Collections.<String>reverseOrder());
        for (Bill b : billsOf(u, null, null)) {
            if (!b.name.contains(like)) continue;
            if (!days.containsKey(b.date)) days.put(b.date, new ArrayList<Bill>());
            days.get(b.date).add(b);
        }
        JsonArray out = new JsonArray();
        for (String date : slice(new ArrayList<>(days.keySet()), q)) {
            List<Bill> dayBills = newestFirst(days.get(date));
            JsonObject o = new JsonObject();
            o.addProperty("billDate", date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8) + "日");
            o.addProperty("weekFlag", weekFlag(date));
            o.addProperty("incomeAmount", money(sum(dayBills, 1)));
            o.addProperty("expenditureAmount", money(sum(dayBills, 2)));
            o.add("userAccountBooks", books(dayBills));
            out.add(o);
        }
        return out;
    }

    private JsonArray export(User u, Map<String, String> q) {
        List<Bill> list = billsOf(u, q.get("startDate"), q.get("endDate"));
        Collections.sort(list, new Comparator<Bill>() {
            @Override
            public int compare(Bill a, Bill b) {
                int c = a.date.compareTo(b.date);
                return c != 0 ? c : Long.compare(a.id, b.id);
            }
        });
        JsonArray out = new JsonArray();
        for (Bill b : list) out.add(bill(new JsonObject(), b));
        return out;
    }

    private JsonArray books(List<Bill> list) {
        JsonArray out = new JsonArray();
        for (Bill b : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("dailyBillId", b.dailyBillId);
            out.add(bill(o, b));
        }
        return out;
    }

    /** Adds a bill's amount, date, name, type and remarks to o. */
    private static JsonObject bill(JsonObject o, Bill b) {
        o.addProperty("billAmount", money(b.amount));
        o.addProperty("billDate", b.date);
        o.addProperty("billName", b.name);
        o.addProperty("billType", b.type);
        o.addProperty("billTypeName", typeName(b.type));
        o.addProperty("remarks", b.remarks);
        return o;
    }

    // ---------------------------------------------------------------- budgets

    private void readBudget(Budget b, JsonObject json) {
        try {
            BigDecimal amount = new BigDecimal(str(json, "budgetAmount"));
            String month = str(json, "yearMonthPeriod") == null ? b.month : str(json, "yearMonthPeriod");
            if (amount.signum() <= 0 || month == null || !month.matches("\\d{4}-\\d{2}")) throw new Fail(400, "参数错误");
            b.amount = amount.setScale(2, RoundingMode.HALF_UP);
            b.month = month;
            b.name = str(json, "budgetName") == null ? (b.name == null ? "总预算" : b.name) : str(json, "budgetName");
        } catch (NullPointerException | NumberFormatException e) {
            throw new Fail(400, "参数错误");
        }
    }

    private Budget budget(User u, long id) {
        for (Budget b : budgets) if (b.id == id && b.userId == u.id) return b;
        throw new Fail(400, "预算不存在");
    }

    /** The month's budgets with what was spent, what is left and the share left ("45.5%", "70%"). */
    private JsonArray budgets(User u, String month) {
        if (month == null || !month.matches("\\d{4}-\\d{2}")) throw new Fail(400, "月份格式不正确");
        JsonArray out = new JsonArray();
        for (Budget b : budgets) {
            if (b.userId != u.id || !b.month.equals(month)) continue;
            BigDecimal spent = BigDecimal.ZERO;
            for (Bill bill : billsOf(u, month + "-01", month + "-31")) {
                if (bill.type == 2 && (b.name.equals("总预算") || b.name.equals(bill.name))) spent = spent.add(bill.amount);
            }
            BigDecimal left = b.amount.subtract(spent);
            BigDecimal share = left.signum() <= 0 ? BigDecimal.ZERO
                    : left.multiply(new BigDecimal(100)).divide(b.amount, 1, RoundingMode.HALF_UP);
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("budgetName", b.name);
            o.addProperty("budgetAmount", money(b.amount));
            o.addProperty("expendAmount", money(spent));
            o.addProperty("budgetBalanceAmount", money(left));
            o.addProperty("budgetBalancePercentage", share.stripTrailingZeros().toPlainString() + "%");
            o.addProperty("overspendingFlag", spent.compareTo(b.amount) > 0);
            out.add(o);
        }
        return out;
    }

    private JsonElement config(String key) {
        JsonObject all = data.has("configInfo") ? data.getAsJsonObject("configInfo") : new JsonObject();
        if (key == null || !all.has(key)) throw new Fail(400, "配置不存在");
        JsonObject entry = all.getAsJsonObject(key);
        JsonElement value = entry.get("configValue");
        if (value != null && value.isJsonObject() && value.getAsJsonObject().has("downloadUrl")) {
            // data.json names the update file by its path on this stand-in ("download/..."), which
            // is answered as a URL here.
            value = value.deepCopy();
            value.getAsJsonObject().addProperty("downloadUrl", url() + value.getAsJsonObject().get("downloadUrl").getAsString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("configKey", key);
        o.addProperty("configValue", value == null ? null : value.isJsonPrimitive() ? value.getAsString() : gson.toJson(value));
        o.addProperty("status", entry.has("status") ? entry.get("status").getAsInt() : 0);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static List<Bill> newestFirst(List<Bill> list) {
        List<Bill> out = new ArrayList<>(list);
        Collections.sort(out, new Comparator<Bill>() {
            @Override
            public int compare(Bill a, Bill b) {
                return Long.compare(b.id, a.id);
            }
        });
        return out;
    }

    private static <T> List<T> slice(List<T> list, Map<String, String> q) {
        int size = Math.max(1, intParam(q, "pageSize", 20));
        int from = (Math.max(1, intParam(q, "pageNum", 1)) - 1) * size;
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static BigDecimal sum(List<Bill> list, int type) {
        BigDecimal s = BigDecimal.ZERO;
        for (Bill b : list) if (b.type == type) s = s.add(b.amount);
        return s;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String typeName(int type) {
        return type == 1 ? "收入" : "支出";
    }

    private static JsonObject info(int index, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("indexName", name);
        return o;
    }

    private static String weekFlag(String date) {
        Calendar c = day(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)),
                Integer.parseInt(date.substring(8)));
        return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c;
    }

    /** The Monday of a week, worked out as the chart-details screen does (weekToDate). */
    private static Calendar weekStart(int year, int week) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, week);
        return day(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String ymd(Calendar c) {
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** "yyyy-MM-dd" or "yyyy年MM月dd日" to "yyyy-MM-dd". */
    private static String parseDate(String s) throws ParseException {
        String pattern = s != null && s.contains("年") ? "yyyy年MM月dd日" : "yyyy-MM-dd";
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        Date d = f.parse(s);
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return q.get(key) == null || q.get(key).isEmpty() ? def : Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误: " + key);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                if (!out.containsKey(k)) out.put(k, v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
