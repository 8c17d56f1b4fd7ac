/*
 * Stand-in for the app's backend, which can't be had here: the data side.
 *
 * Store loads /seed.json (cities, filter dictionaries, companies with schedules, galleries and
 * comments, promotions, posters, news, users, two HTML texts) and answers every endpoint from that
 * data plus the request, so nothing here is a canned reply. It also keeps what the app writes:
 * comments (shown by the next "company" reply), orders, users, profiles and issued tokens, all in
 * memory. Image paths in the seed are relative ("/img/x.png") and are made absolute with the
 * server's base URL; "empty.jpg" and absolute URLs are passed through. BackendServer does the
 * HTTP, the form decoding and the auth check, then calls answer() while holding the store's lock.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * answer() picks a private handler by method name, and each handler reads fields through the
 * lenient readers str, num, dbl and ids, which give null, a default or an empty list for missing
 * or mistyped values. The two writes, add_comment and neworder, go through once(), so an identical
 * body repeated within RETRY_WINDOW_MS gets the first cached reply and makes no second record.
 * Offset is a page number: the company list, full search and speed search return every page up to
 * it, while closest, posters and news return that page alone. Promotions use offset as an item
 * index instead.
 */
final class Store {

    /** An HTTP status plus the JSON body to send. */
    record Reply(int status, JsonObject body) {
        static Reply ok(JsonObject body) { return new Reply(200, body); }
        static Reply error(int status, String message) { return new Reply(status, msg(1, message)); }
    }

    static final int PAGE = 10; // the app's AppController.PER_PAGE
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final String[] DAYS_RU = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"};
    private static final long RETRY_WINDOW_MS = 60_000;

