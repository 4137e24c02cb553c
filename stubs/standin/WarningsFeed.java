// Stand-in for the Bureau of Meteorology's public warnings feeds
// (http://www.bom.gov.au/fwo/IDZ000xx.warnings_<state>.xml) and the thumbnail images their items
// point to: each state's RSS is rendered from the data folder's warnings.tsv, and any other path
// on the host is answered with the data folder's file of that name.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class WarningsFeed {
    private static final Pattern FEED = Pattern.compile("/fwo/IDZ\\d+\\.warnings_(\\w+)\\.xml");

    private WarningsFeed() {}

    static Reply answer(Request request) throws IOException {
        Matcher m = FEED.matcher(request.path);
        if (m.matches()) return feed(m.group(1).toUpperCase(Locale.ROOT), "http://" + request.host + request.path);
        File image = StandInServer.file(new File(request.path).getName());
        if (!image.isFile()) return new Reply(404, "text/plain", "no such page");
        return new Reply(200, "image/" + image.getName().replaceAll(".*\\.", ""), Files.readAllBytes(image.toPath()));
    }

    /**
     * warnings.tsv: state, pubDate, title, link, thumbnail URL (may be empty). The channel links to
     * the feed itself and is dated when the data file was last changed; its items follow in file
     * order.
     */
    private static Reply feed(String state, String url) throws IOException {
        File data = StandInServer.file("warnings.tsv");
        Instant changed = data.exists() ? Instant.ofEpochMilli(data.lastModified()) : Instant.now();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>Weather Warnings for ").append(state).append("</title>")
                .append("<link>").append(escape(url)).append("</link>")
                .append("<pubDate>").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(changed.atOffset(ZoneOffset.UTC))).append("</pubDate>");
        for (String[] row : StandInServer.rows("warnings.tsv")) {
            if (!row[0].equalsIgnoreCase(state)) continue;
            sb.append("\n<item><title>").append(escape(row[2])).append("</title><link>").append(escape(row[3]))
                    .append("</link><pubDate>").append(escape(row[1])).append("</pubDate>");
            if (row.length > 4 && !row[4].isEmpty()) sb.append("<thumbnail>").append(escape(row[4])).append("</thumbnail>");
            sb.append("</item>");
        }
        return new Reply(200, "application/rss+xml; charset=utf-8", sb.append("\n</channel></rss>\n").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
