// Stand-in for the trading server: sign-in and its steps, users, settings, notification
// subscriptions, feedback, audit, push ids, price alerts and strategies.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.StubServer.Access;
import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

class UserApi {

    /** The app numbers signal pages by its default page size (defaultOrdersPageSize). */
    private static final int SIGNALS_PAGE = 15;

    private final StubServer server;
    private final State state;
    private final Random random = new Random(7);
    String wsQuotes, wsData, wsQuotesBackup;
    private int ticks;

    UserApi(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.route("get-service-address", Access.OPEN, c -> server.baseUrl);
        server.route("get-application-settings", Access.OPEN, c -> server.appSettings());
        server.route("login", Access.OPEN, this::login);
        server.route("demo-registration", Access.OPEN, this::demoRegistration);
        server.route("registration", Access.OPEN, this::registration);
        server.route("recovery", Access.OPEN, this::recovery);
        server.route("enter-pin", Access.SIGNING_IN, this::enterPin);
        server.route("create-pin", Access.SIGNING_IN, this::createPin);
        server.route("accept-agreement", Access.SIGNING_IN, this::acceptAgreement);
        server.route("enter-new-password", Access.SIGNING_IN, this::enterNewPassword);
        server.route("logout", Access.SIGNING_IN, this::logout);
        server.route("change-password", Access.SIGNED_IN, this::changePassword);
        server.route("get-user-info", Access.SIGNED_IN, this::userInfo);
        server.route("update-user-info", Access.SIGNED_IN, this::updateUserInfo);
        server.route("audit", Access.SIGNED_IN, c -> {
            state.audit.add(Json.obj("UserId", c.session.user.id, "Type", Json.str(c.body, "auditType"),
                    "Time", System.currentTimeMillis()));
            return "OK";
        });
        server.route("one-signal-player-id", Access.SIGNED_IN, this::playerId);
        server.route("slack", Access.OPEN, c -> state.slackPosts.add(Json.str(c.body, "text")));
        server.route("get-settings", Access.SIGNED_IN, c -> c.session.user.settings.toString());
        server.route("update-settings", Access.SIGNED_IN, c -> {
            JsonObject settings = Json.child(c.body, "settings");
            c.session.user.settings = settings != null ? settings : new JsonObject();
            return "OK";
        });
        server.route("get-notification-subscriptions", Access.SIGNED_IN, this::notifications);
        server.route("update-notification-subscription", Access.SIGNED_IN, this::updateNotification);
        server.route("feedback", Access.SIGNED_IN, this::feedback);
        server.route("get-price-alerts", Access.SIGNED_IN, this::alerts);
        server.route("get-price-alert", Access.SIGNED_IN, c -> state.alert(alert(c, Json.child(c.body, "priceAlert"))));
        server.route("create-price-alert", Access.SIGNED_IN, this::createAlert);
        server.route("modify-price-alert", Access.SIGNED_IN, this::modifyAlert);
        server.route("get-strategies", Access.SIGNED_IN, this::strategies);
        server.route("get-signals", Access.SIGNED_IN, this::signals);
        server.route("stop-strategy", Access.SIGNED_IN, this::stopStrategy);
    }

    // ---- sign-in ----

    private Object login(Call c) {
        State.User u = state.users.get(String.valueOf(Json.str(c.body, "login")).toLowerCase());
        if (u == null || !u.password.equals(Json.str(c.body, "password"))) {
            throw authError("InvalidCredentials", "The user name or password is incorrect.");
        }
        State.Session s = new State.Session();
        s.user = u;
        state.sessions.put(s.id, s);
        return auth(c, s);
    }

    /** The Auth reply for the session's next step; its ticket goes in the envelope. */
    private JsonObject auth(Call c, State.Session s) {
        int step = state.step(s);
        State.User u = s.user;
        c.replyTicket = s.ticket;
        List<JsonObject> quotes = new ArrayList<>(List.of(Json.obj("URL", wsQuotes, "SessionId", s.id, "Type", "Quote")));
        if (wsQuotesBackup != null) {
            quotes.add(Json.obj("URL", wsQuotesBackup, "SessionId", s.id, "Type", "Backup"));
        }
        JsonObject auth = Json.obj("SessionId", s.id, "Ticket", s.ticket, "UserId", u.id, "AuthStep", step,
                "QuoteAddresses", quotes,
                "DataAddresses", List.of(Json.obj("URL", wsData, "SessionId", s.id, "Type", "Data")),
                "ExternalToken", "ext-" + s.ticket, "ExternalRefreshToken", "ref-" + s.ticket);
        if (step == 1) {
            auth.addProperty("PinLength", u.pin.length());
            auth.addProperty("SecretImage", u.secretImage);
            auth.addProperty("PersonalPhrase", u.personalPhrase);
        } else if (step == 2) {
            auth.addProperty("PinLength", 4);
        } else if (step == 3) {
            auth.add("Agreement", state.data.get("Agreement"));
        }
        return auth;
    }

