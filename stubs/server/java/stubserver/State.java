// Stand-in for the trading server: what it keeps (users, sessions, accounts, watch lists,
// orders, positions, price alerts, strategies), loaded from its data files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class State {

    static final String[] CHANNELS = {"Push", "Sms", "Email"};
    static final String[] EVENTS = {"OrderExecution", "OrderOnReview", "OrderPlacement", "OrderReplacement",
            "OrderForReview", "PriceAlert", "RejectedAccountRequest", "ApprovedAccountRequestByClearing"};

    static class User {
        int id;
        String login, password, email, firstName, lastName;
        String pin, secretImage, personalPhrase;
        boolean pinRequired, agreementPending, passwordExpired;
        final List<Account> accounts = new ArrayList<>();
        JsonObject settings = new JsonObject();
        /** "channel/event" to "active" or "suspended". */
        final Map<String, String> notifications = new LinkedHashMap<>();
        final Set<String> playerIds = new LinkedHashSet<>();
    }

    static class Session {
        String id = UUID.randomUUID().toString();
        String ticket = UUID.randomUUID().toString().replace("-", "");
        User user;
        boolean pinDone;
        boolean active = true;
    }

    static class Account {
        int id;
        User user;
        double cash;
        double realizedToday;
        final Map<Long, Position> positions = new LinkedHashMap<>();
    }

    static class Position {
        long id;
        Market.Sec sec;
        double quantity, averageOpenPrice, realized, realizedToday;
        /** Quantity and price the position had at the start of the day. */
        double dayStartQuantity, dayStartPrice;
        long created, modified;
    }

    static class Leg {
        Market.Sec sec;
        int side;
        double quantity;
        double executed, averagePrice;
    }

    static class Order {
        long id;
        Account account;
        final List<Leg> legs = new ArrayList<>();
        /** Units of the order: shares or contracts for one leg, spreads for several. */
        double quantity;
        int type, timeInForce;
        Double price, stopPrice, trailingAmount, limitOffset;
        /** 0 absolute, 1 a fraction of the price. */
        Integer trailingType, limitOffsetType;
        String extendedHours, comment, exchange, expireDate;
        boolean allOrNone;
        String status = "New", executionStatus = "New", description;
        double executed, averagePrice;
        long created, transaction;
    }

    static class WatchList {
        long id;
        String name, description;
        int type;
        boolean readOnly;
        int userId;
        final List<Long> securities = new ArrayList<>();
    }

    static class Alert {
        long id;
        int userId;
        int state;
        long created;
        String operator, field;
        long securityId;
        double argument;
        long expiration;
    }

    static class Strategy {
        long id;
        User user;
        String signalName, ruleName;
        long created;
        boolean active = true;
        double quantity;
        final List<Market.Sec> securities = new ArrayList<>();
        final List<Signal> signals = new ArrayList<>();
    }

    static class Signal {
        long id;
        Market.Sec sec;
        double quantity, price, realized;
        boolean open = true;
        long date;
    }

    final Market market;
    final JsonObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, WatchList> watchLists = new LinkedHashMap<>();
    final Map<Long, Alert> alerts = new LinkedHashMap<>();
    final Map<Long, Strategy> strategies = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> audit = new ArrayList<>();
    /** The texts posted to the stand-in of the chat webhook (the app's slack_webhook_url). */
    final List<String> slackPosts = new ArrayList<>();
    final List<String> outbox = new ArrayList<>();
    private long nextId = 100;

    State(Market market, JsonObject data) {
        this.market = market;
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("SystemWatchlists")) {
            JsonObject o = e.getAsJsonObject();
            WatchList w = newWatchList(0, Json.str(o, "Name"), 1, o.getAsJsonArray("Symbols"));
            w.description = Json.str(o, "Description");
            w.readOnly = true;
        }
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(Json.str(o, "Login"), Json.str(o, "Password"), Json.str(o, "Email"),
                    Json.str(o, "FirstName"), Json.str(o, "LastName"));
            u.pin = Json.str(o, "Pin");
            u.secretImage = Json.str(o, "SecretImage");
            u.personalPhrase = Json.str(o, "PersonalPhrase");
            u.pinRequired = o.has("PinRequired") && o.get("PinRequired").getAsBoolean();
            u.agreementPending = o.has("AgreementPending") && o.get("AgreementPending").getAsBoolean();
            u.passwordExpired = o.has("PasswordExpired") && o.get("PasswordExpired").getAsBoolean();
            for (JsonElement a : o.getAsJsonArray("Accounts")) {
                JsonObject ao = a.getAsJsonObject();
                Account account = newAccount(u, ao.get("Id").getAsInt(), ao.get("Cash").getAsDouble());
                for (JsonElement p : ao.getAsJsonArray("Positions")) {
                    JsonObject po = p.getAsJsonObject();
                    Position position = position(account, market.bySymbol(Json.str(po, "Symbol")));
                    position.quantity = position.dayStartQuantity = po.get("Quantity").getAsDouble();
                    position.averageOpenPrice = po.get("AverageOpenPrice").getAsDouble();
                    position.dayStartPrice = position.sec.previousClose;
                    position.created = market.startTime - 30 * Market.DAY;
                }
            }
            setUpUser(u, o.getAsJsonArray("Watchlist"));
            for (JsonElement seeded : o.has("Alerts") ? o.getAsJsonArray("Alerts") : new JsonArray()) {
                JsonObject ao = seeded.getAsJsonObject();
                Alert a = new Alert();
                a.id = nextId();
                a.userId = u.id;
                a.state = ao.get("State").getAsInt();
                a.created = market.startTime - Market.DAY;
                a.field = Json.str(ao, "Field");
                a.operator = Json.str(ao, "Operator");
                a.securityId = market.bySymbol(Json.str(ao, "Symbol")).id;
                a.argument = ao.get("Argument").getAsDouble();
                a.expiration = market.startTime + ao.get("ExpiresInDays").getAsLong() * Market.DAY;
                alerts.put(a.id, a);
            }
        }
    }

    long nextId() {
        return ++nextId;
    }

    User newUser(String login, String password, String email, String firstName, String lastName) {
        User u = new User();
        u.id = users.size() + 1;
        u.login = login;
        u.password = password;
        u.email = email;
        u.firstName = firstName;
        u.lastName = lastName;
        for (String channel : CHANNELS) {
            for (String event : EVENTS) {
                u.notifications.put(channel + "/" + event, channel.equals("Sms") ? "suspended" : "active");
            }
        }
        users.put(login.toLowerCase(), u);
        return u;
    }

    Account newAccount(User u, int id, double cash) {
        Account a = new Account();
        a.id = id;
        a.user = u;
        a.cash = cash;
        u.accounts.add(a);
        accounts.put(id, a);
        return a;
    }

    /** A user's own watch list and strategies. */
    void setUpUser(User u, Iterable<JsonElement> watchlist) {
        newWatchList(u.id, "My list", 0, watchlist);
        for (JsonElement e : data.getAsJsonArray("Strategies")) {
            JsonObject o = e.getAsJsonObject();
            Strategy s = new Strategy();
            s.id = nextId();
            s.user = u;
            s.signalName = Json.str(o, "SignalName");
            s.ruleName = Json.str(o, "ExecutionRuleName");
            s.quantity = o.get("Quantity").getAsDouble();
            s.created = market.startTime - 3 * Market.DAY;
            for (JsonElement symbol : o.getAsJsonArray("Symbols")) {
                s.securities.add(market.bySymbol(symbol.getAsString()));
            }
            int history = o.has("History") ? o.get("History").getAsInt() : s.securities.size();
            for (int i = 0; i < history; i++) {
                Signal signal = new Signal();
                signal.id = nextId();
                signal.sec = s.securities.get(i % s.securities.size());
                signal.quantity = s.quantity;
                signal.price = market.candle(signal.sec, market.startTime - Market.DAY, Market.DAY)[1];
                signal.date = market.startTime - (history - i) * Market.DAY / 24;
                s.signals.add(signal);
            }
            strategies.put(s.id, s);
        }
    }

    WatchList newWatchList(int userId, String name, int type, Iterable<JsonElement> symbols) {
        WatchList w = new WatchList();
        w.id = nextId();
        w.userId = userId;
        w.name = name;
        w.type = type;
        for (JsonElement symbol : symbols) {
            w.securities.add(market.bySymbol(symbol.getAsString()).id);
        }
        watchLists.put(w.id, w);
        return w;
    }

    Position position(Account a, Market.Sec sec) {
        Position p = a.positions.get(sec.id);
        if (p == null) {
            p = new Position();
            p.id = nextId();
            p.sec = sec;
            p.created = p.modified = System.currentTimeMillis();
            a.positions.put(sec.id, p);
        }
        return p;
    }

    Session sessionByTicket(String ticket) {
        for (Session s : sessions.values()) {
            if (s.ticket.equals(ticket)) {
                return s;
            }
        }
        return null;
    }

    /** The next sign-in step: 1 enter PIN, 2 create PIN, 3 accept the terms, 4 new password, 0 done. */
    int step(Session s) {
        User u = s.user;
        if (!s.pinDone && (u.pin != null || u.pinRequired)) {
            return u.pin != null ? 1 : 2;
        }
        if (u.agreementPending) {
            return 3;
        }
        return u.passwordExpired ? 4 : 0;
    }

    // ---- wire forms ----

    JsonObject watchList(WatchList w) {
        List<JsonObject> list = new ArrayList<>();
        for (long id : w.securities) {
            list.add(market.security(market.get(id)));
        }
        return Json.obj("Id", w.id, "Name", w.name, "Description", w.description, "Type", w.type,
                "ReadOnly", w.readOnly, "UserId", w.userId, "SecurityList", list);
    }

    JsonObject alert(Alert a) {
        return Json.obj("Id", a.id, "UserId", a.userId, "State", a.state, "CreatedDate", Json.date(a.created),
                "Trigger", Json.obj("Operator", a.operator, "Field", a.field, "SecurityId", a.securityId,
                        "Argument", a.argument, "ExpirationDate", Json.date(a.expiration)));
    }

    /** The streamed form: the trigger's fields at top level. */
    JsonObject alertUpdate(Alert a) {
        return Json.obj("Id", a.id, "UserId", a.userId, "State", a.state, "CreatedDate", Json.date(a.created),
                "Operator", a.operator, "Field", a.field, "SecurityId", a.securityId, "Argument", a.argument,
                "ExpirationDate", Json.date(a.expiration));
    }

    JsonObject strategy(Strategy s) {
        return Json.obj("Session", Json.obj("Id", s.id), "SignalName", s.signalName, "ExecutionRuleName", s.ruleName,
                "CreateDate", s.created, "StrategyStatusType", s.active ? "StatusActive" : "StatusStopped");
    }

    JsonObject signal(Signal g) {
        return Json.obj("Id", g.id, "Symbol", g.sec.symbol, "SecurityId", g.sec.id, "Quantity", g.quantity,
                "Price", g.price, "Precision", 2, "Status", g.open ? "Open" : "Closed", "Date", Json.date(g.date),
                "RealizedProfitLoss", g.open ? null : String.valueOf(Json.round(g.realized, 2)));
    }
}
