// Stand-in for the app's update service (UpdateService.svc on the primary and failover hosts):
// observations, short and detailed forecasts and UV, computed from the data folder's
// observations.tsv, forecasts.tsv, forecast_detail.tsv and uv.tsv; and the station-list service's
// changes (api.example and its failover), from station_changes.tsv.
package standin;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class UpdateService {
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private UpdateService() {}

    static Reply answer(Request request) throws IOException {
        String call = request.path.substring("/auweather/UpdateService.svc/".length());
        switch (call) {
            case "obs": return observation(number(request.body, "location"));
            case "fc": return forecast(number(request.body, "location"));
            case "forecast": return forecastDetail(request.body);
            case "uv": return uv(number(request.body, "location"));
            default:
                if (call.matches("update/\\d+")) return stationChanges(Integer.parseInt(call.substring("update/".length())));
                return new Reply(404, "text/plain", "no such call");
        }
    }

    /** The number after "key": in a JSON-like body, leading zeros allowed; -1 without one. */
    static int number(String body, String key) {
        Matcher m = Pattern.compile("\"?" + key + "\"?\\s*:\\s*\"?(\\d+)").matcher(body);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json; charset=utf-8", body);
    }

    /**
     * observations.tsv: loc_id, local time (yyyy-MM-dd HH:mm), temperature, feels like, dew point,
     * humidity, delta-T, wind direction, wind km/h, gust km/h, pressure, rain since 9am. The latest
     * reading is sent, knots worked out from km/h, and the low and high of its day.
     */
    private static Reply observation(int locId) throws IOException {
        String[] latest = null;
        List<String[]> readings = new ArrayList<>();
        for (String[] row : StandInServer.rows("observations.tsv")) {
            if (Integer.parseInt(row[0]) != locId) continue;
            readings.add(row);
            if (latest == null || row[1].compareTo(latest[1]) > 0) latest = row;
        }
        if (latest == null) return new Reply(404, "text/plain", "unknown location");
        String day = latest[1].substring(0, 10);
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (String[] row : readings) {
            if (!row[1].startsWith(day)) continue;
            low = Math.min(low, Double.parseDouble(row[2]));
            high = Math.max(high, Double.parseDouble(row[2]));
        }
        // Local wall-clock time sent as if it were UTC, the way the app shows it.
        long measured = LocalDateTime.parse(latest[1], LOCAL_TIME).toEpochSecond(ZoneOffset.UTC);
        return json("{\"GetObsResult\":{"
                + "\"Temperature\":" + StandInServer.quote(latest[2])
                + ",\"FeelsLike\":" + StandInServer.quote(latest[3])
                + ",\"DewPoint\":" + StandInServer.quote(latest[4])
                + ",\"Humidity\":" + StandInServer.quote(latest[5])
                + ",\"Delta\":" + StandInServer.quote(latest[6])
                + ",\"WindDirection\":" + StandInServer.quote(latest[7])
                + ",\"WindSpeed\":" + StandInServer.quote(latest[8])
                + ",\"WindGust\":" + StandInServer.quote(latest[9])
                + ",\"WindSpeedKts\":" + StandInServer.quote(knots(latest[8]))
                + ",\"WindGustKts\":" + StandInServer.quote(knots(latest[9]))
                + ",\"Pressure\":" + StandInServer.quote(latest[10])
                + ",\"Rain\":" + StandInServer.quote(latest[11])
                + ",\"Low\":" + StandInServer.quote(String.format(Locale.ROOT, "%.1f", low))
                + ",\"High\":" + StandInServer.quote(String.format(Locale.ROOT, "%.1f", high))
                + ",\"MeasuredUnix\":" + measured
                + ",\"CheckedUnix\":" + System.currentTimeMillis() / 1000 + "}}");
    }

    private static String knots(String kmh) {
        return String.valueOf(Math.round(Double.parseDouble(kmh) / 1.852));
    }

    /** Noon UTC of the date, which falls on that date in every Australian time zone. */
    private static long noon(LocalDate date) {
        return date.atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
    }

    /**
     * forecasts.tsv: loc_id, date (yyyy-MM-dd), min, max, précis. The earliest date is day 0 and
     * the next seven days follow it; a day without a row is sent blank.
     */
    private static Reply forecast(int locId) throws IOException {
        LocalDate first = null;
        List<String[]> days = new ArrayList<>();
        for (String[] row : StandInServer.rows("forecasts.tsv")) {
            if (Integer.parseInt(row[0]) != locId) continue;
            days.add(row);
            LocalDate date = LocalDate.parse(row[1]);
            if (first == null || date.isBefore(first)) first = date;
        }
        if (first == null) return new Reply(404, "text/plain", "unknown location");
        String[] min = new String[8];
        String[] max = new String[8];
        String[] text = new String[8];
        for (int i = 0; i < 8; i++) min[i] = max[i] = text[i] = "";
        for (String[] row : days) {
            int offset = (int) (LocalDate.parse(row[1]).toEpochDay() - first.toEpochDay());
            if (offset > 7) continue;
            min[offset] = row[2];
            max[offset] = row[3];
            text[offset] = row[4];
        }
        long issued = StandInServer.file("forecasts.tsv").lastModified() / 1000;
        StringBuilder sb = new StringBuilder("{\"GetForecastResult\":{\"ForecastDateUnix\":" + noon(first)
                + ",\"IssueDateTimeUtcUnix\":" + issued);
        for (int i = 0; i < 8; i++) {
            sb.append(",\"Min").append(i).append("\":").append(StandInServer.quote(min[i]));
            sb.append(",\"Max").append(i).append("\":").append(StandInServer.quote(max[i]));
            sb.append(",\"Day").append(i).append("\":").append(StandInServer.quote(text[i]));
        }
        return json(sb.append("}}").toString());
    }

    /**
     * forecast_detail.tsv: loc_id, updated (epoch seconds), today, day 1 .. day 6. The first of the
     * requested locations with a row is sent; with none, UpdatedUnix 0.
     */
    private static Reply forecastDetail(String body) throws IOException {
        Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(body);
        List<Integer> wanted = new ArrayList<>();
        if (m.find()) {
            for (String id : m.group(1).split(",")) if (!id.trim().isEmpty()) wanted.add(Integer.parseInt(id.trim()));
        }
        List<String[]> rows = StandInServer.rows("forecast_detail.tsv");
        for (int id : wanted) {
            for (String[] row : rows) {
                if (Integer.parseInt(row[0]) != id) continue;
                StringBuilder sb = new StringBuilder("{\"GetFCResult\":{\"UpdatedUnix\":" + row[1] + ",\"Location\":" + id
                        + ",\"Today\":" + StandInServer.quote(row[2]));
                for (int d = 1; d <= 6; d++) sb.append(",\"Day").append(d).append("\":").append(StandInServer.quote(row[2 + d]));
                return json(sb.append("}}").toString());
            }
        }
        StringBuilder sb = new StringBuilder("{\"GetFCResult\":{\"UpdatedUnix\":0,\"Location\":" + (wanted.isEmpty() ? 0 : wanted.get(0)) + ",\"Today\":\"\"");
        for (int d = 1; d <= 6; d++) sb.append(",\"Day").append(d).append("\":\"\"");
        return json(sb.append("}}").toString());
    }

    /**
     * uv.tsv: UV loc_id, WMO id, location name, date (yyyy-MM-dd), UV max, note, station ids it
     * covers (comma-separated). The row for the UV location or one of its stations is sent.
     */
    private static Reply uv(int locId) throws IOException {
        for (String[] row : StandInServer.rows("uv.tsv")) {
            boolean covers = Integer.parseInt(row[0]) == locId;
            for (String station : row[6].split(",")) covers |= !station.trim().isEmpty() && Integer.parseInt(station.trim()) == locId;
            if (!covers) continue;
            return json("{\"GetUVResult\":{\"loc_id\":" + StandInServer.quote(row[0]) + ",\"AID\":" + StandInServer.quote(row[1])
                    + ",\"UVmax\":" + StandInServer.quote(row[4]) + ",\"Location\":" + StandInServer.quote(row[2])
                    + ",\"Info\":" + StandInServer.quote(row[5]) + ",\"UVdate\":" + StandInServer.quote(row[3]) + "}}");
        }
        return new Reply(404, "text/plain", "unknown location");
    }

    /**
     * station_changes.tsv: UpdateNo, Action, LocId, NewLocId, AID, NewAID, Name, SName, Code,
     * State, Forecast, Lat, Lon. The changes numbered after the one asked for are sent as an array.
     */
    private static Reply stationChanges(int after) throws IOException {
        String[] keys = {"UpdateNo", "Action", "LocId", "NewLocId", "AID", "NewAID", "Name", "SName", "Code", "State", "Forecast", "Lat", "Lon"};
        StringBuilder sb = new StringBuilder("[");
        for (String[] row : StandInServer.rows("station_changes.tsv")) {
            if (Integer.parseInt(row[0]) <= after) continue;
            sb.append(sb.length() > 1 ? ",{" : "{");
            for (int i = 0; i < keys.length; i++) {
                boolean number = i == 0 || i == 2 || i == 3 || i >= 11;
                sb.append(i > 0 ? "," : "").append('"').append(keys[i]).append("\":").append(number ? row[i] : StandInServer.quote(row[i]));
            }
            sb.append('}');
        }
        return json(sb.append(']').toString());
    }
}
