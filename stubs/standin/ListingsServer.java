/*
 * Stand-in for the two listings servers the app calls (ChannelApi under /v1/api/ and FeedApi at the
 * root), on the JDK's HttpServer. Its answers are computed from the request and from listings.json:
 * each channel's day is laid out from the program pool, starting at a point that depends on the
 * channel and the date; votes (on top of each program's count in the data file), favourites and
 * device registrations come from the requests.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.HttpHelper.form;
import static standin.HttpHelper.readAll;
import static standin.HttpHelper.resource;
import static standin.HttpHelper.send;

public final class ListingsServer {

    private static final Pattern DATE = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})( (\\d{2}):(\\d{2}))?");
    private static final int TOP_LIST_SIZE = 15;

    private final JsonObject data;
    private final HttpServer server;
    /** Votes per program id. */
    public final Map<Integer, Integer> votes = new ConcurrentHashMap<>();
    /** Device tokens that registered. */
    public final Set<String> devices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private ListingsServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = resource(ListingsServer.class, "listings.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static ListingsServer start(int port) throws IOException {
        ListingsServer listings = new ListingsServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        listings.server.start();
        return listings;
    }

    public String webBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String apiBaseUrl() {
        return webBaseUrl() + "v1/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/covers/")) {
                try (InputStream in = resource(ListingsServer.class, path.substring(1))) {
                    send(exchange, 200, "image/png", readAll(in));
                }
                return;
            }
            JsonElement answer = path.startsWith("/v1/api/") ? api(exchange, path.substring("/v1/api/".length()).split("/"))
                    : path.equals("/feed/json") ? feed() : null;
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException | ParseException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement api(HttpExchange exchange, String[] p) throws IOException, ParseException {
        String route = p[0] + "/" + (p.length > 1 ? p[1] : "");
        switch (route) {
            case "config/getChannels": {
                // In name order, Swedish collation (Å Ä Ö last), as "Alla kanaler A-Ö" shows them.
                List<Integer> ids = allChannelIds();
                ids.sort(Comparator.comparing(this::channelName, Collator.getInstance(new Locale("sv", "SE"))));
                return wrap("channels", channelsJson(ids));
            }
            case "config/getChannelsByPackage":
                return wrap("channelsbypackage", channelsJson(channelsOf(ids(p[2]))));
            case "config/getSuppliers": {
                JsonObject container = new JsonObject();
                container.add("categories", data.getAsJsonArray("channelCategories"));
                JsonArray suppliers = data.getAsJsonArray("suppliers").deepCopy();
                for (JsonElement supplier : suppliers) {
                    for (JsonElement pack : supplier.getAsJsonObject().getAsJsonArray("packages")) {
                        pack.getAsJsonObject().remove("channels");
                    }
                }
                container.add("suppliers", suppliers);
                return wrap(container);
            }
            case "config/getCategories": {
                JsonArray categories = new JsonArray();
                for (JsonElement category : data.getAsJsonArray("programCategories")) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", category.getAsJsonObject().get("id").getAsInt());
                    c.addProperty("name", category.getAsJsonObject().get("name").getAsString());
                    categories.add(c);
                }
                return wrap("categories", categories);
            }
            case "epg/getList": {
                Calendar day = day(p[2]);
                int channelId = Integer.parseInt(p[3]);
                JsonObject channel = channelJson(channelId);
                channel.add("programs", programsJson(schedule(channelId, day), false));
                JsonArray list = new JsonArray();
                list.add(channel);
                return wrap("list", list);
            }
            case "epg/getShortList": {
                Calendar from = day(p[2]);
                int count = Integer.parseInt(query(exchange, "count", "3"));
                JsonArray shortlist = new JsonArray();
                for (int channelId : ids(p[3])) {
                    List<Slot> next = new ArrayList<>();
                    Calendar nextDay = (Calendar) from.clone();
                    nextDay.add(Calendar.DAY_OF_MONTH, 1);
                    List<Slot> twoDays = schedule(channelId, from);
                    twoDays.addAll(schedule(channelId, nextDay));
                    for (Slot slot : twoDays) {
                        if (slot.end > from.getTimeInMillis() && next.size() < count) {
                            next.add(slot);
                        }
                    }
                    JsonObject channel = new JsonObject();
                    channel.addProperty("cid", channelId);
                    channel.addProperty("channel", channelName(channelId));
                    channel.add("programs", programsJson(next, false));
                    shortlist.add(channel);
                }
                return wrap("shortlist", shortlist);
            }
            case "epg/getCategoryList": {
                Calendar day = day(p[2]);
                int categoryId = Integer.parseInt(p[4]);
                List<Slot> found = new ArrayList<>();
                // 0 is the top list, 1 "new on TV" (the pool's premieres), 2 "tonight's best films"
                // (films from 18:00, best rated first); the others are the program categories.
                String kind = categoryId == 0 || categoryId == 1 ? null : categoryId == 2 ? "film" : kind(categoryId);
                for (int channelId : ids(p[3])) {
                    for (Slot slot : schedule(channelId, day)) {
                        boolean evening = (slot.start - startOfDay(day)) >= 18 * 3600000L;
                        if ((kind == null || kind.equals(slot.kind)) && (categoryId != 1 || slot.program.has("premiere"))
                                && (categoryId != 2 || evening)) {
                            found.add(slot);
                        }
                    }
                }
                if (categoryId == 2) {
                    found.sort((a, b) -> Float.compare(b.program.get("rating").getAsFloat(), a.program.get("rating").getAsFloat()));
                }
                if (categoryId == 0) {
                    found.sort((a, b) -> count(b) - count(a));
                    found = found.subList(0, Math.min(TOP_LIST_SIZE, found.size()));
                }
                return wrap("categorylist", programsJson(found, true));
            }
            case "epg/getFavoriteList": {
                Calendar day = day(p[2]);
                Set<String> wanted = new HashSet<>();
                for (JsonElement id : new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                    wanted.add(id.getAsString());
                }
                List<Slot> found = new ArrayList<>();
                for (int channelId : ids(p[3])) {
                    for (Slot slot : schedule(channelId, day)) {
                        if (wanted.contains(slot.program.get("title").getAsString()) || wanted.contains(String.valueOf(slot.pid))) {
                            found.add(slot);
                        }
                    }
                }
                return wrap("favoritelist", programsJson(found, true));
            }
            case "vote/add": {
                Map<String, String> form = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (form.getOrDefault("token", "").isEmpty()) {
                    throw new IllegalArgumentException("no token");
                }
                votes.merge(Integer.parseInt(form.get("id")), 1, Integer::sum);
                return new JsonObject();
            }
            case "device/register": {
                if (!"android".equals(query(exchange, "type", null))) {
                    throw new IllegalArgumentException("type");
                }
                devices.add(p[2]);
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    private JsonElement feed() {
        JsonArray articles = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("blog")) {
            JsonObject post = element.getAsJsonObject();
            JsonObject article = new JsonObject();
            article.addProperty("subtitle", post.get("subtitle").getAsString());
            article.addProperty("post_title", post.get("title").getAsString());
            article.addProperty("post_date", post.get("date").getAsString());
            article.addProperty("coverimage", webBaseUrl() + "covers/" + post.get("cover").getAsString());
            article.addProperty("mobile_link", webBaseUrl() + "blog/" + post.get("slug").getAsString());
            articles.add(article);
        }
        return articles;
    }

    /** One program on one channel at one time. */
    private static final class Slot {
        int pid;
        int channelId;
        long start;
        long end;
        String kind;
        JsonObject program;
    }

    /**
     * The channel's programs of the day that holds the given time, from 00:00 to 24:00: the pool
     * in order, starting at an index that depends on the channel and the date.
     */
    private List<Slot> schedule(int channelId, Calendar time) {
        int channelIndex = channelIndex(channelId);
        long dayStart = startOfDay(time);
        long dayNumber = (dayStart + time.getTimeZone().getOffset(dayStart)) / 86400000L;
        JsonArray pool = data.getAsJsonArray("programs");
        int index = (int) ((channelIndex * 7 + dayNumber * 3) % pool.size());
        List<Slot> slots = new ArrayList<>();
        long start = dayStart;
        while (start < dayStart + 86400000L) {
            JsonObject program = pool.get(index % pool.size()).getAsJsonObject();
            Slot slot = new Slot();
            slot.pid = (channelIndex + 1) * 1000000 + (int) (dayNumber % 1000) * 100 + slots.size();
            slot.channelId = channelId;
            slot.start = start;
            slot.end = start + program.get("minutes").getAsLong() * 60000L;
            slot.kind = kind(program.get("category").getAsInt());
            slot.program = program;
            slots.add(slot);
            start = slot.end;
            index++;
        }
        return slots;
    }

    private static long startOfDay(Calendar time) {
        Calendar day = (Calendar) time.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private int count(Slot slot) {
        return slot.program.get("votes").getAsInt() + votes.getOrDefault(slot.pid, 0);
    }

    private JsonArray programsJson(List<Slot> slots, boolean full) {
        JsonArray programs = new JsonArray();
        for (Slot slot : slots) {
            JsonObject p = new JsonObject();
            p.addProperty("pid", slot.pid);
            p.addProperty("title", slot.program.get("title").getAsString());
            p.addProperty("ts_start", slot.start / 1000);
            p.addProperty("ts_end", slot.end / 1000);
            p.addProperty("category", slot.kind);
            p.addProperty("desc", slot.program.get("desc").getAsString());
            if (slot.program.has("imdb")) {
                p.addProperty("imdb", slot.program.get("imdb").getAsString());
            }
            p.addProperty("count", count(slot));
            if (slot.program.has("rating")) {
                p.addProperty("rating", slot.program.get("rating").getAsFloat());
            }
            if (slot.program.has("body")) {
                int episodes = slot.program.get("episodes").getAsInt();
                int episode = (int) ((slot.start / 86400000L) % episodes) + 1;
                p.addProperty("body", slot.program.get("body").getAsString() + ", avsnitt " + episode + " av " + episodes);
                p.addProperty("season", slot.program.get("season").getAsInt());
                p.addProperty("episode", episode);
                p.addProperty("episodes", episodes);
            } else {
                p.addProperty("body", "");
            }
            if (full) {
                p.addProperty("cid", slot.channelId);
                p.addProperty("channel", channelName(slot.channelId));
            }
            programs.add(p);
        }
        return programs;
    }

    private String kind(int categoryId) {
        for (JsonElement category : data.getAsJsonArray("programCategories")) {
            if (category.getAsJsonObject().get("id").getAsInt() == categoryId) {
                return category.getAsJsonObject().get("kind").getAsString();
            }
        }
        throw new IllegalArgumentException("unknown category " + categoryId);
    }

    private int channelIndex(int channelId) {
        JsonArray channels = data.getAsJsonArray("channels");
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getAsJsonObject().get("id").getAsInt() == channelId) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown channel " + channelId);
    }

    private String channelName(int channelId) {
        return data.getAsJsonArray("channels").get(channelIndex(channelId)).getAsJsonObject().get("name").getAsString();
    }

    private JsonObject channelJson(int channelId) {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", channelId);
        channel.addProperty("channel", channelName(channelId));
        return channel;
    }

    private JsonArray channelsJson(List<Integer> channelIds) {
        JsonArray channels = new JsonArray();
        for (int channelId : channelIds) {
            channels.add(channelJson(channelId));
        }
        return channels;
    }

    private List<Integer> allChannelIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            ids.add(channel.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    /** The channels of the given package ids; an id that names no package is read as a channel category. */
    private List<Integer> channelsOf(List<Integer> ids) {
        List<Integer> channels = new ArrayList<>();
        for (int id : ids) {
            boolean isPackage = false;
            for (JsonElement supplier : data.getAsJsonArray("suppliers")) {
                for (JsonElement pack : supplier.getAsJsonObject().getAsJsonArray("packages")) {
                    if (pack.getAsJsonObject().get("id").getAsInt() == id) {
                        isPackage = true;
                        for (JsonElement channel : pack.getAsJsonObject().getAsJsonArray("channels")) {
                            if (!channels.contains(channel.getAsInt())) {
                                channels.add(channel.getAsInt());
                            }
                        }
                    }
                }
            }
            if (!isPackage) {
                for (JsonElement channel : data.getAsJsonArray("channels")) {
                    JsonObject c = channel.getAsJsonObject();
                    if (c.get("category").getAsInt() == id && !channels.contains(c.get("id").getAsInt())) {
                        channels.add(c.get("id").getAsInt());
                    }
                }
            }
        }
        return channels;
    }

    private static List<Integer> ids(String joined) {
        List<Integer> ids = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm", in the server's time zone. */
    private static Calendar day(String param) throws ParseException {
        Matcher m = DATE.matcher(param);
        if (!m.matches()) {
            throw new IllegalArgumentException("bad date " + param);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(m.group(1)));
        if (m.group(2) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
        }
        return calendar;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject container = new JsonObject();
        container.add(key, value);
        return wrap(container);
    }

    private static JsonObject wrap(JsonObject container) {
        JsonObject root = new JsonObject();
        root.add("data", container);
        return root;
    }

    private static String query(HttpExchange exchange, String name, String fallback) {
        String query = exchange.getRequestURI().getQuery();
        return query == null ? fallback : form(query).getOrDefault(name, fallback);
    }
}
