/*
 * Stands in for the Pronet mobile service's business side (the backend behind
 * com.seldalia.pronet.network.retrofit.ServiceManagerInterface): client token, customer login,
 * systems, reports, settings, billing records, references, notifications and campaigns. One
 * handler per interface method, working on state loaded from standin/seed.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Pronet service. Replies follow BaseResponse: Status 1 (ServiceResultCode.SUCCESS) with
 * Message and Data; Status 0 with a Message the app shows for wrong input; Status 3 or 4 for phone
 * logins the app sends to e-mail login; HTTP 401 with Status 2 when the Authorization token is
 * unknown (the app drops it and calls auth again) and HTTP 401 with Status 401 and the text in Data
 * (and Message) when the call needs a logged-in customer or the client credentials are wrong.
 * Every public method is synchronized, so tests may read while the app calls.
 */
public class PronetService {

    static final int SUCCESS = 1;
    static final int FAILED = 0;
    static final int TOKEN_INVALID = 2;
    static final int FAILED_WITHPHONENUMBERLOGIN = 3;
    static final int FAILED_WITHDUPLICATE_PHONENUMBERLOGIN = 4;
    static final int UNAUTHORIZED = 401;

    /** Number of system icons the app has (SCSystemUtilities.iconWhite / iconBlue). */
    private static final int ICON_COUNT = 5;

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Calls that work with the client token alone; every other call needs a logged-in customer. */
    private static final Set<String> BEFORE_LOGIN = Set.of("auth", "login", "loginWithPhoneNumber",
            "sendSmsCode", "getCustomerInformation", "resetPasswordByEmail", "requestMemberRegistration",
            "requestMemberRegistrationSubscriptionList", "setNewOIMMember", "addLog");

    /** A request: its JSON body, read through the field names of the app's request class. */
    public static final class Call {
        final JsonObject body;
        final Class<?> requestType;
        final String token;
        /** The LoginAuthorization header (the login token of set-login-authorization), or null. */
        String loginToken;
        JsonObject customer;

        Call(JsonObject body, Class<?> requestType, String token) {
            this.body = body;
            this.requestType = requestType;
            this.token = token;
        }

