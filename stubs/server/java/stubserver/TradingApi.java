// Stand-in for the trading server: balances, positions and orders. Orders are priced from the
// current quotes; marketable ones fill at once (market at the ask or bid), resting ones are
// checked on every quote tick. Fills move positions and cash and are streamed.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Access;
import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

class TradingApi {

    /** OrderType names by ordinal, as the app sends them. */
    private static final String[] ORDER_TYPES = {"Market", "Limit", "Stop", "StopLimit", "MARKETONCLOSE_ORDER_TYPE_ENUM",
            "WITHORWITHOUT_ORDER_TYPE_ENUM", "LIMITORBETTER_ORDER_TYPE_ENUM", "LIMITWITHORWITHOUT_ORDER_TYPE_ENUM",
            "ONBASIS_ORDER_TYPE_ENUM", "ONCLOSE_ORDER_TYPE_ENUM", "LIMITONCLOSE_ORDER_TYPE_ENUM", "FOREXC_ORDER_TYPE_ENUM",
            "PREVIOUSLYQUOTED_ORDER_TYPE_ENUM", "PREVIOUSLYINDICATED_ORDER_TYPE_ENUM", "Pegged", "FOREXF_ORDER_TYPE_ENUM",
            "FOREXG_ORDER_TYPE_ENUM", "FOREXH_ORDER_TYPE_ENUM", "FUNARI_ORDER_TYPE_ENUM", "TrailingStop",
            "TrailingStopLimit", "OneCancelOther", "OneTriggerOther", "External", "Enum_24", "GP2T"};
    private static final List<String> SUPPORTED = List.of("Market", "Limit", "Stop", "StopLimit", "TrailingStop", "TrailingStopLimit");
    /** TimeInForce names by ordinal. */
    private static final String[] DURATIONS = {"Day", "GoodTillCancel", "AtTheOpening", "ImmediateOrCancel", "FillOrKill",
            "GoodTillCrossing", "GoodTillDate", "Unknown7", "Unknown8", "Unknown9", "GoodTillTime"};
    private static final Map<String, Integer> STATUS_CODES = Map.ofEntries(Map.entry("New", 0), Map.entry("PartiallyFilled", 1),
            Map.entry("Filled", 2), Map.entry("DoneForDay", 3), Map.entry("Canceled", 4), Map.entry("PendingCancel", 6),
            Map.entry("Stopped", 7), Map.entry("Rejected", 8), Map.entry("Suspended", 9), Map.entry("PendingNew", 10),
            Map.entry("Expired", 12), Map.entry("PendingReplace", 14));
    private static final String[] TRAILING_TYPES = {"ABSOLUTE_ORDER_TRAILING", "PERCENTAGE_ORDER_TRAILING"};

    private final StubServer server;
    private final State state;
    private final Market market;
    private int ticks;

    TradingApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        this.market = server.market;
    }

    void register() {
        server.route("get-balance", Access.SIGNED_IN, c -> Json.obj("Attributes", balance(account(c))));
        server.route("get-positions", Access.SIGNED_IN, this::positions);
        server.route("get-orders-page", Access.SIGNED_IN, this::ordersPage);
        server.route("verify-order", Access.SIGNED_IN, this::verify);
        server.route("place-order", Access.SIGNED_IN, this::place);
        server.route("replace-order", Access.SIGNED_IN, this::replace);
        server.route("cancel-order", Access.SIGNED_IN, this::cancel);
    }

    private State.Account account(Call c) {
        State.Account a = state.accounts.get((int) Json.num(c.body, "accountId", -1));
        if (a == null || a.user != c.session.user) {
            throw new Fail(1, "Unknown account.");
        }
        return a;
    }

    private static boolean buys(int side) {
        return side == 0 || side == 9;
    }

    private static String sideName(int side) {
        return side == 0 ? "Buy" : side == 1 ? "Sell" : side == 4 ? "SellShort" : "BuyToCover";
    }

    private static String type(State.Order o) {
        return o.type >= 0 && o.type < ORDER_TYPES.length ? ORDER_TYPES[o.type] : "External";
    }

    // ---- balances and positions ----

    private List<JsonObject> balance(State.Account a) {
        double stockLong = 0, stockShort = 0, optionLong = 0, optionShort = 0, openPL = 0;
        for (State.Position p : a.positions.values()) {
            double value = market.quoted(p.sec).last * p.quantity * p.sec.contractSize();
            openPL += value - p.averageOpenPrice * p.quantity * p.sec.contractSize();
            if (p.sec.isOption()) {
                optionLong += Math.max(value, 0);
                optionShort += Math.min(value, 0);
            } else {
                stockLong += Math.max(value, 0);
                stockShort += Math.min(value, 0);
            }
        }
        double pending = pendingCash(a);
        double netLiquidity = a.cash + stockLong + stockShort + optionLong + optionShort;
        double optionMargin = -optionShort * 0.2;
        double margin = stockLong * 0.25 - stockShort * 0.3 + optionMargin;
        double excess = netLiquidity - margin;
        Object[] fields = {"accountId", String.valueOf(a.id), "username", a.user.login, "cash", a.cash,
                "availableCash", a.cash - pending, "pendingCash", pending, "availableToWithdraw", Math.max(0, a.cash - pending),
                "netLiquidity", netLiquidity, "equityTotal", netLiquidity, "stockValue", stockLong + stockShort,
                "optionValue", optionLong + optionShort, "stockLongMarketValue", stockLong, "stockShortMarketValue", stockShort,
                "optionLongMarketValue", optionLong, "optionShortMarketValue", optionShort, "maintenanceMargin", margin,
                "optionMaintenanceMargin", optionMargin, "excess", excess, "stockBuyingPower", 2 * excess,
                "optionBuyingPower", excess, "dayTradingBuyingPower", 4 * excess, "overnightBuyingPower", 2 * excess,
                "openPL", openPL, "closePL", a.realizedToday, "pendingOrdersCount", (double) activeOrders(a).size()};
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            Object value = fields[i + 1] instanceof Double ? Json.round((Double) fields[i + 1], 2) : fields[i + 1];
            list.add(Json.obj("Name", fields[i], "Value", value));
        }
        return list;
    }

    private List<State.Order> activeOrders(State.Account a) {
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : state.orders.values()) {
            if (o.account == a && o.status.equals("New")) {
                list.add(o);
            }
        }
        return list;
    }

    /** Cash held for resting buy orders. */
    private double pendingCash(State.Account a) {
        double pending = 0;
        for (State.Order o : activeOrders(a)) {
            pending += Math.max(0, cost(o, false));
        }
        return Json.round(pending, 2);
    }

    private JsonObject balanceUpdate(State.Account a) {
        return Json.obj("AccountId", a.id, "PendingOrdersCount", activeOrders(a).size(), "PendingCash", pendingCash(a),
                "CashBalance", Json.round(a.cash, 2), "Items", Json.arr(balance(a)).toString());
    }

    private JsonObject position(State.Account a, State.Position p) {
        Market.Sec s = market.quoted(p.sec);
        double size = s.contractSize();
        double marketValue = s.last * p.quantity * size;
        double costBasis = p.averageOpenPrice * p.quantity * size;
        double kept = Math.signum(p.quantity) == Math.signum(p.dayStartQuantity)
                ? Math.signum(p.quantity) * Math.min(Math.abs(p.quantity), Math.abs(p.dayStartQuantity)) : 0;
        double dailyCostBasis = (kept * p.dayStartPrice + (p.quantity - kept) * p.averageOpenPrice) * size;
        double gainDay = marketValue - dailyCostBasis + p.realizedToday;
        return Json.obj("Id", p.id, "AccountId", a.id, "SecurityId", s.id, "Signature", s.symbol, "Name", s.symbol,
                "Symbol", s.isOption() ? s.underlying.symbol : s.symbol, "CompanyName", s.description,
                "SecurityType", s.isOption() ? "Option" : "CommonStock", "Exchange", s.exchange, "Currency", "USD",
                "Quantity", p.quantity, "AverageOpenPrice", Json.round(p.averageOpenPrice, 4), "CostBasis", Json.round(costBasis, 2),
                "RealizedProfitLoss", Json.round(p.realized, 2), "ContractSize", size,
                "DailyCloseProfitLoss", Json.round(p.realizedToday, 2), "DailyCostBasis", Json.round(dailyCostBasis, 2),
                "MarketValue", Json.round(marketValue, 2), "GainOpen", Json.round(marketValue - costBasis, 2),
                "GainOpenPercents", costBasis == 0 ? 0.0 : Json.round((marketValue - costBasis) * 100 / Math.abs(costBasis), 2),
                "GainDay", Json.round(gainDay, 2),
                "GainDayPercents", dailyCostBasis == 0 ? 0.0 : Json.round(gainDay * 100 / Math.abs(dailyCostBasis), 2),
                "CreateDate", Json.date(p.created), "ModifyDate", Json.date(p.modified));
    }

    private Object positions(Call c) {
        State.Account a = account(c);
        List<JsonObject> list = new ArrayList<>();
        for (State.Position p : a.positions.values()) {
            list.add(position(a, p));
        }
        return list;
    }

    // ---- orders ----

    private Object ordersPage(Call c) {
        State.Account a = account(c);
        JsonElement statuses = c.body.get("orderStatuses");
        List<Integer> wanted = statuses == null || statuses.isJsonNull() ? null
                : List.of(Json.GSON.fromJson(statuses, Integer[].class));
        List<JsonObject> matching = new ArrayList<>();
        List<State.Order> all = new ArrayList<>(state.orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            State.Order o = all.get(i);
            if (o.account == a && (wanted == null || wanted.contains(STATUS_CODES.get(o.status)))) {
                matching.add(order(o, false));
            }
        }
        int size = (int) Math.max(1, Json.num(c.body, "pageSize", 15));
        int from = (int) Math.min(matching.size(), Json.num(c.body, "pageNumber", 0) * size);
        return Json.obj("OrderCount", matching.size(), "OrderStatuses", wanted,
                "Orders", matching.subList(from, Math.min(matching.size(), from + size)));
    }

    /** The Order form; streamed orders carry their legs as a JSON string. */
    JsonObject order(State.Order o, boolean streamed) {
        State.Leg first = o.legs.get(0);
        Market.Sec s = first.sec;
        boolean spread = o.legs.size() > 1;
        JsonObject json = Json.obj("Id", o.id, "AccountId", o.account.id, "SecurityId", spread && s.isOption() ? s.underlying.id : s.id,
                "Symbol", s.isOption() ? s.underlying.symbol : s.symbol, "Signature", spread ? null : s.symbol,
                "Name", spread && s.isOption() ? s.underlying.symbol : s.symbol, "SymbolDescription", s.description,
                "SecurityType", s.isOption() ? "Option" : "CommonStock", "Exchange", o.exchange, "Currency", "USD",
                "Side", sideName(first.side), "InitialType", type(o), "TimeInForce", DURATIONS[o.timeInForce],
                "ExtendedHours", o.extendedHours, "Quantity", o.quantity, "ExecutedQuantity", o.executed,
                "LeavesQuantity", o.status.equals("New") ? o.quantity - o.executed : 0.0,
                "Price", o.price == null ? 0.0 : o.price, "StopPrice", o.stopPrice, "AveragePrice", o.averagePrice,
                "Status", o.status, "ExecutionStatus", o.executionStatus, "Description", o.description,
                "CreateDate", Json.date(o.created), "Date", Json.date(o.transaction > 0 ? o.transaction : o.created),
                "TransactionDate", Json.date(o.transaction > 0 ? o.transaction : o.created), "ExpireDate", o.expireDate,
                "Comment", o.comment, "ExecInst", o.allOrNone ? "65536" : null);
        if (o.trailingAmount != null) {
            json.addProperty("TrailingStopAmount", streamed && o.trailingType == 1 ? o.trailingAmount * 100 : o.trailingAmount);
            json.addProperty("TrailingStopAmountType", TRAILING_TYPES[o.trailingType]);
        }
        if (o.limitOffset != null) {
            json.addProperty("TrailingLimitAmount", streamed && o.limitOffsetType == 1 ? o.limitOffset * 100 : o.limitOffset);
            json.addProperty("TrailingLimitAmountType", TRAILING_TYPES[o.limitOffsetType]);
        }
        List<JsonObject> legs = new ArrayList<>();
        for (int i = 0; spread && i < o.legs.size(); i++) {
            State.Leg leg = o.legs.get(i);
            legs.add(Json.obj("Id", o.id * 100 + i + 1, "ParentId", o.id, "AccountId", o.account.id, "SecurityId", leg.sec.id,
                    "Symbol", leg.sec.isOption() ? leg.sec.underlying.symbol : leg.sec.symbol, "Name", leg.sec.symbol,
                    "Signature", leg.sec.symbol, "SecurityType", leg.sec.isOption() ? "Option" : "CommonStock",
                    "Side", sideName(leg.side), "InitialType", type(o), "TimeInForce", DURATIONS[o.timeInForce],
                    "Quantity", leg.quantity, "ExecutedQuantity", leg.executed,
                    "LeavesQuantity", o.status.equals("New") ? leg.quantity - leg.executed : 0.0, "Price", 0.0,
                    "AveragePrice", leg.averagePrice, "Status", o.status, "ExecutionStatus", o.executionStatus,
                    "CreateDate", Json.date(o.created)));
        }
        json.add("Legs", streamed ? Json.tree(legs.isEmpty() ? "" : Json.arr(legs).toString()) : Json.arr(legs));
        return json;
    }

    /** An order from a TradeData body; not stored. */
    private State.Order draft(Call c) {
        State.Order o = new State.Order();
        o.account = account(c);
        JsonObject t = Json.child(c.body, "order");
        if (t == null) {
            throw new Fail(1, "The order is missing.");
        }
        o.id = Json.num(t, "Id", 0);
        JsonElement legs = t.get("Legs");
        List<JsonObject> legData = new ArrayList<>();
        if (legs != null && legs.isJsonArray() && legs.getAsJsonArray().size() > 0) {
            legs.getAsJsonArray().forEach(e -> legData.add(e.getAsJsonObject()));
        } else {
            legData.add(t);
        }
        long units = 0;
        for (JsonObject l : legData) {
            State.Leg leg = new State.Leg();
            leg.sec = market.get(Json.num(l, "SecurityId", -1));
            leg.side = (int) Json.num(l, "Side", 0);
            leg.quantity = Json.dbl(l, "Quantity", 0);
            o.legs.add(leg);
            units = gcd(units, Math.round(leg.quantity));
        }
        o.quantity = o.legs.size() > 1 ? units : o.legs.get(0).quantity;
        o.type = (int) Json.num(t, "Type", 0);
        o.timeInForce = (int) Math.min(Math.max(0, Json.num(t, "TimeInForce", 0)), DURATIONS.length - 1);
        o.price = type(o).equals("Limit") || type(o).equals("StopLimit") ? Json.dbl(t, "Price", 0) : null;
        o.stopPrice = type(o).startsWith("Stop") ? Json.dbl(t, "StopPrice", 0) : null;
        if (type(o).startsWith("Trailing")) {
            o.trailingAmount = Json.dbl(t, "TrailingStopAmount", 0);
            o.trailingType = (int) Math.min(1, Math.max(0, Json.num(t, "TrailingStopAmountType", 0)));
        }
        if (type(o).equals("TrailingStopLimit")) {
            o.limitOffset = Json.dbl(t, "TrailingLimitAmount", 0);
            o.limitOffsetType = (int) Math.min(1, Math.max(0, Json.num(t, "TrailingLimitAmountType", 0)));
        }
        String hours = Json.str(t, "ExtendedHours");
        o.extendedHours = hours == null || hours.isEmpty() ? "AUTO" : hours;
        o.comment = Json.str(t, "Comment");
        o.exchange = Json.str(t, "Exchange");
        o.expireDate = Json.str(t, "ExpireDate");
        o.allOrNone = t.has("AllOrNone") && t.get("AllOrNone").getAsBoolean();
        return o;
    }

    private static long gcd(long a, long b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /** Why the order can't go in (a VerifyOrderError name or a text), or null. */
    private String problem(State.Order o) {
        for (State.Leg leg : o.legs) {
            if (leg.sec == null) {
                return "Unknown security";
            }
            if (leg.quantity <= 0 || leg.quantity != Math.rint(leg.quantity)) {
                return "InvalidQuantity";
            }
        }
        if (!SUPPORTED.contains(type(o))) {
            return "Order type " + type(o) + " is not supported";
        }
        if (o.price != null && (o.legs.size() == 1 ? o.price <= 0 : o.price == 0)
                || o.stopPrice != null && o.stopPrice <= 0 || o.trailingAmount != null && o.trailingAmount <= 0
                || o.limitOffset != null && o.limitOffset < 0) {
            return "InvalidPrice";
        }
        double cost = cost(o, true) + commission(o);
        double power = Json.dbl(field(balance(o.account), o.legs.get(0).sec.isOption() ? "optionBuyingPower" : "stockBuyingPower"), "Value", 0)
                + (o.id > 0 && state.orders.containsKey(o.id) ? Math.max(0, cost(state.orders.get(o.id), true)) : 0);
        return cost > 0 && cost > power ? "InsufficientFunds" : null;
    }

    private static JsonObject field(List<JsonObject> fields, String name) {
        for (JsonObject f : fields) {
            if (name.equals(Json.str(f, "Name"))) {
                return f;
            }
        }
        return null;
    }

    /** Net cost: buys positive, sells negative; limit orders at their limit, others at the market. */
    private double cost(State.Order o, boolean atMarketIfNoLimit) {
        if (o.price != null && o.legs.size() > 1) {
            return o.price * o.quantity * o.legs.get(0).sec.contractSize();
        }
        double cost = 0;
        for (State.Leg leg : o.legs) {
            Market.Sec s = market.quoted(leg.sec);
            double price = o.price != null ? o.price : o.stopPrice != null && !atMarketIfNoLimit ? o.stopPrice
                    : buys(leg.side) ? s.ask : s.bid;
            cost += (buys(leg.side) ? 1 : -1) * price * leg.quantity * s.contractSize();
        }
        return Json.round(cost, 2);
    }

    private static double commission(State.Order o) {
        double commission = 0;
        for (State.Leg leg : o.legs) {
            commission += leg.sec.isOption() ? Math.max(1.0, 0.65 * leg.quantity) : 4.95 / o.legs.size();
        }
        return Json.round(commission, 2);
    }

    private Object verify(Call c) {
        State.Order o = draft(c);
        String problem = problem(o);
        List<JsonObject> quotes = new ArrayList<>();
        for (State.Leg leg : o.legs) {
            if (leg.sec != null) {
                JsonObject quote = market.quote(leg.sec);
                // A snapshot quote carries its time as a date, not as the streamed text.
                quote.addProperty("Date", Json.date(leg.sec.time));
                quotes.add(quote);
            }
        }
        double commission = problem == null ? commission(o) : 0;
        return Json.obj("Result", problem == null, "Cost", problem == null ? cost(o, true) : 0.0, "Commission", commission,
                "CommissionInfo", List.of(Json.obj("CommissionId", "Commission", "CommissionValue", commission)),
                "Quotes", quotes, "ErrorDescription", problem, "ErrorDescriptionArgs", problem == null ? null : List.of(detail(o, problem)));
    }

    /** The value a VerifyOrderError text names: the amount needed, the quantity or the price given. */
    private String detail(State.Order o, String problem) {
        switch (problem) {
            case "InsufficientFunds":
                return String.format(Locale.US, "%.2f needed", cost(o, true) + commission(o));
            case "InvalidQuantity":
                return String.valueOf(o.legs.get(0).quantity);
            case "InvalidPrice":
                return String.valueOf(o.price != null ? o.price : o.stopPrice != null ? o.stopPrice : o.trailingAmount);
            default:
                return problem;
        }
    }

    private Object place(Call c) {
        State.Order o = draft(c);
        String problem = problem(o);
        if (problem != null) {
            throw new Fail(1, problem);
        }
        o.id = state.nextId();
        o.created = System.currentTimeMillis();
        if (type(o).startsWith("Trailing")) {
            o.stopPrice = trailedStop(o, null);
        }
        state.orders.put(o.id, o);
        publishOrder(o);
        work(o, true);
        return o.id;
    }

    private State.Order activeOrder(Call c, long id) {
        State.Order o = state.orders.get(id);
        if (o == null || o.account != account(c)) {
            throw new Fail(1, "Unknown order " + id);
        }
        return o;
    }

    private Object replace(Call c) {
        State.Order changed = draft(c);
        State.Order o = activeOrder(c, changed.id);
        String problem = !o.status.equals("New") ? "The order is no longer active." : problem(changed);
        if (problem != null) {
            o.executionStatus = "Rejected";
            o.description = problem;
            publishOrder(o);
            o.executionStatus = o.status;
            throw new Fail(1, problem);
        }
        o.legs.clear();
        o.legs.addAll(changed.legs);
        o.quantity = changed.quantity;
        o.type = changed.type;
        o.timeInForce = changed.timeInForce;
        o.price = changed.price;
        o.stopPrice = type(o).startsWith("Trailing") ? trailedStop(changed, null) : changed.stopPrice;
        o.trailingAmount = changed.trailingAmount;
        o.trailingType = changed.trailingType;
        o.limitOffset = changed.limitOffset;
        o.limitOffsetType = changed.limitOffsetType;
        o.extendedHours = changed.extendedHours;
        o.comment = changed.comment;
        o.expireDate = changed.expireDate;
        o.allOrNone = changed.allOrNone;
        o.description = null;
        publishOrder(o);
        work(o, true);
        return o.id;
    }

    private Object cancel(Call c) {
        State.Order o = activeOrder(c, Json.num(c.body, "orderId", -1));
        if (!o.status.equals("New")) {
            throw new Fail(1, "The order is no longer active.");
        }
        o.status = o.executionStatus = "Canceled";
        o.transaction = System.currentTimeMillis();
        publishOrder(o);
        publishBalance(o.account);
        return o.id;
    }

    // ---- execution ----

    /** The stop of a trailing order, following the market from the given stop. */
    private Double trailedStop(State.Order o, Double stop) {
        State.Leg leg = o.legs.get(0);
        double last = market.quoted(leg.sec).last;
        double distance = o.trailingType != null && o.trailingType == 1 ? last * o.trailingAmount : o.trailingAmount;
        double next = Json.round(buys(leg.side) ? last + distance : last - distance, 2);
        return stop == null ? next : buys(leg.side) ? Math.min(stop, next) : Math.max(stop, next);
    }

    /** Per-unit price the market gives now: buys at the ask, sells at the bid. */
    private double marketPrice(State.Order o) {
        double net = 0;
        for (State.Leg leg : o.legs) {
            Market.Sec s = market.quoted(leg.sec);
            net += (buys(leg.side) ? s.ask : -s.bid) * leg.quantity / o.quantity;
        }
        return Json.round(o.legs.size() > 1 ? net : Math.abs(net), 2);
    }

    /** Fills the order when it is marketable; immediate-or-cancel orders that aren't are cancelled. */
    private void work(State.Order o, boolean justPlaced) {
        if (!o.status.equals("New")) {
            return;
        }
        String type = type(o);
        State.Leg first = o.legs.get(0);
        double last = market.quoted(first.sec).last;
        boolean buy = buys(first.side);
        if (type.startsWith("Trailing")) {
            o.stopPrice = trailedStop(o, o.stopPrice);
        }
        boolean triggered = o.stopPrice == null || (buy ? last >= o.stopPrice : last <= o.stopPrice);
        double price = marketPrice(o);
        Double limit = o.price;
        if (o.limitOffset != null) {
            double offset = o.limitOffsetType == 1 ? o.stopPrice * o.limitOffset : o.limitOffset;
            limit = Json.round(buy ? o.stopPrice + offset : o.stopPrice - offset, 2);
        }
        boolean marketable = triggered && (limit == null || (o.legs.size() > 1 || buy ? price <= limit : price >= limit));
        if (marketable) {
            fill(o);
        } else if (justPlaced && (o.timeInForce == 3 || o.timeInForce == 4)) {
            o.status = o.executionStatus = "Canceled";
            o.description = "Not marketable";
            o.transaction = System.currentTimeMillis();
            publishOrder(o);
        } else if (justPlaced) {
            publishBalance(o.account);
        }
    }

    private void fill(State.Order o) {
        long now = System.currentTimeMillis();
        State.Account a = o.account;
        double net = 0;
        for (State.Leg leg : o.legs) {
            Market.Sec s = market.quoted(leg.sec);
            double price = buys(leg.side) ? s.ask : s.bid;
            double delta = buys(leg.side) ? leg.quantity : -leg.quantity;
            leg.executed = leg.quantity;
            leg.averagePrice = price;
            net += delta * price / o.quantity;
            a.cash -= delta * price * s.contractSize();
            State.Position p = state.position(a, s);
            if (p.quantity == 0 || Math.signum(p.quantity) == Math.signum(delta)) {
                p.averageOpenPrice = (p.averageOpenPrice * Math.abs(p.quantity) + price * Math.abs(delta)) / Math.abs(p.quantity + delta);
            } else {
                double closed = Math.min(Math.abs(delta), Math.abs(p.quantity));
                double realized = closed * (price - p.averageOpenPrice) * Math.signum(p.quantity) * s.contractSize();
                p.realized += realized;
                p.realizedToday += realized;
                a.realizedToday += realized;
                if (Math.abs(delta) > Math.abs(p.quantity)) {
                    p.averageOpenPrice = price;
                }
            }
            p.quantity += delta;
            p.modified = now;
            server.streams.publish("Position", position(a, p), String.valueOf(a.id));
        }
        a.cash -= commission(o);
        o.executed = o.quantity;
        o.averagePrice = Json.round(o.legs.size() > 1 ? net : Math.abs(net), 4);
        o.status = o.executionStatus = "Filled";
        o.transaction = now;
        publishOrder(o);
        publishBalance(a);
    }

    private void publishOrder(State.Order o) {
        server.streams.publish("Order", order(o, true), String.valueOf(o.account.id));
    }

    private void publishBalance(State.Account a) {
        server.streams.publish("AccountBalance", balanceUpdate(a), String.valueOf(a.id));
    }

    List<JsonObject> snapshot(String key) {
        State.Account a = state.accounts.get(Integer.valueOf(key));
        return a == null ? List.of() : List.of(balanceUpdate(a));
    }

    /** Works resting orders against the new quotes; balances are streamed every 5 s. */
    void onTick() {
        for (State.Order o : new ArrayList<>(state.orders.values())) {
            work(o, false);
        }
        if (++ticks % 5 == 0) {
            for (String key : server.streams.subscribed("AccountBalance")) {
                if (key.matches("\\d+") && state.accounts.containsKey(Integer.valueOf(key))) {
                    publishBalance(state.accounts.get(Integer.valueOf(key)));
                }
            }
        }
    }
}
