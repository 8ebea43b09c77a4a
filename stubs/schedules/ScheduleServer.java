// Stand-in for the schedules web service (the WebServices/*.php endpoints ConnectionManager calls):
// a loopback HTTP server answering from stubs/schedules/schedules.json, plus a drawn schedule image per line.
package schedules;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleServer {
    private static final String ROOT = "/WebServices/";
    private final HttpServer server;
    private final JSONObject data;

    private ScheduleServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/schedules/schedules.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    /** Starts the server on the given port (0: a free one). */
    public static ScheduleServer start(int port) throws IOException, JSONException {
        return new ScheduleServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body = null;
        int status = 200;
        try {
            if (name.startsWith("schedule/") && name.endsWith(".png")) {
                body = image(Integer.parseInt(name.substring(9, name.length() - 4)));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                JSONObject answer = answer(name, query);
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            if (body == null) status = 404;
        } catch (NumberFormatException e) {
            status = 400;
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String name, Map<String, String> q) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray companies = data.getJSONArray("companies"), lines = data.getJSONArray("lines");
        switch (name) {
            case "getUpdateInfo.php":
                return new JSONObject().put("infoUpdate", data.getString("infoUpdate"));
            case "getCompanies.php":
                for (int i = 0; i < companies.length(); i++) {
                    JSONObject c = companies.getJSONObject(i);
                    out.put(new JSONObject().put("companyID", "" + c.getInt("id")).put("companyName", c.getString("name")));
                }
                return new JSONObject().put("Companies", out);
            case "getBusLines.php":
                int company = Integer.parseInt(q.get("companyID"));
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject l = lines.getJSONObject(i);
                    if (l.getInt("company") == company)
                        out.put(new JSONObject().put("BusLineID", "" + l.getInt("id")).put("BusLineName", l.getString("name"))
                                .put("CompanyID", "" + company).put("hasScheduleImage", l.getBoolean("image") ? "1" : "0"));
                }
                return new JSONObject().put("BusLines", out);
            case "getBusLineFrequencies.php":
                return frequencies(num(q, "companyLineID"), num(q, "dayType"), num(q, "isReturning") == 1, false, 0, 23);
            case "getBusLineFrequenciesAdvanced.php":
                return frequencies(num(q, "companyLineID"), num(q, "dayType"), num(q, "isReturning") == 1,
                        num(q, "FrequencyType") == 1, num(q, "initTime"), num(q, "endTime"));
            case "getFrequencyDetail.php":
                int id = num(q, "FrequencyID");
                for (int i = 0; i < lines.length(); i++) {
                    JSONArray fs = lines.getJSONObject(i).getJSONArray("frequencies");
                    for (int j = 0; j < fs.length(); j++) {
                        JSONArray f = fs.getJSONArray(j);
                        if (f.getInt(0) != id) continue;
                        JSONArray route = route(lines.getJSONObject(i), f.getInt(2) == 1);
                        for (int k = 0; k < route.length(); k++) {
                            int time = route.getJSONArray(k).getInt(1), at = minutes(f.getString(3)) + time;
                            out.put(new JSONObject().put("FrequencyDetailID", "" + (id * 100 + k + 1))
                                    .put("BusLineFrequencyPlace", route.getJSONArray(k).getString(0))
                                    .put("BusLineFrequencyTime", "" + time)
                                    .put("BusLineFrequencyHour", String.format("%02d:%02d", at / 60 % 24, at % 60))
                                    .put("FrequencyID", "" + id));
                        }
                    }
                }
                return new JSONObject().put("FrequencyDetails", out);
            default:
                return null;
        }
    }

    /** The frequencies of a line on a day type and direction, by departure hour; the hours are whole, both ends kept. */
    private JSONObject frequencies(int lineId, int day, boolean returning, boolean directOnly, int fromHour, int toHour) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONObject line = line(lineId);
        JSONArray fs = line == null ? new JSONArray() : line.getJSONArray("frequencies");
        for (int i = 0; i < fs.length(); i++) {
            JSONArray f = fs.getJSONArray(i);
            int hour = minutes(f.getString(3)) / 60;
            if (f.getInt(1) != day || (f.getInt(2) == 1) != returning || directOnly && !f.getString(4).equals("D")
                    || hour < fromHour || hour > toHour) continue;
            out.add(new JSONObject().put("frequencyID", "" + f.getInt(0))
                    .put("departureTime", "" + minutes(f.getString(3)))
                    .put("departureHour", f.getString(3))
                    .put("departurePlace", route(line, returning).getJSONArray(0).getString(0))
                    .put("dayTypeID", "" + day)
                    .put("isReturning", "" + returning)
                    .put("busLineID", "" + lineId)
                    .put("FrequencyType", f.getString(4))
                    .put("FrequencyAnnotation", f.getString(5))
                    .put("urlScheduleImage", line.getBoolean("image") ? baseUrl() + "schedule/" + lineId + ".png" : "null"));
        }
        out.sort(Comparator.comparing(o -> o.optString("departureHour")));
        return new JSONObject().put("BusLineFrequencies", new JSONArray(out));
    }

    /** The stops as [place, minutes from departure]; the return trip runs them backwards. */
    private static JSONArray route(JSONObject line, boolean returning) throws JSONException {
        JSONArray stops = line.getJSONArray("stops"), out = new JSONArray();
        int n = stops.length(), total = stops.getJSONArray(n - 1).getInt(1);
        for (int i = 0; i < n; i++) {
            JSONArray s = stops.getJSONArray(returning ? n - 1 - i : i);
            out.put(new JSONArray().put(s.getString(0)).put(returning ? total - s.getInt(1) : s.getInt(1)));
        }
        return out;
    }

    /** A strip over the day with a mark at each departure of the line (outbound blue, return red); null without an image. */
    private byte[] image(int lineId) throws IOException, JSONException {
        JSONObject line = line(lineId);
        if (line == null || !line.getBoolean("image")) return null;
        BufferedImage img = new BufferedImage(240, 60, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 60);
        JSONArray fs = line.getJSONArray("frequencies");
        for (int i = 0; i < fs.length(); i++) {
            JSONArray f = fs.getJSONArray(i);
            g.setColor(f.getInt(2) == 1 ? Color.RED : Color.BLUE);
            g.fillRect(minutes(f.getString(3)) / 6, (f.getInt(1) - 1) * 20, 2, 20);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    private JSONObject line(int id) throws JSONException {
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++)
            if (lines.getJSONObject(i).getInt("id") == id) return lines.getJSONObject(i);
        return null;
    }

    private static int num(Map<String, String> query, String name) {
        return Integer.parseInt(query.get(name));
    }

    private static int minutes(String hour) {
        return Integer.parseInt(hour.substring(0, 2)) * 60 + Integer.parseInt(hour.substring(3));
    }
}