        /** The value of the request field with this name (any case), or null. */
        JsonElement get(String name) {
            String key = requestType != null ? PronetServer.jsonKey(requestType, name) : null;
            JsonElement e = key != null ? body.get(key) : null;
            if (e == null) {
                for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(name)) {
                        e = entry.getValue();
                    }
                }
            }
            return e == null || e.isJsonNull() ? null : e;
        }

        String str(String name) {
            JsonElement e = get(name);
            return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        }

        /** A number sent as a number or as text; 0 when missing or not a number. */
        long lng(String name) {
            String s = str(name);
            try {
                return s == null ? 0 : Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean bool(String name) {
            JsonElement e = get(name);
            return e != null && e.isJsonPrimitive() && e.getAsBoolean();
        }

        JsonObject obj(String name) {
            JsonElement e = get(name);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        JsonArray arr(String name) {
            JsonElement e = get(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
    }

    /** A reply: the envelope's Status, Message and Data, the HTTP code and extra headers. */
    public static final class Reply {
        int http = 200;
        int status;
        String message;
        JsonElement data = JsonNull.INSTANCE;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply ok(String message, JsonElement data) {
            Reply r = new Reply();
            r.status = SUCCESS;
            r.message = message;
            r.data = data == null ? JsonNull.INSTANCE : data;
            return r;
        }

        static Reply status(int status, String message) {
            Reply r = new Reply();
            r.status = status;
            r.message = message;
            return r;
        }

        static Reply fail(String message) {
            return status(FAILED, message);
        }

        /** HTTP 401; the app shows the text in Data (some screens show Message). */
        static Reply unauthorized(int status, String text) {
            Reply r = status(status, text);
            r.http = 401;
            r.data = new JsonPrimitive(text);
            return r;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonObject client;
    private final JsonArray customers;
    private final JsonArray registrations;
    private final JsonArray cities;
    private final JsonArray faq;
    private final JsonArray campaigns;

    /** Issued tokens: Authorization token to the customer id it is logged in as (0 = client only). */
    private final Map<String, Long> tokens = new HashMap<>();
    /** Pending phone changes: customer id to the number a code was sent to. */
    private final Map<Long, String> phoneChanges = new HashMap<>();
    /** Pending registrations: GSM number to {FullName, Email, RefNumber, ControlNumber}. */
    private final Map<String, JsonObject> pendingRegistrations = new HashMap<>();

    private final List<JsonObject> sms = new ArrayList<>();
    private final List<JsonObject> mails = new ArrayList<>();
    private final List<JsonObject> purchases = new ArrayList<>();
    private final List<JsonObject> campaignViews = new ArrayList<>();
    private final List<JsonObject> campaignResults = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final List<JsonObject> calls = new ArrayList<>();

    private long nextId = 900000;

    PronetService(JsonObject seed, LocalDate today) {
        long shift = ChronoUnit.DAYS.between(LocalDate.parse(seed.get("today").getAsString(), DATE), today);
        JsonObject state = shiftDates(seed.deepCopy(), shift).getAsJsonObject();
        client = state.getAsJsonObject("client");
        customers = state.getAsJsonArray("customers");
        registrations = state.getAsJsonArray("registrations");
        cities = state.getAsJsonArray("cities");
        faq = state.getAsJsonArray("faq");
        campaigns = state.getAsJsonArray("campaigns");
    }

    boolean handles(String method) {
        return handler(method) != null;
    }

    private static Method handler(String name) {
        try {
            return PronetService.class.getDeclaredMethod(name, Call.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Checks the token, then runs the handler named like the interface method. */
    synchronized Reply dispatch(String method, Call c) {
        JsonObject call = new JsonObject();
        call.addProperty("Method", method);
        call.addProperty("LoginAuthorization", c.loginToken);
        calls.add(call);
        if (!method.equals("auth")) {
            Long customerId = c.token == null ? null : tokens.get(c.token);
            if (customerId == null) {
                return Reply.unauthorized(TOKEN_INVALID, "Oturumunuzun süresi doldu. Lütfen tekrar deneyiniz.");
            }
            c.customer = customerId == 0 ? null : customerById(customerId);
            if (c.customer == null && !BEFORE_LOGIN.contains(method)) {
                return Reply.unauthorized(UNAUTHORIZED, "Oturumunuz sona erdi. Lütfen tekrar giriş yapınız.");
            }
        }
        Method m = handler(method);
        if (m == null) {
            return Reply.fail("Bu işlem desteklenmiyor.");
        }
        try {
            return (Reply) m.invoke(this, c);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            return Reply.fail("Sistemsel bir hata oluştu.");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- tokens and login

    Reply auth(Call c) {
        if (!client.get("Username").getAsString().equals(c.str("Username"))
                || !client.get("Password").getAsString().equals(c.str("Password"))) {
            return Reply.unauthorized(UNAUTHORIZED, "Uygulama kimlik bilgileri geçersiz.");
        }
        String token = newToken();
        tokens.put(token, 0L);
        Reply r = Reply.ok("İşlem başarılı.", new JsonPrimitive(token));
        r.headers.put("set-authorization", token);
        return r;
    }

    Reply login(Call c) {
        JsonObject cust = customerByEmail(c.str("email"));
        if (cust == null || !cust.get("_Password").getAsString().equals(c.str("password"))) {
            return Reply.fail("E-posta adresiniz veya şifreniz hatalı.");
        }
        return loggedIn(c, cust);
    }

    Reply loginWithPhoneNumber(Call c) {
        List<JsonObject> found = customersByPhone(c.str("mobilePhone"));
        Reply refused = phoneLoginRefused(found);
        return refused != null ? refused : loggedIn(c, found.get(0));
    }

    /** Sends the 6-digit code of a phone login; the app compares it with what the user types. */
    Reply sendSmsCode(Call c) {
        List<JsonObject> found = customersByPhone(c.str("MobilePhone"));
        Reply refused = phoneLoginRefused(found);
        if (refused != null) {
            return refused;
        }
        String code = digits(6);
        sendSms(c.str("MobilePhone"), code, "Pronet giriş kodunuz: " + code);
        JsonObject data = new JsonObject();
        data.addProperty("MobilePhone", c.str("MobilePhone"));
        data.addProperty("UserId", customerId(found.get(0)));
        data.addProperty("VerificationCode", code);
        return Reply.ok("Doğrulama kodu gönderildi.", data);
    }

    /** Auto-login of the remembered e-mail user: only with a token logged in as that customer. */
    Reply getCustomerInformation(Call c) {
        JsonObject cust = customerByEmail(c.str("email"));
        if (cust == null || cust != c.customer) {
            return Reply.unauthorized(UNAUTHORIZED, "Oturumunuz sona erdi. Lütfen tekrar giriş yapınız.");
        }
        return Reply.ok("İşlem başarılı.", loginData(cust));
    }

    private Reply phoneLoginRefused(List<JsonObject> found) {
        if (found.isEmpty()) {
            return Reply.status(FAILED_WITHPHONENUMBERLOGIN,
                    "Bu telefon numarası ile kayıtlı kullanıcı bulunamadı. Lütfen e-posta adresiniz ile giriş yapınız.");
        }
        if (found.size() > 1) {
            return Reply.status(FAILED_WITHDUPLICATE_PHONENUMBERLOGIN,
                    "Bu telefon numarası birden fazla kullanıcıya kayıtlı. Lütfen e-posta adresiniz ile giriş yapınız.");
        }
        return null;
    }

    /** Replaces the caller's token with one logged in as the customer and answers its data. */
    private Reply loggedIn(Call c, JsonObject cust) {
        Reply r = Reply.ok("Giriş başarılı.", loginData(cust));
        info(cust).addProperty("LastLoginDate", now());
        tokens.remove(c.token);
        String token = newToken();
        tokens.put(token, customerId(cust));
        r.headers.put("set-authorization", token);
        String loginToken = newToken();
        cust.addProperty("_LoginToken", loginToken);
        r.headers.put("set-login-authorization", loginToken);
        return r;
    }

    private JsonObject loginData(JsonObject cust) {
        JsonObject data = new JsonObject();
        data.add("AccountInfo", out(cust.get("AccountInfo")));
        data.add("CustomerInfo", out(cust.get("CustomerInfo")));
        JsonArray subs = new JsonArray();
        // The customer's favourites come first, in the order they were added, then the rest as stored.
        List<JsonObject> ordered = objects(cust.getAsJsonArray("Subscription"));
        ordered.sort(Comparator.comparingInt(s -> {
            int at = indexOf(cust.getAsJsonArray("_Favorites"), s.get("SubscriptionID").getAsLong());
            return at < 0 ? Integer.MAX_VALUE : at;
        }));
        for (JsonObject s : ordered) {
            JsonObject o = s.deepCopy();
            o.addProperty("FavoriteIndex", indexOf(cust.getAsJsonArray("_Favorites"), s.get("SubscriptionID").getAsLong()) + 1);
            subs.add(o);
        }
        data.add("Subscription", subs);
        data.add("ProductDescription", out(cust.get("ProductDescription")));
        return data;
    }

    // ---------------------------------------------------------------- passwords, profile, registration

    Reply setOIMPassword(Call c) {
        JsonObject cust = c.customer;
        String newPassword = c.str("NewPassword");
        if (!cust.get("_Password").getAsString().equals(c.str("OldPassword"))) {
            return Reply.fail("Mevcut şifreniz hatalı.");
        }
        if (newPassword == null || newPassword.length() < 8) {
            return Reply.fail("Yeni şifreniz en az 8 karakter olmalıdır.");
        }
        if (newPassword.equals(c.str("OldPassword"))) {
            return Reply.fail("Yeni şifreniz eski şifrenizle aynı olamaz.");
        }
        setPassword(cust, newPassword, false);
        return Reply.ok("Şifreniz başarıyla değiştirildi.", null);
    }

    /** Sets a temporary password, mails it, and asks for a new one at the next login. */
    Reply resetPasswordByEmail(Call c) {
        JsonObject cust = customerByEmail(c.str("Email"));
        if (cust == null) {
            return Reply.fail("Bu e-posta adresi ile kayıtlı bir kullanıcı bulunamadı.");
        }
        String temporary = "Pn" + digits(6);
        setPassword(cust, temporary, true);
        sendMail(info(cust).get("CustomerEmail").getAsString(), "Pronet şifre sıfırlama",
                "Geçici şifreniz: " + temporary + " . Giriş yaptıktan sonra yeni şifrenizi belirleyiniz.");
        return Reply.ok("Geçici şifreniz e-posta adresinize gönderilmiştir.", null);
    }

    Reply setCustomerInfo(Call c) {
        String name = c.str("Name") == null ? "" : c.str("Name").trim();
        if (name.split("\\s+").length < 2) {
            return Reply.fail("Lütfen adınızı ve soyadınızı giriniz.");
        }
        info(c.customer).addProperty("CustomerName", name);
        return Reply.ok("Bilgileriniz güncellendi.", null);
    }

    /** Sends a code to the new number; the code comes back in Data and setMobilePhone needs it sent. */
    Reply mobilePhoneChanging(Call c) {
        String phone = normalizePhone(c.str("GSMNumber"));
        if (phone.isEmpty()) {
            phoneChanges.remove(customerId(c.customer));
            return Reply.ok("İşlem başarılı.", null);
        }
        if (!phone.matches("5\\d{9}")) {
            return Reply.fail("Lütfen geçerli bir cep telefonu numarası giriniz.");
        }
        String code = digits(6);
        phoneChanges.put(customerId(c.customer), phone);
        sendSms(phone, code, "Pronet telefon doğrulama kodunuz: " + code);
        return Reply.ok("Doğrulama kodu gönderildi.", new JsonPrimitive(code));
    }

    Reply setMobilePhone(Call c) {
        String phone = normalizePhone(c.str("GSMNumber"));
        long id = customerId(c.customer);
        if (!phone.isEmpty() && !phone.equals(phoneChanges.get(id))) {
            return Reply.fail("Telefon numaranız doğrulanmadı. Lütfen tekrar deneyiniz.");
        }
        phoneChanges.remove(id);
        info(c.customer).addProperty("GSMNoForLogin", phone);
        return Reply.ok("Telefon numaranız güncellendi.", null);
    }

    /**
     * Starts an account for a subscriber: sends a temporary password (the control number) by SMS.
     * Data is "RefNumber:<ref>#ControlNumber:<code>".
     */
    Reply requestMemberRegistration(Call c) {
        String phone = normalizePhone(c.str("GsmNumber"));
        String email = c.str("Email") == null ? "" : c.str("Email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.fail("Lütfen geçerli bir e-posta adresi giriniz.");
        }
        if (customerByEmail(email) != null) {
            return Reply.fail("Bu e-posta adresi ile kayıtlı bir kullanıcı bulunmaktadır.");
        }
        if (registration(phone) == null) {
            return Reply.fail("Bu telefon numarasına kayıtlı bir abonelik bulunamadı.");
        }
        JsonObject pending = new JsonObject();
        pending.addProperty("FullName", c.str("FullName"));
        pending.addProperty("Email", email);
        pending.addProperty("RefNumber", "R" + digits(7));
        pending.addProperty("ControlNumber", digits(6));
        pendingRegistrations.put(phone, pending);
        sendSms(phone, pending.get("ControlNumber").getAsString(),
                "Pronet geçici şifreniz: " + pending.get("ControlNumber").getAsString());
        return Reply.ok("Geçici şifreniz cep telefonunuza gönderildi.", new JsonPrimitive(
                "RefNumber:" + pending.get("RefNumber").getAsString() + "#ControlNumber:" + pending.get("ControlNumber").getAsString()));
    }

    Reply requestMemberRegistrationSubscriptionList(Call c) {
        String phone = normalizePhone(c.str("GsmNumber"));
        JsonObject reg = registration(phone);
        if (reg == null || !pendingRegistrations.containsKey(phone)) {
            return Reply.fail("Bu telefon numarası için bir üyelik başvurusu bulunamadı.");
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : objects(reg.getAsJsonArray("Subscription"))) {
            JsonObject o = new JsonObject();
            o.add("SubscriptionID", s.get("SubscriptionID"));
            o.add("SubscriptionHead", s.get("SubscriptionHead"));
            if (!contains(list, o)) {
                list.add(o);
            }
        }
        return Reply.ok("İşlem başarılı.", list);
    }

    /** Creates the customer with the chosen subscriptions; the control number is its first password. */
    Reply setNewOIMMember(Call c) {
        String phone = normalizePhone(c.str("GsmNumber"));
        JsonObject pending = pendingRegistrations.get(phone);
        JsonObject reg = registration(phone);
        if (pending == null || reg == null || !pending.get("ControlNumber").getAsString().equals(c.str("Password"))) {
            return Reply.fail("Doğrulama kodu hatalı.");
        }
        String email = c.str("Email") == null ? "" : c.str("Email").trim();
        if (customerByEmail(email) != null) {
            return Reply.fail("Bu e-posta adresi ile kayıtlı bir kullanıcı bulunmaktadır.");
        }
        List<Long> chosen = new ArrayList<>();
        for (JsonElement e : c.arr("SelectedSubscriptions")) {
            chosen.add(e.getAsLong());
        }
        long id = ++nextId;
        JsonArray subs = new JsonArray();
        JsonArray left = new JsonArray();
        JsonObject partitions = new JsonObject();
        for (JsonObject s : objects(reg.getAsJsonArray("Subscription"))) {
            if (chosen.contains(s.get("SubscriptionID").getAsLong())) {
                JsonObject o = s.deepCopy();
                o.addProperty("UserId", id);
                subs.add(o);
                String pid = s.get("PartitionID").isJsonNull() ? null : s.get("PartitionID").getAsString();
                if (pid != null && reg.getAsJsonObject("_Partitions").has(pid)) {
                    partitions.add(pid, reg.getAsJsonObject("_Partitions").remove(pid));
                }
            } else {
                left.add(s);
            }
        }
        if (subs.isEmpty()) {
            return Reply.fail("Lütfen en az bir sistem seçiniz.");
        }
        JsonObject info = new JsonObject();
        info.addProperty("ADShowDate", "");
        info.addProperty("ADShowingIndex", "0");
        info.addProperty("CustomerEmail", email);
        info.addProperty("CustomerID", id);
        info.addProperty("CustomerName", c.str("FullName"));
        info.addProperty("CustomerType", "Bireysel");
        info.addProperty("GSMNoForLogin", phone);
        info.addProperty("IsPassworChangeRequired", true);
        info.addProperty("LastLoginDate", "");
        info.addProperty("ProfileUniqeNumber", "PRN-" + id);
        info.addProperty("VideoLink", "");
        info.addProperty("WantsPronetInformation", 0);
        info.addProperty("advertLink", "");
        info.addProperty("LastPasswordChangeDate", now());
        JsonObject cust = new JsonObject();
        cust.addProperty("_Password", c.str("Password"));
        cust.addProperty("_HasSecurityKeys", false);
        cust.add("_Favorites", new JsonArray());
        cust.add("CustomerInfo", info);
        cust.add("AccountInfo", reg.get("AccountInfo").deepCopy());
        cust.add("ProductDescription", customers.get(0).getAsJsonObject().get("ProductDescription").deepCopy());
        cust.add("Subscription", subs);
        cust.add("_Partitions", partitions);
        for (String key : new String[] {"_PushConfigurations", "_CreditCards", "_AccountSummary", "_References",
                "_Notifications", "_CustomerCases", "_TechnicalServices"}) {
            cust.add(key, new JsonArray());
        }
        cust.add("_DefaultCards", new JsonObject());
        customers.add(cust);
        reg.add("Subscription", left);
        pendingRegistrations.remove(phone);
        return Reply.ok("Üyeliğiniz oluşturuldu.", null);
    }

    // ---------------------------------------------------------------- systems and reports

    Reply getCustomerSignal(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        if (p == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        List<JsonObject> signals = objects(p.getAsJsonArray("Signals"));
        signals.sort(newestFirst("SignalDate"));
        return Reply.ok("İşlem başarılı.", array(signals.subList(0, Math.min(10, signals.size()))));
    }

    /** Signals of one partition (0 = all of the customer's) between StartDate and EndDate. */
    Reply getSignalReport(Call c) {
        LocalDateTime start = parseDate(c.str("StartDate"), false);
        LocalDateTime end = parseDate(c.str("EndDate"), true);
        if (start == null || end == null || start.isAfter(end)) {
            return Reply.fail("Lütfen geçerli bir tarih aralığı seçiniz.");
        }
        List<JsonObject> parts = partitions(c.customer, c.lng("PartitionId"));
        if (parts == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : parts) {
            for (JsonObject s : objects(p.getAsJsonArray("Signals"))) {
                if (within(s.get("SignalDate"), start, end)) {
                    found.add(s);
                }
            }
        }
        found.sort(newestFirst("SignalDate"));
        return Reply.ok("İşlem başarılı.", array(found));
    }

    Reply getPartitionInfo(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement id : c.arr("PartitionIds")) {
            JsonObject p = partition(c.customer, id.getAsString());
            if (p != null) {
                list.add(p.get("PartitionInfo").deepCopy());
            }
        }
        return Reply.ok("İşlem başarılı.", list);
    }

    /** Opening/closing records of a subscription's partitions (0 = all) that fall in the range. */
    Reply getAlarmSystemOCReport(Call c) {
        LocalDateTime start = parseDate(c.str("StartDate"), false);
        LocalDateTime end = parseDate(c.str("EndDate"), true);
        if (start == null || end == null || start.isAfter(end)) {
            return Reply.fail("Lütfen geçerli bir tarih aralığı seçiniz.");
        }
        long subscriptionId = c.lng("SubscriptionId");
        List<JsonObject> found = new ArrayList<>();
        boolean owned = subscriptionId == 0;
        for (JsonObject s : objects(c.customer.getAsJsonArray("Subscription"))) {
            if ((subscriptionId == 0 || s.get("SubscriptionID").getAsLong() == subscriptionId) && !s.get("PartitionID").isJsonNull()) {
                owned = true;
                String pid = s.get("PartitionID").getAsString();
                JsonObject p = partition(c.customer, pid);
                for (JsonObject r : p == null ? List.<JsonObject>of() : objects(p.getAsJsonArray("OpenClose"))) {
                    if (within(r.get("Opening"), start, end) || within(r.get("Closing"), start, end)) {
                        JsonObject o = r.deepCopy();
                        o.addProperty("MemberNo", pid);
                        found.add(o);
                    }
                }
            }
        }
        if (!owned) {
            return Reply.fail("Sistem bulunamadı.");
        }
        found.sort(Comparator.comparing((JsonObject o) -> {
            LocalDateTime t = parseDate(str(o, "Opening"), false);
            return t != null ? t : parseDate(str(o, "Closing"), false);
        }, Comparator.nullsLast(Comparator.reverseOrder())));
        return Reply.ok("İşlem başarılı.", array(found));
    }

    Reply getAlarmSystemZones(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        return p == null ? Reply.fail("Sistem bulunamadı.") : Reply.ok("İşlem başarılı.", p.get("Zones").deepCopy());
    }

    /** Zone numbers of the customer's Alarm.com major/corporate systems, for special users. */
    Reply getZoneNoList(Call c) {
        List<Integer> numbers = new ArrayList<>();
        for (JsonObject s : objects(c.customer.getAsJsonArray("Subscription"))) {
            JsonObject p = s.get("PartitionID").isJsonNull() ? null : partition(c.customer, s.get("PartitionID").getAsString());
            if (p != null && s.get("IsAlarmComUser").getAsBoolean() && s.get("IsMajorAndCorporate").getAsBoolean()) {
                for (JsonObject z : objects(p.getAsJsonArray("Zones"))) {
                    int no = Integer.parseInt(z.get("ZoneNo").getAsString());
                    if (!numbers.contains(no)) {
                        numbers.add(no);
                    }
                }
            }
        }
        numbers.sort(null);
        JsonArray list = new JsonArray();
        for (int no : numbers) {
            JsonObject z = new JsonObject();
            z.addProperty("ZoneNo", no);
            list.add(z);
        }
        return Reply.ok("İşlem başarılı.", list);
    }

    // ---------------------------------------------------------------- alarm users and call list

    Reply getAlarmSystemUsers(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        if (p == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        List<JsonObject> users = objects(p.getAsJsonArray("AlarmUsers"));
        users.sort(Comparator.comparingInt(u -> Integer.parseInt(u.get("ZoneNo").getAsString())));
        return Reply.ok("İşlem başarılı.", out(array(users)));
    }

    /** Updates the user with SystemUser.ID, or adds one when ID is missing. */
    Reply updateAlarmSystemUser(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        JsonObject in = c.obj("SystemUser");
        if (p == null || in == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        String name = str(in, "ZoneName").trim();
        if (name.isEmpty()) {
            return Reply.fail("İsim alanını lütfen doldurunuz.");
        }
        JsonArray users = p.getAsJsonArray("AlarmUsers");
        JsonObject user = null;
        if (in.has("ID") && !in.get("ID").isJsonNull()) {
            user = byId(users, "ID", in.get("ID").getAsLong());
            if (user == null) {
                return Reply.fail("Kullanıcı bulunamadı.");
            }
        }
        String zoneNo = str(in, "ZoneNo").trim();
        if (zoneNo.isEmpty() || zoneNo.equals("null")) {
            zoneNo = user != null ? user.get("ZoneNo").getAsString() : freeUserNumber(users);
        }
        if (!zoneNo.matches("\\d{1,2}")) {
            return Reply.fail("Lütfen geçerli bir kullanıcı numarası seçiniz.");
        }
        for (JsonObject other : objects(users)) {
            if (other != user && other.get("ZoneNo").getAsString().equals(zoneNo)) {
                return Reply.fail("Bu kullanıcı numarası başka bir kullanıcıya ait.");
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("ID", ++nextId);
            user.addProperty("Password", "");
            user.addProperty("Note", "");
            users.add(user);
        }
        user.addProperty("ZoneNo", zoneNo);
        user.addProperty("ZoneName", name);
        user.addProperty("Telefon1", phoneText(str(in, "Phone1AreaCode"), str(in, "Phone1")));
        user.addProperty("Telefon2", phoneText(str(in, "Phone2AreaCode"), str(in, "Phone2")));
        if (in.has("Password") && !in.get("Password").isJsonNull()) {
            user.add("Password", in.get("Password"));
        }
        if (in.has("Note") && !in.get("Note").isJsonNull()) {
            user.add("Note", in.get("Note"));
        }
        user.addProperty("IsSpecialUser", in.has("IsSpecialUser") && !in.get("IsSpecialUser").isJsonNull()
                && in.get("IsSpecialUser").getAsBoolean());
        user.addProperty("_PanelPassword", str(in, "PannelPassword"));
        boolean onCallList = in.has("IsCallListUser") && !in.get("IsCallListUser").isJsonNull()
                && in.get("IsCallListUser").getAsBoolean();
        JsonArray callList = p.getAsJsonArray("CallList");
        JsonObject entry = byId(callList, "ID", user.get("ID").getAsLong());
        if (onCallList && entry == null) {
            callList.add(callListEntry(c.customer, user, callList.size() + 1));
        } else if (onCallList) {
            entry.add("Name", user.get("ZoneName"));
            entry.add("MobilePhone", user.get("Telefon1"));
        } else if (entry != null) {
            removeFromCallList(callList, entry);
        }
        user.addProperty("CallListUser", onCallList ? 1 : 0);
        return Reply.ok("Kullanıcı bilgileri kaydedildi.", null);
    }

    Reply deleteAlarmSystemUser(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        if (p == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        JsonObject user = byId(p.getAsJsonArray("AlarmUsers"), "ID", c.lng("SystemUserId"));
        if (user == null) {
            return Reply.fail("Kullanıcı bulunamadı.");
        }
        p.getAsJsonArray("AlarmUsers").remove(user);
        JsonObject entry = byId(p.getAsJsonArray("CallList"), "ID", user.get("ID").getAsLong());
        if (entry != null) {
            removeFromCallList(p.getAsJsonArray("CallList"), entry);
        }
        return Reply.ok("Kullanıcı silindi.", null);
    }

    Reply getAlarmSystemCallList(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        if (p == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        List<JsonObject> list = objects(p.getAsJsonArray("CallList"));
        list.sort(Comparator.comparingInt(e -> e.get("RowOrder").getAsInt()));
        return Reply.ok("İşlem başarılı.", array(list));
    }

    /**
     * CallInfo.ActionType 0 adds the alarm user CallUserID to the call list, 1 removes the entry,
     * 2 moves it up (or, with ZoneName or RowNumber, renames it / moves it to that row), 3 moves it
     * down.
     */
    Reply updateCallList(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        JsonObject info = c.obj("CallInfo");
        if (p == null || info == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        JsonArray callList = p.getAsJsonArray("CallList");
        long id = info.has("CallUserID") && !info.get("CallUserID").isJsonNull() ? info.get("CallUserID").getAsLong() : 0;
        int action = info.has("ActionType") ? info.get("ActionType").getAsInt() : -1;
        JsonObject entry = byId(callList, "ID", id);
        if (action == 0) {
            JsonObject user = byId(p.getAsJsonArray("AlarmUsers"), "ID", id);
            if (user == null) {
                return Reply.fail("Kullanıcı bulunamadı.");
            }
            if (entry != null) {
                return Reply.fail("Kullanıcı zaten arama listesinde.");
            }
            callList.add(callListEntry(c.customer, user, callList.size() + 1));
            user.addProperty("CallListUser", 1);
            return Reply.ok("Kullanıcı arama listesine eklendi.", null);
        }
        if (entry == null) {
            return Reply.fail("Kullanıcı arama listesinde bulunamadı.");
        }
        List<JsonObject> rows = objects(callList);
        rows.sort(Comparator.comparingInt(e -> e.get("RowOrder").getAsInt()));
        int at = rows.indexOf(entry);
        switch (action) {
            case 1:
                if (entry.has("IsDeletable") && !entry.get("IsDeletable").getAsBoolean()) {
                    return Reply.fail("Bu kullanıcı arama listesinden çıkarılamaz.");
                }
                removeFromCallList(callList, entry);
                JsonObject user = byId(p.getAsJsonArray("AlarmUsers"), "ID", id);
                if (user != null) {
                    user.addProperty("CallListUser", 0);
                }
                return Reply.ok("Kullanıcı arama listesinden çıkarıldı.", null);
            case 2:
                String name = str(info, "ZoneName").trim();
                int row = info.has("RowNumber") ? info.get("RowNumber").getAsInt() : 0;
                if (!name.isEmpty()) {
                    entry.addProperty("Name", name);
                }
                rows.remove(at);
                rows.add(row > 0 ? Math.min(row, rows.size() + 1) - 1 : (name.isEmpty() ? Math.max(0, at - 1) : at), entry);
                break;
            case 3:
                rows.remove(at);
                rows.add(Math.min(rows.size(), at + 1), entry);
                break;
            default:
                return Reply.fail("Geçersiz işlem.");
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("RowOrder", i + 1);
        }
        return Reply.ok("Arama listesi güncellendi.", null);
    }

    // ---------------------------------------------------------------- working hours and settings

    Reply getWorkingHours(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        if (p == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        List<JsonObject> hours = objects(p.getAsJsonArray("WorkingHours"));
        hours.sort(Comparator.comparingInt(h -> h.get("Day").getAsInt()));
        return Reply.ok("İşlem başarılı.", array(hours));
    }

    /** Each of Times replaces that day's hours; Open and Close "-" remove the day. */
    Reply setWorkingHours(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        if (p == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        JsonArray hours = p.getAsJsonArray("WorkingHours");
        List<JsonObject> times = objects(c.arr("Times"));
        for (JsonObject t : times) {
            int day = t.has("Day") ? t.get("Day").getAsInt() : 0;
            boolean remove = str(t, "Open").equals("-") && str(t, "Close").equals("-");
            if (day < 1 || day > 7) {
                return Reply.fail("Lütfen geçerli bir gün seçiniz.");
            }
            if (!remove && !(isTime(str(t, "Open")) && isTime(str(t, "Close")))) {
                return Reply.fail("Lütfen saatleri SS:DD biçiminde giriniz.");
            }
        }
        for (JsonObject t : times) {
            JsonObject old = byId(hours, "Day", t.get("Day").getAsLong());
            if (old != null) {
                hours.remove(old);
            }
            if (!(str(t, "Open").equals("-") && str(t, "Close").equals("-"))) {
                JsonObject h = new JsonObject();
                h.add("Day", t.get("Day"));
                h.addProperty("Open", str(t, "Open"));
                h.addProperty("Close", str(t, "Close"));
                h.addProperty("EarlyOpen", isTime(str(t, "EarlyOpen")) ? str(t, "EarlyOpen") : "00:00");
                h.addProperty("LateClose", isTime(str(t, "LateClose")) ? str(t, "LateClose") : "00:00");
                hours.add(h);
            }
        }
        return Reply.ok("Çalışma saatleriniz kaydedildi.", null);
    }

    Reply getApplicationConfigurations(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject conf : objects(c.customer.getAsJsonArray("_PushConfigurations"))) {
            JsonObject o = conf.deepCopy();
            o.addProperty("OIMUserID", customerId(c.customer));
            list.add(o);
        }
        return Reply.ok("İşlem başarılı.", list);
    }

    Reply getApplicationConfigurationsForMail(Call c) {
        if (c.lng("PartitionId") == 0) {
            return Reply.ok("İşlem başarılı.", new JsonArray());
        }
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        if (p == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        JsonArray list = new JsonArray();
        for (JsonObject conf : objects(p.getAsJsonArray("MailConfigurations"))) {
            JsonObject o = conf.deepCopy();
            o.addProperty("OIMUserID", customerId(c.customer));
            list.add(o);
        }
        return Reply.ok("İşlem başarılı.", list);
    }

    Reply updateApplicationConfigurations(Call c) {
        JsonObject conf = byId(c.customer.getAsJsonArray("_PushConfigurations"), "ConfigID", c.lng("ConfigID"));
        if (conf == null) {
            return Reply.fail("Ayar bulunamadı.");
        }
        conf.addProperty("ConfigSet", c.bool("ConfigSet"));
        return Reply.ok("Bildirim ayarınız güncellendi.", null);
    }

    Reply updateApplicationConfigurationsMail(Call c) {
        JsonObject p = partition(c.customer, c.str("PartitionId"));
        JsonObject conf = p == null ? null : byId(p.getAsJsonArray("MailConfigurations"), "ConfigID", c.lng("ConfigID"));
        if (conf == null) {
            return Reply.fail("Ayar bulunamadı.");
        }
        conf.addProperty("ConfigSet", c.bool("ConfigSet"));
        return Reply.ok("E-posta ayarınız güncellendi.", null);
    }

    Reply addFavorite(Call c) {
        JsonArray favorites = c.customer.getAsJsonArray("_Favorites");
        long id = c.lng("SubscriptionId");
        if (subscription(c.customer, id) == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        if (indexOf(favorites, id) >= 0) {
            return Reply.fail("Bu sistem zaten favorilerinizde.");
        }
        if (favorites.size() >= 3) {
            return Reply.fail("En fazla 3 tane sistem seçebilirsiniz");
        }
        favorites.add(id);
        return Reply.ok("Sistem favorilerinize eklendi.", null);
    }

    Reply removeFavorite(Call c) {
        JsonArray favorites = c.customer.getAsJsonArray("_Favorites");
        int at = indexOf(favorites, c.lng("SubscriptionId"));
        if (at < 0) {
            return Reply.fail("Bu sistem favorilerinizde değil.");
        }
        favorites.remove(at);
        return Reply.ok("Sistem favorilerinizden çıkarıldı.", null);
    }

    /** Sets the nickname and icon on every partition entry of the subscription. */
    Reply updateSubscriptionDefinition(Call c) {
        long id = c.lng("SubscriptionId");
        long icon = c.lng("IconId");
        if (subscription(c.customer, id) == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        if (icon < 0 || icon >= ICON_COUNT) {
            return Reply.fail("Lütfen bir simge seçiniz.");
        }
        for (JsonObject s : objects(c.customer.getAsJsonArray("Subscription"))) {
            if (s.get("SubscriptionID").getAsLong() == id) {
                s.addProperty("SubscriptionDefinition", c.str("SubscriptionDefinition") == null ? "" : c.str("SubscriptionDefinition").trim());
                s.addProperty("IconId", icon);
            }
        }
        return Reply.ok("Sistem bilgileriniz kaydedildi.", null);
    }

    Reply checkCorporateUserSecurityKeys(Call c) {
        return Reply.ok("İşlem başarılı.", new JsonPrimitive(c.customer.get("_HasSecurityKeys").getAsBoolean()));
    }

    // ---------------------------------------------------------------- notifications and campaigns

    Reply fetchNotification(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : objects(c.customer.getAsJsonArray("_Notifications"))) {
            if (!n.has("_Deleted")) {
                list.add(n);
            }
        }
        list.sort(newestFirst("Date"));
        return Reply.ok("İşlem başarılı.", out(array(list)));
    }

    /** Marks the notification read, stores the chosen answer (Status) and deletes it if asked. */
    Reply setNotificationAction(Call c) {
        JsonObject n = byId(c.customer.getAsJsonArray("_Notifications"), "Id", c.lng("NotificationId"));
        if (n == null || n.has("_Deleted")) {
            return Reply.fail("Bildirim bulunamadı.");
        }
        if (c.bool("IsRead")) {
            n.addProperty("IsReaded", true);
        }
        n.addProperty("Status", c.lng("Status"));
        if (c.bool("IsDeleted")) {
            n.addProperty("_Deleted", true);
            return Reply.ok("Bildirim silindi.", null);
        }
        return Reply.ok("Yanıtınız kaydedildi.", null);
    }

    Reply notificationClearAll(Call c) {
        for (JsonObject n : objects(c.customer.getAsJsonArray("_Notifications"))) {
            n.addProperty("_Deleted", true);
        }
        return Reply.ok("Tüm bildirimleriniz silindi.", null);
    }

    /** CampaignId 0 lists every campaign the customer has not turned down; otherwise that one. */
    Reply getCampaign(Call c) {
        long id = c.lng("CampaignId");
        JsonArray declined = declinedCampaigns(c.customer);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject k : objects(campaigns)) {
            long kid = k.get("CampaignId").getAsLong();
            if (id == 0 ? indexOf(declined, kid) < 0 : kid == id) {
                list.add(k);
            }
        }
        if (id != 0 && list.isEmpty()) {
            return Reply.fail("Kampanya bulunamadı.");
        }
        list.sort(Comparator.comparing(k -> k.get("OrderNo").getAsString()));
        return Reply.ok("İşlem başarılı.", array(list));
    }

    Reply addCampaignViewCount(Call c) {
        if (byId(campaigns, "CampaignId", c.lng("CampaignId")) == null) {
            return Reply.fail("Kampanya bulunamadı.");
        }
        JsonObject view = new JsonObject();
        view.addProperty("UserId", customerId(c.customer));
        view.addProperty("CampaignId", c.lng("CampaignId"));
        view.addProperty("IsViewed", c.bool("IsViewed"));
        view.addProperty("Date", now());
        campaignViews.add(view);
        return Reply.ok("İşlem başarılı.", null);
    }

    /** Records the answer; a customer who is not interested no longer gets the campaign. */
    Reply setCampaignResult(Call c) {
        long id = c.lng("CampaignId");
        if (byId(campaigns, "CampaignId", id) == null) {
            return Reply.fail("Kampanya bulunamadı.");
        }
        boolean positive = c.bool("IsPossitive");
        JsonObject result = new JsonObject();
        result.addProperty("UserId", customerId(c.customer));
        result.addProperty("CampaignId", id);
        result.addProperty("IsPossitive", positive);
        result.addProperty("Date", now());
        campaignResults.add(result);
        JsonArray declined = declinedCampaigns(c.customer);
        if (!positive && indexOf(declined, id) < 0) {
            declined.add(id);
        }
        return Reply.ok(positive ? "İlginiz için teşekkür ederiz. Müşteri temsilcimiz sizinle iletişime geçecektir."
                : "Tercihiniz kaydedildi.", null);
    }

    /** Records a purchase request for a device; the same open request is not taken twice. */
    Reply setDevicePurchase(Call c) {
        long subscriptionId = c.lng("SubscriptionId");
        String device = c.str("Device") == null ? "" : c.str("Device").trim();
        if (subscription(c.customer, subscriptionId) == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        if (device.isEmpty()) {
            return Reply.fail("Lütfen bir ürün seçiniz.");
        }
        for (JsonObject p : purchases) {
            if (p.get("UserId").getAsLong() == customerId(c.customer) && p.get("SubscriptionId").getAsLong() == subscriptionId
                    && p.get("Device").getAsString().equals(device)) {
                return Reply.fail("Bu ürün için talebiniz zaten alınmıştır.");
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("UserId", customerId(c.customer));
        p.addProperty("SubscriptionId", subscriptionId);
        p.addProperty("Device", device);
        p.addProperty("IsPronetPlus", c.bool("IsPronetPlus"));
        p.addProperty("Date", now());
        purchases.add(p);
        return Reply.ok("Talebiniz alınmıştır. Müşteri temsilcimiz en kısa sürede sizinle iletişime geçecektir.", null);
    }

    // ---------------------------------------------------------------- billing and cards

    /** A company's invoices and payments of one year, oldest first, with running totals. */
    Reply getAccountSummary(Call c) {
        long company = c.lng("CompanyId");
        if (!ownsCompany(c.customer, company)) {
            return Reply.fail("Hesap bulunamadı.");
        }
        List<JsonObject> entries = summary(c.customer, company, (int) c.lng("Year"));
        return Reply.ok("İşlem başarılı.", out(array(entries)));
    }

    Reply sendCustomerAccountStatementMail(Call c) {
        long company = c.lng("CompanyId");
        String email = c.str("Email") == null ? "" : c.str("Email").trim();
        if (!ownsCompany(c.customer, company)) {
            return Reply.fail("Hesap bulunamadı.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.fail("Lütfen geçerli bir e-posta adresi giriniz.");
        }
        int year = (int) c.lng("Year");
        StringBuilder body = new StringBuilder("Hesap ekstresi " + year + "\n");
        for (JsonObject e : summary(c.customer, company, year)) {
            body.append(str(e, "ActionDate")).append(' ').append(str(e, "ActionName")).append(' ')
                    .append(e.get("IsInvoice").getAsBoolean() ? e.get("Debit").getAsDouble() : e.get("Balance").getAsDouble())
                    .append(" TL\n");
        }
        sendMail(email, "Pronet hesap ekstreniz (" + year + ")", body.toString());
        return Reply.ok("Hesap ekstreniz " + email + " adresine gönderildi.", null);
    }

    Reply sendInvoice(Call c) {
        JsonObject invoice = byId(c.customer.getAsJsonArray("_AccountSummary"), "ActionID", c.lng("ActionId"));
        if (invoice == null || !invoice.get("IsInvoice").getAsBoolean()
                || (c.lng("CompanyId") != 0 && invoice.get("companyId").getAsLong() != c.lng("CompanyId"))) {
            return Reply.fail("Fatura bulunamadı.");
        }
        String email = info(c.customer).get("CustomerEmail").getAsString();
        sendMail(email, "Pronet faturanız", str(invoice, "ActionDate") + " " + str(invoice, "ActionName") + " "
                + invoice.get("Debit").getAsDouble() + " TL");
        return Reply.ok("Faturanız " + email + " adresine gönderildi.", null);
    }

    Reply checkCreditCardButton(Call c) {
        return Reply.ok("İşlem başarılı.", new JsonPrimitive(!c.customer.getAsJsonArray("_CreditCards").isEmpty()));
    }

    /** The cards of the subscription's invoice company; IsUsedBySubscription marks its default card. */
    Reply getCustomerCreditCardData(Call c) {
        JsonObject sub = subscription(c.customer, c.lng("SubscriptionId"));
        if (sub == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        JsonElement def = c.customer.getAsJsonObject("_DefaultCards").get(sub.get("SubscriptionID").getAsString());
        JsonArray list = new JsonArray();
        for (JsonObject card : objects(c.customer.getAsJsonArray("_CreditCards"))) {
            if (card.get("CompanyID").getAsLong() == sub.get("InvoiceCompanyID").getAsLong()) {
                JsonObject o = card.deepCopy();
                o.addProperty("IsUsedBySubscription", def != null && def.getAsLong() == card.get("CreditCardID").getAsLong());
                list.add(o);
            }
        }
        return Reply.ok("İşlem başarılı.", list);
    }

    Reply setCustomersSystemDefaultCreditCard(Call c) {
        JsonObject sub = subscription(c.customer, c.lng("SubscriptionId"));
        if (sub == null) {
            return Reply.fail("Sistem bulunamadı.");
        }
        JsonObject card = byId(c.customer.getAsJsonArray("_CreditCards"), "CreditCardID", c.lng("CreditCardId"));
        if (card == null || card.get("CompanyID").getAsLong() != sub.get("InvoiceCompanyID").getAsLong()) {
            return Reply.fail("Kredi kartı bulunamadı.");
        }
        c.customer.getAsJsonObject("_DefaultCards").addProperty(sub.get("SubscriptionID").getAsString(), card.get("CreditCardID").getAsLong());
        return Reply.ok("Kredi kartınız sistem için ödeme kartı olarak kaydedildi.", null);
    }

    // ---------------------------------------------------------------- cases, references, lists

    Reply getCustomerCases(Call c) {
        return cases(c, "_CustomerCases", "ServiceSubscriptionId", "ServiceCompanyId");
    }

    Reply getCustomerTechnicalService(Call c) {
        return cases(c, "_TechnicalServices", "_SubscriptionId", "_CompanyId");
    }

    /** Records of the subscription and company asked for, opened within the dates (when given). */
    private Reply cases(Call c, String list, String subscriptionKey, String companyKey) {
        LocalDateTime start = parseDate(c.str("StartDate"), false);
        LocalDateTime end = parseDate(c.str("EndDate"), true);
        long subscriptionId = c.lng("SubscriptionId");
        long company = c.lng("CompanyId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject k : objects(c.customer.getAsJsonArray(list))) {
            LocalDateTime at = parseDate(str(k, "RecordDate"), false);
            if ((subscriptionId == 0 || k.get(subscriptionKey).getAsLong() == subscriptionId)
                    && (company == 0 || k.get(companyKey).getAsLong() == company)
                    && (start == null || (at != null && !at.isBefore(start)))
                    && (end == null || (at != null && !at.isAfter(end)))) {
                found.add(k);
            }
        }
        found.sort(newestFirst("RecordDate"));
        return Reply.ok("İşlem başarılı.", out(array(found)));
    }

    Reply getCustomerReferenceList(Call c) {
        long company = c.lng("CompanyId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : objects(c.customer.getAsJsonArray("_References"))) {
            if (company == 0 || r.get("CompanyID").getAsLong() == company) {
                found.add(r);
            }
        }
        found.sort(newestFirst("Date"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            JsonObject o = out(found.get(i)).getAsJsonObject();
            o.addProperty("RowNum", i + 1);
            o.addProperty("RecordCount", found.size());
            list.add(o);
        }
        return Reply.ok("İşlem başarılı.", list);
    }

    Reply setCustomerReference(Call c) {
        long city = c.lng("CityId");
        if (byId(cities, "CityID", city) == null) {
            return Reply.fail("Lütfen bir şehir seçiniz.");
        }
        List<JsonObject> refs = objects(c.arr("References"));
        JsonArray existing = c.customer.getAsJsonArray("_References");
        if (refs.isEmpty()) {
            return Reply.fail("Lütfen tavsiye bilgilerini giriniz.");
        }
        for (JsonObject r : refs) {
            if (str(r, "Title").trim().isEmpty() || !str(r, "PhoneCode").matches("\\d{3}") || !str(r, "PhoneNumber").matches("\\d{7}")) {
                return Reply.fail("Lütfen tavsiye bilgilerini kontrol ediniz.");
            }
            for (JsonObject e : objects(existing)) {
                if (str(e, "PhoneCode").equals(str(r, "PhoneCode")) && str(e, "PhoneNumber").equals(str(r, "PhoneNumber"))) {
                    return Reply.fail("Bu telefon numarası daha önce tavsiye edilmiştir.");
                }
            }
        }
        for (JsonObject r : refs) {
            JsonObject o = new JsonObject();
            o.add("CompanyID", r.get("CompanyID"));
            o.addProperty("Date", now());
            o.addProperty("PhoneCode", str(r, "PhoneCode"));
            o.addProperty("PhoneNumber", str(r, "PhoneNumber"));
            o.addProperty("ReferenceType", 1);
            o.addProperty("Stage", "Yeni");
            o.addProperty("Title", str(r, "Title").trim());
            o.addProperty("_CityId", city);
            existing.add(o);
        }
        return Reply.ok("Tavsiyeniz için teşekkür ederiz.", null);
    }

    Reply getCityList(Call c) {
        return Reply.ok("İşlem başarılı.", cities.deepCopy());
    }

    Reply getFaq(Call c) {
        List<JsonObject> list = objects(faq);
        list.sort(Comparator.comparing((JsonObject f) -> f.get("Category").getAsString())
                .thenComparingInt(f -> f.get("OrderNo").getAsInt()));
        return Reply.ok("İşlem başarılı.", array(list));
    }

    /** Keeps the app's usage and error log entry as sent. */
    Reply addLog(Call c) {
        JsonObject entry = c.body.deepCopy();
        entry.addProperty("_Date", now());
        logs.add(entry);
        return Reply.ok("İşlem başarılı.", null);
    }

    // ---------------------------------------------------------------- records for tests

    /** The last SMS code sent to this phone number (any format), or null. */
    public synchronized String lastSmsCode(String phone) {
        String p = normalizePhone(phone);
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).get("Phone").getAsString().equals(p)) {
                return sms.get(i).get("Code").getAsString();
            }
        }
        return null;
    }

    /** SMS sent so far: {Phone, Code, Text, Date}. */
    public synchronized List<JsonObject> sentSms() {
        return copies(sms);
    }

    /** Mails sent so far (password reset, account statement, invoice): {To, Subject, Body, Date}. */
    public synchronized List<JsonObject> sentMails() {
        return copies(mails);
    }

    /** Device purchase requests: {UserId, SubscriptionId, Device, IsPronetPlus, Date}. */
    public synchronized List<JsonObject> purchases() {
        return copies(purchases);
    }

    /** Campaign views: {UserId, CampaignId, IsViewed, Date}. */
    public synchronized List<JsonObject> campaignViews() {
        return copies(campaignViews);
    }

    /** Campaign answers: {UserId, CampaignId, IsPossitive, Date}. */
    public synchronized List<JsonObject> campaignResults() {
        return copies(campaignResults);
    }

    /** The app's log entries (addLog bodies, with the time they came in as _Date). */
    public synchronized List<JsonObject> logs() {
        return copies(logs);
    }

    /** The calls that came in, in order: {Method, LoginAuthorization}. */
    public synchronized List<JsonObject> calls() {
        return copies(calls);
    }

    /** Lets every issued token lapse, as the service does when its sessions time out. */
    public synchronized void expireSessions() {
        tokens.clear();
    }

    /** Ends every subscription of the customer, as when all of their contracts are over. */
    public synchronized void endSubscriptions(String email) {
        customerByEmail(email).add("Subscription", new JsonArray());
    }

    /** Whether this Authorization token was issued and is still valid. */
    public synchronized boolean knowsToken(String token) {
        return tokens.containsKey(token);
    }

    /** A copy of a customer's whole record (keys starting with '_' included), or null. */
    public synchronized JsonObject customer(String email) {
        JsonObject c = customerByEmail(email);
        return c == null ? null : c.deepCopy();
    }

    /** The customer's current password. */
    public synchronized String password(String email) {
        JsonObject c = customerByEmail(email);
        return c == null ? null : c.get("_Password").getAsString();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject customerById(long id) {
        for (JsonObject c : objects(customers)) {
            if (customerId(c) == id) {
                return c;
            }
        }
        return null;
    }

    private JsonObject customerByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject c : objects(customers)) {
            if (info(c).get("CustomerEmail").getAsString().equalsIgnoreCase(email.trim())) {
                return c;
            }
        }
        return null;
    }

    private List<JsonObject> customersByPhone(String phone) {
        String p = normalizePhone(phone);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : objects(customers)) {
            if (!p.isEmpty() && normalizePhone(str(info(c), "GSMNoForLogin")).equals(p)) {
                found.add(c);
            }
        }
        return found;
    }

    private JsonObject registration(String phone) {
        for (JsonObject r : objects(registrations)) {
            if (normalizePhone(r.get("GsmNumber").getAsString()).equals(phone) && !r.getAsJsonArray("Subscription").isEmpty()) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject info(JsonObject cust) {
        return cust.getAsJsonObject("CustomerInfo");
    }

    private static long customerId(JsonObject cust) {
        return info(cust).get("CustomerID").getAsLong();
    }

    private JsonObject partition(JsonObject cust, String id) {
        if (id == null || !cust.getAsJsonObject("_Partitions").has(id.trim())) {
            return null;
        }
        return cust.getAsJsonObject("_Partitions").getAsJsonObject(id.trim());
    }

    /** One partition, or all of the customer's for 0; null when it is not the customer's. */
    private List<JsonObject> partitions(JsonObject cust, long id) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : cust.getAsJsonObject("_Partitions").entrySet()) {
            if (id == 0 || e.getKey().equals(String.valueOf(id))) {
                list.add(e.getValue().getAsJsonObject());
            }
        }
        return id != 0 && list.isEmpty() ? null : list;
    }

    private static JsonObject subscription(JsonObject cust, long id) {
        return byId(cust.getAsJsonArray("Subscription"), "SubscriptionID", id);
    }

    private static boolean ownsCompany(JsonObject cust, long company) {
        return byId(cust.getAsJsonArray("AccountInfo"), "CompanyID", company) != null;
    }

    private static JsonArray declinedCampaigns(JsonObject cust) {
        if (!cust.has("_DeclinedCampaigns")) {
            cust.add("_DeclinedCampaigns", new JsonArray());
        }
        return cust.getAsJsonArray("_DeclinedCampaigns");
    }

    private static List<JsonObject> summary(JsonObject cust, long company, int year) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject e : objects(cust.getAsJsonArray("_AccountSummary"))) {
            LocalDateTime at = parseDate(str(e, "ActionDate"), false);
            if (e.get("companyId").getAsLong() == company && at != null && at.getYear() == year) {
                entries.add(e.deepCopy());
            }
        }
        entries.sort(Comparator.comparing(e -> parseDate(str(e, "ActionDate"), false)));
        double debit = 0;
        double paid = 0;
        for (JsonObject e : entries) {
            debit += e.get("Debit").getAsDouble();
            paid += e.get("Balance").getAsDouble();
            e.addProperty("TotalDebit", debit);
            e.addProperty("Receivable", paid);
            e.addProperty("year", year);
        }
        return entries;
    }

    private JsonObject callListEntry(JsonObject cust, JsonObject user, int row) {
        JsonObject e = new JsonObject();
        e.add("ID", user.get("ID"));
        e.add("Name", user.get("ZoneName"));
        e.add("MobilePhone", user.get("Telefon1"));
        e.addProperty("Email", "");
        e.addProperty("RowOrder", row);
        e.addProperty("AlarmCode", 0);
        e.addProperty("MakeCall", 1);
        e.addProperty("SendSMS", 1);
        e.add("MemberCode", cust.getAsJsonArray("AccountInfo").get(0).getAsJsonObject().get("CompanyID"));
        e.addProperty("TLap", "");
        e.addProperty("IsRequired", false);
        e.addProperty("IsDeletable", true);
        return e;
    }

    private static void removeFromCallList(JsonArray callList, JsonObject entry) {
        callList.remove(entry);
        List<JsonObject> rows = objects(callList);
        rows.sort(Comparator.comparingInt(e -> e.get("RowOrder").getAsInt()));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("RowOrder", i + 1);
        }
    }

    private static String freeUserNumber(JsonArray users) {
        for (int i = 1; i < 100; i++) {
            if (byId(users, "ZoneNo", i) == null) {
                return String.valueOf(i);
            }
        }
        return "99";
    }

    /** "0" + area code + number, spaced like the seed: 0532 123 4567. */
    private static String phoneText(String area, String number) {
        if (area.isEmpty() && number.isEmpty()) {
            return "";
        }
        String n = number.length() == 7 ? number.substring(0, 3) + " " + number.substring(3) : number;
        return "0" + area + " " + n;
    }

    /** Digits only, without a leading 90 or 0: "0532 123 45 67" gives "5321234567". */
    static String normalizePhone(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        if (d.length() == 12 && d.startsWith("90")) {
            d = d.substring(2);
        }
        while (d.startsWith("0")) {
            d = d.substring(1);
        }
        return d;
    }

    private void setPassword(JsonObject cust, String password, boolean changeRequired) {
        cust.addProperty("_Password", password);
        info(cust).addProperty("IsPassworChangeRequired", changeRequired);
        info(cust).addProperty("LastPasswordChangeDate", now());
    }

    private void sendSms(String phone, String code, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("Phone", normalizePhone(phone));
        m.addProperty("Code", code);
        m.addProperty("Text", text);
        m.addProperty("Date", now());
        sms.add(m);
    }

    private void sendMail(String to, String subject, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("To", to);
        m.addProperty("Subject", subject);
        m.addProperty("Body", body);
        m.addProperty("Date", now());
        mails.add(m);
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private static final Pattern DAY_FIRST = Pattern.compile(
            "\\s*(\\d{1,2})[./-](\\d{1,2})[./-](\\d{4})\\s*(?:(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?.*");
    private static final Pattern YEAR_FIRST = Pattern.compile(
            "\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?.*");

    /**
     * Reads dd.MM.yyyy, dd/MM/yyyy or yyyy-MM-dd with an optional HH:mm[:ss]. Without seconds an
     * end date covers its whole minute, and without a time its whole day. Null when unreadable.
     */
    static LocalDateTime parseDate(String s, boolean end) {
        if (s == null) {
            return null;
        }
        Matcher m = DAY_FIRST.matcher(s);
        int d, mo, y;
        if (m.matches()) {
            d = Integer.parseInt(m.group(1));
            mo = Integer.parseInt(m.group(2));
            y = Integer.parseInt(m.group(3));
        } else {
            m = YEAR_FIRST.matcher(s);
            if (!m.matches()) {
                return null;
            }
            y = Integer.parseInt(m.group(1));
            mo = Integer.parseInt(m.group(2));
            d = Integer.parseInt(m.group(3));
        }
        try {
            if (m.group(4) == null) {
                return end ? LocalDate.of(y, mo, d).atTime(23, 59, 59) : LocalDate.of(y, mo, d).atStartOfDay();
            }
            int sec = m.group(6) != null ? Integer.parseInt(m.group(6)) : (end ? 59 : 0);
            return LocalDateTime.of(y, mo, d, Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), sec);
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    private static boolean within(JsonElement date, LocalDateTime start, LocalDateTime end) {
        LocalDateTime t = date == null || date.isJsonNull() ? null : parseDate(date.getAsString(), false);
        return t != null && !t.isBefore(start) && !t.isAfter(end);
    }

    private static Comparator<JsonObject> newestFirst(String key) {
        return Comparator.comparing((JsonObject o) -> parseDate(str(o, key), false),
                Comparator.nullsLast(Comparator.reverseOrder()));
    }

    private static boolean isTime(String s) {
        return s.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    private static final Pattern SEED_DATE = Pattern.compile("(\\d{2}\\.\\d{2}\\.\\d{4})(.*)", Pattern.DOTALL);

    /** Moves every dd.MM.yyyy date string in the tree by the given number of days. */
    private static JsonElement shiftDates(JsonElement e, long days) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(shiftDates(entry.getValue(), days));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, shiftDates(a.get(i), days));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = SEED_DATE.matcher(e.getAsString());
            if (m.matches()) {
                try {
                    return new JsonPrimitive(LocalDate.parse(m.group(1), DATE).plusDays(days).format(DATE) + m.group(2));
                } catch (java.time.format.DateTimeParseException ignored) {
                    // not a date after all
                }
            }
        }
        return e;
    }

    /** A deep copy without the stand-in's own keys (those starting with '_'). */
    private static JsonElement out(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    o.add(entry.getKey(), out(entry.getValue()));
                }
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(out(x));
            }
            return a;
        }
        return e.deepCopy();
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(out(o));
        }
        return a;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> c = new ArrayList<>();
        for (JsonObject o : list) {
            c.add(o.deepCopy());
        }
        return c;
    }

    /** The object whose key holds this number (as a number or as text), or null. */
    private static JsonObject byId(JsonArray a, String key, long id) {
        for (JsonObject o : objects(a)) {
            JsonElement v = o.get(key);
            if (v != null && !v.isJsonNull()) {
                try {
                    if (Long.parseLong(v.getAsString().trim()) == id) {
                        return o;
                    }
                } catch (NumberFormatException ignored) {
                    // not a number
                }
            }
        }
        return null;
    }

    private static int indexOf(JsonArray a, long value) {
        for (int i = 0; a != null && i < a.size(); i++) {
            if (a.get(i).getAsLong() == value) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JsonArray a, JsonObject o) {
        for (JsonElement e : a) {
            if (e.equals(o)) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
