/*
 * A small working replacement for the CRM backend, written from the app's calls, for tests and the start.
 * It serves on loopback every endpoint the app's ApiService calls and the web pages NetworkConfig's URLs name.
 * Paths and fields follow the app's code (app.network.ApiService, NetworkConfig and their callers); where the
 * code gives none (QR login session, QR API URL, picture upload), the paths are plain ones chosen here.
 */
package com.meltatec.crm.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatec.crm.server.BackendData.Account;
import com.meltatec.crm.server.BackendData.Country;
import com.meltatec.crm.server.BackendData.Member;
import com.meltatec.crm.server.BackendData.QrCode;
import com.meltatec.crm.server.BackendData.Task;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The CRM backend stand-in. {@code Backend.start(0)} serves on a free loopback port; {@link #baseUrl()} is the
 * app's server setting ("http://127.0.0.1:PORT/"). Each start reads the seed data afresh.
 */
public final class Backend {

    /** The seed data, relative to the project root (the working directory of mvn test and exec:java). */
    public static final Path DATA_FILE = Paths.get("stubs", "server", "accounts.json");

    private static final long SMS_CODE_MILLIS = 5 * 60_000L;
    private static final long QR_LOGIN_MILLIS = 2 * 60_000L;
    private static final long REFRESH_TOKEN_MILLIS = 30L * 24 * 3600_000L;

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("/crm/index.html", "CRM|CRM 首页 / CRM home");
        PAGES.put("/usercenter/agreement.html", "服务协议|服务协议 / Terms of service");
        PAGES.put("/usercenter/privacyPolicy.html", "隐私政策|隐私政策 / Privacy policy");
        PAGES.put("/usercenter/forgetPassword.html", "忘记密码|忘记密码 / Forgot password");
        PAGES.put("/usercenter/verifyPhone.html", "验证手机号|验证手机号 / Verify phone number");
        PAGES.put("/usercenter/bindPhone.html", "绑定手机号|绑定手机号 / Bind a phone number");
        PAGES.put("/usercenter/firstLogin.html", "首次登录|首次登录，请修改密码 / First login: change your password");
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final BackendData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Path uploadDir;
    private final String baseUrl;

    private long accessTokenMillis = 2 * 3600_000L;
    private int nextId = 1;

    /** A token of either kind; pair is the other token issued with it. */
    private static final class Token {
        String userId;
        long expiresAt;
        String pair;
    }

    private static final class SmsCode {
        String code;
        long expiresAt;
    }

    private static final class QrLogin {
        String loginType;
        long expiresAt;
        String confirmedBy;
    }

    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, QrLogin> qrLogins = new HashMap<>();
    /** "memberId:taskId" of each charged task log, and of each award received. */
    private final Set<String> taskLogs = new HashSet<>();
    private final Set<String> awards = new HashSet<>();
    private final Map<String, Integer> points = new HashMap<>();

    private Backend(int port) throws IOException {
        data = BackendData.load(DATA_FILE);
        uploadDir = Files.createTempDirectory("crm-backend-uploads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the backend on loopback; port 0 takes any free port. */
    public static Backend start(int port) {
        try {
            Backend backend = new Backend(port);
            backend.server.start();
            System.out.println("[backend] serving on " + backend.baseUrl);
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server setting for the app: "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** How long new access tokens live (default two hours); the app refreshes one with under six minutes left. */
    public synchronized void setAccessTokenSeconds(long seconds) {
        accessTokenMillis = seconds * 1000;
    }

    /** Opens a QR login as the web client would and returns the text its QR code shows. */
    public synchronized String newQrLogin(String loginType) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        QrLogin qr = new QrLogin();
        qr.loginType = loginType;
        qr.expiresAt = System.currentTimeMillis() + QR_LOGIN_MILLIS;
        qrLogins.put(uuid, qr);
        return baseUrl + "gateway/usercenter/api/qrcode/login?uuid=" + uuid + "&loginType=" + loginType;
    }

    // ---- HTTP ------------------------------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request: its method, path, query, headers, body and language. */
    private static final class Call {
        HttpExchange exchange;
        String method;
        String path;
        Map<String, String> query;
        byte[] body;
        boolean en;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Chinese unless the "lang" header asks for English. */
        String msg(String zh, String english) {
            return en ? english : zh;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        Call call = new Call();
        try {
            call.exchange = exchange;
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getPath();
            call.query = parseForm(exchange.getRequestURI().getRawQuery());
            call.body = exchange.getRequestBody().readAllBytes();
            String lang = call.header("lang");
            call.en = lang != null && lang.startsWith("en");
            synchronized (this) {
                reply = route(call);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = json(500, map("error", "server_error", "error_description", String.valueOf(e)));
        }
        System.out.println("[backend] " + call.method + " " + exchange.getRequestURI() + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private Reply route(Call c) throws IOException {
        switch (c.method + " " + c.path) {
            case "POST /gateway/usercenter/oauth/token":
                return token(c, parseForm(text(c.body)));
            case "GET /gateway/usercenter/oauth/check_token":
                return checkToken(c.query.get("token"));
            case "POST /gateway/usercenter/api/authenticate/checkLogin":
                return checkLogin(c, parseForm(text(c.body)));
            case "GET /gateway/usercenter/api/authenticate/resetSmsCode":
                return resetSmsCode(c);
            case "POST /gateway/usercenter/api/authenticate/resetPassword":
                return resetPassword(c, jsonBody(c));
            case "PUT /gateway/usercenter/api/authenticate/modifypwdNew":
                return modifyPassword(c, jsonBody(c));
            case "GET /gateway/usercenter/api/qrcode/create":
                return qrCreate(c);
            case "GET /gateway/usercenter/api/qrcode/status":
                return qrStatus(c);
            case "GET /gateway/usercenter/api/qrcode/login":
                return qrLogin(c);
            case "GET /gateway/odms/common/countryCode/list":
                return countryList();
            case "GET /gateway/odms/common/member/activate/verify":
                return verifyPhone(c);
            case "GET /gateway/odms/common/member/phonecodeNew":
                return registerSmsCode(c);
            case "POST /gateway/odms/common/member/activate/saveNew":
                return register(c, jsonBody(c));
            case "GET /gateway/crm/api/user/orgList":
                return orgList(c);
            case "POST /gateway/taskmanagement/api/systemtasklog/charge":
                return taskCharge(c, jsonBody(c));
            case "POST /gateway/taskmanagement/api/systemtask/receiveAward":
                return receiveAward(c, jsonBody(c));
            case "POST /gateway/file/api/upload":
                return upload(c);
            default:
                break;
        }
        if ("GET".equals(c.method) && c.path.startsWith("/gateway/crm/api/qrcode/")) {
            return qrScan(c, c.path.substring("/gateway/crm/api/qrcode/".length()));
        }
        if ("GET".equals(c.method) && c.path.startsWith("/files/")) {
            return storedFile(c.path.substring("/files/".length()));
        }
        if ("GET".equals(c.method) && PAGES.containsKey(c.path)) {
            return page(PAGES.get(c.path));
        }
        return json(404, map("error", "not_found", "error_description", c.method + " " + c.path));
    }

    // ---- user center: tokens and login ----------------------------------------------------------------

    /** An account named as the app names it: "local:NAME", "local:PHONE:AREA" or "enterprise:CODE:USER". */
    private static final class Lookup {
        Account account;
        /** Set when the username names a company that does not exist. */
        boolean noCompany;
    }

    private Lookup lookup(String username) {
        Lookup l = new Lookup();
        if (username == null) return l;
        String[] parts = username.split(":", 3);
        if ("local".equals(parts[0]) && parts.length == 2) {
            l.account = data.localAccount(parts[1]);
        } else if ("local".equals(parts[0]) && parts.length == 3) {
            l.account = data.localAccount(parts[1], parts[2]);
        } else if ("enterprise".equals(parts[0]) && parts.length == 3) {
            if (data.company(parts[1]) == null) {
                l.noCompany = true;
            } else {
                l.account = data.enterpriseAccount(parts[1], parts[2]);
            }
        }
        return l;
    }

    /** The login pre-check: 1 unknown user, 2 wrong password, 3 disabled, 4 expired, 11 bind a phone, 12 first login. */
    private Reply checkLogin(Call c, Map<String, String> form) {
        Lookup l = lookup(form.get("username"));
        Account a = l.account;
        if (a == null) {
            return base(1, l.noCompany ? c.msg("企业代码不存在", "Company code not found")
                    : c.msg("用户不存在", "User not found"), null);
        }
        if (!a.password.equals(form.get("password"))) {
            return base(2, c.msg("用户名或密码错误", "Wrong user name or password"), null);
        }
        String status = data.status(a);
        if ("disabled".equals(status)) return base(3, c.msg("软件已停用", "The software is disabled"), null);
        if ("expired".equals(status)) return base(4, c.msg("软件已过期", "The software has expired"), null);
        Map<String, Object> datas = map("usercenterUrl", baseUrl + "usercenter/", "id", a.userId, "mobile", a.phone);
        if (a.phone == null || a.phone.isEmpty()) {
            return base(11, c.msg("请绑定手机号", "Please bind a phone number"), datas);
        }
        if (a.firstLogin) return base(12, c.msg("首次登录，请修改密码", "First login: please change the password"), datas);
        return base(200, "success", datas);
    }

    /** The OAuth token endpoint: the password and refresh_token grants. */
    private Reply token(Call c, Map<String, String> form) {
        String grant = form.get("grant_type");
        if ("password".equals(grant)) {
            Lookup l = lookup(form.get("username"));
            Account a = l.account;
            if (l.noCompany) return oauthError("company_not_found", c.msg("企业代码不存在", "Company code not found"));
            if (a == null) return oauthError("user_not_found", c.msg("用户不存在", "User not found"));
            if (!a.password.equals(form.get("password"))) return oauthError("invalid_grant", "Bad credentials");
            String status = data.status(a);
            if ("disabled".equals(status)) {
                return oauthError("company_unavailable", c.msg("软件已停用", "The software is disabled"));
            }
            if ("expired".equals(status)) {
                return oauthError("company_expired", c.msg("软件已过期", "The software has expired"));
            }
            return json(200, issueTokens(a));
        }
        if ("refresh_token".equals(grant)) {
            String value = form.get("refresh_token");
            Token refresh = value == null ? null : refreshTokens.get(value);
            if (refresh == null || refresh.expiresAt < System.currentTimeMillis()) {
                if (refresh != null) refreshTokens.remove(value);
                return oauthError("invalid_grant", "Invalid refresh token: " + value);
            }
            Account a = data.accountById(refresh.userId);
            // The refresh token rotates: the old pair is revoked.
            refreshTokens.remove(value);
            accessTokens.remove(refresh.pair);
            return json(200, issueTokens(a));
        }
        return oauthError("unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    private Map<String, Object> issueTokens(Account a) {
        long now = System.currentTimeMillis();
        String accessValue = UUID.randomUUID().toString();
        String refreshValue = UUID.randomUUID().toString();
        Token access = new Token();
        access.userId = a.userId;
        access.expiresAt = now + accessTokenMillis;
        access.pair = refreshValue;
        Token refresh = new Token();
        refresh.userId = a.userId;
        refresh.expiresAt = now + REFRESH_TOKEN_MILLIS;
        refresh.pair = accessValue;
        accessTokens.put(accessValue, access);
        refreshTokens.put(refreshValue, refresh);
        Map<String, Object> answer = map("access_token", accessValue, "token_type", "bearer",
                "refresh_token", refreshValue, "expires_in", accessTokenMillis / 1000);
        answer.putAll(identity(a));
        return answer;
    }

    private Map<String, Object> identity(Account a) {
        return map("login_name", BackendData.loginName(a), "login_type", a.loginType, "name", a.name,
                "user_id", a.userId, "company_code", a.companyCode);
    }

    private Reply checkToken(String value) {
        Token access = value == null ? null : accessTokens.get(value);
        if (access == null) return oauthError("invalid_token", "Token was not recognised");
        if (access.expiresAt < System.currentTimeMillis()) {
            accessTokens.remove(value);
            return oauthError("invalid_token", "Token has expired");
        }
        Map<String, Object> answer = map("active", true, "exp", String.valueOf(access.expiresAt / 1000));
        answer.putAll(identity(data.accountById(access.userId)));
        return json(200, answer);
    }

    /** The account of the request's "Authorization: Bearer" token, or null. */
    private Account bearer(Call c) {
        String header = c.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        Token access = accessTokens.get(header.substring("Bearer ".length()).trim());
        if (access == null || access.expiresAt < System.currentTimeMillis()) return null;
        return data.accountById(access.userId);
    }

    private Reply unauthorized(Call c) {
        return c.header("Authorization") == null
                ? json(401, map("error", "unauthorized",
                        "error_description", "Full authentication is required to access this resource"))
                : oauthError(401, "invalid_token", "Invalid access token");
    }

    // ---- user center: passwords -----------------------------------------------------------------------

    private Reply resetSmsCode(Call c) {
        String phone = c.query.get("phone");
        Account a = phone == null ? null : data.accountByPhone(phone);
        if (a == null) return base(404, c.msg("该手机号未注册", "This phone number is not registered"), null);
        sendCode("reset:" + phone, a.areaCode, phone, "reset password");
        return base(200, c.msg("验证码已发送", "The code has been sent"), null);
    }

    private Reply resetPassword(Call c, JsonObject body) {
        String phone = str(body, "phone");
        Account a = phone.isEmpty() ? null : data.accountByPhone(phone);
        if (a == null) return base(404, c.msg("该手机号未注册", "This phone number is not registered"), null);
        Reply wrong = checkCode(c, "reset:" + phone, str(body, "phoneCode"));
        if (wrong != null) return wrong;
        String newPwd = str(body, "newPwd");
        if (newPwd.length() < 6) return base(400, c.msg("密码至少6位", "The password needs at least 6 characters"), null);
        smsCodes.remove("reset:" + phone);
        a.password = newPwd;
        return base(200, c.msg("密码重置成功", "The password has been reset"), null);
    }

    /** Sets a new password for the logged-in user (the token's user must be the userId sent). */
    private Reply modifyPassword(Call c, JsonObject body) {
        Account a = bearer(c);
        if (a == null) return unauthorized(c);
        if (!a.userId.equals(str(body, "userId"))) {
            return base(403, c.msg("无权修改该用户的密码", "Not allowed to change this user's password"), null);
        }
        String newPwd = str(body, "newPwd");
        if (newPwd.length() < 6) return base(400, c.msg("密码至少6位", "The password needs at least 6 characters"), null);
        a.password = newPwd;
        a.firstLogin = false;
        return base(200, c.msg("修改密码成功", "The password has been changed"), null);
    }

    private void sendCode(String key, String areaCode, String phone, String purpose) {
        SmsCode sms = new SmsCode();
        sms.code = SmsGateway.send(areaCode, phone, purpose);
        sms.expiresAt = System.currentTimeMillis() + SMS_CODE_MILLIS;
        smsCodes.put(key, sms);
    }

    /** null when the code is the one last sent for this key and still valid; else the backend's answer. */
    private Reply checkCode(Call c, String key, String code) {
        SmsCode sms = smsCodes.get(key);
        if (sms == null || !sms.code.equals(code)) {
            return base(6001, c.msg("验证码错误", "Wrong verification code"), null);
        }
        if (sms.expiresAt < System.currentTimeMillis()) {
            smsCodes.remove(key);
            return base(6002, c.msg("验证码已过期，请重新获取", "The code has expired, please get a new one"), null);
        }
        return null;
    }

    // ---- user center: QR login ------------------------------------------------------------------------

    private Reply qrCreate(Call c) {
        String loginType = c.query.getOrDefault("loginType", "web");
        String content = newQrLogin(loginType);
        String uuid = parseForm(content.substring(content.indexOf('?') + 1)).get("uuid");
        return base(200, "success", map("uuid", uuid, "content", content));
    }

    /** The web client's poll: "waiting", then once the app confirmed, "confirmed" with the user's tokens. */
    private Reply qrStatus(Call c) {
        String uuid = c.query.get("uuid");
        QrLogin qr = uuid == null ? null : qrLogins.get(uuid);
        if (qr == null) return base(404, c.msg("二维码不存在", "Unknown QR code"), null);
        if (qr.confirmedBy == null) {
            if (qr.expiresAt < System.currentTimeMillis()) {
                qrLogins.remove(uuid);
                return base(410, c.msg("二维码已过期", "The QR code has expired"), null);
            }
            return base(200, "success", map("status", "waiting"));
        }
        qrLogins.remove(uuid);
        Map<String, Object> datas = issueTokens(data.accountById(qr.confirmedBy));
        datas.put("status", "confirmed");
        return base(200, "success", datas);
    }

    /** The app's confirmation of a scanned QR login. */
    private Reply qrLogin(Call c) {
        Account a = bearer(c);
        if (a == null) return unauthorized(c);
        String uuid = c.query.get("uuid");
        QrLogin qr = uuid == null ? null : qrLogins.get(uuid);
        if (qr == null) return base(404, c.msg("二维码不存在", "Unknown QR code"), null);
        if (qr.expiresAt < System.currentTimeMillis()) {
            qrLogins.remove(uuid);
            return base(410, c.msg("二维码已过期", "The QR code has expired"), null);
        }
        if (qr.confirmedBy != null) return base(409, c.msg("二维码已使用", "The QR code has been used"), null);
        qr.confirmedBy = a.userId;
        return base(200, c.msg("登录成功", "Logged in"), null);
    }

    // ---- members: country codes and registration -------------------------------------------------------

    private Reply countryList() {
        return json(200, map("code", 200, "message", "success", "resultData", map("list", data.countries)));
    }

    /** null when the phone number fits its area code's length; else the backend's answer. */
    private Reply checkPhone(Call c, String areaCode, String phone) {
        Country country = data.country(areaCode);
        if (country == null) return base(400, c.msg("不支持的国家/地区代码", "Unsupported country code"), null);
        if (phone.isEmpty() || !phone.chars().allMatch(Character::isDigit) || phone.length() > country.phoneLength) {
            return base(400, c.msg("手机号格式不正确", "Invalid phone number"), null);
        }
        return null;
    }

    /** null when the phone number can register; else the backend's answer (6007: already registered). */
    private Reply checkNewPhone(Call c, String areaCode, String phone) {
        Reply bad = checkPhone(c, areaCode, phone);
        if (bad != null) return bad;
        if (data.localAccount(phone, areaCode) != null) {
            return base(6007, c.msg("该手机号已注册", "This phone number is already registered"), null);
        }
        return null;
    }

    private Reply verifyPhone(Call c) {
        Reply bad = checkNewPhone(c, c.query.getOrDefault("areaCode", ""), c.query.getOrDefault("mobile", ""));
        return bad != null ? bad : base(200, "success", null);
    }

    private Reply registerSmsCode(Call c) {
        String areaCode = c.query.getOrDefault("areaCode", "");
        String mobile = c.query.getOrDefault("mobile", "");
        Reply bad = checkNewPhone(c, areaCode, mobile);
        if (bad != null) return bad;
        sendCode("register:" + areaCode + ":" + mobile, areaCode, mobile, "register");
        return base(200, c.msg("验证码已发送", "The code has been sent"), null);
    }

    /** Creates the local account and links the member registered with the same phone number, if any. */
    private Reply register(Call c, JsonObject body) {
        String areaCode = str(body, "areaCode");
        String phone = str(body, "phone");
        Reply bad = checkNewPhone(c, areaCode, phone);
        if (bad != null) return bad;
        String key = "register:" + areaCode + ":" + phone;
        Reply wrong = checkCode(c, key, str(body, "code"));
        if (wrong != null) return wrong;
        String pwd = str(body, "pwd");
        if (pwd.length() < 6) return base(400, c.msg("密码至少6位", "The password needs at least 6 characters"), null);
        smsCodes.remove(key);
        Account a = new Account();
        a.userId = "3" + String.format("%04d", nextId++);
        a.loginType = "local";
        a.areaCode = areaCode;
        a.phone = phone;
        a.password = pwd;
        a.name = phone;
        data.accounts.add(a);
        for (Member m : data.members) {
            if (m.userId == null && phone.equals(m.phone) && areaCode.equals(m.areaCode)) {
                m.userId = a.userId;
                break;
            }
        }
        return base(200, c.msg("注册成功", "Registered"), map("userId", a.userId, "phone", phone, "areaCode", areaCode));
    }

    // ---- CRM: the user's organization ------------------------------------------------------------------

    /** code 0 with the user's member, organization and units; another code and msg when the user is no member. */
    private Reply orgList(Call c) {
        Account a = bearer(c);
        if (a == null) return unauthorized(c);
        Member m = data.memberOf(a.userId);
        if (m == null) return json(200, map("code", 1, "msg", c.msg("当前账号未加入任何组织", "This account belongs to no organization")));
        List<String> unitNames = new ArrayList<>();
        for (String id : m.unitIds) unitNames.add(data.unit(id).name);
        Map<String, Object> user = map("userId", a.userId, "mpmOrgId", m.orgId,
                "mpmOrgName", data.organization(m.orgId).name, "mpmMemberId", m.id, "memberNo", m.memberNo,
                "crmUnitId", String.join(",", m.unitIds), "crmUnitName", String.join(",", unitNames));
        return json(200, map("code", 0, "msg", "success", "user", user));
    }

    /** The member of this organization that belongs to the account, or null. */
    private Member ownMember(Account a, String orgId, String memberId) {
        Member m = memberId == null ? null : data.member(memberId);
        return m != null && m.orgId.equals(orgId) && a.userId.equals(m.userId) ? m : null;
    }

    // ---- task management -------------------------------------------------------------------------------

    private Reply taskCharge(Call c, JsonObject body) {
        Account a = bearer(c);
        if (a == null) return unauthorized(c);
        if (!a.userId.equals(str(body, "userId"))
                || ownMember(a, str(body, "orgId"), str(body, "memberId")) == null) {
            return base(403, c.msg("无权操作", "Not allowed"), null);
        }
        Task task = data.task(str(body, "businessId"));
        if (task == null) return base(404, c.msg("任务不存在", "Unknown task"), null);
        String code = str(body, "assessmentIndexCode");
        if (!code.isEmpty() && !code.equals(task.assessmentIndexCode)) {
            return base(400, c.msg("考核指标不匹配", "The assessment index does not match the task"), null);
        }
        taskLogs.add(str(body, "memberId") + ":" + task.id);
        return base(200, "success", null);
    }

    private Reply receiveAward(Call c, JsonObject body) {
        Account a = bearer(c);
        if (a == null) return unauthorized(c);
        Member m = ownMember(a, str(body, "orgId"), str(body, "memberId"));
        if (m == null) return base(403, c.msg("无权操作", "Not allowed"), null);
        Task task = data.task(str(body, "systemTaskId"));
        if (task == null) return base(404, c.msg("任务不存在", "Unknown task"), null);
        String key = m.id + ":" + task.id;
        if (!taskLogs.contains(key)) return base(6011, c.msg("任务未完成", "The task is not completed"), null);
        if (!awards.add(key)) return base(6010, c.msg("奖励已领取", "The award was already received"), null);
        int total = points.merge(m.id, task.points, Integer::sum);
        return base(200, "success", map("points", task.points, "totalPoints", total));
    }

    // ---- the QR API URL --------------------------------------------------------------------------------

    /** Answers a scanned code as the app reads it: "mpmsell#200#data", "mpmsell#CODE#message", or a page URL. */
    private Reply qrScan(Call c, String code) {
        if (bearer(c) == null) return unauthorized(c);
        QrCode qr = data.qrCode(code);
        String answer;
        if (qr == null) {
            answer = "mpmsell#404#" + c.msg("二维码无效", "Invalid QR code");
        } else if ("page".equals(qr.kind)) {
            answer = baseUrl + qr.page;
        } else if (!qr.orgId.equals(c.header("orgId"))) {
            answer = "mpmsell#403#" + c.msg("该票券不属于当前组织", "This ticket belongs to another organization");
        } else if (qr.used) {
            answer = "mpmsell#409#" + c.msg("该票券已使用", "This ticket has been used");
        } else {
            qr.used = true;
            answer = "mpmsell#200#" + qr.data;
        }
        return new Reply(200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    // ---- picture upload --------------------------------------------------------------------------------

    /** Stores the multipart "multipartFile" part under a temp folder; answers {ossKey, ossUrl, id}. */
    private Reply upload(Call c) throws IOException {
        Account a = bearer(c);
        if (a == null) return unauthorized(c);
        String orgId = c.query.getOrDefault("orgId", "");
        if (ownMember(a, orgId, c.query.get("memberId")) == null) {
            return base(403, c.msg("无权上传", "Not allowed to upload"), null);
        }
        Multipart.Part part = Multipart.find(c.header("Content-Type"), c.body, "multipartFile");
        if (part == null) return base(400, c.msg("缺少文件", "No file"), null);
        String appCode = c.query.getOrDefault("appCode", "");
        String name = part.fileName == null ? "file" : Paths.get(part.fileName).getFileName().toString();
        String ossKey = (appCode.isEmpty() ? "crm" : appCode) + "/" + orgId + "/"
                + UUID.randomUUID().toString().replace("-", "") + "_" + name;
        Path file = uploadDir.resolve(ossKey);
        Files.createDirectories(file.getParent());
        Files.write(file, part.content);
        return base(200, "success", map("ossKey", ossKey, "ossUrl", baseUrl + "files/" + ossKey,
                "id", String.valueOf(nextId++)));
    }

    private Reply storedFile(String key) throws IOException {
        Path file = uploadDir.resolve(URLDecoder.decode(key, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(uploadDir) || !Files.isRegularFile(file)) {
            return json(404, map("error", "not_found", "error_description", key));
        }
        String type = Files.probeContentType(file);
        return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    // ---- pages -----------------------------------------------------------------------------------------

    private Reply page(String spec) {
        String[] titleText = spec.split("\\|", 2);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + titleText[0] + "</title></head>\n<body><h1>" + titleText[0] + "</h1><p>" + titleText[1]
                + "</p></body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ---------------------------------------------------------------------------------------

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The app's BaseModels answer: {code, message, datas}. */
    private Reply base(int code, String message, Object datas) {
        return json(200, map("code", code, "message", message, "datas", datas));
    }

    private Reply oauthError(String error, String description) {
        return oauthError(400, error, description);
    }

    private Reply oauthError(int status, String error, String description) {
        return json(status, map("error", error, "error_description", description));
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static JsonObject jsonBody(Call c) {
        String body = text(c.body).trim();
        return body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
    }

    /** A JSON field as text, "" when absent or null. */
    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
