// Stand-in for the personal weather station provider (pws.example) that wu.Downloader asks:
// /api/{apiKey}/stations/{stationId}/current, computed from the data folder's pws.tsv.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class PwsProvider {
    private static final Pattern CURRENT = Pattern.compile("/api/([^/]+)/stations/([^/]+)/current");

    private PwsProvider() {}

    /**
     * pws.tsv: station id, its owner's API key, local time (yyyy-MM-dd HH:mm; blank for a station
     * that has sent no reading), latitude, longitude, temperature, humidity, dew point, wind
     * direction, wind km/h, gust km/h, pressure, rain since midnight. Station ids match in any
     * case. The station's position is that of its latest row; the latest reading is sent with the
     * high and low temperature of its day.
     */
    static Reply answer(Request request) throws IOException {
        Matcher m = CURRENT.matcher(request.path);
        if (!m.matches()) return new Reply(404, "text/plain", "no such page");
        List<String[]> rows = new ArrayList<>();
        for (String[] row : StandInServer.rows("pws.tsv")) if (row[0].equalsIgnoreCase(m.group(2))) rows.add(row);
        if (rows.isEmpty()) return new Reply(404, "text/plain", "unknown station");
        if (!rows.get(0)[1].equals(m.group(1))) return new Reply(401, "text/plain", "bad API key");
        String[] latest = rows.get(0);
        for (String[] row : rows) if (row[2].compareTo(latest[2]) > 0) latest = row;
        StringBuilder sb = new StringBuilder("{\"station\":{\"id\":" + StandInServer.quote(latest[0])
                + ",\"lat\":" + latest[3] + ",\"lon\":" + latest[4] + "},\"observations\":[");
        if (!latest[2].isEmpty()) {
            String[] high = latest;
            String[] low = latest;
            for (String[] row : rows) {
                if (!row[2].startsWith(latest[2].substring(0, 10))) continue;
                if (Double.parseDouble(row[5]) > Double.parseDouble(high[5])) high = row;
                if (Double.parseDouble(row[5]) < Double.parseDouble(low[5])) low = row;
            }
            String[] names = {"temp", "humidity", "dewPoint", "windDir", "windSpeed", "windGust", "pressure", "rain"};
            sb.append("{\"time\":").append(StandInServer.quote(latest[2]));
            for (int i = 0; i < names.length; i++) {
                sb.append(",\"").append(names[i]).append("\":").append(latest[5 + i].isEmpty() ? "null" : latest[5 + i]);
            }
            sb.append(",\"high\":").append(high[5]).append(",\"highTime\":").append(StandInServer.quote(high[2]))
                    .append(",\"low\":").append(low[5]).append(",\"lowTime\":").append(StandInServer.quote(low[2])).append('}');
        }
        return new Reply(200, "application/json; charset=utf-8", sb.append("]}").toString());
    }
}
