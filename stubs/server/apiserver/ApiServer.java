package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the driver API server, which can't be had: a small working replacement on the JDK's
 * HTTP server, on loopback at the port of the app's "base.url" setting (api.properties). It keeps
 * what it is sent (drivers, OTP codes and tokens, driver states, trips, ride answers) and answers
 * from that and from its data files in stubs/data. The SMS that would carry an OTP is this server
 * printing the code it made. A refused request gets an error status and a plain text reason.
 */
public class ApiServer {
    /** Fare rule for a finished trip: a base fare and a rate per kilometre of straight-line distance. */
    static final double BASE_FARE = 2.50;
    static final double FARE_PER_KM = 1.20;

    private static ApiServer running;
    private HttpServer http;

    private final SecureRandom random = new SecureRandom();
    private final JSONArray countries;
    private final JSONArray countryDetails;
    private final JSONArray banks;
    private final JSONArray licences;

    /** OTP requests by token: "mobile", "code", and "verified" once the code was given back. */
    private final Map<String, JSONObject> verifications = new LinkedHashMap<>();
    /** Drivers by id, with every field they registered with, "state" and "trips". */
    public final Map<String, JSONObject> drivers = new HashMap<>();
    /** Which driver a token stands for. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Every ride answer: the accept and reject bodies, as sent. */
    public final List<JSONObject> rideAnswers = new ArrayList<>();

    private ApiServer(String dataDir) throws IOException, JSONException {
        countries = new JSONArray(read(dataDir, "countries.json"));
        countryDetails = new JSONArray(read(dataDir, "country-details.json"));
        banks = new JSONArray(read(dataDir, "banks.json"));
        licences = new JSONArray(read(dataDir, "licences.json"));
    }

    /** Starts the server once for this process, and answers the one that runs. */
    public static synchronized ApiServer start() throws IOException, JSONException {
        if (running == null) {
            ApiServer server = new ApiServer("stubs/data");
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            http.createContext("/", server::handle);
            http.start();
            server.http = http;
            running = server;
        }
        return running;
    }

    /** Stops the one that runs, so that requests fail as with an unreachable host; start makes a new one. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Driver API server stand-in listening on port " + port());
    }

    private static int port() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = ApiServer.class.getResourceAsStream("/api.properties")) {
            settings.load(in);
        }
        return URI.create(settings.getProperty("base.url")).getPort();
    }

    private static String read(String dataDir, String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(dataDir, name)), StandardCharsets.UTF_8);
    }

    /** A refusal: its status and the text the app shows. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            reply = route(exchange.getRequestMethod() + " " + path, token, body);
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = refusal.getMessage();
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = "The request is not what the server expects: " + e.getMessage();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String request, String token, String body) throws Refusal, JSONException {
        Matcher m;
        if (request.equals("GET /countries")) {
            return countries.toString();
        } else if ((m = match("GET /countries/(\\d+)/states", request)) != null) {
            return byPosition(countryDetails, m.group(1)).toString();
        } else if ((m = match("GET /countries/(\\d+)/banks", request)) != null) {
            return byPosition(banks, m.group(1)).toString();
        } else if (request.equals("POST /otp/request")) {
            return requestOtp(new JSONObject(body));
        } else if (request.equals("POST /otp/verify")) {
            return verifyOtp(token, body.trim());
        } else if (request.equals("POST /drivers")) {
            return register(token, new JSONObject(body));
        } else if (request.equals("POST /login")) {
            return login(new JSONObject(body));
        } else if ((m = match("GET /licences/(\\w+)", request)) != null) {
            return licence(m.group(1));
        } else if (request.equals("POST /driver/state")) {
            return driverState(token, new JSONObject(body));
        } else if (request.equals("POST /driver/trip")) {
            return trip(token, new JSONObject(body));
        } else if (request.equals("POST /rides/accept") || request.equals("POST /rides/reject")) {
            return rideAnswer(token, new JSONObject(body));
        } else if ((m = match("GET /drivers/(\\w+)/trips", request)) != null) {
            return tripHistory(token, m.group(1));
        }
        throw new Refusal(404, "No such request: " + request);
    }

    private static Matcher match(String pattern, String request) {
        Matcher m = Pattern.compile(pattern).matcher(request);
        return m.matches() ? m : null;
    }

    /** Countries are asked for by their 1-based position in the country list. */
    private static Object byPosition(JSONArray list, String position) throws Refusal, JSONException {
        int index = Integer.parseInt(position) - 1;
        if (index < 0 || index >= list.length()) {
            throw new Refusal(404, "No country at position " + position);
        }
        return list.get(index);
    }

    private String requestOtp(JSONObject request) throws JSONException {
        String mobile = request.getString("mobile");
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        String token = UUID.randomUUID().toString();
        verifications.put(token, new JSONObject().put("mobile", mobile).put("code", code));
        System.out.println("SMS to " + mobile + ": your verification code is " + code);
        return new JSONObject().put("message", "Verification code sent").put("token", token).toString();
    }

    /** The code that the last OTP request for this number made; a test reads it as a driver reads the SMS. */
    public synchronized String lastCodeFor(String mobile) throws JSONException {
        String code = null;
        for (JSONObject verification : verifications.values()) {
            if (verification.getString("mobile").equals(mobile)) {
                code = verification.getString("code");
            }
        }
        return code;
    }

