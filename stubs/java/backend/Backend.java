/*
 * Stand-in for the app's backend: the service the app calls as GET/POST <base>/api/<Name> (JSON both
 * ways), its menu/airline images and the expense-report API (/net2/oauth2/ token calls, POST
 * /api/v3.0/common/receipts). One JDK HttpServer on 127.0.0.1. It starts from backend-data.json (beside this file)
 * and keeps in memory what the calls change: accounts, SMS codes, favourites, promotions, carts, orders, tips,
 * ratings, cards, opt-ins, tracking, push registrations, expense tokens and receipts.
 * SMS codes and mails are not sent anywhere: they are written to the log (log(), stdout), where a gateway would
 * deliver them. Charging a card is billing: a charge answers unpaid unless the test calls setCardChargesPaid(true).
 * Use: in a test, Backend.start() (a free port) or start(port, data file), then pointApp(context) writes its URLs
 * into the app's settings, and stop() ends it; alone, `java backend.Backend [port] [data file]` from the project's
 * root (port 8099 by default; the README gives the class path).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGM4gQMwDC0JAJwulgGh6TLjAAAAAElFTkSuQmCC");

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> verifiedPhones = new ArrayList<>();
    private final Map<String, JsonObject> favourites = new HashMap<>();
    private final Map<String, JsonObject> records = new LinkedHashMap<>();
    private final Map<String, String[]> expenseTokens = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();
    private volatile boolean chargesPaid = false;
    private int nextId = 100001;

    public static Backend start() {
        return start(0, null);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the given data file (null = the default one). */
    public static Backend start(int port, String dataFile) {
        try {
            return new Backend(port, dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private Backend(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(readData(dataFile)).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            newAccount(account);
            accounts.put(s(account, "email").toLowerCase(Locale.US), account);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static String readData(String dataFile) throws IOException {
        File file = new File(dataFile != null ? dataFile : "stubs/java/backend/backend-data.json");
        if (file.exists()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = Backend.class.getResourceAsStream("/backend/backend-data.json")) {
            if (in == null) { throw new IOException("no data file: " + file.getAbsolutePath()); }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** The base URL, e.g. http://127.0.0.1:40123/ ; the service calls live under url() + "api/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Writes this server's URLs into the app's settings as a device's settings would (service and image base, the
     * staging pair, the expense-report host). Needs the app's context (the prefs file the app reads).
     */
    public void pointApp(android.content.Context context) {
        android.content.SharedPreferences.Editor editor = app.store.GrabPrefs.getPreferences(context).edit();
        editor.putString(app.store.GrabPrefs.grabProdBaseUrlKey, url() + "api/");
        editor.putString(app.store.GrabPrefs.grabProdImageUrlKey, url());
        editor.putString(app.store.GrabPrefs.grabStageBaseUrlKey, url() + "api/");
        editor.putString(app.store.GrabPrefs.grabStageImageUrlKey, url());
        editor.putString(app.store.GrabPrefs.expenseBaseUrlKey, url());
        editor.commit();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code "sent" by SMS to this number (as the app sent it), or null. */
    public String smsCode(String mobilePhone) {
        synchronized (this) { return smsCodes.get(digits(mobilePhone)); }
    }

    public List<String> log() { return new ArrayList<>(log); }

    /** Endpoint names received so far, in order. */
    public List<String> calls() { return new ArrayList<>(calls); }

    /** Billing: card charges answer paid only after a test sets it. */
    public void setCardChargesPaid(boolean paid) { chargesPaid = paid; }

    /** What the store's kitchen does: 0 placed, 1 ready, 2 complete, 3 cancelled, 4 out for delivery. */
    public synchronized void setOrderStatus(String orderId, int status) {
        JsonObject order = findOrder(orderId);
        if (order != null) { order.addProperty("orderStatus", status); }
    }

    /** Lets a test add an expense-system user that may sign in with these credentials. */
    public synchronized void addExpenseUser(String user, String password) {
        data.getAsJsonArray("expenseUsers").add(o("user", user, "password", password));
    }

    /** The live state (data file content plus what the calls changed), for a look inside. */
    public synchronized JsonObject data() {
        JsonObject state = data.deepCopy();
        JsonArray a = new JsonArray();
        for (JsonObject account : accounts.values()) { a.add(account); }
        state.add("accounts", a);
        JsonArray os = new JsonArray();
        for (JsonObject order : orders) { os.add(order); }
        state.add("orders", os);
        return state;
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] bodyBytes = readAll(ex.getRequestBody());
            String body = new String(bodyBytes, StandardCharsets.UTF_8);
            JsonObject p = query(ex.getRequestURI().getRawQuery());
            if (body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    p.add(e.getKey(), e.getValue());
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : url();
            // Every menu and airline image path gets the same PNG bytes, so the picture never
            // depends on the file name asked for, unlike an image host that serves the named file.
            if (path.startsWith("/CursusMenuImages/") || path.startsWith("/MenuImages/") || path.startsWith("/AirlineImages/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/Legal/") || path.startsWith("/Maps/")) {
                // Legal and map pages are a placeholder, not the real document: the heading is
                // only the last path segment, so /Legal/eula.html shows "eula.html".
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1)
                        + "</h1><p>Page served by the backend stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/net2/oauth2/") || path.startsWith("/api/v3.0/")) {
                Object[] reply;
                synchronized (this) { reply = expense(path, ex.getRequestHeaders().getFirst("Authorization"), p, body, base); }
                sendJson(ex, (Integer) reply[0], (JsonElement) reply[1]);
            } else if (path.startsWith("/api/")) {
                String name = path.substring(5);
                calls.add(name);
                JsonElement reply;
                synchronized (this) { reply = api(name, p, body, base); }
                if (reply == null) {
                    sendJson(ex, 404, o("exception", "Unknown call " + name));
                } else {
                    sendJson(ex, 200, reply);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            sendJson(ex, 404, o("exception", e.getMessage()));
        } catch (RuntimeException e) {
            log("error: " + e);
            sendJson(ex, 500, o("exception", "An error has occurred: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private static JsonObject query(String raw) {
        JsonObject p = new JsonObject();
        if (raw == null) { return p; }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.addProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                p.addProperty(k, v);
            }
        }
        return p;
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) { out.write(buf, 0, n); }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- the service calls

    private JsonElement api(String name, JsonObject p, String body, String base) {
        String email = s(p, "email");
        JsonObject account = accounts.get(email.toLowerCase(Locale.US));
        switch (name) {
            case "CursusAdmin_GetPrivacyPolicyEulaUrl": {
                JsonObject partner = find(data.getAsJsonArray("partners"), "customerCode", s(p, "customerCode"));
                if (partner == null) { return ok("exception", "Unknown partner " + s(p, "customerCode")); }
                JsonObject r = ok();
                copy(partner, r);
                r.addProperty("urlPrivacyPolicy", base + "Legal/privacy.html");
                r.addProperty("urlEULA", base + "Legal/eula.html");
                return r;
            }
            case "Cursus_GetEULA":
                return ok("urlEULA", base + "Legal/eula.html", "urlPrivacyPolicy", base + "Legal/privacy.html");
            case "Cursus_GetAirportV3":
                return airport(s(p, "airportIdent"), base, email);
            case "Cursus_GetAirportTerminals": {
                JsonArray r = new JsonArray();
                for (JsonObject a : airports()) {
                    for (JsonElement t : a.getAsJsonArray("terminals")) {
                        JsonObject terminal = pick(t.getAsJsonObject(), "terminalID", "terminalLinkID", "terminalName", "terminalDescription");
                        terminal.addProperty("airportIdent", s(a, "airportIdent"));
                        r.add(terminal);
                    }
                }
                return r;
            }
            case "Cursus_GetDeliveryAirportsVersion":
                return ok("value", num(data.getAsJsonObject("settings"), "deliveryAirportsVersion"));
            case "Cursus_GetDeliveryAirports":
                return ok("version", num(data.getAsJsonObject("settings"), "deliveryAirportsVersion"), "airports", data.get("deliveryAirports"));
            case "Cursus_GetAirlines":
                return ok("airlines", airlines());
            case "Cursus_GetAllCatalogVersions": {
                JsonArray r = new JsonArray();
                for (JsonObject a : airports()) { r.add(pick(a, "airportIdent", "grabAirportVersion")); }
                return ok("catalogVersions", r);
            }
            case "Cursus_GetDutyFreeLimitation": {
                JsonObject r = ok();
                copy(data.getAsJsonObject("dutyFree"), r);
                return r;
            }
            case "Cursus_GetStoreInventory": {
                JsonObject[] w = waypoint(s(p, "storeWaypointID"));
                if (w == null) { return ok("exception", "Store not found"); }
                JsonObject r = ok();
                copy(store(w[0], w[1], w[2], true), r);
                r.add("favorites", favouritesAt(email, s(p, "storeWaypointID")));
                r.add("promotions", account == null ? new JsonArray() : promotionsFor(account, s(p, "storeWaypointID")));
                return r;
            }
            case "Cursus_SaveCustomerFavorite": {
                JsonObject mine = favourites.computeIfAbsent(email.toLowerCase(Locale.US), k -> new JsonObject());
                String key = s(p, "storeWaypointID") + "/" + s(p, "inventoryItemID");
                JsonObject[] w = waypoint(s(p, "storeWaypointID"));
                JsonObject item = w == null ? null : find(w[1].getAsJsonObject("store").getAsJsonArray("inventoryItemMains"), "inventoryItemID", s(p, "inventoryItemID"));
                if (bool(p, "bSaveFavorite") && item != null) {
                    mine.add(key, o("storeWaypointID", s(p, "storeWaypointID"), "inventoryItemID", s(item, "inventoryItemID"), "inventoryItemName", s(item, "inventoryItemName")));
                } else {
                    mine.remove(key);
                }
                return favouritesAt(email, s(p, "storeWaypointID"));
            }
            case "Cursus_GetCustomerFavorite":
                return ok("airports", favouriteAirports(email));
            case "CursusPOS_CheckInventoryAvailability": {
                JsonObject[] w = waypoint(s(p, "storeWaypointID"));
                if (w == null) { return ok("exception", "Store not found"); }
                JsonObject store = store(w[0], w[1], w[2], false);
                if (!bool(store, "bStoreIsCurrentlyOpen")) { return ok("exception", s(store, "storeName") + " is closed right now."); }
                JsonObject item = find(w[1].getAsJsonObject("store").getAsJsonArray("inventoryItemMains"), "inventoryItemID", s(p, "inventoryItemID"));
                if (item != null && !available(item)) { return ok("exception", s(item, "inventoryItemName") + " is not available right now."); }
                return ok();
            }
            case "FA_AirlineFlightSchedulesResult":
            case "FAGetFlightStatus":
            case "FAGetFlightMap":
                return ok("flightSchedulesResults", flights(p, base));
            case "Cursus_PartnerDirect_Delivery_GetDeliveryLocations":
            case "Cursus_PartnerDirect_Delivery_GetDeliveryLocationLocalTime": {
                JsonObject[] w = waypoint(s(p, "waypointID"));
                if (w == null) { return ok("exception", "Store not found"); }
                JsonObject r = ok("deliveryProvider", s(w[1].getAsJsonObject("store"), "deliveryProvider"),
                        "originTimeLocal", localTime(w[0], "yyyy-MM-dd'T'HH:mm:ss"), "airportIdent", s(w[0], "airportIdent"));
                if (name.endsWith("GetDeliveryLocations")) {
                    JsonArray locations = new JsonArray();
                    for (JsonElement t : w[0].getAsJsonArray("terminals")) {
                        for (JsonElement g : t.getAsJsonObject().getAsJsonArray("waypoints")) {
                            if (s(g.getAsJsonObject(), "waypointTypeDescription").equals("GATE")) {
                                locations.add(o("location", s(g.getAsJsonObject(), "waypointDescription"), "locationType", "GATE",
                                        "waypointID", s(g.getAsJsonObject(), "waypointID"), "terminalDescription", s(t.getAsJsonObject(), "terminalDescription")));
                            }
                        }
                    }
                    r.add("deliveryLocations", locations);
                }
                return r;
            }
            // ---- accounts
            case "Cursus_CustomerLoginCursusAccount_POST":
                if (account == null || !s(account, "password").equals(s(p, "password")) || s(account, "password").isEmpty()) {
                    return ok("exception", "The email or password is incorrect.");
                }
                return login(account);
            case "Cursus_GetCustomer":
            case "Cursus_GetCustomerQuickValidation":
                if (account == null) { return ok("exception", "No account for " + email, "success", false); }
                return view(account);
            case "Cursus_CustomerPasswordResetRequest":
                if (account == null) { return ok("exception", "No account for " + email); }
                // The reset code is only written to the log and kept nowhere, so no later call can
                // check it, unlike a reset flow where the mailed code is entered afterwards.
                log("MAIL to " + email + ": reset your password with code " + code());
                return ok("success", true);
            case "Cursus_CustomerSendVerificationRequestSMS_V2": {
                String code = code();
                smsCodes.put(digits(s(p, "mobilePhone")), code);
                log("SMS to " + s(p, "mobilePhoneCountry") + " " + s(p, "mobilePhone") + ": your verification code is " + code);
                return ok("success", true);
            }
            case "Cursus_CustomerValidateVerificationSMS": {
                String sent = smsCodes.get(digits(s(p, "mobilePhone")));
                boolean valid = sent != null && sent.equals(s(p, "validationCodeMobilePhone").trim());
                if (valid) { verifiedPhones.add(digits(s(p, "mobilePhone"))); }
                return ok("success", valid);
            }
            case "Cursus_CustomerCreateCursusAccount_POST":
            case "Cursus_CustomerAuthenticateFacebookV3": {
                boolean facebook = name.contains("Facebook");
                if (facebook && account == null && !s(p, "facebookUserID").isEmpty()) {
                    account = byField("facebookUserID", s(p, "facebookUserID"));
                }
                if (account != null && !facebook) { return ok("exception", "An account already exists for " + email); }
                if (account == null) {
                    if (email.isEmpty()) { return ok("exception", "An email address is required."); }
                    if (!verifiedPhones.contains(digits(s(p, "mobilePhone")))) { return ok("exception", "The mobile phone number has not been verified."); }
                    account = o("email", email, "password", s(p, "password"));
                    newAccount(account);
                    accounts.put(email.toLowerCase(Locale.US), account);
                    applyCode(account, s(p, "promotionAppDisplayID"));
                    log("account created: " + email);
                }
                for (String k : new String[]{"firstName", "lastName", "mobilePhone", "facebookUserID"}) {
                    if (!s(p, k).isEmpty()) { account.addProperty(k, s(p, k)); }
                }
                String country = s(p, facebook ? "phoneCountry" : "mobilePhoneCountry");
                if (!country.isEmpty()) { account.addProperty("phoneCountry", country); }
                return login(account);
            }
            case "Cursus_CustomerUpdateCursusAccount_POST":
                if (account == null) { return ok("exception", "No account for " + email); }
                for (String k : new String[]{"firstName", "lastName", "mobilePhone", "password"}) {
                    if (!s(p, k).isEmpty()) { account.addProperty(k, s(p, k)); }
                }
                if (!s(p, "mobilePhoneCountry").isEmpty()) { account.addProperty("phoneCountry", s(p, "mobilePhoneCountry")); }
                return view(account);
            case "Cursus_SaveAccountImage": {
                int bar = body.indexOf('|');
                JsonObject owner = bar < 0 ? null : accounts.get(body.substring(0, bar).toLowerCase(Locale.US));
                if (owner == null) { return ok("exception", "No account for this picture"); }
                owner.addProperty("customerImage", body.substring(bar + 1));
                return ok("success", true);
            }
            case "Cursus_SaveCustomerMessagePreference":
                if (account == null) { return ok("exception", "No account for " + email); }
                account.add("messagePreference", new JsonArray());
                if (bool(p, "bTextMessage")) {
                    account.getAsJsonArray("messagePreference").add(o("messageType", "SMS", "messageDelivery", s(account, "mobilePhone")));
                }
                if (bool(p, "bNotificationMessage")) {
                    account.getAsJsonArray("messagePreference").add(o("messageType", "NOTIFICATION", "messageDelivery", "Android:" + s(p, "notificationID")));
                }
                return ok("success", true);
            case "Cursus_GetCustomerMobilePhoneByFacebookV3": {
                JsonObject fb = byField("facebookUserID", s(p, "facebookUserID"));
                if (fb == null) { return ok("exception", "No account is linked to this Facebook user."); }
                return ok("email", s(fb, "email"), "mobilePhone", s(fb, "mobilePhone"), "mobilePhoneCountry", s(fb, "phoneCountry"));
            }
            case "Cursus_CheckForExistingFacebookEmail": {
                JsonObject fb = byField("facebookUserID", s(p, "facebookUserID"));
                return ok("success", fb != null, "value", fb == null ? "" : s(fb, "email"));
            }
            case "Cursus_PartnerLogin_POST": {
                if (s(p, "userToken").isEmpty() || email.isEmpty()) { return ok("exception", "The partner sent no user."); }
                boolean created = account == null;
                if (created) {
                    account = o("email", email, "password", "", "partnerUserToken", s(p, "userToken"));
                    newAccount(account);
                    accounts.put(email.toLowerCase(Locale.US), account);
                }
                for (String k : new String[]{"firstName", "lastName", "mobilePhone"}) {
                    if (!s(p, k).isEmpty()) { account.addProperty(k, s(p, k)); }
                }
                if (!s(p, "mobilePhoneCountry").isEmpty()) { account.addProperty("phoneCountry", s(p, "mobilePhoneCountry")); }
                JsonObject r = login(account);
                r.addProperty("initialLogin", created);
                return r;
            }
            case "Cursus_ConfirmPartnerCustomerCreated":
                if (account != null) { account.addProperty("partnerConfirmed", true); }
                return ok("success", account != null);
            case "Cursus_SaveCustomerPaymentMethod": {
                if (account == null) { return ok("exception", "No account for " + email); }
                String number = digits(s(p, "cardNumber"));
                String last4 = !s(p, "cardLastFour").isEmpty() ? s(p, "cardLastFour") : number.length() >= 4 ? number.substring(number.length() - 4) : "";
                JsonObject card = o("btCardToken", "card-" + UUID.randomUUID(), "cardType", s(p, "cardType"), "cardMaskedNumber", first6(s(p, "btNonce")) + "******" + last4,
                        "cardExpiration", s(p, "cardExpirationMonth") + " / " + s(p, "cardExpirationYear"), "cardDescription", s(p, "cardDescription"),
                        "cardHolderName", s(p, "cardHolderName"), "zipcode", s(p, "zipcode"));
                account.getAsJsonArray("braintrees").add(card);
                return ok("btCardToken", s(card, "btCardToken"), "braintrees", account.get("braintrees"));
            }
            case "Cursus_UpdateCustomerPaymentMethod":
            case "Cursus_DeleteCustomerPaymentMethod": {
                JsonObject card = account == null ? null : find(account.getAsJsonArray("braintrees"), "btCardToken", s(p, "btCardToken"));
                if (card == null) { return ok("exception", "Card not found"); }
                if (name.startsWith("Cursus_Delete")) {
                    account.getAsJsonArray("braintrees").remove(card);
                } else {
                    if (!s(p, "cardExpirationMonth").isEmpty()) {
                        card.addProperty("cardExpiration", s(p, "cardExpirationMonth") + " / " + s(p, "cardExpirationYear"));
                    }
                    for (String k : new String[]{"cardHolderName", "cardDescription", "zipcode"}) {
                        if (!s(p, k).isEmpty()) { card.addProperty(k, s(p, k)); }
                    }
                }
                return ok("braintrees", account.get("braintrees"));
            }
            case "Cursus_EULegalAcceptance":
            case "Cursus_SaveAirportMarketingMessageOptIn":
            case "Cursus_RegisterPushDevice":
            case "Cursus_SavePromptResponse":
            case "Cursus_Track_UpdateEmailByCustomerID":
            case "Cursus_Track_SaveTrackByCustomerID": {
                // These calls are only remembered, and nothing here reads the records back. A
                // later call of the same name for the same email or device replaces the earlier
                // record, and a registered push device, for example, never receives a
                // notification.
                p.remove("kobp");
                records.put(name + "/" + (email.isEmpty() ? s(p, "deviceUniqueKey") : email.toLowerCase(Locale.US)), p);
                return ok("success", true);
            }
            case "Cursus_Track_SaveCreateCustomerID": {
                String id = "T" + (nextId++);
                p.addProperty("customerID", id);
                records.put(name + "/" + s(p, "deviceUniqueKey"), p);
                return ok("customerID", id, "deviceUniqueKey", s(p, "deviceUniqueKey"));
            }
            // ---- promotions
            case "Cursus_ValidatePromotion": {
                JsonObject promo = find(data.getAsJsonArray("promotions"), "promotionCode", s(p, "promotionCode").trim().toUpperCase(Locale.US));
                String store = s(p, "storeWaypointID");
                if (promo == null || (!s(promo, "storeWaypointID").isEmpty() && !store.isEmpty() && !store.equals(s(promo, "storeWaypointID")))) {
                    return ok("exception", "The promotion code is not valid.", "promotions", new JsonArray());
                }
                promo = promotion(promo, email);
                if (bool(p, "isAppliedToAccount") && account != null) { addPromotion(account, promo); }
                JsonArray r = new JsonArray();
                r.add(promo);
                return ok("promotions", r);
            }
            case "Cursus_GetCustomerPromotions":
                return ok("promotions", account == null ? new JsonArray() : promotionsFor(account, s(p, "storeWaypointID")));
            case "Cursus_RemoveEmployeePromotion":
                if (account == null) { return ok("exception", "No account for " + email); }
                removePromotions(account, true);
                account.addProperty("isAirEmployee", false);
                return ok("success", true);
            // ---- cart and orders
            case "Cursus_GetShoppingCartTaxFee":
                return price(p, account);
            case "Cursus_GetCartReorderStatus":
                return reorder(p);
            case "Cursus_SaveOrderV3":
            case "Cursus_SaveGuestCheckoutOrderV3_WithEncryption":
                return saveOrder(p, account, name.contains("Guest"), base);
            case "Cursus_SaveHoldOrderToActiveOrderV3": {
                JsonObject order = ownOrder(email, s(p, "orderID"));
                if (order == null || !bool(order, "bHoldOrder")) { return ok("exception", "There is no held order " + s(p, "orderID") + ".", "success", false); }
                if (!charge(order, num(order, "totalCost"), s(order, "btCardToken"))) {
                    return ok("exception", "The payment was declined.", "success", false);
                }
                order.addProperty("bHoldOrder", false);
                order.addProperty("orderStatus", 0);
                order.addProperty("deliveryDateUTC", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a", Locale.US).format(new Date()));
                return o("success", true, "exception", "", "orderID", s(order, "orderID"));
            }
            case "Cursus_CancelHoldOrder": {
                JsonObject order = ownOrder(email, s(p, "orderID"));
                if (order == null || !bool(order, "bHoldOrder")) { return o("exception", "Only a held order can be cancelled.", "success", false); }
                order.addProperty("bHoldOrder", false);
                order.addProperty("orderStatus", 3);
                return o("success", true, "exception", "");
            }
            case "Cursus_GetOrderHistoryV2":
            case "Cursus_GetOrderHistoryV3":
            case "Cursus_GetActiveOrderHistoryV3":
            case "Cursus_GetOrderHistoryByOrderArrayV3":
            case "GetActiveOrderHistoryV3_LocalOrderHistory":
                return history(name, p, email);
            case "Cursus_SendCustomerOrderConfirmation": {
                JsonObject order = findOrder(s(p, "orderID"));
                if (order == null) { return ok("exception", "Order not found"); }
                String to = s(order, "email");
                log("MAIL to " + to + (bool(p, "bExpensifyCC") ? " (cc expense inbox)" : "") + ": receipt for order " + s(order, "orderID")
                        + ", total " + money(order, num(order, "totalCost")));
                return ok("success", true);
            }
            case "Cursus_SaveOrderTipping":
            case "Cursus_SaveOrderNoTipping": {
                JsonObject order = ownOrder(email, s(p, "orderID"));
                if (order == null) { return ok("exception", "Order not found"); }
                double tip = name.equals("Cursus_SaveOrderTipping") ? num(p, "tipAmount") : 0;
                if (tip > 0 && !charge(order, tip, s(p, "btCardToken"))) { return ok("exception", "The payment was declined."); }
                order.addProperty("orderTip", tip);
                order.addProperty("tipAmount", tip);
                order.addProperty("tipPercentage", num(p, "tipPercentage"));
                return ok("success", true);
            }
            case "Cursus_SaveOrderStarRating": {
                JsonObject order = ownOrder(email, s(p, "orderID"));
                if (order == null) { return ok("exception", "Order not found"); }
                order.addProperty("storeRating", s(p, "storeRating"));
                order.addProperty("storeOrderRating", s(p, "storeRating"));
                order.addProperty("storeComment", s(p, "storeComment"));
                order.addProperty("storeOrderComment", s(p, "storeComment"));
                return ok("success", true);
            }
            case "Cursus_GetJourneyByStartWaypointToEndWaypointV10":
            case "Cursus_GetJourneyByStartWaypointToMiddleWaypointToEndWaypoint":
            case "Cursus_GetJourneyByLatitudeLongitudeToEndWaypointV10":
            case "Cursus_GetJourneyByLatitudeLongitudeToMiddleWaypointToEndWaypointV10":
                // The latitude/longitude variants ignore the coordinates: all four names end in
                // journey(p), which reads only the airport and the waypoint descriptions.
                return journey(p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- airports and stores

    private List<JsonObject> airports() {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement a : data.getAsJsonArray("airports")) { r.add(a.getAsJsonObject()); }
        return r;
    }

    private JsonObject summary(JsonObject airport) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : airport.entrySet()) {
            if (!e.getKey().equals("terminals")) { r.add(e.getKey(), e.getValue().deepCopy()); }
        }
        return r;
    }

    private JsonElement airport(String ident, String base, String email) {
        JsonObject airport = find(data.getAsJsonArray("airports"), "airportIdent", ident.toUpperCase(Locale.US));
        if (airport == null) { throw new IllegalArgumentException("The airport " + ident + " is not served."); }
        JsonObject settings = data.getAsJsonObject("settings");
        JsonObject r = ok("GrabPRODBaseURL", base + "api/", "GrabPRODImageURL", base, "GrabSTAGEBaseURL", base + "api/", "GrabSTAGEImageURL", base);
        for (String k : new String[]{"iWebServiceTimeoutSeconds", "iWebServiceTimeoutLONGSeconds", "geoFenceAirportProximity", "geoFenceRadius"}) {
            r.add(k, settings.get(k));
        }
        r.addProperty("euVATDisclaimer", s(airport, "euVATDisclaimer"));
        JsonArray all = new JsonArray();
        for (JsonObject a : airports()) { all.add(summary(a)); }
        r.add("cursusAirports", all);
        // the filter screen's cuisines: for each category type a "Show All" row, then each kind of store at the airport
        JsonArray categories = new JsonArray();
        for (String type : new String[]{"FOOD", "RETAIL", "SERVICES"}) {
            categories.add(o("categoryType", type, "categoryDescription", "Show All"));
            for (JsonElement t : airport.getAsJsonArray("terminals")) {
                for (JsonElement w : t.getAsJsonObject().getAsJsonArray("waypoints")) {
                    if (!w.getAsJsonObject().has("store")) { continue; }
                    JsonObject c = w.getAsJsonObject().getAsJsonObject("store").getAsJsonArray("categories").get(0).getAsJsonObject();
                    if (s(c, "categoryType").equals(type) && find(categories, "categoryDescription", s(c, "categoryDescription")) == null) {
                        categories.add(pick(c, "categoryType", "categoryDescription", "categoryImageName"));
                    }
                }
            }
        }
        r.add("categories", categories);
        JsonObject current = summary(airport);
        JsonArray terminals = new JsonArray();
        for (JsonElement t : airport.getAsJsonArray("terminals")) {
            JsonObject terminal = pick(t.getAsJsonObject(), "terminalID", "terminalLinkID", "terminalName", "terminalDescription");
            JsonArray waypoints = new JsonArray();
            for (JsonElement w : t.getAsJsonObject().getAsJsonArray("waypoints")) {
                JsonObject waypoint = w.getAsJsonObject().deepCopy();
                waypoint.addProperty("terminalDescription", s(terminal, "terminalDescription"));
                waypoint.addProperty("terminalID", s(terminal, "terminalID"));
                if (waypoint.has("store")) {
                    waypoint.addProperty("waypointTypeDescription", "STORE");
                    waypoint.add("store", store(airport, w.getAsJsonObject(), terminal, false));
                    waypoint.add("postSecurity", waypoint.getAsJsonObject("store").get("postSecurity"));
                    pois(waypoint);
                }
                waypoints.add(waypoint);
            }
            terminal.add("waypoints", waypoints);
            terminals.add(terminal);
        }
        current.add("terminals", terminals);
        r.add("currentAirport", current);
        return r;
    }

    private static void pois(JsonObject waypoint) {
        JsonArray ids = new JsonArray();
        ids.add(o("provider", "LOCUS_LABS", "poiID", s(waypoint, "poiID")));
        ids.add(o("provider", "POINTR", "poiID", s(waypoint, "poiID")));
        waypoint.add("poiIDs", ids);
    }

    /** {airport, waypoint, terminal} of a store, by its waypoint id. */
    private JsonObject[] waypoint(String waypointId) {
        for (JsonObject a : airports()) {
            for (JsonElement t : a.getAsJsonArray("terminals")) {
                JsonObject w = find(t.getAsJsonObject().getAsJsonArray("waypoints"), "waypointID", waypointId);
                if (w != null && w.has("store")) { return new JsonObject[]{a, w, t.getAsJsonObject()}; }
            }
        }
        return null;
    }

    /** The store as served: its data plus the derived fields; with the menu (filled in) or without it. */
    private JsonObject store(JsonObject airport, JsonObject waypoint, JsonObject terminal, boolean withMenu) {
        JsonObject src = waypoint.getAsJsonObject("store");
        JsonObject store = new JsonObject();
        for (String k : new String[]{"bStoreLocal", "bStoreDelivery", "bStoreTaxFree", "bStoreItemLimitations", "bEmployeeItems", "postSecurity"}) {
            store.addProperty(k, false);
        }
        store.addProperty("bShowCalorieDisplay", "US".equals(s(airport, "grabDataCenter")));
        store.addProperty("bShowCalorieCount", "US".equals(s(airport, "grabDataCenter")));
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (!e.getKey().equals("inventoryItemMains") && !e.getKey().equals("inventoryTitles")) { store.add(e.getKey(), e.getValue().deepCopy()); }
        }
        int items = src.getAsJsonArray("inventoryItemMains").size();
        store.addProperty("storeMenuItemsCount", items);
        store.addProperty("storeWaypointID", s(waypoint, "waypointID"));
        store.addProperty("storeWaypointDescription", s(waypoint, "waypointDescription"));
        store.addProperty("storeWaypointLatitude", s(waypoint, "waypointLatitude"));
        store.addProperty("storeWaypointLongitude", s(waypoint, "waypointLongitude"));
        store.addProperty("poiID", s(waypoint, "poiID"));
        store.addProperty("terminalDescription", s(terminal, "terminalDescription"));
        store.addProperty("airportIdent", s(airport, "airportIdent"));
        store.addProperty("nearestGate", s(src, "nearGate"));
        store.addProperty("GMTOffset", s(airport, "GMTOffset"));
        store.addProperty("localStartTimeToday", s(src, "open"));
        store.addProperty("localEndTimeToday", s(src, "close"));
        SimpleDateFormat gmt = new SimpleDateFormat("h:mm a", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        store.addProperty("serverTimeGMT", gmt.format(new Date()));
        int now = minutes(localTime(airport, "h:mm a"));
        int open = minutes(s(src, "open"));
        int close = minutes(s(src, "close"));
        boolean isOpen = !bool(src, "temporarilyClosed") && now >= open && now <= close;
        store.addProperty("bStoreIsCurrentlyOpen", isOpen);
        store.addProperty("bStoreIsOpeningSoon", !isOpen && !bool(src, "temporarilyClosed") && open > now && open - now <= 60);
        store.addProperty("bStoreIsClosingSoon", isOpen && close - now <= 30);
        if (!store.has("primaryCategory")) {
            store.addProperty("primaryCategory", s(src.getAsJsonArray("categories").get(0).getAsJsonObject(), "categoryDescription"));
        }
        if (withMenu) {
            JsonArray titles = src.getAsJsonArray("inventoryTitles").deepCopy();
            store.add("inventoryTitles", titles);
            JsonArray menu = new JsonArray();
            int order = 1;
            for (JsonElement e : src.getAsJsonArray("inventoryItemMains")) {
                menu.add(item(airport, store, titles, e.getAsJsonObject(), order++));
            }
            store.add("inventoryItemMains", menu);
        }
        return store;
    }

    private JsonObject item(JsonObject airport, JsonObject store, JsonArray titles, JsonObject src, int order) {
        JsonObject item = o("quantity", 0, "specialNotes", "", "inventoryUpsaleItem", false, "bSpecialNotes", true, "bRetailInStock", true,
                "bRetailPurchasable", true, "bTaxFree", false, "bRetailItemLimitation", false, "bRetailBanner", false, "inventoryFeature", false,
                "inventoryFeatureItem", false, "inventoryOrder", String.valueOf(order), "inventoryItemImageName", "");
        copy(src, item);
        JsonArray subs = item.has("inventoryItemSubs") ? item.getAsJsonArray("inventoryItemSubs") : new JsonArray();
        item.add("inventoryItemSubs", subs);
        if (subs.size() == 0) {
            // an item sold in one size has one sub carrying its price
            JsonObject only = o("inventoryItemSubID", s(item, "inventoryItemID") + "-1", "inventoryItemSubName", s(item, "inventoryItemName"), "cost", num(item, "cost"));
            if (item.has("calorieCount")) { only.add("calorieCount", item.get("calorieCount")); }
            subs.add(only);
        }
        for (int i = 0; i < subs.size(); i++) {
            JsonObject sub = subs.get(i).getAsJsonObject();
            sub.addProperty("inventoryItemID", s(item, "inventoryItemID"));
            sub.addProperty("selected", i == 0);
            sub.addProperty("inventoryOrder", String.valueOf(i + 1));
            sub.addProperty("calorieDisplay", sub.has("calorieCount") ? num(sub, "calorieCount") + " cal" : "");
        }
        if (!item.has("cost")) { item.addProperty("cost", subs.size() > 0 ? num(subs.get(0).getAsJsonObject(), "cost") : 0); }
        item.addProperty("costDisplay", money(airport, num(item, "cost")));
        item.addProperty("calorieDisplay", item.has("calorieCount") ? num(item, "calorieCount") + " cal" : "");
        item.addProperty("taxRate", bool(store, "bStoreTaxFree") || bool(item, "bTaxFree") ? 0 : num(airport, "taxRate"));
        item.addProperty("inventoryItemAvailable", available(src) && bool(store, "bStoreIsCurrentlyOpen"));
        JsonArray itemTitles = new JsonArray();
        JsonObject title = find(titles, "inventoryTitleID", s(src, "inventoryTitleID"));
        if (title != null) { itemTitles.add(pick(title, "inventoryTitleID", "inventoryTitleDescription")); }
        item.add("inventoryTitles", itemTitles);
        item.addProperty("inventoryItemStartTime", "/Date(" + Math.max(1, minutes(s(store, "localStartTimeToday"))) * 60000L + "+0000)/");
        item.addProperty("inventoryItemEndTime", "/Date(" + Math.max(1, minutes(s(store, "localEndTimeToday"))) * 60000L + "+0000)/");
        if (!item.has("inventoryItemAttributeTypeIDs")) { item.add("inventoryItemAttributeTypeIDs", new JsonArray()); }
        JsonObject moc = item.has("inventoryMainOptionChoice") ? item.getAsJsonObject("inventoryMainOptionChoice") : new JsonObject();
        item.add("inventoryMainOptionChoice", moc);
        for (String[] k : new String[][]{{"choices", "inventoryChoices", "choiceGroupName"}, {"options", "inventoryOptions", "optionGroupName"}}) {
            if (!moc.has(k[0])) { moc.add(k[0], new JsonArray()); }
            for (JsonElement g : moc.getAsJsonArray(k[0])) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray(k[1])) {
                    c.getAsJsonObject().addProperty("selected", false);
                    c.getAsJsonObject().addProperty(k[2], s(g.getAsJsonObject(), k[2]));
                    if (!c.getAsJsonObject().has("calorieCount")) { c.getAsJsonObject().addProperty("calorieCount", 0); }
                }
            }
        }
        return item;
    }

    private static boolean available(JsonObject item) {
        return !item.has("bRetailInStock") || bool(item, "bRetailInStock");
    }

    private JsonArray airlines() {
        return data.getAsJsonArray("airlines").deepCopy();
    }

    private JsonArray flights(JsonObject p, String base) {
        String from = s(p, "airportIdentOfCurrentStore").isEmpty() ? s(p, "origin") : s(p, "airportIdentOfCurrentStore");
        String carrier = s(p, "carrierCode").isEmpty() ? s(p, "airlineCode") : s(p, "carrierCode");
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("flights")) {
            JsonObject f = e.getAsJsonObject();
            boolean byNumber = !s(p, "flightNumber").isEmpty() && s(f, "flightNumber").equals(s(p, "flightNumber").trim())
                    && (carrier.isEmpty() || carrier.equalsIgnoreCase(s(f, "airlineCodeIATA")));
            boolean byRoute = s(p, "flightNumber").isEmpty() && s(f, "destination").equalsIgnoreCase(s(p, "destination"));
            if ((from.isEmpty() || from.equalsIgnoreCase(s(f, "origin"))) && (byNumber || byRoute)) {
                JsonObject airline = find(data.getAsJsonArray("airlines"), "airlineCodeIATA", s(f, "airlineCodeIATA"));
                r.add(o("airlineCodeIATA", s(f, "airlineCodeIATA"), "airlineName", airline == null ? "" : s(airline, "airlineName"),
                        "airlineImage", airline == null ? "" : s(airline, "airlineImage"), "flightNumber", s(f, "flightNumber"),
                        "flightTimeDisplay", s(f, "departureTimeLocal"), "origin", s(f, "origin"), "destination", s(f, "destination"),
                        "airlineFlightInfoResult", o("gate_orig", s(f, "gate_orig"), "terminal_orig", s(f, "terminal_orig"),
                                "gate_info_origin_display", "Gate " + s(f, "gate_orig"))));
            }
        }
        return r;
    }

    private JsonObject journey(JsonObject p) {
        JsonObject airport = find(data.getAsJsonArray("airports"), "airportIdent", s(p, "airportIdent").toUpperCase(Locale.US));
        // No route is worked out. The answer lists only the start, middle and end descriptions
        // that were sent, in that order and without the empty ones; a request naming just a start
        // and an end gets two steps.
        if (airport == null) { return ok("exception", "The airport is not served."); }
        JsonArray steps = new JsonArray();
        for (String k : new String[]{"startWaypointDescription", "middleWaypointDescription", "endWaypointDescription"}) {
            if (!s(p, k).isEmpty()) { steps.add(o("waypointDescription", s(p, k))); }
        }
        return ok("airportIdent", s(airport, "airportIdent"), "journeyLocations", steps);
    }

    // ---------------------------------------------------------------- accounts and promotions

    private void newAccount(JsonObject account) {
        account.addProperty("customerID", "C" + (nextId++));
        for (String k : new String[]{"firstName", "lastName", "mobilePhone", "phoneCountry", "facebookUserID", "customerImage", "password"}) {
            if (!account.has(k)) { account.addProperty(k, ""); }
        }
        account.addProperty("friendShareCode", (s(account, "email").replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase(Locale.US) + (nextId % 1000));
        account.addProperty("isAirEmployee", false);
        account.addProperty("initialLogin", true);
        for (String k : new String[]{"messagePreference", "promotions"}) { account.add(k, new JsonArray()); }
        if (!account.has("braintrees")) { account.add("braintrees", new JsonArray()); }
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject a : accounts.values()) {
            if (!value.isEmpty() && value.equals(s(a, field))) { return a; }
        }
        return null;
    }

    private JsonObject view(JsonObject account) {
        JsonObject r = ok();
        copy(account, r);
        r.remove("password");
        r.remove("partnerUserToken");
        // the payment processor's client token for tokenizing a card to save (CursusPaymentAddCard)
        r.addProperty("clientToken", "client-" + UUID.randomUUID());
        return r;
    }

    /** The login answer: the account with fresh tokens; initialLogin only the first time. */
    private JsonObject login(JsonObject account) {
        // The tokens are fresh random values stored on the account, but no call here checks them:
        // every service call finds its account by the email it sends.
        account.addProperty("accessToken", UUID.randomUUID().toString());
        account.addProperty("tokenSecret", UUID.randomUUID().toString());
        JsonObject r = view(account);
        account.addProperty("initialLogin", false);
        return r;
    }

    private void applyCode(JsonObject account, String code) {
        if (code.isEmpty()) { return; }
        JsonObject promo = find(data.getAsJsonArray("promotions"), "promotionCode", code.trim().toUpperCase(Locale.US));
        JsonObject friend = byField("friendShareCode", code.trim().toUpperCase(Locale.US));
        if (promo == null && friend != null) { promo = find(data.getAsJsonArray("promotions"), "promotionCode", "WELCOME5"); }
        if (promo != null) { addPromotion(account, promotion(promo, s(account, "email"))); }
    }

    private JsonObject promotion(JsonObject promo, String email) {
        JsonObject r = o("storeWaypointID", "", "promotionConfirmMsgImage", "", "promotionTypeDescription", s(promo, "promotionDescription"));
        copy(promo, r);
        r.addProperty("promotionEmail", email);
        return r;
    }

    private void addPromotion(JsonObject account, JsonObject promo) {
        if (find(account.getAsJsonArray("promotions"), "promotionCode", s(promo, "promotionCode")) == null) {
            account.getAsJsonArray("promotions").add(promo);
        }
        if (s(promo, "promotionTypeCode").equals("EMPLOYEE")) { account.addProperty("isAirEmployee", true); }
    }

    private static void removePromotions(JsonObject account, boolean employee) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("promotions")) {
            if (s(e.getAsJsonObject(), "promotionTypeCode").equals("EMPLOYEE") != employee) { kept.add(e); }
        }
        account.add("promotions", kept);
    }

    private static JsonArray promotionsFor(JsonObject account, String store) {
        JsonArray r = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("promotions")) {
            String only = s(e.getAsJsonObject(), "storeWaypointID");
            if (only.isEmpty() || store.isEmpty() || only.equals(store)) { r.add(e); }
        }
        return r;
    }

    private JsonArray favouritesAt(String email, String store) {
        JsonArray r = new JsonArray();
        JsonObject mine = favourites.get(email.toLowerCase(Locale.US));
        if (mine != null) {
            for (Map.Entry<String, JsonElement> e : mine.entrySet()) {
                if (store.isEmpty() || s(e.getValue().getAsJsonObject(), "storeWaypointID").equals(store)) { r.add(e.getValue()); }
            }
        }
        return r;
    }

    private JsonArray favouriteAirports(String email) {
        JsonArray r = new JsonArray();
        for (JsonObject airport : airports()) {
            JsonArray stores = new JsonArray();
            for (JsonElement t : airport.getAsJsonArray("terminals")) {
                for (JsonElement w : t.getAsJsonObject().getAsJsonArray("waypoints")) {
                    JsonObject waypoint = w.getAsJsonObject();
                    JsonArray items = waypoint.has("store") ? favouritesAt(email, s(waypoint, "waypointID")) : new JsonArray();
                    if (items.size() == 0) { continue; }
                    String storeName = s(waypoint.getAsJsonObject("store"), "storeName");
                    for (JsonElement i : items) {
                        JsonObject item = i.getAsJsonObject();
                        item.addProperty("storeName", storeName);
                        item.addProperty("storeWaypointLatitude", s(waypoint, "waypointLatitude"));
                        item.addProperty("storeWaypointLongitude", s(waypoint, "waypointLongitude"));
                        for (String k : new String[]{"airportIdent", "airportName", "city", "grabAirportVersion"}) { item.add(k, airport.get(k)); }
                    }
                    stores.add(o("storeName", storeName, "storeWaypointID", s(waypoint, "waypointID"),
                            "terminalDescription", s(t.getAsJsonObject(), "terminalDescription"), "favoriteItems", items));
                }
            }
            if (stores.size() > 0) {
                r.add(o("airportIdent", s(airport, "airportIdent"), "airportName", s(airport, "airportName"), "city", s(airport, "city"),
                        "grabAirportVersion", airport.get("grabAirportVersion"), "storeWaypoint", stores));
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- cart pricing and orders

    /** Prices the cart from the store's own menu: subtotal, discount, tax, fees and total. */
    private JsonObject price(JsonObject p, JsonObject account) {
        JsonObject[] w = waypoint(s(p, "storeWaypointID"));
        if (w == null) { return ok("exception", "Store not found"); }
        JsonObject airport = w[0];
        JsonObject store = store(airport, w[1], w[2], true);
        JsonArray menu = store.getAsJsonArray("inventoryItemMains");
        double subtotal = 0;
        double taxable = 0;
        JsonArray exceptions = new JsonArray();
        JsonArray lines = new JsonArray();
        JsonArray items = p.has("inventoryItems") ? p.getAsJsonArray("inventoryItems") : new JsonArray();
        for (JsonElement e : items) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = find(menu, "inventoryItemID", s(line, "inventoryItemID"));
            if (item == null || !bool(item, "inventoryItemAvailable")) {
                exceptions.add(o("exception", "Not available", "exceptionType", "ITEM_UNAVAILABLE", "inventoryItemID", s(line, "inventoryItemID"),
                        "inventoryItemName", item == null ? s(line, "inventoryItemName") : s(item, "inventoryItemName")));
                continue;
            }
            JsonObject sub = find(item.getAsJsonArray("inventoryItemSubs"), "inventoryItemSubID", s(line, "inventoryItemSubID"));
            double each = sub != null ? num(sub, "cost") : num(item, "cost");
            JsonArray mods = line.has("modifiers") ? line.getAsJsonArray("modifiers") : new JsonArray();
            for (JsonElement m : mods) {
                JsonObject mod = m.getAsJsonObject();
                JsonObject moc = item.getAsJsonObject("inventoryMainOptionChoice");
                each += modifierCost(moc.getAsJsonArray("choices"), "inventoryChoices", "choiceID", s(mod, "choiceID"), "choiceCost")
                        + modifierCost(moc.getAsJsonArray("options"), "inventoryOptions", "optionID", s(mod, "optionID"), "optionCost");
            }
            double amount = each * Math.max(1, (int) num(line, "quantity"));
            subtotal += amount;
            taxable += amount * num(item, "taxRate");
        }
        subtotal = round(subtotal);
        JsonObject promo = null;
        String code = s(p, "promotionCode");
        if (!code.isEmpty() || num(p, "promotionID") > 0) {
            for (JsonElement e : data.getAsJsonArray("promotions")) {
                JsonObject candidate = e.getAsJsonObject();
                if (s(candidate, "promotionCode").equalsIgnoreCase(code) || (code.isEmpty() && num(candidate, "promotionID") == num(p, "promotionID"))) { promo = candidate; }
            }
        } else if (account != null) {
            for (JsonElement e : promotionsFor(account, s(p, "storeWaypointID"))) {
                if (promo == null || s(e.getAsJsonObject(), "promotionTypeCode").equals("EMPLOYEE")) { promo = e.getAsJsonObject(); }
            }
        }
        if (promo != null && !s(promo, "storeWaypointID").isEmpty() && !s(promo, "storeWaypointID").equals(s(p, "storeWaypointID"))) { promo = null; }
        double discount = 0;
        if (promo != null) {
            discount = s(promo, "promotionTypeCode").equals("AMOUNT") ? Math.min(num(promo, "promotionValue"), subtotal) : subtotal * num(promo, "promotionValue") / 100;
        }
        discount = round(discount);
        double taxesBefore = round(taxable);
        double taxes = subtotal == 0 ? 0 : round(taxable * (subtotal - discount) / subtotal);
        boolean delivery = bool(p, "deliverySelected") && bool(store, "bStoreDelivery");
        double deliveryFee = delivery ? num(store.getAsJsonObject("storeDelivery"), "deliveryFee") : 0;
        double fees = subtotal == 0 ? 0 : round(num(airport, "serviceFee") + deliveryFee);
        double total = round(subtotal - discount + taxes + fees);
        String[][] parts = {{"SUBTOTAL", "Subtotal"}, {"DISCOUNT", "Discount"}, {"TAX", "Tax"}, {"FEE", delivery ? "Service and delivery fee" : "Service fee"}, {"TOTAL", "Total"}};
        double[] amounts = {subtotal, -discount, taxes, fees, total};
        for (int i = 0; i < parts.length; i++) {
            if (amounts[i] != 0 || i == 0 || i == 4) {
                lines.add(o("OrderLineItemTypeIdentifier", parts[i][0], "ItemLabel", parts[i][1], "Amount", amounts[i], "AmountDisplay", money(airport, amounts[i])));
            }
        }
        String cartToken = UUID.randomUUID().toString();
        JsonObject upsell = null;
        for (JsonElement e : menu) {
            if (bool(e.getAsJsonObject(), "inventoryUpsaleItem") && find(items, "inventoryItemID", s(e.getAsJsonObject(), "inventoryItemID")) == null) { upsell = e.getAsJsonObject(); }
        }
        JsonObject r = ok("cartToken", cartToken, "clientToken", "client-" + cartToken, "subTotal", subtotal, "subTotalDisplay", money(airport, subtotal),
                "subTotalCostBeforeDiscount", subtotal, "subTotalCostBeforeDiscountDisplay", money(airport, subtotal), "discount", discount,
                "discountDisplay", money(airport, discount), "taxes", taxes, "taxesBeforeDiscount", taxesBefore, "taxesDisplay", money(airport, taxes),
                "taxRate", num(airport, "taxRate"), "orderFees", fees, "orderFeesDisplay", money(airport, fees), "deliveryFee", deliveryFee,
                "deliverySelected", delivery, "orderTotal", total, "orderTotalDisplay", money(airport, total), "orderLineItems", lines,
                "cartExceptions", exceptions, "bCostTaxFeeProvidedByPOS", false, "isoCurrencyCode", s(airport, "isoCurrencyCode"),
                "isoCountryCode", s(airport, "isoCountryCode"), "originTimeLocal", localTime(airport, "yyyy-MM-dd'T'HH:mm:ss"),
                "storeName", s(store, "storeName"), "prepTimeMin", (int) num(store, "prepTimeMin"), "prepTimeMax", (int) num(store, "prepTimeMax"),
                "upsaleInventoryItemID", upsell == null ? "" : s(upsell, "inventoryItemID"), "addOnItems", new JsonArray(), "upsaleItems", new JsonArray(),
                "promotionDetails", promo == null ? new JsonArray() : single(promo));
        r.add("promotionApplied", promo);
        return r;
    }

    private static double modifierCost(JsonArray groups, String list, String idKey, String id, String costKey) {
        if (id.isEmpty() || groups == null) { return 0; }
        for (JsonElement g : groups) {
            JsonObject found = find(g.getAsJsonObject().getAsJsonArray(list), idKey, id);
            if (found != null) { return num(found, costKey); }
        }
        return 0;
    }

    private JsonObject reorder(JsonObject p) {
        JsonObject[] w = waypoint(s(p, "storeWaypointID"));
        if (w == null) { return ok("exception", "Store not found", "bOrderRepeatable", false, "bOrderPartial", false); }
        JsonObject store = store(w[0], w[1], w[2], true);
        JsonArray items = new JsonArray();
        int missing = 0;
        JsonArray requested = p.has("inventoryItems") ? p.getAsJsonArray("inventoryItems") : new JsonArray();
        for (JsonElement e : requested) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            JsonObject item = find(store.getAsJsonArray("inventoryItemMains"), "inventoryItemID", s(line, "inventoryItemID"));
            boolean ok = item != null && bool(item, "inventoryItemAvailable");
            missing += ok ? 0 : 1;
            line.addProperty("inventoryItemAvailable", ok);
            if (line.has("modifiers")) {
                for (JsonElement m : line.getAsJsonArray("modifiers")) { m.getAsJsonObject().addProperty("modAvailable", ok); }
            }
            items.add(line);
        }
        JsonObject r = ok("airportIdent", s(w[0], "airportIdent"), "storeWaypointID", s(store, "storeWaypointID"), "storeName", s(store, "storeName"),
                "nearGate", s(store, "nearGate"), "storePrepTime", s(store, "storePrepTime"), "storeID", s(store, "storeID"),
                "storeWaypointDescription", s(store, "storeWaypointDescription"), "inventoryItems", items,
                "bOrderRepeatable", missing == 0 && requested.size() > 0, "bOrderPartial", missing > 0 && missing < requested.size(),
                "sOrderPartialMessage", missing > 0 ? missing + " item(s) of this order are not available now." : "");
        r.add("inventoryItemMains", store.get("inventoryItemMains"));
        return r;
    }

    /** The first six digits the payment stand-in's nonce carries ("nonce-<first six>-<id>"), as a processor's vault tells them. */
    private static String first6(String nonce) {
        return nonce.matches("nonce-\\d{6}-.*") ? nonce.substring(6, 12) : "******";
    }

    private boolean charge(JsonObject order, double amount, String card) {
        // No processor is called and the card token is not looked up. The amount and card are only
        // logged, and the answer is the chargesPaid flag alone, whatever the amount.
        log("CHARGE " + money(order, amount) + " to " + (card.isEmpty() ? "the guest card" : card) + " for order " + s(order, "orderID")
                + ": " + (chargesPaid ? "paid" : "declined (billing stand-in: unpaid)"));
        return chargesPaid;
    }

    private JsonElement saveOrder(JsonObject p, JsonObject account, boolean guest, String base) {
        if (!guest && account == null) { return ok("exception", "Please sign in to place this order.", "success", false); }
        JsonObject priced = price(p, account);
        if (!s(priced, "exception").isEmpty()) { return priced; }
        if (priced.getAsJsonArray("cartExceptions").size() > 0) {
            return ok("exception", "Some items are not available.", "success", false, "cartExceptions", priced.get("cartExceptions"));
        }
        JsonObject[] w = waypoint(s(p, "storeWaypointID"));
        JsonObject store = store(w[0], w[1], w[2], true);
        if (!bool(store, "bStoreIsCurrentlyOpen")) { return ok("exception", s(store, "storeName") + " is closed right now.", "success", false); }
        String card = s(p, "btCardToken");
        if (!guest && num(priced, "orderTotal") > 0 && find(account.getAsJsonArray("braintrees"), "btCardToken", card) == null) {
            return ok("exception", "Please choose a saved card.", "success", false);
        }
        long now = System.currentTimeMillis();
        String id = String.valueOf(nextId++);
        JsonObject order = o("orderID", id, "posOrderID", "P" + id, "email", guest ? s(p, "email") : s(account, "email"),
                "customerID", account == null ? "" : s(account, "customerID"), "airportIdent", s(w[0], "airportIdent"), "currencySymbol", s(w[0], "currencySymbol"),
                "orderDateUTC", "/Date(" + now + "+0000)/", "orderDateDisplay", localTime(w[0], "MMM d, yyyy"), "orderTimeDisplay", localTime(w[0], "h:mm a"),
                "storeName", s(store, "storeName"), "storeID", s(store, "storeID"), "nearGate", s(store, "nearGate"), "storeWaypointID", s(store, "storeWaypointID"),
                "storeWaypointDescription", s(store, "storeWaypointDescription"), "storeWaypointLatitude", s(store, "storeWaypointLatitude"),
                "storeWaypointLongitude", s(store, "storeWaypointLongitude"), "poiID", s(store, "poiID"), "floorID", "0", "storePrepTime", s(store, "storePrepTime"),
                "storeComment", "", "storeRating", "0", "bHoldOrder", bool(p, "bHoldOrder"), "orderStatus", 0, "bStoreAvailable", true,
                "bOrderPartial", false, "bOrderRepeatable", true, "bRatingsSnackbarTitleOrderCompleteOn", true, "deliverySelected", bool(priced, "deliverySelected"),
                "storeDelivery", bool(store, "bStoreDelivery"), "deliveryLocation", s(p, "deliveryLocation"), "storePickupLocation", s(store, "storePickupLocation"),
                "orderReadyUTC", "/Date(" + (now + (long) num(store, "prepTimeMax") * 60000L) + "+0000)/",
                // a held order has no delivery time yet: the app's "1/1/1900" (home fences such orders' stores)
                "deliveryDateUTC", bool(p, "bHoldOrder") ? "1/1/1900 12:00:00 AM"
                        : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a", Locale.US).format(new Date(now + (long) num(store, "prepTimeMax") * 60000L)),
                "orderReadyTimeDisplay", localTime(w[0], "h:mm a", (long) num(store, "prepTimeMax") * 60000L),
                "helpMessage", "Questions about your order? Ask at the counter.", "grabMessage", "", "promotionMessage", "",
                "dorvoMexURL", base + "Maps/" + s(w[0], "airportIdent") + ".html", "storeMultiLocationCount", 1,
                "totalCost", num(priced, "orderTotal"), "btCardToken", card, "orderTip", 0, "tipAmount", 0);
        JsonArray display = new JsonArray();
        for (String k : new String[]{"activeOrderStatus", "orderDetail", "storeMap", "help", "rating"}) { display.add(k); }
        order.add("orderCardDisplayOrder", display);
        // the customer and the store as the app tells the host of a placed order (OrderHistory.normalizeOrder)
        order.add("store", o("storeName", s(store, "storeName")));
        for (String k : new String[]{"firstName", "lastName", "mobilePhone"}) { order.addProperty(k, s(account == null ? p : account, k)); }
        JsonArray lines = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("inventoryItems")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = find(store.getAsJsonArray("inventoryItemMains"), "inventoryItemID", s(line, "inventoryItemID"));
            JsonArray mods = new JsonArray();
            if (line.has("modifiers")) {
                for (JsonElement m : line.getAsJsonArray("modifiers")) {
                    JsonObject mod = m.getAsJsonObject().deepCopy();
                    mod.addProperty("modName", modifierName(item, mod));
                    mod.addProperty("modAvailable", true);
                    mods.add(mod);
                }
            }
            lines.add(o("inventoryItemID", s(line, "inventoryItemID"), "inventoryItemSubID", s(line, "inventoryItemSubID"), "inventoryItemName", s(item, "inventoryItemName"),
                    "quantity", String.valueOf(Math.max(1, (int) num(line, "quantity"))), "detailCost", String.valueOf(num(line, "cost")),
                    "additionalInstructions", s(line, "additionalInstructions"), "modifiers", mods));
        }
        order.add("inventoryItems", lines);
        order.add("costBreakdown", priced.get("orderLineItems"));
        if (!bool(p, "bHoldOrder") && num(priced, "orderTotal") > 0 && !charge(order, num(priced, "orderTotal"), guest ? s(p, "btNonce") : card)) {
            return ok("exception", "The payment was declined.", "success", false, "orderID", "");
        }
        orders.add(order);
        if (account != null && priced.get("promotionApplied").isJsonObject() && !s(priced.getAsJsonObject("promotionApplied"), "promotionTypeCode").equals("EMPLOYEE")) {
            removePromotions(account, false);
        }
        log("order " + id + " " + (bool(p, "bHoldOrder") ? "held" : "placed") + " at " + s(store, "storeName") + ", total " + money(w[0], num(priced, "orderTotal")));
        JsonObject r = ok("success", true, "cartExceptions", new JsonArray(), "innerException", "");
        copy(order, r);
        r.remove("btCardToken");
        return r;
    }

    private static String modifierName(JsonObject item, JsonObject mod) {
        if (item == null) { return ""; }
        JsonObject moc = item.getAsJsonObject("inventoryMainOptionChoice");
        for (String[] k : new String[][]{{"choices", "inventoryChoices", "choiceID", "choiceDescription"}, {"options", "inventoryOptions", "optionID", "optionDescription"}}) {
            for (JsonElement g : moc.getAsJsonArray(k[0])) {
                JsonObject found = find(g.getAsJsonObject().getAsJsonArray(k[1]), k[2], s(mod, k[2]));
                if (found != null) { return s(found, k[3]); }
            }
        }
        return "";
    }

    private JsonObject findOrder(String orderId) {
        for (JsonObject order : orders) {
            if (s(order, "orderID").equals(orderId)) { return order; }
        }
        return null;
    }

    private JsonObject ownOrder(String email, String orderId) {
        JsonObject order = findOrder(orderId);
        return order != null && (email.isEmpty() || s(order, "email").equalsIgnoreCase(email)) ? order : null;
    }

    private JsonObject history(String name, JsonObject p, String email) {
        List<JsonObject> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (String id : s(p, "arrOrderIDs").split("[,\\s\\[\\]\"]+")) { if (!id.isEmpty()) { ids.add(id); } }
        boolean byIds = name.contains("Array") || name.contains("Local");
        boolean active = name.contains("Active");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i);
            if (byIds ? !ids.contains(s(order, "orderID")) : !s(order, "email").equalsIgnoreCase(email) || email.isEmpty()) { continue; }
            if (active && !bool(order, "bHoldOrder") && num(order, "orderStatus") >= 2 && num(order, "orderStatus") != 4) { continue; }
            found.add(order);
        }
        int start = name.equals("Cursus_GetOrderHistoryV3") ? (int) num(p, "orderHistoryStartIndex") : 0;
        int count = name.equals("Cursus_GetOrderHistoryV3") ? (int) num(p, "orderHistoryRequestedNumberOfRecords") : found.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            JsonObject order = found.get(i).deepCopy();
            order.remove("btCardToken");
            // each line says whether the store sells it now, as buy-again needs
            JsonObject now = reorder(order);
            for (String k : new String[]{"inventoryItems", "bOrderRepeatable", "bOrderPartial", "sOrderPartialMessage"}) {
                if (now.has(k)) { order.add(k, now.get(k)); }
            }
            page.add(order);
        }
        JsonObject r = ok("orders", page, "orderHistoryStartIndex", start, "orderHistoryRequestedNumberOfRecords", count, "orderHistoryTotalNumberOfRecords", found.size());
        if (active) {
            r.addProperty("bSnackbarOn", page.size() > 0);
            r.add("pollingSeconds", data.getAsJsonObject("settings").get("pollingSeconds"));
        }
        return r;
    }

    // ---------------------------------------------------------------- the expense-report API

    private Object[] expense(String path, String auth, JsonObject p, String body, String base) {
        SimpleDateFormat expiry = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
        expiry.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expires = expiry.format(new Date(System.currentTimeMillis() + 3600000L));
        if (path.equals("/net2/oauth2/accesstoken.ashx")) {
            String cred = auth != null && auth.startsWith("Basic ") ? new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : ":";
            int colon = cred.indexOf(':');
            String user = colon < 0 ? cred : cred.substring(0, colon);
            String password = colon < 0 ? "" : cred.substring(colon + 1);
            for (JsonElement e : data.getAsJsonArray("expenseUsers")) {
                if (s(e.getAsJsonObject(), "user").equals(user) && s(e.getAsJsonObject(), "password").equals(password)) {
                    return new Object[]{200, o("Access_Token", token(user, UUID.randomUUID().toString(), expires))};
                }
            }
            return new Object[]{401, o("Error", o("Message", "Wrong user name or password."))};
        }
        if (path.equals("/net2/oauth2/getaccesstoken.ashx")) {
            for (Map.Entry<String, String[]> e : new ArrayList<>(expenseTokens.entrySet())) {
                if (e.getValue()[1].equals(s(p, "refresh_token"))) {
                    return new Object[]{200, o("Access_Token", token(e.getValue()[0], e.getValue()[1], expires))};
                }
            }
            return new Object[]{401, o("Error", o("Message", "Unknown refresh token."))};
        }
        if (path.equals("/api/v3.0/common/receipts")) {
            String[] token = auth != null && auth.startsWith("OAuth ") ? expenseTokens.get(auth.substring(6).trim()) : null;
            if (token == null || Long.parseLong(token[2]) < System.currentTimeMillis()) {
                return new Object[]{401, o("Error", o("Message", "The access token is not valid."))};
            }
            String id = "R" + (nextId++);
            records.put("receipt/" + id, JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
            log("expense receipt " + id + " filed for " + token[0] + ", cost " + records.get("receipt/" + id).get("cost"));
            return new Object[]{200, o("ID", id, "URI", base + "api/v3.0/common/receipts/" + id)};
        }
        return new Object[]{404, o("Error", o("Message", "Not found"))};
    }

    private JsonObject token(String user, String refresh, String expires) {
        String token = UUID.randomUUID().toString();
        expenseTokens.put(token, new String[]{user, refresh, String.valueOf(System.currentTimeMillis() + 3600000L)});
        return o("Token", token, "Refresh_Token", refresh, "Expiration_date", expires);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(Object... kv) {
        JsonObject r = o("exception", "");
        copy(o(kv), r);
        return r;
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) { r.add(k, com.google.gson.JsonNull.INSTANCE); }
            else if (v instanceof JsonElement) { r.add(k, (JsonElement) v); }
            else if (v instanceof Boolean) { r.addProperty(k, (Boolean) v); }
            else if (v instanceof Number) { r.addProperty(k, (Number) v); }
            else { r.addProperty(k, v.toString()); }
        }
        return r;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) { to.add(e.getKey(), e.getValue().deepCopy()); }
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) { if (from.has(k)) { r.add(k, from.get(k).deepCopy()); } }
        return r;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        if (array == null) { return null; }
        for (JsonElement e : array) {
            if (e.isJsonObject() && s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) { return e.getAsJsonObject(); }
        }
        return null;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static boolean bool(JsonObject o, String k) {
        return s(o, k).equalsIgnoreCase("true") || s(o, k).equals("1");
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String money(JsonObject airportOrOrder, double v) {
        String symbol = s(airportOrOrder, "currencySymbol");
        return (v < 0 ? "-" : "") + symbol + String.format(Locale.US, "%.2f", Math.abs(v));
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private String code() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private static String localTime(JsonObject airport, String pattern) {
        return localTime(airport, pattern, 0);
    }

    private static String localTime(JsonObject airport, String pattern, long plusMillis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(System.currentTimeMillis() + plusMillis + (long) (num(airport, "GMTOffset") * 3600000L)));
    }

    /** "h:mm a" to minutes after midnight. */
    private static int minutes(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return (int) (f.parse(time).getTime() / 60000L);
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** Command line: java backend.Backend [port] [data file]. */
    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099, args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in on " + backend.url() + "  (service calls: " + backend.url() + "api/<Name>)");
        Thread.currentThread().join();
    }
}
