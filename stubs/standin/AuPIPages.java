// Stand-in for the maker's "AuPI" pages (host aupi.example), which the app shows in its Browser:
// /history/radar, /history/table and /history/chart, rendered as HTML from the data folder's
// observations.tsv (columns in UpdateService) and stations.tsv (loc_id, name, latitude,
// longitude). Request bodies are JavaScript-object literals, read leniently.
package standin;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class AuPIPages {
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private AuPIPages() {}

    static Reply answer(Request request) throws IOException {
        int locId = UpdateService.number(request.body, "loc_id");
        if (locId < 0) locId = UpdateService.number(request.body, "locid");
        int hours = UpdateService.number(request.body, "hours");
        if (hours < 0) hours = 24;
        List<String[]> readings = readings(locId, hours);
        switch (request.path) {
            case "/history/radar": return radar(locId, UpdateService.number(request.body, "scale"), readings);
            case "/history/table": return readings.isEmpty() ? unknown() : table(locId, hours, readings);
            case "/history/chart": return readings.isEmpty() ? unknown() : chart(locId, hours, readings);
            default: return new Reply(404, "text/plain", "no such page");
        }
    }

    private static Reply unknown() {
        return new Reply(404, "text/plain", "unknown location");
    }

    /** The station's readings of the hours before its latest one, oldest first. */
    private static List<String[]> readings(int locId, int hours) throws IOException {
        List<String[]> mine = new ArrayList<>();
        for (String[] row : StandInServer.rows("observations.tsv")) if (Integer.parseInt(row[0]) == locId) mine.add(row);
        mine.sort((a, b) -> a[1].compareTo(b[1]));
        if (mine.isEmpty()) return mine;
        LocalDateTime from = time(mine.get(mine.size() - 1)).minusHours(hours);
        mine.removeIf(row -> !time(row).isAfter(from));
        return mine;
    }

    private static LocalDateTime time(String[] row) {
        return LocalDateTime.parse(row[1], LOCAL_TIME);
    }

    private static String name(int locId) throws IOException {
        for (String[] row : StandInServer.rows("stations.tsv")) if (Integer.parseInt(row[0]) == locId) return escape(row[1]);
        return "Station " + locId;
    }

    private static Reply page(String title, String body) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    /** The station at the centre of a map of the range the scale asks (BoM's 1 to 4: 512 to 64 km). */
    private static Reply radar(int locId, int scale, List<String[]> readings) throws IOException {
        for (String[] row : StandInServer.rows("stations.tsv")) {
            if (Integer.parseInt(row[0]) != locId) continue;
            int km = 512 >> (Math.max(1, Math.min(4, scale)) - 1);
            double lat = Double.parseDouble(row[2]);
            double lon = Double.parseDouble(row[3]);
            double dLat = km / 111.32;
            double dLon = km / (111.32 * Math.cos(Math.toRadians(lat)));
            StringBuilder sb = new StringBuilder(String.format(Locale.ROOT,
                    "<p>Centre %.4f, %.4f &middot; range %d km</p><p>Extent: latitude %.2f to %.2f, longitude %.2f to %.2f</p>",
                    lat, lon, km, lat - dLat, lat + dLat, lon - dLon, lon + dLon));
            sb.append("<svg viewBox=\"-110 -110 220 220\" width=\"100%\">");
            for (int ring = 1; ring <= 4; ring++) {
                sb.append("<circle r=\"").append(ring * 25).append("\" fill=\"none\" stroke=\"#888\"/><text x=\"2\" y=\"-")
                        .append(ring * 25 + 2).append("\" font-size=\"7\">").append(km * ring / 4).append(" km</text>");
            }
            sb.append("<circle r=\"3\" fill=\"red\"/></svg>");
            if (!readings.isEmpty()) {
                String[] latest = readings.get(readings.size() - 1);
                sb.append("<p>").append(latest[1]).append(": wind ").append(escape(latest[7])).append(' ').append(latest[8])
                        .append(" km/h, rain since 9am ").append(latest[11]).append(" mm</p>");
            }
            return page("Radar: " + escape(row[1]), sb.toString());
        }
        return unknown();
    }

    /** The readings as a table, newest first; a header tap sorts by its column. */
    private static Reply table(int locId, int hours, List<String[]> readings) throws IOException {
        StringBuilder sb = new StringBuilder("<table id=\"t\" border=\"1\"><tr>");
        for (String head : new String[]{"Time", "Temp", "Feels like", "Dew point", "Humidity", "Delta-T", "Wind", "km/h", "Gust", "Pressure", "Rain"}) {
            sb.append("<th onclick=\"sortBy(this.cellIndex)\">").append(head).append("</th>");
        }
        sb.append("</tr>");
        for (int i = readings.size() - 1; i >= 0; i--) {
            sb.append("<tr>");
            for (int c = 1; c <= 11; c++) sb.append("<td>").append(escape(readings.get(i)[c])).append("</td>");
            sb.append("</tr>");
        }
        sb.append("</table><script>function sortBy(c){var t=document.getElementById('t'),r=[].slice.call(t.rows,1);"
                + "r.sort(function(a,b){var x=a.cells[c].textContent,y=b.cells[c].textContent;return isNaN(x-y)?x.localeCompare(y):x-y;});"
                + "r.forEach(function(e){t.appendChild(e);});}</script>");
        return page(name(locId) + ": last " + hours + " hours", sb.toString());
    }

    /** Temperature and pressure over the hours asked, each drawn on its own scale. */
    private static Reply chart(int locId, int hours, List<String[]> readings) throws IOException {
        LocalDateTime end = time(readings.get(readings.size() - 1));
        StringBuilder sb = new StringBuilder();
        String[][] series = {{"Temperature", "2", "&deg;C", "#c0392b"}, {"Pressure", "10", " hPa", "#2980b9"}};
        for (String[] s : series) {
            int column = Integer.parseInt(s[1]);
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (String[] row : readings) {
                min = Math.min(min, Double.parseDouble(row[column]));
                max = Math.max(max, Double.parseDouble(row[column]));
            }
            sb.append(String.format(Locale.ROOT, "<p>%s: low %.1f%s, high %.1f%s</p>", s[0], min, s[2], max, s[2]));
            sb.append("<svg viewBox=\"0 0 600 200\" width=\"100%\"><polyline fill=\"none\" stroke=\"").append(s[3]).append("\" points=\"");
            for (String[] row : readings) {
                double x = 600 - 600.0 * Duration.between(time(row), end).toMinutes() / (hours * 60);
                double y = max == min ? 100 : 190 - 180 * (Double.parseDouble(row[column]) - min) / (max - min);
                sb.append(String.format(Locale.ROOT, "%.1f,%.1f ", x, y));
            }
            sb.append("\"/></svg>");
        }
        return page(name(locId) + ": last " + hours + " hours", sb.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