    private static Fail authError(String key, String text) {
        return new Fail(3, text, Json.obj("Errors", List.of(Json.obj("Key", key, "Value", text))));
    }

    private void expectStep(Call c, int step) {
        if (state.step(c.session) != step) {
            throw authError("UnexpectedStep", "This sign-in step is not expected now.");
        }
    }

    private Object enterPin(Call c) {
        expectStep(c, 1);
        if (!c.session.user.pin.equals(Json.str(c.body, "pin"))) {
            throw authError("InvalidPin", "The PIN is incorrect.");
        }
        c.session.pinDone = true;
        return auth(c, c.session);
    }

    private Object createPin(Call c) {
        expectStep(c, 2);
        String pin = Json.str(c.body, "pin");
        if (pin == null || !pin.matches("\\d{4}")) {
            throw authError("InvalidPin", "The PIN must have 4 digits.");
        }
        State.User u = c.session.user;
        u.pin = pin;
        u.secretImage = Json.str(c.body, "secretImage");
        u.personalPhrase = Json.str(c.body, "personalPhrase");
        c.session.pinDone = true;
        return auth(c, c.session);
    }

    private Object acceptAgreement(Call c) {
        expectStep(c, 3);
        if (Json.num(c.body, "agreementId", -1) != state.data.getAsJsonObject("Agreement").get("Id").getAsLong()) {
            throw authError("UnknownAgreement", "These terms are not the current ones.");
        }
        c.session.user.agreementPending = false;
        return auth(c, c.session);
    }

    private Object enterNewPassword(Call c) {
        expectStep(c, 4);
        String password = Json.str(c.body, "password");
        checkNewPassword(c.session.user, password);
        c.session.user.password = password;
        c.session.user.passwordExpired = false;
        return auth(c, c.session);
    }

    private static String passwordProblem(State.User u, String password) {
        if (password == null || password.length() < 6) {
            return "The password must have at least 6 characters.";
        }
        return password.equals(u.password) ? "The new password must differ from the old one." : null;
    }

    private static void checkNewPassword(State.User u, String password) {
        String problem = passwordProblem(u, password);
        if (problem != null) {
            throw authError("InvalidPassword", problem);
        }
    }

    private Object logout(Call c) {
        c.session.active = false;
        state.sessions.remove(c.session.id);
        server.streams.publish("ActiveSession", Json.obj("IsActive", false), c.session.user.id + "@" + c.session.id);
        return "OK";
    }

    private Object changePassword(Call c) {
        State.User u = c.session.user;
        String password = Json.str(c.body, "newPassword");
        String error = !u.password.equals(Json.str(c.body, "oldPassword")) ? "WrongOldPassword"
                : password == null || password.length() < 6 ? "InvalidPasswordLength"
                : password.equals(u.password) ? "NewPasswordEqualsOld" : null;
        if (error == null) {
            u.password = password;
            u.passwordExpired = false;
        }
        return Json.obj("Changed", error == null, "Error", error);
    }

    // ---- accounts without a session ----

    private Object demoRegistration(Call c) {
        JsonObject demo = state.data.getAsJsonObject("Demo");
        String login = "demo" + (state.users.size() + 1);
        while (state.users.containsKey(login)) {
            login += "x";
        }
        String password = Long.toString(78364164096L + random.nextInt(Integer.MAX_VALUE), 36);
        State.User u = state.newUser(login, password, null, "Demo", "User");
        state.newAccount(u, 9000 + u.id, demo.get("Cash").getAsDouble());
        state.setUpUser(u, demo.getAsJsonArray("Watchlist"));
        return Json.obj("Login", login, "Password", password);
    }

    private Object registration(Call c) {
        JsonObject r = Json.child(c.body, "registrationRequest");
        String login = Json.str(r, "Login");
        String email = Json.str(r, "Email");
        if (login == null || login.isEmpty() || Json.str(r, "Password") == null || Json.str(r, "Password").isEmpty()) {
            throw new Fail(1, "Login and password are required.");
        }
        if (state.users.containsKey(login.toLowerCase())) {
            throw new Fail(7, "This user name is already in use.");
        }
        for (State.User other : state.users.values()) {
            if (email != null && email.equalsIgnoreCase(other.email)) {
                throw new Fail(4, "This e-mail is already in use.");
            }
        }
        State.User u = state.newUser(login, Json.str(r, "Password"), email, Json.str(r, "FirstName"), Json.str(r, "LastName"));
        u.pin = Json.str(r, "PIN");
        u.secretImage = Json.str(r, "SecretImage");
        u.personalPhrase = Json.str(r, "PersonalPhrase");
        JsonObject demo = state.data.getAsJsonObject("Demo");
        state.newAccount(u, 9000 + u.id, demo.get("Cash").getAsDouble());
        state.setUpUser(u, demo.getAsJsonArray("Watchlist"));
        return Json.obj("Login", login, "Password", u.password);
    }

