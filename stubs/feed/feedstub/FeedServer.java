/*
 * Replacement for the forecast feed server (stubs/, not the real service): a small HTTP server on
 * 127.0.0.1 that the JVM's http.proxyHost / http.proxyPort settings point the app at, so the app's
 * own feed URL stays as it is. For /hitokuchi_<area> it builds the area's RSS feed from
 * stubs/feed/data/<area>.txt, with dates counted from today; an area without data gets 404.
 */
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FeedServer {
	static final String PATH = "/hitokuchi_";
	static final int WRAP = 34;	// the feed breaks its outlook texts every 34 characters

	final HttpServer mServer;
	final File mDataDir;

	public FeedServer(File dataDir) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts a server on stubs/feed/data and points the JVM's HTTP proxy settings at it. */
	public static FeedServer startAsProxy() throws IOException {
		FeedServer server = new FeedServer(new File("stubs/feed/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.mServer.getAddress().getPort()));
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String feed = path.startsWith(PATH) ? buildFeed(path.substring(PATH.length())) : null;
		byte[] body = (feed == null ? "not found" : feed).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", feed == null ? "text/plain" : "application/rss+xml; charset=UTF-8");
		exchange.sendResponseHeaders(feed == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The RSS for an area, or null when stubs/feed/data has nothing for it. */
	String buildFeed(String area) throws IOException {
		File file = new File(mDataDir, area + ".txt");
		if (!area.matches("\\d+") || !file.isFile()) {
			return null;
		}
		String prefecture = "", region = "", city = "", general = "", local = "";
		StringBuilder week = new StringBuilder();
		String hour3 = "";
		Calendar day = today();
		int nHourDay = -1;
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int nEq = line.indexOf('=');
			if (line.startsWith("#") || nEq < 0) {
				continue;
			}
			String key = line.substring(0, nEq);
			String[] val = line.substring(nEq + 1).split(",");
			switch (key) {
			case "prefecture": prefecture = val[0]; break;
			case "region": region = val[0]; break;
			case "city": city = val[0]; break;
			case "general": general = join(general, wrap(val[0])); break;
			case "local": local = join(local, wrap(val[0])); break;
			case "day":
				// weather, min, max, then four rain bands (0-6 ... 18-24) or one whole-day value
				week.append("<wm:content date=\"").append(sdfDate.format(day.getTime())).append("\">\n")
					.append("<wm:weather>").append(val[0]).append("</wm:weather>\n")
					.append("<wm:temperature><wm:min>").append(val[1]).append("</wm:min><wm:max>")
					.append(val[2]).append("</wm:max></wm:temperature>\n<wm:rainfall>");
				for (int ii = 3; ii < val.length; ii++) {
					String hour = val.length == 4 ? "" : " hour=\"" + (ii - 3) * 6 + "-" + (ii - 2) * 6 + "\"";
					week.append("<wm:prob").append(hour).append(">").append(val[ii]).append("</wm:prob>");
				}
				week.append("</wm:rainfall>\n</wm:content>\n");
				day.add(Calendar.DATE, 1);
				break;
			case "hour":
				// days from today, hour, weather, temperature
				int nDay = Integer.parseInt(val[0]);
				if (nDay != nHourDay) {
					Calendar cal = today();
					cal.add(Calendar.DATE, nDay);
					hour3 = join(hour3, cal.get(Calendar.DATE) + "日");
					nHourDay = nDay;
				}
				hour3 = join(hour3, val[1] + "時 " + val[2] + " " + val[3] + "℃");
				break;
			}
		}
		Calendar announce = today();
		announce.set(Calendar.HOUR_OF_DAY, 5);
		String pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(announce.getTime());
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss version=\"2.0\" xmlns:wm=\"http://feed.stub/wm\">\n<channel>\n<title>" + city + "</title>\n"
			+ "<item>\n<title>" + prefecture + " " + city + "</title>\n<description>" + escape(general) + "</description>\n</item>\n"
			+ "<item>\n<title>" + region + " 天気概況</title>\n<pubDate>" + pubDate + "</pubDate>\n"
			+ "<description>" + escape(local) + "</description>\n</item>\n"
			+ "<item>\n<title>" + city + " 週間予報</title>\n<wm:prefecture>" + prefecture + "</wm:prefecture>\n"
			+ "<wm:region>" + region + "</wm:region>\n<wm:city>" + city + "</wm:city>\n" + week + "</item>\n"
			+ "<item>\n<title>" + city + " ３時間ごとの天気と気温</title>\n<description>" + escape(hour3)
			+ "</description>\n</item>\n</channel>\n</rss>\n";
	}

	static Calendar today() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** Breaks a paragraph every WRAP characters with a line break, as the feed does. */
	static String wrap(String text) {
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < text.length(); ii += WRAP) {
			sb.append(ii == 0 ? "" : "<br />").append(text, ii, Math.min(text.length(), ii + WRAP));
		}
		return sb.toString();
	}

	static String join(String head, String line) {
		return head.isEmpty() ? line : head + "<br />" + line;
	}

	/** The feed carries its line breaks as escaped text. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
