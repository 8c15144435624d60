// Stand-in for the TMDB, WikiData (SPARQL) and AlloCiné servers, which can't be reached here: a
// small local HTTP server (the JDK's com.sun.net.httpserver) that computes every answer the app
// asks for from the data file /stubdata/tmdb.json (stubs/resources). StubServer.start() binds a
// free port on 127.0.0.1, points the app's host setting (system property
// RetrofitManager.API_URL_SETTING) at itself and returns its base URL; later calls return the same URL.
// Unknown ids and paths get TMDB's 404 answer (status_code 34). Keys are not checked. A date written
// "today-N" in the data file is worked out when the data loads: N days before today, within this
// year, so that the feeds' default filters (this year's films) always find titles.
package stubserver;

import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** Results per page of discover and search, small so that paging shows with little data. */
    static final int PAGE_SIZE = 3;
    /** Keys of a title in the data file that are relations, not TMDB detail fields. */
    private static final List<String> RELATIONS = Arrays.asList("cast", "crew", "recommendations", "videos",
            "images", "seasons", "created_by", "allocine", "allocine_id", "imdb_rating", "imdb_votes");
    private static final List<String> ITEM_KEYS = Arrays.asList("id", "title", "name", "overview", "poster_path",
            "backdrop_path", "release_date", "first_air_date", "vote_average", "vote_count", "popularity");

    private static String url;
    private final JsonObject data;

    private StubServer(JsonObject data) {
        this.data = data;
    }

    public static synchronized String start() throws IOException {
        if (url == null) {
            JsonObject data;
            try (InputStreamReader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/stubdata/tmdb.json"), StandardCharsets.UTF_8)) {
                data = new Gson().fromJson(reader, JsonObject.class);
            }
            resolveDates(data);
            StubServer stub = new StubServer(data);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", stub::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty(RetrofitManager.API_URL_SETTING, url);
        }
        return url;
    }

    /**
     * Replaces each "today-N" value in the data with the date N days before today, or with the
     * first of January when that falls in an earlier year.
     */
    private static void resolveDates(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                resolveDates(child);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                if (value.isJsonPrimitive() && value.getAsString().startsWith("today-")) {
                    LocalDate today = LocalDate.now();
                    LocalDate date = today.minusDays(Long.parseLong(value.getAsString().substring("today-".length())));
                    field.setValue(new JsonPrimitive((date.getYear() < today.getYear() ? today.withDayOfYear(1) : date).toString()));
                } else {
                    resolveDates(value);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        JsonElement answer;
        try {
            answer = route(exchange.getRequestURI().getPath().substring(1).split("/"), query);
        } catch (NumberFormatException e) {
            answer = null;
        }
        if (answer == null) {
            answer = new Gson().fromJson("{\"success\":false,\"status_code\":34,\"status_message\":\"The resource you requested could not be found.\"}", JsonObject.class);
            send(exchange, 404, answer);
        } else {
            send(exchange, 200, answer);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The answer for a path (split on '/'), or null for TMDB's 404.
     */
    private JsonElement route(String[] path, Map<String, String> query) {
        String appends = query.containsKey("append_to_response") ? query.get("append_to_response") : "";
        if (path.length == 1 && path[0].equals("sparql")) {
            return sparql(query.get("query"));
        }
        if (path.length == 3 && path[0].equals("rest") && path[1].equals("v3")) {
            return allocine(path[2], query.get("code"));
        }
        if (path.length < 3 || !path[0].equals("3")) {
            return null;
        }
        String kind = path[1];
        if (kind.equals("discover")) {
            return path[2].equals("movie") ? discover(false, query) : path[2].equals("tv") ? discover(true, query) : null;
        }
        if (kind.equals("search") && path[2].equals("multi")) {
            return search(query);
        }
        if (kind.equals("list")) {
            return list(find("lists", Integer.parseInt(path[2])));
        }
        if (kind.equals("person")) {
            JsonObject person = find("persons", Integer.parseInt(path[2]));
            if (person == null || path.length == 3) {
                return person;
            }
            return path[3].equals("movie_credits") ? personCredits(person, false) : path[3].equals("tv_credits") ? personCredits(person, true) : null;
        }
        boolean tv = kind.equals("tv");
        JsonObject title = tv ? find("series", Integer.parseInt(path[2])) : kind.equals("movie") ? find("movies", Integer.parseInt(path[2])) : null;
        if (title == null || path.length == 3) {
            return title == null ? null : details(title, tv, appends);
        }
        switch (path[3]) {
            case "images":
                return title.get("images");
            case "credits":
                return credits(title);
            case "recommendations":
                return page(recommendations(title, tv), query);
            case "season":
                return path.length == 5 ? season(title, Integer.parseInt(path[4]), appends) : null;
            default:
                return null;
        }
    }

    private JsonObject find(String array, int id) {
        for (JsonElement element : data.getAsJsonArray(array)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A title as a list item: its summary fields and genre_ids, with media_type when one is given.
     */
    private static JsonObject item(JsonObject title, String mediaType) {
        JsonObject item = new JsonObject();
        for (String key : ITEM_KEYS) {
            if (title.has(key)) {
                item.add(key, title.get(key));
            }
        }
        JsonArray genreIds = new JsonArray();
        for (JsonElement genre : title.getAsJsonArray("genres")) {
            genreIds.add(genre.getAsJsonObject().get("id"));
        }
        item.add("genre_ids", genreIds);
        if (mediaType != null) {
            item.addProperty("media_type", mediaType);
        }
        return item;
    }

    private static JsonObject page(List<JsonObject> results, Map<String, String> query) {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        // TMDB answers 20 results a page, but here a page holds PAGE_SIZE results. With 7 results,
        // total_pages is (7 + 2) / 3 = 3, and 0 results still give 1 page.
        answer.addProperty("total_pages", Math.max(1, (results.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        answer.addProperty("total_results", results.size());
        JsonArray pageResults = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(results.size(), page * PAGE_SIZE); i++) {
            pageResults.add(results.get(i));
        }
        answer.add("results", pageResults);
        return answer;
    }

    /**
     * Compares a date with a bound given as a year ("2015") or a full date; an empty bound
     * gives 0, so it never filters.
     */
    private static int compareDate(String date, String bound) {
        if (bound == null || bound.isEmpty()) {
            return 0;
        }
        return date.substring(0, Math.min(date.length(), bound.length())).compareTo(bound);
    }

    /**
     * with_genres: ids separated by ',' must all be present, alternatives separated by '|' any.
     */
    private static boolean hasGenres(JsonObject title, String withGenres) {
        if (withGenres == null || withGenres.isEmpty()) {
            return true;
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement genre : title.getAsJsonArray("genres")) {
            ids.add(genre.getAsJsonObject().get("id").getAsString());
        }
        for (String required : withGenres.split(",")) {
            boolean any = false;
            for (String alternative : required.split("\\|")) {
                any |= ids.contains(alternative.trim());
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private JsonObject discover(boolean tv, Map<String, String> query) {
        String dateFilter = tv ? "first_air_date" : "primary_release_date";
        String year = query.get(tv ? "first_air_date_year" : "primary_release_year");
        int voteCount = query.containsKey("vote_count.gte") && !query.get("vote_count.gte").isEmpty() ? Integer.parseInt(query.get("vote_count.gte")) : 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(tv ? "series" : "movies")) {
            JsonObject title = element.getAsJsonObject();
            String date = title.get(tv ? "first_air_date" : "release_date").getAsString();
            if (compareDate(date, query.get(dateFilter + ".gte")) >= 0 && compareDate(date, query.get(dateFilter + ".lte")) <= 0
                    && (year == null || year.isEmpty() || date.startsWith(year))
                    && title.get("vote_count").getAsInt() >= voteCount && hasGenres(title, query.get("with_genres"))) {
                found.add(item(title, null));
            }
        }
        String sortBy = query.get("sort_by");
        sort(found, sortBy == null || sortBy.isEmpty() ? "popularity.desc" : sortBy);
        return page(found, query);
    }

    /**
     * sort_by is "field.asc" or "field.desc"; primary_release_date sorts on release_date.
     */
    private static void sort(List<JsonObject> items, String sortBy) {
        String key = sortBy.substring(0, Math.max(0, sortBy.lastIndexOf('.'))).replace("primary_", "");
        if (items.isEmpty() || !items.get(0).has(key)) {
            return;
        }
        Comparator<JsonObject> order = (a, b) -> a.get(key).getAsJsonPrimitive().isNumber()
                ? Double.compare(a.get(key).getAsDouble(), b.get(key).getAsDouble())
                : a.get(key).getAsString().compareTo(b.get(key).getAsString());
        items.sort(sortBy.endsWith(".desc") ? order.reversed() : order);
    }

    /**
     * Movies, series and persons whose title or name holds the query, ignoring case, most
     * popular first.
     */
    private JsonObject search(Map<String, String> query) {
        String text = query.containsKey("query") ? query.get("query").toLowerCase() : "";
        List<JsonObject> found = new ArrayList<>();
        for (String array : Arrays.asList("movies", "series", "persons")) {
            for (JsonElement element : data.getAsJsonArray(array)) {
                JsonObject entry = element.getAsJsonObject();
                String name = entry.has("title") ? entry.get("title").getAsString() : entry.get("name").getAsString();
                if (!text.isEmpty() && name.toLowerCase().contains(text)) {
                    if (array.equals("persons")) {
                        JsonObject person = new JsonObject();
                        for (String key : Arrays.asList("id", "name", "profile_path", "popularity")) {
                            person.add(key, entry.get(key));
                        }
                        person.addProperty("media_type", "person");
                        found.add(person);
                    } else {
                        found.add(item(entry, array.equals("movies") ? "movie" : "tv"));
                    }
                }
            }
        }
        sort(found, "popularity.desc");
        return page(found, query);
    }

    private List<JsonObject> recommendations(JsonObject title, boolean tv) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : title.getAsJsonArray("recommendations")) {
            items.add(item(find(tv ? "series" : "movies", id.getAsInt()), null));
        }
        return items;
    }

    /**
     * The persons credited on a title: cast with their character, crew with their job.
     */
    private JsonObject credits(JsonObject title) {
        JsonObject credits = new JsonObject();
        credits.add("id", title.get("id"));
        for (String kind : Arrays.asList("cast", "crew")) {
            JsonArray people = new JsonArray();
            JsonArray credited = title.getAsJsonArray(kind);
            for (int i = 0; i < credited.size(); i++) {
                JsonObject credit = credited.get(i).getAsJsonObject();
                JsonObject person = find("persons", credit.get("id").getAsInt());
                JsonObject entry = new JsonObject();
                for (String key : Arrays.asList("id", "name", "profile_path")) {
                    entry.add(key, person.get(key));
                }
                String role = kind.equals("cast") ? "character" : "job";
                entry.add(role, credit.get(role));
                // TMDB gives credit_id as an opaque id string, but here it is built from the title
                // id, the kind and the index in that title's list, for example "550-cast-0".
                // personCredits builds it the same way, so a credit has one id in both answers.
                entry.addProperty("credit_id", title.get("id").getAsString() + "-" + kind + "-" + i);
                people.add(entry);
            }
            credits.add(kind, people);
        }
        return credits;
    }

    /**
     * The titles a person is credited on, as list items with the character or job.
     */
    private JsonObject personCredits(JsonObject person, boolean tv) {
        JsonObject answer = new JsonObject();
        answer.add("id", person.get("id"));
        for (String kind : Arrays.asList("cast", "crew")) {
            answer.add(kind, new JsonArray());
        }
        for (JsonElement element : data.getAsJsonArray(tv ? "series" : "movies")) {
            JsonObject title = element.getAsJsonObject();
            for (String kind : Arrays.asList("cast", "crew")) {
                JsonArray credited = title.getAsJsonArray(kind);
                for (int i = 0; i < credited.size(); i++) {
                    JsonObject credit = credited.get(i).getAsJsonObject();
                    if (credit.get("id").equals(person.get("id"))) {
                        JsonObject entry = item(title, null);
                        String role = kind.equals("cast") ? "character" : "job";
                        entry.add(role, credit.get(role));
                        entry.addProperty("credit_id", title.get("id").getAsString() + "-" + kind + "-" + i);
                        answer.getAsJsonArray(kind).add(entry);
                    }
                }
            }
        }
        return answer;
    }

    /**
     * A title's details, with the sections that append_to_response names.
     */
    private JsonObject details(JsonObject title, boolean tv, String appends) {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> field : title.entrySet()) {
            if (!RELATIONS.contains(field.getKey())) {
                answer.add(field.getKey(), field.getValue());
            }
        }
        if (tv) {
            JsonArray seasons = title.getAsJsonArray("seasons");
            int episodes = 0;
            JsonElement next = JsonNull.INSTANCE;
            String today = LocalDate.now().toString();
            for (JsonElement season : seasons) {
                for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    episodes++;
                    if (next.isJsonNull() && episode.getAsJsonObject().get("air_date").getAsString().compareTo(today) > 0) {
                        next = episode(episode.getAsJsonObject(), season.getAsJsonObject().get("season_number"));
                    }
                }
            }
            answer.addProperty("number_of_seasons", seasons.size());
            answer.addProperty("number_of_episodes", episodes);
            answer.add("next_episode_to_air", next);
            JsonArray createdBy = new JsonArray();
            for (JsonElement id : title.getAsJsonArray("created_by")) {
                JsonObject person = find("persons", id.getAsInt());
                JsonObject creator = new JsonObject();
                for (String key : Arrays.asList("id", "name", "profile_path")) {
                    creator.add(key, person.get(key));
                }
                createdBy.add(creator);
            }
            answer.add("created_by", createdBy);
        }
        for (String append : appends.split(",")) {
            switch (append.trim()) {
                case "videos":
                    JsonObject videos = new JsonObject();
                    videos.add("results", title.get("videos"));
                    answer.add("videos", videos);
                    break;
                case "credits":
                    answer.add("credits", credits(title));
                    break;
                case "recommendations":
                    answer.add("recommendations", page(recommendations(title, tv), new HashMap<>()));
                    break;
                case "images":
                    answer.add("images", title.get("images"));
                    break;
                default:
                    break;
            }
        }
        return answer;
    }

    private static JsonObject episode(JsonObject episode, JsonElement seasonNumber) {
        JsonObject answer = episode.deepCopy();
        answer.add("season_number", seasonNumber);
        // TMDB fills an episode's crew and guest stars, but here both are always empty arrays.
        answer.add("crew", new JsonArray());
        answer.add("guest_stars", new JsonArray());
        return answer;
    }

    private JsonObject season(JsonObject series, int number, String appends) {
        for (JsonElement element : series.getAsJsonArray("seasons")) {
            JsonObject season = element.getAsJsonObject();
            if (season.get("season_number").getAsInt() == number) {
                JsonObject answer = new JsonObject();
                answer.add("season_number", season.get("season_number"));
                // TMDB gives each season its own name, but here the name is always "Season "
                // followed by the number.
                answer.addProperty("name", "Season " + number);
                JsonArray episodes = new JsonArray();
                for (JsonElement episode : season.getAsJsonArray("episodes")) {
                    episodes.add(episode(episode.getAsJsonObject(), season.get("season_number")));
                }
                answer.add("air_date", episodes.size() > 0 ? episodes.get(0).getAsJsonObject().get("air_date") : JsonNull.INSTANCE);
                answer.add("episodes", episodes);
                if (Arrays.asList(appends.split(",")).contains("credits")) {
                    answer.add("credits", credits(series));
                }
                return answer;
            }
        }
        return null;
    }

    private JsonObject list(JsonObject list) {
        if (list == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.add("id", list.get("id"));
        answer.add("name", list.get("name"));
        JsonArray items = new JsonArray();
        for (JsonElement element : list.getAsJsonArray("items")) {
            String mediaType = element.getAsJsonObject().get("media_type").getAsString();
            JsonObject title = find(mediaType.equals("tv") ? "series" : "movies", element.getAsJsonObject().get("id").getAsInt());
            if (title != null) {
                items.add(item(title, mediaType));
            }
        }
        answer.addProperty("item_count", items.size());
        answer.add("items", items);
        return answer;
    }

    /**
     * Answers the app's SPARQL query: "VALUES ?tmdbId {...}" or "VALUES ?allocine_id {...}" lists
     * the ids; class wd:Q5398426 (television series) selects series, any other movies. Each title
     * with both an IMDb and an AlloCiné id gives one binding.
     */
    private JsonObject sparql(String query) {
        JsonArray bindings = new JsonArray();
        // Only the first VALUES block and whether the query contains the series class are read,
        // and the rest of the query is ignored, unlike the WikiData endpoint, which evaluates the
        // whole SPARQL query.
        Matcher values = Pattern.compile("VALUES\\s+\\?(\\w+)\\s*\\{([^}]*)}").matcher(query == null ? "" : query);
        if (values.find()) {
            boolean byTmdbId = values.group(1).equals("tmdbId");
            List<String> ids = new ArrayList<>();
            Matcher quoted = Pattern.compile("['\"]([^'\"]*)['\"]").matcher(values.group(2));
            while (quoted.find()) {
                ids.add(quoted.group(1));
            }
            for (JsonElement element : data.getAsJsonArray(query.contains("wd:Q5398426") ? "series" : "movies")) {
                JsonObject title = element.getAsJsonObject();
                if (title.has("imdb_id") && title.has("allocine_id")
                        && ids.contains(title.get(byTmdbId ? "id" : "allocine_id").getAsString())) {
                    JsonObject binding = new JsonObject();
                    binding.add("imdbId", literal(title.get("imdb_id")));
                    binding.add("allocine_id", literal(title.get("allocine_id")));
                    binding.add("tmdbId", literal(title.get("id")));
                    bindings.add(binding);
                }
            }
        }
        JsonObject answer = new Gson().fromJson("{\"head\":{\"vars\":[\"imdbId\",\"allocine_id\",\"tmdbId\"]},\"results\":{}}", JsonObject.class);
        answer.getAsJsonObject("results").add("bindings", bindings);
        return answer;
    }

    private static JsonObject literal(JsonElement value) {
        JsonObject literal = new JsonObject();
        literal.addProperty("type", "literal");
        literal.addProperty("value", value.getAsString());
        return literal;
    }

    /**
     * AlloCiné's rest/v3/movie and rest/v3/tvseries: the title with that AlloCiné code and its
     * statistics, under the type's name.
     */
    private JsonObject allocine(String type, String code) {
        if (!type.equals("movie") && !type.equals("tvseries")) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray(type.equals("movie") ? "movies" : "series")) {
            JsonObject title = element.getAsJsonObject();
            if (title.has("allocine_id") && title.get("allocine_id").getAsString().equals(code)) {
                JsonObject item = new JsonObject();
                item.addProperty("code", code);
                item.add("title", title.has("title") ? title.get("title") : title.get("name"));
                item.add("statistics", title.get("allocine"));
                JsonObject answer = new JsonObject();
                answer.add(type, item);
                return answer;
            }
        }
        return null;
    }
}
