/*
 * Stand-in for the SDK's server, which cannot be had here. It answers each call of
 * HangITAPIClient from the request and a data file of places (places.json beside it), keeps its
 * state in memory and listens on this machine; a test or the example reads back what it was sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReplacementServer {
    public static final String DEFAULT_DATA_FILE = "stubs/server/places.json";
    // Places within this distance of the device are sent when the SDK names no threshold.
    private static final double DEFAULT_RADIUS_METERS = 5000;
    private static final double EARTH_RADIUS_METERS = 6371000;

    private final JSONObject mData;
    private final HttpServer mHttpServer;
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final Map<String, List<JSONObject>> mReceived = new HashMap<String, List<JSONObject>>();
    private int mNextDeviceEventId = 1;

    public static class Session {
        // "placeId/eventId" of each place linked, with its device event id.
        public final Map<String, Integer> links = new HashMap<String, Integer>();
        public final Map<String, Object> tags = new HashMap<String, Object>();
    }

    public ReplacementServer(String dataFile, int port) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext("/api/", this::handle);
    }

    public void start() {
        mHttpServer.start();
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    public String getBaseURL() {
        return "http://localhost:" + mHttpServer.getAddress().getPort();
    }

    /** Every request body an endpoint received, oldest first. */
    public synchronized List<JSONObject> received(String endpoint) {
        List<JSONObject> bodies = mReceived.get(endpoint);
        return bodies == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(bodies);
    }

    public synchronized Session session(String sessionKey) {
        return mSessions.get(sessionKey);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        int status = 200;
        String answer;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            answer = answer(endpoint, body);
        } catch (JSONException e) {
            status = 400;
            answer = "{\"status\":\"error\",\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}";
        }
        if (answer == null) {
            status = 404;
            answer = "{\"status\":\"error\",\"message\":\"unknown call\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private synchronized String answer(String endpoint, JSONObject body) throws JSONException {
        Session session = mSessions.get(body.optString("sessionKey"));
        record(endpoint, body);
        switch (endpoint) {
            case "authenticate_and_create":
                return authenticate(body);
            case "get_bounding_boxes":
                return new JSONObject().put("places", placesNear(session, body)).toString();
            case "device_event":
                return new JSONObject().put("places", link(session, body)).toString();
            case "regions":
                return new JSONObject().put("regionList", session == null ? new JSONArray() : mData.getJSONArray("regions")).toString();
            case "reset_device":
                if (session != null) {
                    session.links.clear();
                }
                return ok();
            case "delete_device":
                mSessions.remove(body.optString("sessionKey"));
                return ok();
            case "device_tag_update":
                if (session != null) {
                    session.tags.put(body.getString("groupTag") + "/" + body.getString("tag"), body.get("tagValue"));
                }
                return ok();
            case "device_tag_delete":
                if (session != null) {
                    session.tags.remove(body.getString("groupTag") + "/" + body.getString("tag"));
                }
                return ok();
            case "post_log":
            case "device_event_update":
            case "set_offer_status":
            case "set_max_alerts":
            case "set_campaign_rating":
            case "appnext_status":
                return ok();
            default:
                return null;
        }
    }

    private void record(String endpoint, JSONObject body) {
        if (!mReceived.containsKey(endpoint)) {
            mReceived.put(endpoint, new ArrayList<JSONObject>());
        }
        mReceived.get(endpoint).add(body);
    }

    private static String ok() {
        return "{\"status\":\"ok\"}";
    }

    private String authenticate(JSONObject body) throws JSONException {
        String sdkKey = body.optString("sdkkey");
        JSONArray keys = mData.getJSONArray("sdkKeys");
        for (int i = 0; i < keys.length(); i++) {
            if (keys.getString(i).equals(sdkKey)) {
                String sessionKey = UUID.randomUUID().toString();
                mSessions.put(sessionKey, new Session());
                return new JSONObject().put("status", "ok").put("sessionKey", sessionKey).toString();
            }
        }
        return new JSONObject().put("status", "error").put("message", "Invalid SDK key").toString();
    }

    private static String linkKey(JSONObject place) {
        return place.optInt("placeId") + "/" + place.optInt("eventId");
    }

    // A copy of the place as this session sees it: linked or not, with its device event id.
    private static JSONObject asSeenBy(Session session, JSONObject place) throws JSONException {
        JSONObject copy = new JSONObject(place.toString());
        Integer deviceEventId = session.links.get(linkKey(place));
        copy.put("isLinked", deviceEventId == null ? 0 : 1);
        if (deviceEventId != null) {
            copy.put("deviceEventId", deviceEventId);
        }
        return copy;
    }

    private JSONArray placesNear(Session session, JSONObject body) throws JSONException {
        JSONArray result = new JSONArray();
        if (session == null) {
            return result;
        }
        double radius = body.has("distanceThreshold") ? Double.parseDouble(body.getString("distanceThreshold")) : DEFAULT_RADIUS_METERS;
        JSONArray points = body.optJSONArray("coordinatesList");
        JSONArray places = mData.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            for (int p = 0; points != null && p < points.length(); p++) {
                JSONObject point = points.getJSONObject(p);
                if (distance(point.getDouble("lat"), point.getDouble("lon"), place.getDouble("centroidLat"), place.getDouble("centroidLon")) <= radius) {
                    result.put(asSeenBy(session, place));
                    break;
                }
            }
        }
        return result;
    }

    private JSONArray link(Session session, JSONObject body) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject place = findPlace(body.optInt("placeId"), body.optInt("eventId"));
        if (session == null || place == null || session.links.containsKey(linkKey(place))) {
            return result;
        }
        session.links.put(linkKey(place), mNextDeviceEventId++);
        result.put(asSeenBy(session, place));
        return result;
    }

    private JSONObject findPlace(int placeId, int eventId) throws JSONException {
        JSONArray places = mData.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getInt("placeId") == placeId && place.getInt("eventId") == eventId) {
                return place;
            }
        }
        return null;
    }

    // Great-circle distance in metres (haversine).
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }
}