    private String verifyOtp(String token, String code) throws Refusal, JSONException {
        JSONObject verification = verifications.get(token);
        if (verification == null) {
            throw new Refusal(401, "Ask for a verification code first");
        }
        if (!verification.getString("code").equals(code)) {
            throw new Refusal(400, "The verification code is wrong");
        }
        verification.put("verified", true);
        for (JSONObject driver : drivers.values()) {
            if (driver.getString("mobile").equals(verification.getString("mobile"))) {
                sessions.put(token, driver.getString("id"));
                return driverReply(driver, token).put("exist", true).put("vehicles", new JSONArray()).toString();
            }
        }
        return new JSONObject().put("exist", false).toString();
    }

    private String register(String token, JSONObject form) throws Refusal, JSONException {
        JSONObject verification = verifications.get(token);
        if (verification == null || !verification.optBoolean("verified")) {
            throw new Refusal(401, "Verify your phone number before registering");
        }
        for (JSONObject driver : drivers.values()) {
            if (driver.getString("email").equalsIgnoreCase(form.getString("email"))) {
                throw new Refusal(409, "A driver with this email is registered already");
            }
        }
        String id = String.valueOf(drivers.size() + 1);
        // The form sends the driver's skill under "id".
        JSONObject driver = new JSONObject(form.toString())
                .put("skill", form.opt("id"))
                .put("id", id)
                .put("mobile", verification.getString("mobile"))
                .put("created", now())
                .put("state", "0")
                .put("trips", new JSONArray());
        drivers.put(id, driver);
        sessions.put(token, id);
        return new JSONObject().put("driver", id).toString();
    }

    private String login(JSONObject request) throws Refusal, JSONException {
        for (JSONObject driver : drivers.values()) {
            if (driver.getString("email").equalsIgnoreCase(request.getString("email"))
                    && driver.getString("password").equals(request.getString("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, driver.getString("id"));
                return driverReply(driver, token).toString();
            }
        }
        throw new Refusal(401, "The email or password is wrong");
    }

    private static JSONObject driverReply(JSONObject driver, String token) throws JSONException {
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"id", "firstname", "lastname", "email", "mobile", "created"}) {
            reply.put(key, driver.getString(key));
        }
        return reply.put("username", driver.getString("email")).put("appName", "driver").put("token", token);
    }

    /** An unknown number is refused as not found. */
    private String licence(String number) throws Refusal, JSONException {
        for (int i = 0; i < licences.length(); i++) {
            if (licences.getJSONObject(i).getString("number").equalsIgnoreCase(number)) {
                return licences.getJSONObject(i).toString();
            }
        }
        throw new Refusal(404, "No licence " + number);
    }

    /** The driver the token stands for, who must be the driver the request names. */
    private JSONObject driverOf(String token, String driverId) throws Refusal {
        String id = sessions.get(token);
        if (id == null) {
            throw new Refusal(401, "Unknown token: sign in again");
        }
        if (!id.equals(driverId)) {
            throw new Refusal(403, "Unknown driver " + driverId);
        }
        return drivers.get(id);
    }

    private String driverState(String token, JSONObject request) throws Refusal, JSONException {
        JSONObject driver = driverOf(token, request.optString("driver"));
        String state = request.getString("state");
        if (!state.equals("0") && !state.equals("1")) {
            throw new Refusal(400, "A driver state is 1 (online) or 0 (offline)");
        }
        if (state.equals("0")) {
            failOpenTrip(driver);
        }
        driver.put("state", state);
        return state.equals("1") ? "You are online" : "You are offline";
    }

    /**
     * "START A TRIP" opens a trip at the driver's position; "END A TRIP" ends it there, and the fare
     * follows from the distance. A trip still open when another starts or the driver goes offline failed.
     */
    private String trip(String token, JSONObject request) throws Refusal, JSONException {
        JSONObject driver = driverOf(token, request.optString("driver"));
        String action = request.getString("start").toLowerCase(Locale.ROOT);
        String position = request.getString("latLong");
        if (action.contains("start")) {
            failOpenTrip(driver);
            driver.put("openTrip", new JSONObject().put("from", position));
            return "Trip started";
        }
        if (!action.contains("end")) {
            throw new Refusal(400, "Unknown trip action " + request.getString("start"));
        }
        JSONObject open = (JSONObject) driver.remove("openTrip");
        if (open == null) {
            throw new Refusal(409, "There is no trip to end");
        }
        String amount = String.format(Locale.ROOT, "%.2f", fare(open.getString("from"), position));
        keepTrip(driver, position, amount, "success");
        return "Trip ended, fare " + amount;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private static void failOpenTrip(JSONObject driver) throws JSONException {
        JSONObject open = (JSONObject) driver.remove("openTrip");
        if (open != null) {
            keepTrip(driver, open.getString("from"), "0.00", "failed");
        }
    }

    private static void keepTrip(JSONObject driver, String destination, String amount, String status) throws JSONException {
        driver.getJSONArray("trips").put(new JSONObject()
                .put("destination", destination)
                .put("dateTime", now())
                .put("amount", amount)
                .put("status", status));
    }

    /** The base fare plus the rate per kilometre of great-circle distance between two "lat,long" positions. */
    static double fare(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[0]));
        double lat2 = Math.toRadians(Double.parseDouble(b[0]));
        double dLat = lat2 - lat1;
        double dLong = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1]));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLong / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(h));
        return BASE_FARE + FARE_PER_KM * km;
    }

    private String rideAnswer(String token, JSONObject answer) throws Refusal, JSONException {
        driverOf(token, answer.optString("driver"));
        rideAnswers.add(answer);
        return answer.getString("ok").equals("1") ? "Ride " + answer.getString("trip") + " accepted" : "Ride rejected";
    }

    private String tripHistory(String token, String driverId) throws Refusal, JSONException {
        return driverOf(token, driverId).getJSONArray("trips").toString();
    }
}
