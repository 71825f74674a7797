/*
 * Stand-in for the retired web service the wallpaper calls (a placefinder query and a weather
 * feed). It is not part of the program: tests and the start run it on 127.0.0.1 port 80, and the
 * hosts file beside it points the code's host names here. Every answer is built from the request
 * and the places in places.csv.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherStandIn {
    private static HttpServer server;

    /** Starts the server once; a server already bound to the port (another class loader's) serves as well. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/v1/public/yql", WeatherStandIn::placefinder);
        server.createContext("/forecastrss", WeatherStandIn::forecast);
        server.start();
    }

    private static List<String[]> places() throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/places.csv"))) {
            if (!line.startsWith("#")) {
                places.add(line.split(","));
            }
        }
        return places;
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** text='Locality, Admin area, Country' matches a place by all three parts, without regard to case. */
    private static void placefinder(HttpExchange exchange) throws IOException {
        String q = param(exchange, "q");
        String text = q.indexOf('\'') < 0 ? "" : q.substring(q.indexOf('\'') + 1, q.lastIndexOf('\''));
        String[] parts = text.split(",", -1);
        StringBuilder xml = new StringBuilder("<query><results>");
        for (String[] p : places()) {
            if (parts.length == 3 && p[1].equalsIgnoreCase(parts[0].trim())
                    && p[2].equalsIgnoreCase(parts[1].trim()) && p[3].equalsIgnoreCase(parts[2].trim())) {
                xml.append("<Result><city>").append(escape(p[1])).append("</city><country>")
                        .append(escape(p[3])).append("</country><woeid>")
                        .append(p[0]).append("</woeid></Result>");
            }
        }
        answer(exchange, xml.append("</results></query>").toString());
    }

    /** The feed of one woeid, temperatures in Celsius; an unknown woeid gets an empty channel. */
    private static void forecast(HttpExchange exchange) throws IOException {
        String woeid = param(exchange, "w");
        StringBuilder xml = new StringBuilder(
                "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>");
        for (String[] p : places()) {
            if (p[0].equals(woeid)) {
                Date now = new Date();
                xml.append("<yweather:location city=\"").append(escape(p[1]))
                        .append("\" country=\"").append(escape(p[3])).append("\"/>")
                        .append("<yweather:units temperature=\"C\"/>")
                        .append("<yweather:wind chill=\"").append(p[6]).append("\"/>")
                        .append("<yweather:atmosphere humidity=\"").append(p[7]).append("\" visibility=\"").append(p[8])
                        .append("\"/><item><yweather:condition text=\"").append(escape(p[5])).append("\" code=\"")
                        .append(p[4]).append("\" temp=\"").append(p[6]).append("\" date=\"")
                        .append(new SimpleDateFormat("EEE, d MMM yyyy h:mm a z", Locale.US).format(now))
                        .append("\"/><yweather:forecast day=\"").append(new SimpleDateFormat("EEE", Locale.US).format(now))
                        .append("\" date=\"").append(new SimpleDateFormat("d MMM yyyy", Locale.US).format(now))
                        .append("\" low=\"").append(p[9]).append("\" high=\"").append(p[10])
                        .append("\" text=\"").append(escape(p[11])).append("\" code=\"").append(p[12]).append("\"/></item>");
            }
        }
        answer(exchange, xml.append("</channel></rss>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void answer(HttpExchange exchange, String xml) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