    private final String baseUrl;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> cities = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> kitchens = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> services = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> stations = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> types = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> comments = new HashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Object[]> recentWrites = new HashMap<>(); // body -> {time, reply}
    private final SecureRandom random = new SecureRandom();
    private int nextCommentId = 1, nextUserId = 1, nextOrderId = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        index("cities", cities);
        index("kitchens", kitchens);
        index("services", services);
        index("stations", stations);
        index("types", types);
        index("companies", companies);
        for (JsonObject c : companies.values()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : arr(c, "comments")) {
                JsonObject cm = e.getAsJsonObject().deepCopy();
                cm.addProperty("company_id", num(c, "id", 0));
                if (!cm.has("comment_id")) cm.addProperty("comment_id", num(cm, "id", 0));
                list.add(cm);
                nextCommentId = Math.max(nextCommentId, num(cm, "id", 0) + 1);
            }
            comments.put(num(c, "id", 0), list);
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.add(u);
            nextUserId = Math.max(nextUserId, num(u, "id", 0) + 1);
        }
    }

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : arr(seed, key)) into.put(num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
    }

    List<JsonObject> orders() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : orders) copy.add(o.deepCopy());
        return copy;
    }

    /** The user behind an issued token, or null. */
    JsonObject userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Dispatches one API call; user is the token's owner or null for anonymous callers. */
    Reply answer(String method, JsonObject r, JsonObject user) {
        switch (method) {
            case "companies": return companies(r);
            case "speed_search": return speedSearch(r);
            case "company": return company(r);
            case "closest_companies": return closest(r);
            case "all_city_filters": return filters(r);
            case "promotions": return promotions(r);
            case "promotion": return promotion(r);
            case "posters": return posters(r);
            case "news": return news(r);
            case "onenews": return oneNews(r);
            case "about_us": return text("about_us");
            case "how_to_work": return text("how_to_work");
            case "add_comment": return once(method, r, () -> addComment(r, user));
            case "neworder": return once(method, r, () -> newOrder(r, user));
            case "register": return register(r);
            case "login": return login(r);
            case "login_social": return loginSocial(r);
            case "update_user_info": return updateUser(r, user);
            default: return Reply.error(404, "unknown method");
        }
    }

    // ---------------------------------------------------------------- company lists

    private Reply companies(JsonObject r) {
        if (isFullSearch(r)) return fullSearch(r);
        int size = num(r, "count", 0) > 0 ? num(r, "count", 0) : PAGE;
        List<JsonObject> list = companiesOf(cityId(r));
        return companiesReply(upToPage(list, num(r, "offset", 0), size), lang(r), null);
    }

    private static boolean isFullSearch(JsonObject r) {
        for (String k : new String[]{"times", "coordinates", "kitchens", "services", "stations", "types"})
            if (r.has(k)) return true;
        return r.has("per_page") && !r.has("count");
    }

    /** Advanced search: every chosen id in each group, open in the asked window, online, nearest. */
    private Reply fullSearch(JsonObject r) {
        List<Integer> wantK = ids(r, "kitchens"), wantS = ids(r, "services"),
                wantSt = ids(r, "stations"), wantT = ids(r, "types");
        JsonObject times = obj(r, "times");
        JsonObject coords = obj(r, "coordinates");
        int city = num(r, "city_id", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : companies.values()) {
            if (city > 0 && num(c, "city_id", 0) != city) continue;
            if (!ids(c, "kitchen_ids").containsAll(wantK)) continue;
            if (!ids(c, "service_ids").containsAll(wantS)) continue;
            if (!ids(c, "type_ids").containsAll(wantT)) continue;
            if (!List.of(num(c, "station_id", 0)).containsAll(wantSt)) continue;
            if (times != null) {
                if (num(times, "is_online", 0) == 1 && num(c, "is_online", 0) != 1) continue;
                if (!openDuring(c, str(times, "selected_day"), str(times, "start_time"), str(times, "end_time")))
                    continue;
            }
            found.add(c);
        }
        Double lat = coords == null ? null : dbl(coords, "lat"), lon = coords == null ? null : dbl(coords, "lon");
        boolean nearest = coords != null && num(coords, "is_closest", 0) == 1 && lat != null && lon != null;
        if (nearest) found.sort(Comparator.comparingDouble(c -> distanceKm(c, lat, lon)));
        int size = num(r, "per_page", 0) > 0 ? num(r, "per_page", 0) : PAGE;
        return companiesReply(upToPage(found, num(r, "offset", 0), size), lang(r), nearest ? new double[]{lat, lon} : null);
    }

    private Reply speedSearch(JsonObject r) {
        String q = str(r, "search_string");
        List<JsonObject> found = new ArrayList<>();
        if (q != null && !q.isBlank()) {
            String needle = fold(q.trim());
            for (JsonObject c : companiesOf(cityId(r))) {
                StringBuilder hay = new StringBuilder(str(c, "name")).append('\n').append(str(c, "address"));
                for (int k : ids(c, "kitchen_ids")) {
                    JsonObject kd = kitchens.get(k);
                    if (kd != null) hay.append('\n').append(str(kd, "name")).append('\n').append(str(kd, "name_en"));
                }
                if (fold(hay.toString()).contains(needle)) found.add(c);
            }
        }
        if (found.isEmpty()) return Reply.ok(msg(1, "Нет заведений")); // no "companies": the app's no-match toast
        int size = num(r, "per_page", 0) > 0 ? num(r, "per_page", 0) : PAGE;
        return companiesReply(upToPage(found, num(r, "offset", 0), size), lang(r), null);
    }

    private Reply closest(JsonObject r) {
        int city = cityId(r);
        JsonObject centre = cities.get(city);
        Double lat = dbl(r, "lat"), lon = dbl(r, "lon");
        if (lon == null) lon = dbl(r, "lng");
        // Unknown position (absent or 0, as the app sends it): measure from the city centre.
        double la = lat == null || lat == 0 ? (centre == null ? 0 : dbl(centre, "latitude")) : lat;
        double lo = lon == null || lon == 0 ? (centre == null ? 0 : dbl(centre, "longitude")) : lon;
        List<JsonObject> list = new ArrayList<>(companiesOf(city));
        list.sort(Comparator.comparingDouble(c -> distanceKm(c, la, lo)));
        int size = num(r, "per_page", 0) > 0 ? num(r, "per_page", 0) : PAGE;
        return companiesReply(onePage(list, num(r, "offset", 0), size), lang(r), new double[]{la, lo});
    }

    private Reply companiesReply(List<JsonObject> list, String lang, double[] from) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            JsonObject s = summary(c, lang);
            if (from != null) s.addProperty("distance", Math.round(distanceKm(c, from[0], from[1]) * 100) / 100.0);
            out.add(s);
        }
        JsonObject o = msg(0, null);
        o.add("companies", out);
        return Reply.ok(o);
    }

    /** The fields of the app's Companies model. */
    private JsonObject summary(JsonObject c, String lang) {
        JsonObject s = new JsonObject();
        s.addProperty("id", num(c, "id", 0));
        s.addProperty("name", str(c, "name"));
        s.addProperty("image_src", url(str(c, "image")));
        s.addProperty("address", str(c, "address"));
        s.addProperty("station_name", names(stations, List.of(num(c, "station_id", 0)), lang));
        s.addProperty("rating", dbl(c, "rating"));
        s.addProperty("latitude", dbl(c, "latitude"));
        s.addProperty("longitude", dbl(c, "longitude"));
        s.addProperty("how_to_get", str(c, "how_to_get"));
        s.addProperty("slug", str(c, "slug"));
        s.addProperty("city_name", cityName(c, lang));
        s.addProperty("services", names(services, ids(c, "service_ids"), lang));
        s.addProperty("kitchens", names(kitchens, ids(c, "kitchen_ids"), lang));
        s.addProperty("types", names(types, ids(c, "type_ids"), lang));
        s.addProperty("work_hours", workHours(c));
        return s;
    }

    // ---------------------------------------------------------------- one company

    private Reply company(JsonObject r) {
        JsonObject c = companies.get(num(r, "company_id", 0));
        if (c == null) return Reply.error(404, "Заведение не найдено");
        String lang = lang(r);
        int id = num(c, "id", 0);
        JsonObject d = summary(c, lang);
        d.addProperty("company_id", id);
        d.addProperty("logo_image", url(str(c, "image")));
        d.addProperty("web_site", str(c, "web_site"));
        d.addProperty("email", str(c, "email"));
        d.addProperty("phones", str(c, "phones"));
        d.addProperty("stations", names(stations, List.of(num(c, "station_id", 0)), lang));
        d.addProperty("city", num(c, "city_id", 0));
        d.addProperty("country", "Украина");
        d.addProperty("network_id", 0);
        d.addProperty("is_online", num(c, "is_online", 0));
        d.addProperty("order_possible", num(c, "order_possible", 0));
        d.addProperty("free_place_possible", num(c, "free_place_possible", 0));
        d.addProperty("card_payment", num(c, "card_payment", 0));
        d.addProperty("middle_price", dbl(c, "middle_price"));
        d.addProperty("short_description", str(c, "short_description"));
        d.addProperty("content", str(c, "content"));
        d.addProperty("specials", "");
        d.addProperty("video_uri", "");
        d.addProperty("status", "active");
        d.addProperty("signup_date", str(c, "signup_date"));
        d.addProperty("days_mode", 0);
        d.addProperty("discount", 0);
        d.addProperty("daily_adv_option", "");
        d.addProperty("weekend_adv_option", "");
        JsonObject weekday = daySchedule(c, "Mon"), weekend = daySchedule(c, "Sat");
        d.addProperty("start_work_daily", weekday == null ? "" : str(weekday, "start_time"));
        d.addProperty("end_work_daily", weekday == null ? "" : str(weekday, "end_time"));
        d.addProperty("start_work_weekend", weekend == null ? "" : str(weekend, "start_time"));
        d.addProperty("end_work_weekend", weekend == null ? "" : str(weekend, "end_time"));

        JsonArray schedule = new JsonArray();
        for (JsonElement e : arr(c, "schedule")) schedule.add(e.deepCopy());
        d.add("schedule", schedule);

        JsonArray gallery = new JsonArray();
        int n = 0;
        for (JsonElement e : arr(c, "gallery")) {
            n++;
            JsonObject g = new JsonObject();
            g.addProperty("id", id * 100 + n);
            g.addProperty("company_id", id);
            g.addProperty("image_id", id * 100 + n);
            g.addProperty("src", url(e.getAsString()));
            g.addProperty("thumb", url(e.getAsString()));
            g.addProperty("middle", url(e.getAsString()));
            g.addProperty("type", "image");
            g.addProperty("size", "80x80");
            gallery.add(g);
        }
        d.add("gallery", gallery);

        List<JsonObject> cms = new ArrayList<>(comments.getOrDefault(id, List.of()));
        cms.sort(Comparator.comparing((JsonObject x) -> strOr(x, "create_date", "")).thenComparing(x -> num(x, "id", 0)).reversed());
        JsonArray ca = new JsonArray();
        for (JsonObject cm : cms) ca.add(cm.deepCopy());
        d.add("comments", ca);

        JsonArray promos = new JsonArray();
        for (JsonElement e : arr(seed, "promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "company_id", 0) != id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(p, "id", 0));
            o.addProperty("promo_id", num(p, "id", 0));
            o.addProperty("company_id", id);
            o.addProperty("title", str(p, "title"));
            o.addProperty("description", str(p, "description"));
            o.addProperty("promo_src", url(str(p, "promo_src")));
            o.addProperty("promo_mob_thumb", url(str(p, "promo_mob_thumb")));
            o.addProperty("image_id", 0);
            o.addProperty("start_date", str(p, "start_date"));
            o.addProperty("end_date", str(p, "end_date"));
            o.addProperty("priority", num(p, "priority", 0));
            o.addProperty("on_main", num(p, "on_main", 0));
            promos.add(o);
        }
        d.add("promotions", promos);

        JsonArray posters = new JsonArray();
        for (JsonElement e : arr(seed, "posters"))
            if (num(e.getAsJsonObject(), "company_id", 0) == id) posters.add(poster(e.getAsJsonObject()));
        d.add("posters", posters);

        JsonArray related = new JsonArray();
        if (num(r, "related", 1) != 0) for (JsonObject o : related(c)) related.add(summary(o, lang));
        JsonObject out = msg(0, null);
        out.add("company", d);
        out.add("companies", related);
        return Reply.ok(out);
    }

    /** Up to 4 other companies of the same city, those sharing kitchens, types or station first. */
    private List<JsonObject> related(JsonObject c) {
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject o : companiesOf(num(c, "city_id", 0))) if (o != c) others.add(o);
        Comparator<JsonObject> byScore = Comparator.comparingInt(o -> -affinity(c, o));
        others.sort(byScore.thenComparing(o -> -dbl(o, "rating")).thenComparingInt(o -> num(o, "id", 0)));
        return others.subList(0, Math.min(4, others.size()));
    }

    private static int affinity(JsonObject a, JsonObject b) {
        int score = num(a, "station_id", 0) == num(b, "station_id", -1) ? 1 : 0;
        for (int k : ids(a, "kitchen_ids")) if (ids(b, "kitchen_ids").contains(k)) score += 2;
        for (int t : ids(a, "type_ids")) if (ids(b, "type_ids").contains(t)) score++;
        return score;
    }

    // ---------------------------------------------------------------- filters, promotions, posters, news, texts

    private Reply filters(JsonObject r) {
        int city = cityId(r);
        JsonObject out = new JsonObject();
        out.add("services", dictionary(services, city, "service"));
        out.add("types", dictionary(types, city, "type"));
        out.add("kitchens", dictionary(kitchens, city, "kitchen"));
        JsonArray st = dictionary(stations, city, "station");
        for (JsonElement e : st) {
            JsonObject s = e.getAsJsonObject(), src = stations.get(num(s, "station_id", 0));
            s.addProperty("latitude", dbl(src, "latitude"));
            s.addProperty("longitute", dbl(src, "longitude")); // spelled as in the app's FilterStations
        }
        out.add("stations", st);
        return Reply.ok(out);
    }

    private static JsonArray dictionary(Map<Integer, JsonObject> from, int city, String prefix) {
        JsonArray a = new JsonArray();
        for (JsonObject x : from.values()) {
            if (num(x, "city_id", 0) != city) continue;
            JsonObject o = new JsonObject();
            o.addProperty(prefix + "_id", num(x, "id", 0));
            o.addProperty(prefix + "_name", str(x, "name"));
            o.addProperty(prefix + "_name_en", str(x, "name_en"));
            a.add(o);
        }
        return a;
    }

    private Reply promotions(JsonObject r) {
        int city = cityId(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(seed, "promotions")) {
            JsonObject p = e.getAsJsonObject(), c = companies.get(num(p, "company_id", 0));
            if (c == null || num(c, "city_id", 0) != city) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(p, "id", 0));
            o.addProperty("company_id", num(c, "id", 0));
            o.addProperty("promo_mob_thumb", url(str(p, "promo_mob_thumb")));
            o.addProperty("promo_src", url(str(p, "promo_src")));
            o.addProperty("title", str(p, "title"));
            o.addProperty("name", str(c, "name"));
            o.addProperty("stations", names(stations, List.of(num(c, "station_id", 0)), lang(r)));
            o.addProperty("description", str(p, "description"));
            o.addProperty("start_date", str(p, "start_date"));
            o.addProperty("end_date", str(p, "end_date"));
            o.addProperty("startDate", str(p, "start_date"));
            o.addProperty("endDate", str(p, "end_date"));
            list.add(o);
        }
        int count = num(r, "count", 0) > 0 ? num(r, "count", 0) : PAGE;
        int from = Math.max(0, num(r, "offset", 0));
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < (long) from + count; i++) out.add(list.get(i));
        JsonObject o = msg(0, null);
        o.add("promotions", out);
        return Reply.ok(o);
    }

    private Reply promotion(JsonObject r) {
        int id = num(r, "promotion_id", 0);
        for (JsonElement e : arr(seed, "promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "id", 0) != id) continue;
            JsonObject c = companies.get(num(p, "company_id", 0));
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", str(p, "title"));
            o.addProperty("description", str(p, "description"));
            o.addProperty("promo_src", url(str(p, "promo_src")));
            o.addProperty("start_date", str(p, "start_date"));
            o.addProperty("end_date", str(p, "end_date"));
            JsonObject wh = obj(p, "work_hours");
            o.add("work_hours", wh == null ? new JsonObject() : wh.deepCopy());
            o.addProperty("company_id", num(p, "company_id", 0));
            o.addProperty("name", c == null ? "" : str(c, "name"));
            JsonObject out = msg(0, null);
            out.add("promotion", o);
            return Reply.ok(out);
        }
        return Reply.error(404, "Акция не найдена");
    }

    private Reply posters(JsonObject r) {
        int city = cityId(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(seed, "posters")) {
            JsonObject c = companies.get(num(e.getAsJsonObject(), "company_id", 0));
            if (c != null && num(c, "city_id", 0) == city) list.add(poster(e.getAsJsonObject()));
        }
        JsonObject o = msg(0, null);
        o.add("posters", toArray(onePage(list, num(r, "offset", 0), PAGE)));
        return Reply.ok(o);
    }

    /** The fields of the app's Posters model. */
    private JsonObject poster(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(p, "id", 0));
        o.addProperty("poster_id", num(p, "id", 0));
        o.addProperty("company_id", num(p, "company_id", 0));
        o.addProperty("poster_src", url(str(p, "poster_src")));
        o.addProperty("poster_mob_thumb", url(str(p, "poster_mob_thumb")));
        o.addProperty("poster_thumb", url(str(p, "poster_mob_thumb")));
        o.addProperty("image_id", 0);
        o.addProperty("title", str(p, "title"));
        o.addProperty("short_description", str(p, "short_description"));
        o.addProperty("description", str(p, "description"));
        o.addProperty("start_date", str(p, "start_date"));
        o.addProperty("end_date", str(p, "end_date"));
        o.addProperty("day", str(p, "day"));
        o.addProperty("priority", num(p, "priority", 0));
        o.addProperty("on_main", num(p, "on_main", 0));
        return o;
    }

    private Reply news(JsonObject r) {
        int city = cityId(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(seed, "news"))
            if (num(e.getAsJsonObject(), "city_id", 0) == city) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparing((JsonObject n) -> strOr(n, "start_date", "")).thenComparing(n -> num(n, "id", 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : onePage(list, num(r, "offset", 0), PAGE)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(n, "id", 0));
            o.addProperty("mob_thumb", url(str(n, "mob_thumb")));
            o.addProperty("start_date", str(n, "start_date"));
            o.addProperty("title", str(n, "title"));
            o.addProperty("short_description", str(n, "short_description"));
            o.addProperty("category_name", str(n, "category_name"));
            out.add(o);
        }
        JsonObject o = msg(0, null);
        o.add("news_array", out);
        return Reply.ok(o);
    }

    private Reply oneNews(JsonObject r) {
        int id = num(r, "news_id", 0);
        for (JsonElement e : arr(seed, "news")) {
            JsonObject n = e.getAsJsonObject();
            if (num(n, "id", 0) != id) continue;
            JsonObject o = msg(0, null);
            o.addProperty("id", id);
            o.addProperty("title", str(n, "title"));
            o.addProperty("description", str(n, "description"));
            o.addProperty("src", url(str(n, "src")));
            o.addProperty("category_name", str(n, "category_name"));
            o.addProperty("start_date", str(n, "start_date"));
            return Reply.ok(o);
        }
        return Reply.error(404, "Новость не найдена");
    }

    private Reply text(String key) {
        JsonObject o = msg(0, null);
        o.addProperty("text", str(seed, key));
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- writes: comments and orders

    /** Volley may resend a slow POST; an identical body within a minute gets the first reply again. */
    private Reply once(String method, JsonObject r, java.util.function.Supplier<Reply> action) {
        long now = System.currentTimeMillis();
        recentWrites.values().removeIf(v -> now - (Long) v[0] > RETRY_WINDOW_MS);
        String key = method + "\n" + r;
        Object[] seen = recentWrites.get(key);
        if (seen != null) return (Reply) seen[1];
        Reply reply = action.get();
        recentWrites.put(key, new Object[]{now, reply});
        return reply;
    }

    private Reply addComment(JsonObject r, JsonObject user) {
        JsonObject c = companies.get(num(r, "company_id", 0));
        if (c == null) return Reply.ok(msg(1, "Заведение не найдено"));
        String positive = strOr(r, "positive_comment", "").trim(), negative = strOr(r, "negative_comment", "").trim();
        JsonObject rates = obj(r, "rate_array");
        if (rates == null && str(r, "rate_array") != null) {
            try { rates = JsonParser.parseString(str(r, "rate_array")).getAsJsonObject(); } catch (RuntimeException ignored) { }
        }
        double sum = 0;
        int given = 0;
        JsonObject cm = new JsonObject();
        for (String k : new String[]{"price_rate", "atm_rate", "service_rate", "food_rate"}) {
            Double v = rates == null ? null : dbl(rates, k);
            double rate = v == null ? 0 : Math.max(0, Math.min(5, v));
            if (v != null) { sum += rate; given++; }
            cm.addProperty(k, rate);
        }
        Double middle = dbl(r, "middle_rate");
        double mid = middle != null ? Math.max(0, Math.min(5, middle)) : given == 0 ? 0 : sum / given;
        if (positive.isEmpty() && negative.isEmpty() && mid == 0) return Reply.ok(msg(1, "Пустой отзыв"));
        String name = strOr(r, "user_name", "").trim();
        if (name.isEmpty() && user != null) name = (strOr(user, "first_name", "") + " " + strOr(user, "last_name", "")).trim();
        int id = nextCommentId++;
        cm.addProperty("id", id);
        cm.addProperty("comment_id", id);
        cm.addProperty("company_id", num(c, "id", 0));
        cm.addProperty("user_id", user != null ? num(user, "id", 0) : num(r, "user_id", 0));
        cm.addProperty("user_name", name);
        cm.addProperty("positive_comment", positive);
        cm.addProperty("negative_comment", negative);
        cm.addProperty("middle_rate", Math.round(mid * 100) / 100.0);
        cm.addProperty("create_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        comments.computeIfAbsent(num(c, "id", 0), k -> new ArrayList<>()).add(cm);
        return Reply.ok(msg(0, "Спасибо, отзыв добавлен"));
    }

    private Reply newOrder(JsonObject r, JsonObject user) {
        JsonObject c = companies.get(num(r, "company_id", 0));
        boolean free = num(r, "free_space", 0) == 1;
        String first = strOr(r, "first_name", "").trim(), phone = strOr(r, "phone", "").trim();
        String date = strOr(r, "order_date", "").trim(), time = strOr(r, "order_time", "").trim();
        int persons = num(r, "persons", 0);
        String problem = c == null ? "Заведение не найдено"
                : persons < 1 ? "Укажите количество гостей"
                : first.isEmpty() ? "Укажите имя"
                : phone.isEmpty() ? "Укажите телефон"
                : !free && (date.isEmpty() || time.isEmpty()) ? "Укажите дату и время"
                : free && num(c, "free_place_possible", 0) != 1 ? "Заведение не принимает запросы о свободных местах"
                : !free && num(c, "order_possible", 0) != 1 ? "Заведение не принимает онлайн-бронирование"
                : null;
        if (problem != null) {
            JsonObject o = msg(1, problem);
            o.addProperty("status", "E");
            return Reply.ok(o);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", nextOrderId++);
        order.addProperty("status", "W");
        order.addProperty("company_id", num(c, "id", 0));
        order.addProperty("company_name", str(c, "name"));
        order.addProperty("free_space", free ? 1 : 0);
        order.addProperty("persons", persons);
        if (!free) {
            order.addProperty("order_date", date);          // as sent
            order.addProperty("order_time", time);
            order.addProperty("date", isoDate(date));       // the same day as yyyy-MM-dd, or null
            order.addProperty("time", isoTime(time));
        }
        JsonObject person = new JsonObject();
        person.addProperty("first_name", first);
        person.addProperty("last_name", strOr(r, "last_name", "").trim());
        person.addProperty("phone", phone);
        person.addProperty("email", strOr(r, "email", "").trim());
        order.add("person", person);
        order.addProperty("comments", strOr(r, "comments", ""));
        if (user != null) order.addProperty("user_id", num(user, "id", 0));
        order.addProperty("created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        orders.add(order);
        JsonObject o = msg(0, free ? "Запрос о свободных местах принят" : "Заказ принят, ожидайте подтверждения");
        o.addProperty("status", "W");
        return Reply.ok(o);
    }

    /** "2024-2-5" (zero-based month, no padding, as the app sends it) -> "2024-03-05"; null if not a day. */
    private static String isoDate(String s) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
        if (!m.matches()) return null;
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String isoTime(String s) {
        int t = minutes(s);
        return t < 0 || t >= 24 * 60 ? null : String.format("%02d:%02d", t / 60, t % 60);
    }

    // ---------------------------------------------------------------- users

    private Reply register(JsonObject r) {
        String email = strOr(r, "email", "").trim(), password = strOr(r, "password", "");
        String first = strOr(r, "first_name", "").trim(), last = strOr(r, "last_name", "").trim();
        if (email.isEmpty() || password.isEmpty() || first.isEmpty() || last.isEmpty())
            return Reply.ok(msg(1, "Заполните все поля"));
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return Reply.ok(msg(1, "Неверный e-mail"));
        if (userByEmail(email) != null) return Reply.ok(msg(1, "Пользователь с таким e-mail уже зарегистрирован"));
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("first_name", first);
        u.addProperty("last_name", last);
        users.add(u);
        return Reply.ok(session(u));
    }

    private Reply login(JsonObject r) {
        String email = strOr(r, "email", "").trim(), password = strOr(r, "password", "");
        if (email.isEmpty() || password.isEmpty()) return Reply.ok(msg(1, "Укажите e-mail и пароль"));
        JsonObject u = userByEmail(email);
        if (u == null || str(u, "password") == null || !str(u, "password").equals(password))
            return Reply.ok(msg(1, "Неверный e-mail или пароль"));
        return Reply.ok(session(u));
    }

    private JsonObject session(JsonObject u) {
        JsonObject o = msg(0, null);
        o.addProperty("token", issueToken(u));
        o.addProperty("first_name", strOr(u, "first_name", ""));
        o.addProperty("last_name", strOr(u, "last_name", ""));
        o.addProperty("email", strOr(u, "email", ""));
        return o;
    }

    private Reply loginSocial(JsonObject r) {
        String social = strOr(r, "social", "").trim().toUpperCase(Locale.ROOT);
        String socialId = strOr(r, "user_id", "").trim();
        if (socialId.matches("\\d+\\.0+")) socialId = socialId.substring(0, socialId.indexOf('.'));
        // HTTP 400 rather than 200: the app's success listener needs a token and would fail without one.
        if (!social.equals("VK") && !social.equals("FB")) return Reply.error(400, "Неизвестная социальная сеть");
        if (socialId.isEmpty() || socialId.equals("0")) return Reply.error(400, "Не удалось получить данные профиля");
        JsonObject u = null;
        for (JsonObject x : users)
            if (social.equals(str(x, "social")) && socialId.equals(str(x, "social_id"))) u = x;
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", nextUserId++);
            u.addProperty("social", social);
            u.addProperty("social_id", socialId);
            u.addProperty("first_name", "");
            u.addProperty("last_name", "");
            users.add(u);
        }
        if (str(r, "first_name") != null) u.addProperty("first_name", str(r, "first_name"));
        if (str(r, "last_name") != null) u.addProperty("last_name", str(r, "last_name"));
        JsonObject o = msg(0, null);
        o.addProperty("token", issueToken(u));
        return Reply.ok(o);
    }

    private Reply updateUser(JsonObject r, JsonObject user) {
        if (user == null) return Reply.error(403, "Требуется авторизация");
        String email = str(r, "email");
        if (email != null && !email.isBlank()) {
            JsonObject other = userByEmail(email.trim());
            if (other != null && other != user) return Reply.ok(msg(1, "Этот e-mail уже используется"));
        }
        String[][] keys = {{"first_name"}, {"last_name", "second_name"}, {"gender"}, {"email"}, {"city"},
                {"birthday", "birth_day", "birthDay"}};
        for (String[] k : keys)
            for (String alias : k)
                if (str(r, alias) != null) { user.addProperty(k[0], str(r, alias).trim()); break; }
        return Reply.ok(msg(0, "Профиль сохранён"));
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users) if (email.equalsIgnoreCase(strOr(u, "email", ""))) return u;
        return null;
    }

    private String issueToken(JsonObject u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), u);
        return t.toString();
    }

    // ---------------------------------------------------------------- schedules and distances

    private static JsonObject daySchedule(JsonObject c, String day) {
        for (JsonElement e : arr(c, "schedule"))
            if (day.equalsIgnoreCase(str(e.getAsJsonObject(), "day"))) return e.getAsJsonObject();
        return null;
    }

    /** Opening interval in minutes from that day's midnight; the end passes 24:00 for late closing. */
    private static int[] interval(JsonObject c, String day) {
        JsonObject d = daySchedule(c, day);
        if (d == null) return null;
        int s = minutes(str(d, "start_time")), e = minutes(str(d, "end_time"));
        if (s < 0 || e < 0) return null;
        if (e <= s) e += 24 * 60;
        return new int[]{s, e};
    }

    /** True when the company's hours on that day (or the previous night's late hours) meet the window. */
    private static boolean openDuring(JsonObject c, String day, String from, String to) {
        int di = -1;
        for (int i = 0; i < 7; i++) if (DAYS[i].equalsIgnoreCase(day == null ? "" : day.trim())) di = i;
        if (di < 0) return true; // no usable day: no time filter
        int a = minutes(from), b = minutes(to);
        if (a < 0 || b < 0 || a == b) { a = 0; b = 24 * 60; } // no usable window: the whole day
        else if (b < a) b += 24 * 60;
        int[] today = interval(c, DAYS[di]);
        if (today != null && today[0] < b && a < today[1]) return true;
        int[] eve = interval(c, DAYS[(di + 6) % 7]);
        return eve != null && eve[1] > 24 * 60 && eve[0] - 24 * 60 < b && a < eve[1] - 24 * 60;
    }

    /** "9:00", "09:00", "09:00:00" -> minutes; -1 if not a time. */
    private static int minutes(String s) {
        if (s == null) return -1;
        Matcher m = Pattern.compile("\\s*(\\d{1,2}):(\\d{1,2})(:\\d{1,2})?\\s*").matcher(s);
        if (!m.matches()) return -1;
        int h = Integer.parseInt(m.group(1)), min = Integer.parseInt(m.group(2));
        return h > 24 || min > 59 ? -1 : h * 60 + min;
    }

    /** "Ежедневно 10:00-23:00" or "Пн-Пт 08:00-22:00, Сб-Вс 09:00-23:00"; missing days are "выходной". */
    static String workHours(JsonObject c) {
        String[] span = new String[7];
        for (int i = 0; i < 7; i++) {
            JsonObject d = daySchedule(c, DAYS[i]);
            span[i] = d == null ? "выходной" : str(d, "start_time") + "-" + str(d, "end_time");
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < 7; ) {
            int j = i;
            while (j + 1 < 7 && span[j + 1].equals(span[i])) j++;
            if (i == 0 && j == 6) return "Ежедневно " + span[0];
            parts.add((i == j ? DAYS_RU[i] : DAYS_RU[i] + "-" + DAYS_RU[j]) + " " + span[i]);
            i = j + 1;
        }
        return String.join(", ", parts);
    }

    private static double distanceKm(JsonObject c, double lat, double lon) {
        double la1 = Math.toRadians(dbl(c, "latitude")), la2 = Math.toRadians(lat);
        double dLa = la2 - la1, dLo = Math.toRadians(lon - dbl(c, "longitude"));
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> companiesOf(int city) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : companies.values()) if (num(c, "city_id", 0) == city) list.add(c);
        return list;
    }

    /** city_id from the request; 0 (first launch, nothing chosen yet) means the first city. */
    private int cityId(JsonObject r) {
        int city = num(r, "city_id", 0);
        return city == 0 && !cities.isEmpty() ? cities.keySet().iterator().next() : city;
    }

    private static String lang(JsonObject r) {
        return "en".equalsIgnoreCase(str(r, "lang")) ? "en" : "ru";
    }

    private String cityName(JsonObject c, String lang) {
        JsonObject city = cities.get(num(c, "city_id", 0));
        return city == null ? "" : str(city, lang.equals("en") ? "name_en" : "name");
    }

    private static String names(Map<Integer, JsonObject> dict, List<Integer> ids, String lang) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            JsonObject d = dict.get(id);
            if (d != null) out.add(str(d, lang.equals("en") ? "name_en" : "name"));
        }
        return String.join(", ", out);
    }

    /** Items of pages 0..page (the lists that replace their content with each reply). */
    private static <T> List<T> upToPage(List<T> list, int page, int size) {
        long end = ((long) Math.max(0, page) + 1) * size;
        return list.subList(0, (int) Math.min(list.size(), end));
    }

    /** Items of page `page` only (the lists that append each reply). */
    private static <T> List<T> onePage(List<T> list, int page, int size) {
        long from = (long) Math.max(0, page) * size;
        if (from >= list.size()) return List.of();
        return list.subList((int) from, (int) Math.min(list.size(), from + size));
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private String url(String path) {
        if (path == null || path.isEmpty()) return "empty.jpg";
        if (path.startsWith("http://") || path.startsWith("https://") || !path.startsWith("/")) return path;
        return baseUrl + path;
    }

    private static String fold(String s) {
        return s.toLowerCase(Locale.ROOT).replace('ё', 'е');
    }

    static JsonObject msg(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A string value (numbers and booleans as text), or null when absent or JSON null. */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String strOr(JsonObject o, String k, String def) {
        String s = str(o, k);
        return s == null ? def : s;
    }

    /** A number given as a JSON number or numeric string; null when absent, empty or not numeric. */
    static Double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            double d = p.isNumber() ? p.getAsDouble() : Double.parseDouble(p.getAsString().trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static int num(JsonObject o, String k, int def) {
        Double d = dbl(o, k);
        return d == null ? def : (int) Math.round(d);
    }

    /** Ids from an array of numbers or numeric strings (or a single number). */
    static List<Integer> ids(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return out;
        JsonArray a;
        if (e.isJsonArray()) a = e.getAsJsonArray();
        else { a = new JsonArray(); a.add(e); }
        for (JsonElement x : a) {
            JsonObject w = new JsonObject();
            w.add("v", x);
            Double d = dbl(w, "v");
            if (d != null) out.add((int) Math.round(d));
        }
        return out;
    }
}