    private Object recovery(Call c) {
        String email = Json.str(c.body, "email");
        for (State.User u : state.users.values()) {
            if (email != null && email.equalsIgnoreCase(u.email)) {
                state.outbox.add("To " + u.email + ": your user name is " + u.login);
                return "A recovery e-mail was sent to " + u.email;
            }
        }
        throw new Fail(5, "No user has this e-mail address.");
    }

    // ---- user ----

    private Object userInfo(Call c) {
        State.User u = c.session.user;
        List<JsonObject> accounts = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (State.Account a : u.accounts) {
            accounts.add(Json.obj("Id", a.id));
            ids.add(a.id);
        }
        return Json.obj("UserId", u.id, "FirstName", u.firstName, "LastName", u.lastName, "Accounts", accounts,
                "AccountIds", ids);
    }

    private Object updateUserInfo(Call c) {
        JsonObject user = Json.child(c.body, "user");
        c.session.user.firstName = Json.str(user, "FirstName");
        c.session.user.lastName = Json.str(user, "LastName");
        return "OK";
    }

    private Object playerId(Call c) {
        String id = Json.str(c.body, "playerId");
        if ("DELETE".equals(c.method)) {
            c.session.user.playerIds.remove(id);
        } else if (id != null) {
            c.session.user.playerIds.add(id);
        }
        return (long) c.session.user.playerIds.size();
    }

    private Object notifications(Call c) {
        List<JsonObject> list = new ArrayList<>();
        c.session.user.notifications.forEach((key, value) -> list.add(Json.obj("channel", key.split("/")[0],
                "notificationType", key.split("/")[1], "state", value)));
        return list;
    }

    private Object updateNotification(Call c) {
        JsonObject info = Json.child(c.body, "notificationInfo");
        String key = Json.str(info, "channel") + "/" + Json.str(info, "notificationType");
        String value = Json.str(info, "state");
        if (!c.session.user.notifications.containsKey(key) || !("active".equals(value) || "suspended".equals(value))) {
            throw new Fail(1, "Unknown notification subscription.");
        }
        c.session.user.notifications.put(key, value);
        return info;
    }

    private Object feedback(Call c) {
        JsonElement attachments = c.body.get("attachments");
        state.feedback.add(Json.obj("UserId", c.session.user.id, "Contacts", Json.str(c.body, "contacts"),
                "Subject", Json.str(c.body, "subject"), "Comment", Json.str(c.body, "comment"),
                "Device", Json.str(c.body, "device"),
                "Attachments", attachments != null && attachments.isJsonArray() ? attachments.getAsJsonArray().size() : 0));
        return "Feedback #" + state.feedback.size() + " received";
    }

    // ---- price alerts ----

    private Object alerts(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (State.Alert a : state.alerts.values()) {
            if (a.userId == c.session.user.id) {
                list.add(state.alert(a));
            }
        }
        return list;
    }

    private State.Alert alert(Call c, JsonObject priceAlert) {
        State.Alert a = state.alerts.get(Json.num(priceAlert, "Id", -1));
        if (a == null || a.userId != c.session.user.id) {
            throw new Fail(1, "Unknown price alert.");
        }
        return a;
    }

    private void setTrigger(State.Alert a, JsonObject trigger) {
        String operator = Json.str(trigger, "Operator");
        String field = Json.str(trigger, "Field");
        if (!"GTEQ".equals(operator) && !"LTEQ".equals(operator) || !List.of("Bid", "Ask", "Last").contains(field)
                || state.market.get(Json.num(trigger, "SecurityId", -1)) == null) {
            throw new Fail(1, "Invalid alert trigger.");
        }
        a.operator = operator;
        a.field = field;
        a.securityId = Json.num(trigger, "SecurityId", -1);
        a.argument = Json.dbl(trigger, "Argument", 0);
        a.expiration = Json.parseDate(Json.str(trigger, "ExpirationDate"));
    }

