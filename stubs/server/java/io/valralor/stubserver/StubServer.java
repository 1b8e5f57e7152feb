package io.valralor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the news API server (stubs/, README "Stand-ins"). Serves /api/v1/android/... of any
 * host on 127.0.0.1, routing on the path alone, with state in memory loaded from stubdata/ on the
 * class path (or stubs/server/data when run alone from the project folder). Answers are
 * {"result": ...} or {"error": {"message": ...}} with HTTP 200; unknown API paths get HTTP 404 with
 * an error; any other GET gets a plain HTML page (an article's url gives its page).
 * <p>
 * Public API: {@link #start()} (free port), {@link #port()}, {@link #url()}, {@link #stop()},
 * {@link #lastHeader(String)} (last value of a request header, any case),
 * {@link #pushRecords()} (X-ANDROID-UUID -> {token, type, unset}), {@link #main(String[])}
 * (port from args[0], default 8080). The QR path is /api/v1/android/qr/{categoryId}.
 */
public final class StubServer {

    private static final String API = "/api/v1/android/";
    private static final String GOOGLE_PREFIX = "stub-google-id-token:";

    private final HttpServer server;
    private final JsonElement settings = load("settings.json");
    private final Map<String, JsonObject> articles = byId(load("articles.json"), null);
    private final Map<String, JsonObject> issues = byId(load("issues.json"), "issue");
    private final Map<String, JsonObject> categories = byId(load("categories.json"), null);
    private final JsonObject matches = load("matches.json").getAsJsonObject();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<String>> carts = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Map<String, String>> pushRecords = new HashMap<>();
    private final Map<String, String> lastHeaders = new HashMap<>();

    private StubServer(int port) throws IOException {
        for (JsonElement u : load("users.json").getAsJsonArray())
            users.put(u.getAsJsonObject().get("email").getAsString(), u.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start() {
        return start(0);
    }

    private static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastHeader(String name) {
        return lastHeaders.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized Map<String, Map<String, String>> pushRecords() {
        Map<String, Map<String, String>> copy = new HashMap<>();
        pushRecords.forEach((uuid, record) -> copy.put(uuid, new HashMap<>(record)));
        return copy;
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + stub.url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        ex.getRequestHeaders().forEach((k, v) -> lastHeaders.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!path.startsWith(API)) {
            send(ex, 200, "text/html", page(path));
            return;
        }
        String[] p = path.substring(API.length()).split("/");
        if (p[0].equals("getSearch")) {
            String query = ex.getRequestURI().getRawQuery();
            send(ex, 200, "text/html", search(parse(query == null ? "" : query).getOrDefault("search", "")));
            return;
        }
        JsonObject answer = api(p, form, ex);
        if (answer == null)
            send(ex, 404, "application/json", error("unknown path " + path).toString());
        else
            send(ex, 200, "application/json", answer.toString());
    }

    private JsonObject api(String[] p, Map<String, String> form, HttpExchange ex) {
        String user = tokens.get(header(ex, "X-Authorized"));
        String id = p.length > 1 ? p[p.length - 1] : "";
        JsonObject article = articles.get(id);
        switch (p[0]) {
            case "getSettings":
                return result(settings);
            case "getArticle":
                return article == null ? error("article not found") : result(details(article));
            case "getRelatedArticles":
                if (article == null)
                    return error("article not found");
                JsonArray related = new JsonArray();
                for (JsonElement r : article.getAsJsonArray("related"))
                    related.add(details(articles.get(r.getAsString())));
                return result(related);
            case "getArticleId":
                for (JsonObject a : articles.values()) {
                    if (a.get("url").getAsString().equals(form.get("url"))) {
                        JsonObject found = new JsonObject();
                        found.addProperty("found", true);
                        found.add("article_id", a.get("id"));
                        return result(found);
                    }
                }
                JsonObject none = new JsonObject();
                none.addProperty("found", false);
                return result(none);
            case "login":
                JsonObject known = users.get(form.get("email"));
                if (known == null || !known.has("password")
                        || !known.get("password").getAsString().equals(form.get("password")))
                    return error("wrong email or password");
                return login(known);
            case "register":
                return register(form);
            case "passwordForgot":
                return users.containsKey(form.get("email"))
                        ? message("a link to reset your password was sent to " + form.get("email"))
                        : error("no account with email " + form.get("email"));
            case "logout":
                tokens.remove(header(ex, "X-Authorized"));
                return message("logged out");
            case "signInGoogle":
                String gToken = form.getOrDefault("gToken", "");
                String email = gToken.startsWith(GOOGLE_PREFIX) ? gToken.substring(GOOGLE_PREFIX.length()) : "";
                if (email.isEmpty())
                    return error("invalid google token");
                if (!users.containsKey(email))
                    users.put(email, obj("email", email, "first_name", email.split("@")[0], "last_name", ""));
                return login(users.get(email));
            case "cart":
                return user == null ? message("please log in") : result(obj("html", cartHtml(user)));
            case "addToCart":
            case "addToCartNew":
                if (user == null)
                    return message("please log in");
                carts.computeIfAbsent(user, k -> new ArrayList<>())
                        .add(p[0].equals("addToCart") ? "item " + id : p[1] + " " + id);
                return result(obj("message", "added to cart",
                        "trigger_cart", p[0].equals("addToCart") ? null : cartHtml(user)));
            case "favorites":
                return toggle(user, "category " + form.get("category_id"), form.get("action"), "favourite", "unfavourite");
            case "favoriteArticles":
                return toggle(user, "article " + form.get("article_id"), form.get("action"), "favorite", "unfavorite");
            case "getCategory":
                return categories.containsKey(id)
                        ? result(obj("url", categories.get(id).get("url").getAsString()))
                        : error("category not found");
            case "getIssue":
                return issues.containsKey(id) ? result(issues.get(id)) : message("issue not found");
            case "getIssues":
                return issuesHtml(id);
            case "openMatch":
            case "openRoster":
            case "openBoxScore":
                JsonObject pages = matches.getAsJsonObject(p[0]);
                return pages.has(id) ? result(obj("html", pages.get(id).getAsString())) : error("match " + id + " not found");
            case "setPushNotificationToken":
                String token = header(ex, "token");
                if (token == null)
                    return error("token missing");
                pushRecords.put(header(ex, "X-ANDROID-UUID"), new HashMap<>(Map.of("token", token,
                        "type", String.valueOf(header(ex, "type")),
                        "unset", String.valueOf("true".equals(header(ex, "unset"))))));
                return result(new JsonObject());
            case "qr":
                JsonObject c = categories.get(id);
                return c == null ? message("category " + id + " not found") : result(obj("url", c.get("url").getAsString(),
                        "type", c.get("type").getAsString(), "featured_image", c.get("featured_image").getAsString()));
            default:
                return null;
        }
    }

    private JsonObject register(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        String reason = null;
        for (String field : new String[]{"email", "password", "repeat_password", "first_name", "last_name"})
            if (reason == null && form.getOrDefault(field, "").trim().isEmpty())
                reason = field + " is required";
        if (reason == null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            reason = "email is not valid";
        if (reason == null && !form.get("password").equals(form.get("repeat_password")))
            reason = "passwords do not match";
        if (reason == null && users.containsKey(email))
            reason = "email already registered";
        if (reason == null)
            users.put(email, obj("email", email, "password", form.get("password"),
                    "first_name", form.get("first_name"), "last_name", form.get("last_name")));
        JsonObject answer = obj("message", reason == null ? "account created for " + email : reason);
        answer.addProperty("success", reason == null);
        return result(answer);
    }

    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("email").getAsString());
        JsonObject login = user.deepCopy();
        login.remove("password");
        login.addProperty("token", token);
        login.addProperty("message", "Welcome, " + user.get("first_name").getAsString());
        return result(login);
    }

    private JsonObject toggle(String user, String what, String action, String add, String remove) {
        if (user == null)
            return message("please log in");
        Set<String> set = favourites.computeIfAbsent(user, k -> new LinkedHashSet<>());
        if (add.equals(action)) {
            set.add(what);
            return message(what + " added to favourites");
        } else if (remove.equals(action)) {
            set.remove(what);
            return message(what + " removed from favourites");
        }
        return error("unknown action " + action);
    }

    private JsonObject issuesHtml(String publication) {
        StringBuilder list = new StringBuilder();
        for (JsonObject i : issues.values()) {
            if (!i.get("publication_id").getAsString().equals(publication))
                continue;
            JsonObject issue = i.getAsJsonObject("issue");
            list.append("<li><a href=\"#\" onclick=\"WAI.openIssue('").append(issue.get("id").getAsString())
                    .append("')\">").append(esc(issue.get("name").getAsString())).append("</a></li>");
        }
        return list.length() == 0 ? message("no issues found")
                : result(obj("html", "<html><body><h1>Issues</h1><ul>" + list + "</ul></body></html>"));
    }

    private String cartHtml(String user) {
        StringBuilder items = new StringBuilder();
        for (String item : carts.getOrDefault(user, List.of()))
            items.append("<li>").append(esc(item)).append("</li>");
        return "<html><body><h1>Cart</h1>" + (items.length() == 0 ? "<p>Your cart is empty</p>" : "<ul>" + items + "</ul>")
                + "</body></html>";
    }

    private String search(String term) {
        StringBuilder hits = new StringBuilder();
        for (JsonObject a : articles.values())
            if (a.get("title").getAsString().toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT)))
                hits.append(link(a));
        return "<html><head><meta charset=\"utf-8\"></head><body><h1>Search: " + esc(term) + "</h1>"
                + (hits.length() == 0 ? "<p>No articles found</p>" : "<ul>" + hits + "</ul>") + "</body></html>";
    }

    private String page(String path) {
        for (JsonObject a : articles.values())
            if (URI.create(a.get("url").getAsString()).getPath().equals(path))
                return "<html><head><meta charset=\"utf-8\"></head><body>" + a.get("html").getAsString() + "</body></html>";
        StringBuilder links = new StringBuilder();
        for (JsonObject a : articles.values())
            links.append(link(a));
        return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + esc(path) + "</h1><ul>" + links + "</ul></body></html>";
    }

    private static String link(JsonObject a) {
        return "<li><a href=\"" + a.get("url").getAsString() + "\">" + esc(a.get("title").getAsString()) + "</a></li>";
    }

    private static JsonObject details(JsonObject article) {
        JsonObject d = article.deepCopy();
        d.remove("related");
        return d;
    }

    private static JsonObject result(JsonElement result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.add("error", obj("message", message));
        return o;
    }

    private static JsonObject message(String message) {
        return result(obj("message", message));
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2)
            o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parse(String urlEncoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : urlEncoded.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, JsonObject> byId(JsonElement list, String inner) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            map.put((inner == null ? o : o.getAsJsonObject(inner)).get("id").getAsString(), o);
        }
        return map;
    }

    private static JsonElement load(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name);
        try (Reader r = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(Paths.get("stubs/server/data", name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
