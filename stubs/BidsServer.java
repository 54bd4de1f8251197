// Stand-in for the app's bids server, a game's server that this project does not hold. Run with the JDK alone:
//   java stubs/BidsServer.java stubs/bids.txt
// It listens on localhost:8080, where Config.BIDS_API points, and answers the POST form phone_number, date1, date2
// (dd-MM-yyyy) with {"result":[...]}: the bids of its data file for that phone whose date lies in the range, both
// ends included. The data file has a bid a line, its fields split by '|' (see stubs/bids.txt); '#' starts a comment.
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BidsServer {
    static final String[] KEYS = {"bid_id", "game_name", "game_type", "session", "open_pana", "open_digit",
            "close_pana", "close_digit", "points_action", "date"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/bids", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            StringJoiner result = new StringJoiner(",", "{\"result\":[", "]}");
            int status = 200;
            try {
                LocalDate from = LocalDate.parse(form.get("date1"), DAY), to = LocalDate.parse(form.get("date2"), DAY);
                for (String line : lines) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || !f[0].equals(form.get("phone_number"))) continue;
                    LocalDate day = LocalDate.parse(f[10], DAY);
                    if (day.isBefore(from) || day.isAfter(to)) continue;
                    StringJoiner bid = new StringJoiner(",", "{", "}");
                    for (int i = 0; i < KEYS.length; i++) {
                        bid.add("\"" + KEYS[i] + "\":\"" + f[i + 1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                    }
                    result.add(bid.toString());
                }
            } catch (RuntimeException e) {
                status = 400;
            }
            byte[] body = result.toString().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("BidsServer listening on " + server.getAddress());
    }
}