    private Object createAlert(Call c) {
        State.Alert a = new State.Alert();
        setTrigger(a, Json.child(c.body, "trigger"));
        a.id = state.nextId();
        a.userId = c.session.user.id;
        a.created = System.currentTimeMillis();
        state.alerts.put(a.id, a);
        publishAlert(a);
        return a.id;
    }

    private Object modifyAlert(Call c) {
        JsonObject priceAlert = Json.child(c.body, "priceAlert");
        State.Alert a = alert(c, priceAlert);
        setTrigger(a, Json.child(priceAlert, "Trigger"));
        a.state = (int) Json.num(priceAlert, "State", a.state);
        publishAlert(a);
        return a.id;
    }

    private void publishAlert(State.Alert a) {
        server.streams.publish("PriceAlerts", state.alertUpdate(a), String.valueOf(a.userId));
    }

    // ---- strategies ----

    private Object strategies(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (State.Strategy s : state.strategies.values()) {
            if (s.user == c.session.user) {
                list.add(state.strategy(s));
            }
        }
        return list;
    }

    private State.Strategy strategy(Call c) {
        State.Strategy s = state.strategies.get(Json.num(c.body, "sessionId", -1));
        if (s == null || s.user != c.session.user) {
            throw new Fail(1, "Unknown strategy.");
        }
        return s;
    }

    private Object signals(Call c) {
        State.Strategy s = strategy(c);
        int page = (int) Math.max(1, Json.num(c.body, "pageNumber", 1));
        List<JsonObject> list = new ArrayList<>();
        for (int i = s.signals.size() - 1 - (page - 1) * SIGNALS_PAGE; i >= 0 && list.size() < SIGNALS_PAGE; i--) {
            list.add(state.signal(s.signals.get(i)));
        }
        return Json.obj("SignalsCount", s.signals.size(), "Signals", list);
    }

    private Object stopStrategy(Call c) {
        State.Strategy s = strategy(c);
        s.active = false;
        server.streams.publish("MarketScannerSessions", Json.obj("Id", String.valueOf(s.id),
                "StrategyStatusType", "StatusStopped"), String.valueOf(s.user.id));
        return s.id;
    }

    JsonObject strategyProfitLoss(State.Strategy s) {
        double realized = 0, unrealized = 0;
        for (State.Signal g : s.signals) {
            if (g.open) {
                unrealized += (g.sec.last - g.price) * g.quantity;
            } else {
                realized += g.realized;
            }
        }
        return Json.obj("RealizedProfitLoss", Json.round(realized, 2), "UnrealizedProfitLoss", Json.round(unrealized, 2));
    }

    List<JsonObject> snapshot(String key) {
        State.Strategy s = state.strategies.get(Long.parseLong(key));
        return s == null ? List.of() : List.of(strategyProfitLoss(s));
    }

    /** Alerts fire when their quote field crosses; active strategies turn a signal every 15 s. */
    void onTick(long now) {
        for (State.Alert a : state.alerts.values()) {
            if (a.state != 0) {
                continue;
            }
            Market.Sec sec = state.market.quoted(state.market.get(a.securityId));
            double value = "Bid".equals(a.field) ? sec.bid : "Ask".equals(a.field) ? sec.ask : sec.last;
            if ("GTEQ".equals(a.operator) ? value >= a.argument : value <= a.argument) {
                a.state = 2;
                publishAlert(a);
            } else if (a.expiration > 0 && a.expiration < now) {
                a.state = 1;
                publishAlert(a);
            }
        }
        ticks++;
        for (State.Strategy s : state.strategies.values()) {
            if (s.active && ticks % 15 == 0) {
                State.Signal open = null;
                for (State.Signal g : s.signals) {
                    open = g.open && open == null ? g : open;
                }
                if (open != null) {
                    open.open = false;
                    open.realized = (open.sec.last - open.price) * open.quantity;
                    publishSignal(s, open);
                }
                State.Signal g = new State.Signal();
                g.id = state.nextId();
                g.sec = s.securities.get(s.signals.size() % s.securities.size());
                g.quantity = s.quantity;
                g.price = g.sec.last;
                g.date = now;
                s.signals.add(g);
                publishSignal(s, g);
            }
            if (ticks % 5 == 0) {
                server.streams.publish("StrategyProfitLoss", strategyProfitLoss(s), String.valueOf(s.id));
            }
        }
    }

    private void publishSignal(State.Strategy s, State.Signal g) {
        JsonObject frame = state.signal(g);
        frame.addProperty("Id", String.valueOf(g.id));
        frame.addProperty("ScannerSessionId", String.valueOf(s.id));
        server.streams.publish("ScannerAlert", frame, String.valueOf(s.id));
    }
}
