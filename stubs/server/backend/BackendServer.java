// Stand-in for the driver backend: REST API, OAuth token endpoint, push stream, uploads and car brands, on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import backend.State.Driver;
import backend.State.Order;
import backend.State.Record;

public class BackendServer {
    public static final int PORT = 13327;
    static final String API = "/api/services/app/";
    static final String JSON = "application/json; charset=utf-8";
    static final Set<String> PUBLIC = Set.of("generatePhoneNumberToken", "registerByPhoneToken",
            "verifyPhoneNumberToken", "changePasswordByPhoneToken");

    /** A refusal whose message is shown to the driver. */
    static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    interface Api { Object call(Driver d, JsonObject b); }

    record Session(int driverId, long expiresAt) { }

    record Listener(int driverId, HttpExchange ex, OutputStream out) { }

    /** The in-memory data; tests may adjust it (e.g. withdrawWeekday) while the server runs. */
    public final State state;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();
    private final Path uploads;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, Api> apis = new HashMap<>();
    private int pushId;

    private BackendServer(int port) throws IOException {
        state = State.load(Paths.get("stubs/server/data.json"));
        uploads = Files.createTempDirectory("backend-uploads");
        registerApis();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        pinger.scheduleAtFixedRate(() -> write(l -> true, ": ping\n\n"), 15, 15, TimeUnit.SECONDS);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        pinger.shutdownNow();
        synchronized (listeners) {
            for (Listener l : listeners) {
                l.ex().close();
            }
            listeners.clear();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("[backend] listening on 127.0.0.1:" + PORT);
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/OAuth/Token")) {
                token(ex);
            } else if (path.equals("/echo")) {
                echo(ex);
            } else if (path.startsWith("/upload/")) {
                download(ex, path.substring(8));
            } else if (path.startsWith("/operator/")) {
                operator(ex, path.substring(10));
            } else if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject parse(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private Driver driverOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Session s = h != null && h.startsWith("Bearer ") ? sessions.get(h.substring(7).trim()) : null;
        if (s == null || s.expiresAt() < System.currentTimeMillis()) {
            return null;
        }
        return byId(s.driverId());
    }

    private void api(HttpExchange ex, String method) throws IOException {
        if (method.equals("getCarBranches")) {
            JsonObject result = new JsonObject();
            synchronized (this) {
                result.add("brandlist", state.carBrands);
            }
            JsonObject r = new JsonObject();
            r.addProperty("returncode", 0);
            r.add("result", result);
            send(ex, 200, JSON, gson.toJson(r));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject env = new JsonObject();
        synchronized (this) {
            try {
                Driver d = driverOf(ex);
                failIf(d == null && !PUBLIC.contains(method), "未登录");
                Object result;
                if (method.equals("uploadFile")) {
                    result = upload(ex, body);
                } else {
                    Api a = apis.get(method);
                    failIf(a == null, "未知接口：" + method);
                    result = a.call(d, parse(body));
                }
                env.addProperty("success", true);
                env.add("result", gson.toJsonTree(result));
                env.add("error", JsonNull.INSTANCE);
            } catch (RuntimeException e) {
                if (!(e instanceof Fail)) {
                    e.printStackTrace();
                }
                JsonObject error = new JsonObject();
                error.addProperty("message", e instanceof Fail ? e.getMessage() : "参数错误");
                env.addProperty("success", false);
                env.add("result", JsonNull.INSTANCE);
                env.add("error", error);
            }
        }
        send(ex, 200, JSON, gson.toJson(env));
    }

    // ---- token endpoint

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String grant = String.valueOf(f.get("grant_type"));
        JsonObject r = new JsonObject();
        synchronized (this) {
            Driver d = null;
            String why = "不支持的授权方式", error = "invalid_grant";
            if (grant.equals("password")) {
                d = byPhone(f.get("username"));
                d = d != null && d.password != null && d.password.equals(f.get("password")) ? d : null;
                why = "手机号或密码错误";
            } else if (grant.equals("refresh_token")) {
                Integer id = refreshTokens.remove(f.get("refresh_token"));
                d = id == null ? null : byId(id);
                why = "刷新令牌无效";
            } else if (grant.equals("phone_code")) {
                String code = codes.get(f.get("phone"));
                d = code != null && code.equals(f.get("code")) ? byPhone(f.get("phone")) : null;
                why = "验证码错误";
            } else {
                error = "unsupported_grant_type";
            }
            if (d == null) {
                r.addProperty("error", error);
                r.addProperty("error_description", why);
                send(ex, 400, JSON, gson.toJson(r));
                return;
            }
            String access = newToken(), refresh = newToken();
            sessions.put(access, new Session(d.id, System.currentTimeMillis() + state.tokenExpiresIn * 1000L));
            refreshTokens.put(refresh, d.id);
            r.addProperty("access_token", access);
            r.addProperty("refresh_token", refresh);
            r.addProperty("expires_in", state.tokenExpiresIn);
            r.addProperty("token_type", "bearer");
        }
        send(ex, 200, JSON, gson.toJson(r));
    }

    private String newToken() {
        return new BigInteger(192, random).toString(16);
    }

    // ---- uploads

    private String upload(HttpExchange ex, byte[] body) {
        String name = ex.getRequestHeaders().getFirst("X-File-Name");
        failIf(body.length == 0, "文件为空");
        String stored = System.currentTimeMillis() + "_" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        try {
            Files.write(uploads.resolve(stored), body);
        } catch (IOException e) {
            throw new Fail("保存失败");
        }
        return "/upload/" + stored;
    }

    private void download(HttpExchange ex, String name) throws IOException {
        Path file = uploads.resolve(name);
        if (name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    // ---- push stream

    private void echo(HttpExchange ex) throws IOException {
        Driver d;
        synchronized (this) {
            d = driverOf(ex);
        }
        if (d == null) {
            send(ex, 401, "text/plain", "未登录");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        out.write(": connected\n\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
        synchronized (listeners) {
            listeners.add(new Listener(d.id, ex, out));
        }
    }

    /** Sends one event to every connected driver that matches; returns how many streams got it. */
    private int push(Predicate<Driver> to, int type, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", ++pushId);
        m.addProperty("PushType", type);
        m.addProperty("Title", title);
        m.addProperty("Content", content);
        return write(l -> to.test(byId(l.driverId())), "data: " + gson.toJson(m) + "\n\n");
    }

    private int write(Predicate<Listener> which, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int n = 0;
        synchronized (listeners) {
            for (Iterator<Listener> it = listeners.iterator(); it.hasNext(); ) {
                Listener l = it.next();
                if (which.test(l)) {
                    try {
                        l.out().write(bytes);
                        l.out().flush();
                        n++;
                    } catch (IOException e) {
                        it.remove();
                        l.ex().close();
                    }
                }
            }
        }
        return n;
    }

    // ---- operator calls (stand in for the passenger app)

    private void operator(HttpExchange ex, String op) throws IOException {
        JsonObject b = parse(ex.getRequestBody().readAllBytes());
        Object r;
        synchronized (this) {
            try {
                if (op.equals("placeOrder")) {
                    r = placeOrder(b);
                } else if (op.equals("cancelOrder")) {
                    Order o = order(str(b, "orderNo"));
                    failIf(!Set.of("Created", "RobbedWaitingService", "Serving").contains(o.orderStatus), "订单无法取消");
                    o.orderStatus = "CustomerRobbedCancel";
                    o.cancelGrounds = str(b, "reason");
                    if (o.driverId != null) {
                        push(d -> d.id == o.driverId, 120, "乘客已取消订单", o.orderNo);
                    }
                    r = o;
                } else if (op.equals("notice")) {
                    r = Map.of("sent", push(d -> true, 100, str(b, "title"), str(b, "content")));
                } else {
                    throw new Fail("unknown operator call: " + op);
                }
            } catch (Fail e) {
                send(ex, 400, JSON, gson.toJson(Map.of("error", e.getMessage())));
                return;
            }
        }
        send(ex, 200, JSON, gson.toJson(r));
    }

    private Order placeOrder(JsonObject b) {
        Order o = gson.fromJson(b, Order.class);
        boolean reservation = "ReservationCar".equals(o.orderType);
        failIf(!reservation && !"CurrentCar".equals(o.orderType), "orderType must be CurrentCar or ReservationCar");
        failIf(reservation && o.reservationDataTime == null, "reservationDataTime is required");
        o.id = state.orders.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        o.orderNo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", o.id);
        o.orderStatus = "Created";
        o.driverType = "ChauffeurDrive".equals(o.driverType) ? "ChauffeurDrive" : "SpecialTrain";
        o.carType = o.driverType.equals("ChauffeurDrive") ? null : o.carType == null ? "Cozy" : o.carType;
        o.reservationDataTime = reservation ? State.time(o.reservationDataTime).format(State.FMT) : null;
        o.driverId = null;
        o.grabTime = o.startDateTime = o.endDateTime = o.settlementAmount = o.cancelGrounds = null;
        o.estimateAmount = state.estimate(o);
        state.orders.add(o);
        String route = "从" + o.startAddress + "到" + o.endAddress + "，";
        if (reservation) {
            push(d -> "OnWork".equals(d.driverStatus) && o.driverType.equals(d.driverType), 111,
                    "您有一个新的预约订单：" + o.orderNo, "预约订单，" + o.reservationDataTime.substring(5, 16) + "，" + route);
        } else {
            push(d -> "OnWork".equals(d.driverStatus) && o.driverType.equals(d.driverType), 110,
                    "您有一个新的实时订单：" + o.orderNo, "实时订单，" + route);
        }
        return o;
    }

    // ---- look-ups and helpers

    private Driver byId(int id) {
        return state.drivers.stream().filter(d -> d.id == id).findFirst().orElse(null);
    }

    private Driver byPhone(String phone) {
        return state.drivers.stream().filter(d -> d.phoneNumber.equals(phone)).findFirst().orElse(null);
    }

    private Order order(String orderNo) {
        return state.orders.stream().filter(o -> o.orderNo.equals(orderNo)).findFirst()
                .orElseThrow(() -> new Fail("订单不存在"));
    }

    private Order mine(Driver d, String orderNo) {
        Order o = order(orderNo);
        failIf(o.driverId == null || o.driverId != d.id, "不是您的订单");
        return o;
    }

    static void failIf(boolean condition, String message) {
        if (condition) {
            throw new Fail(message);
        }
    }

    private void checkCode(String phone, String code) {
        failIf(code == null || !code.equals(codes.get(phone)), "验证码错误");
    }

    static String str(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject b, String k) {
        String s = str(b, k);
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static String now() {
        return LocalDateTime.now().format(State.FMT);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static JsonObject page(List<?> items, int total) {
        JsonObject r = new JsonObject();
        r.addProperty("totalCount", total);
        r.add("items", new Gson().toJsonTree(items));
        return r;
    }

    private void addRecord(Driver d, int type, int source, int change) {
        Record r = new Record();
        r.id = state.balanceRecords.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        r.driverId = d.id;
        r.creationTime = now();
        r.balanceRecordType = type;
        r.balanceSources = source;
        r.changeValue = change;
        r.currentBalance = d.balance;
        d.balance += change;
        r.changedBalance = d.balance;
        state.balanceRecords.add(0, r);
    }

    private int withdrawnToday(Driver d) {
        return -state.balanceRecords.stream().filter(r -> r.driverId == d.id && r.balanceSources == 1
                && r.creationTime.startsWith(today())).mapToInt(r -> r.changeValue).sum();
    }

    private double average(Driver d) {
        return d.serviceScore.totalScoreCount == 0 ? 0 : d.serviceScore.totalScoreValue / d.serviceScore.totalScoreCount;
    }

    // ---- the driver API, one handler per method

    private void registerApis() {
        apis.put("getCurrentDriverLoginInformations", (d, b) -> loginInformations(d));
        apis.put("generatePhoneNumberToken", (d, b) -> {
            String phone = str(b, "phoneNumber");
            failIf(phone == null || !phone.matches("1\\d{10}"), "手机号码不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[backend] 验证码 " + phone + ": " + code);
            return Map.of("isRegistered", byPhone(phone) != null);
        });
        apis.put("registerByPhoneToken", (d, b) -> {
            String phone = str(b, "phoneNumber");
            checkCode(phone, str(b, "token"));
            failIf(byPhone(phone) != null, "该手机号已注册");
            Driver n = new Driver();
            n.id = state.drivers.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            n.phoneNumber = phone;
            n.driverStatus = "Disabled";
            state.drivers.add(n);
            return Map.of("isRegistered", true);
        });
        apis.put("verifyPhoneNumberToken", (d, b) -> {
            String code = codes.get(str(b, "phoneNumber"));
            return code != null && code.equals(str(b, "token"));
        });
        apis.put("changePasswordByPhoneToken", (d, b) -> {
            String phone = str(b, "phoneNumber");
            checkCode(phone, str(b, "token"));
            Driver x = byPhone(phone);
            failIf(x == null, "该手机号还未注册");
            x.password = str(b, "newPassword");
            return true;
        });
        apis.put("changePasswordByOldPass", (d, b) -> {
            failIf(d.password == null || !d.password.equals(str(b, "oldPassword")), "原密码错误");
            d.password = str(b, "newPassword");
            return true;
        });
        apis.put("updateWorkStatus", (d, b) -> {
            String s = str(b, "driverStatus");
            failIf(!"OnWork".equals(s) && !"OffWork".equals(s), "状态不正确");
            failIf(s.equals("OnWork") && !"Passed".equals(d.auditStatus), "审核通过后才能上班");
            d.driverStatus = s;
            return true;
        });
        apis.put("updateUserCoordinates", (d, b) -> {
            d.longitude = num(b, "longitude");
            d.latitude = num(b, "latitude");
            d.address = str(b, "address");
            return true;
        });
        apis.put("getDriverDrivingOrderList", (d, b) -> {
            List<String> states = new ArrayList<>();
            if (b.has("orderStatus") && b.get("orderStatus").isJsonArray()) {
                b.getAsJsonArray("orderStatus").forEach(e -> states.add(e.getAsString()));
            }
            return orders(o -> o.driverId != null && o.driverId == d.id
                    && (states.isEmpty() || states.contains(o.orderStatus)), b);
        });
        apis.put("getGrabDrivingOrderList", (d, b) -> orders(o -> "OnWork".equals(d.driverStatus)
                && "Created".equals(o.orderStatus) && o.driverType.equals(d.driverType), b));
        apis.put("grabDrivingOrder", (d, b) -> {
            Order o = order(str(b, "orderNo"));
            failIf(!"OnWork".equals(d.driverStatus), "请先上班");
            failIf(!"Created".equals(o.orderStatus), o.orderStatus.equals("CustomerRobbedCancel") ? "乘客已取消订单" : "订单已被其他司机抢走");
            failIf(!o.driverType.equals(d.driverType), "订单类型不符");
            o.driverId = d.id;
            o.orderStatus = "RobbedWaitingService";
            o.grabTime = now();
            return o;
        });
        apis.put("getDrivingOrderDetail", (d, b) -> order(str(b, "orderNo")));
        apis.put("beginOrEndDrivingOrder", this::beginOrEnd);
        apis.put("beginOrEndDrivingOrder2", this::beginOrEnd);
        apis.put("cancelDrivingOrder", (d, b) -> {
            Order o = mine(d, str(b, "orderNo"));
            failIf(!o.orderStatus.equals("RobbedWaitingService") && !o.orderStatus.equals("Serving"), "订单无法取消");
            String reason = str(b, "cancelGrounds");
            failIf(reason == null || reason.trim().isEmpty(), "请填写取消原因");
            o.orderStatus = "DriverCancel";
            o.cancelGrounds = reason;
            return true;
        });
        apis.put("getChauffeurDriveDenominatedDetails", (d, b) ->
                state.chauffeurFare(num(b, "drivingDistance"), str(b, "startDateTime")));
        apis.put("getSpecialTrainDenominatedDetails", (d, b) -> state.specialFare(str(b, "carType"),
                num(b, "drivingDistance"), num(b, "lowSpeedTime"), str(b, "startDateTime")));
        apis.put("getBalanceRecordPagedList", (d, b) -> {
            int type = b.has("balanceRecordType") ? (int) num(b, "balanceRecordType") : -1;
            String from = str(b, "startDateTime"), to = str(b, "endDateTime");
            List<Record> list = state.balanceRecords.stream().filter(r -> r.driverId == d.id
                    && (type < 0 || r.balanceRecordType == type)
                    && (from == null || r.creationTime.compareTo(from) >= 0)
                    && (to == null || r.creationTime.compareTo(to) <= 0)).collect(Collectors.toList());
            int max = (int) num(b, "maxResultCount");
            JsonObject r = page(list.stream().skip((long) num(b, "skipCount")).limit(max > 0 ? max : Long.MAX_VALUE)
                    .collect(Collectors.toList()), list.size());
            r.addProperty("totalAmount", list.stream().mapToInt(x -> x.changeValue).sum());
            return r;
        });
        apis.put("withDrawApplyDetail", (d, b) -> {
            JsonObject r = new JsonObject();
            r.addProperty("isWithdrawal", LocalDate.now().getDayOfWeek().getValue() == state.withdrawWeekday);
            r.addProperty("withdrawalDataMoney", String.valueOf(Math.max(0, state.withdrawDailyLimit - withdrawnToday(d))));
            r.addProperty("withdrawalDataWeek", state.withdrawWeekday);
            return r;
        });
        apis.put("applyWithDraw", (d, b) -> {
            int amount = (int) num(b, "amount");
            failIf(d.withdrawPassword == null || !d.withdrawPassword.equals(str(b, "withdrawPassword")), "密码错误");
            failIf(LocalDate.now().getDayOfWeek().getValue() != state.withdrawWeekday, "周" + state.withdrawWeekday + "才可以提现");
            failIf(amount <= 0, "金额不正确");
            failIf(amount > state.withdrawDailyLimit - withdrawnToday(d), "超出今日提现上限");
            failIf(amount > d.balance, "余额不足");
            addRecord(d, 1, 1, -amount);
            return true;
        });
        apis.put("changeHeadPhoto", (d, b) -> {
            d.headPortraitImg = str(b, "headPortraitImg");
            return true;
        });
        apis.put("submitAudit", (d, b) -> {
            boolean chauffeur = num(b, "driverType") == 1;
            d.name = str(b, "name");
            d.idCard = str(b, "idCard");
            d.city = str(b, "city");
            d.driverType = chauffeur ? "ChauffeurDrive" : "SpecialTrain";
            // a chauffeur drives the customer's car: an empty car record
            d.carInfo = chauffeur || !b.has("carInfo") ? new State.CarInfo() : gson.fromJson(b.get("carInfo"), State.CarInfo.class);
            d.driveCardImg = str(b, "driveCardImg");
            d.roadCardImg = str(b, "roadCardImg");
            d.auditStatus = "WaitingAudit";
            return true;
        });
        apis.put("addFeedBack", (d, b) -> {
            String content = str(b, "content");
            failIf(content == null || content.trim().isEmpty(), "请输入投诉内容");
            b.addProperty("driverId", d.id);
            b.addProperty("creationTime", now());
            state.feedbacks.add(b);   // type, orderNo, content
            return true;
        });
    }

    private JsonObject orders(Predicate<Order> which, JsonObject b) {
        String type = str(b, "orderType");
        List<Order> list = state.orders.stream().filter(o -> (type == null || type.equals(o.orderType)) && which.test(o))
                .sorted(Comparator.comparingInt((Order o) -> o.id).reversed()).collect(Collectors.toList());
        int max = (int) num(b, "maxResultCount");
        return page(list.subList(0, max > 0 ? Math.min(max, list.size()) : list.size()), list.size());
    }

    private Object beginOrEnd(Driver d, JsonObject b) {
        Order o = mine(d, str(b, "orderNo"));
        if (num(b, "beginOrEnd") == 0) {
            failIf(!o.orderStatus.equals("RobbedWaitingService"), "订单当前不能开始服务");
            o.orderStatus = "Serving";
            o.startDateTime = now();
            return true;
        }
        failIf(!o.orderStatus.equals("Serving"), "订单不在服务中");
        int cents = (int) num(b, "settlementAmount");
        o.orderStatus = "ServiceEndUnpaid";
        o.endDateTime = now();
        o.drivingDistance = String.valueOf((long) num(b, "drivingDistance"));
        o.lowSpeedTime = String.valueOf((long) num(b, "lowSpeedTime"));
        o.settlementAmount = String.format("%.2f", cents / 100.0);
        o.integral = (int) num(b, "integral");
        if (b.has("address")) {
            o.endAddress = str(b, "address");
            o.endLongitude = num(b, "longitude");
            o.endDimension = num(b, "latitude");
        }
        addRecord(d, 0, 0, cents);
        return true;
    }

    private JsonObject loginInformations(Driver d) {
        JsonObject info = gson.toJsonTree(d).getAsJsonObject();
        info.remove("password");
        info.remove("withdrawPassword");
        info.addProperty("balance", String.format("%.2f", d.balance / 100.0));
        List<Order> own = state.orders.stream().filter(o -> o.driverId != null && o.driverId == d.id).collect(Collectors.toList());
        long done = own.stream().filter(o -> o.orderStatus.equals("ServiceEndUnpaid")).count();
        long dropped = own.stream().filter(o -> o.orderStatus.equals("DriverCancel")).count();
        JsonObject r = new JsonObject();
        r.add("driverInfo", info);
        r.addProperty("todayOrderCount", own.stream().filter(o -> o.grabTime != null && o.grabTime.startsWith(today())).count());
        r.addProperty("todayBalance", state.balanceRecords.stream().filter(x -> x.driverId == d.id && x.balanceSources == 0
                && x.creationTime.startsWith(today())).mapToInt(x -> x.changeValue).sum() / 100.0);
        r.addProperty("orderCompletionRate", done + dropped == 0 ? 0 : State.round2(100.0 * done / (done + dropped)));
        r.addProperty("serviceScoreRanking", 1 + state.drivers.stream()
                .filter(x -> "Passed".equals(x.auditStatus) && average(x) > average(d)).count());
        r.addProperty("orderCount", done);
        r.addProperty("registerRanking", 1 + state.drivers.stream().filter(x -> x.id < d.id).count());
        return r;
    }
}
