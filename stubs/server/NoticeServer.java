// Stand-in for the spot-check notice server, which is not available here. It answers the app's
// form-encoded POSTs on 127.0.0.1:8080 from the users and notices in notices.txt beside it.
// Start: java stubs/server/NoticeServer.java (from the project folder). Tests start it in-process.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeServer {

    static final Path DIR = Paths.get("stubs", "server");
    // fields as notices.txt names them
    static final Map<String, String[]> users = new HashMap<>();
    public static final List<String[]> notices = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start();
    }

    public static HttpServer start() throws IOException {
        users.clear();
        notices.clear();
        for (String line : Files.readAllLines(DIR.resolve("notices.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) {
                users.put(f[1], f);
            } else if (f[0].equals("notice")) {
                notices.add(f);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", NoticeServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = (pair + "=").split("=", -1);
            form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        byte[] body = answer(exchange.getRequestURI().getPath(), form).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String answer(String path, Map<String, String> form) throws IOException {
        String[] user = users.get(form.get("certNumber"));
        String[] notice = null;
        for (String[] n : notices) {
            if (n[1].equals(form.get("noticeId")) && n[2].equals(form.get("certNumber"))) {
                notice = n;
            }
        }
        switch (path) {
            case "/Login":
                if (user == null || !user[2].equals(form.get("password"))) {
                    return result("0", "证件号或密码错误");
                }
                String photo = Base64.getEncoder().encodeToString(Files.readAllBytes(DIR.resolve(user[10])));
                return result("1", "", json("realName", user[3], "school", user[4], "tempStatus", user[5], "photo", photo));
            case "/GetNoticeList":
                if (user == null) {
                    return result("0", "学生信息不存在");
                }
                List<String> list = new ArrayList<>();
                for (String[] n : notices) {
                    if (n[2].equals(user[1])) {
                        list.add(json("noticeId", n[1], "noticeDate", n[3], "noticeTitle", n[4], "noticeType", n[5], "noticeStatus", n[6]));
                    }
                }
                return result("1", "", list.toArray(new String[0]));
            case "/ValidateGPS":
            case "/ValidatePracticeGPS":
                String noticeResult = notice == null ? "-1" : "00".equals(notice[6]) ? "1" : "2";
                String gpsResult = "-1";
                if (user != null) {
                    int site = path.equals("/ValidateGPS") ? 6 : 8;
                    double lat = Double.parseDouble(user[site]);
                    // meters, close enough at a school's scale
                    double meters = 111320 * Math.hypot(Double.parseDouble(form.get("GPS_Y")) - lat,
                            (Double.parseDouble(form.get("GPS_X")) - Double.parseDouble(user[site + 1])) * Math.cos(Math.toRadians(lat)));
                    gpsResult = meters > 1000 ? "0" : "1";
                }
                return result("1", "", json("NoticeResult", noticeResult, "GPSResult", gpsResult));
            case "/SaveNoticeResult":
                if (notice == null) {
                    return result("0", "抽检通知不存在");
                }
                notice[6] = "1".equals(form.get("noticeResult")) ? "01" : "02";
                return result("1", "");
            default:
                return result("0", "未知请求");
        }
    }

    static String result(String result, String errorMsg, String... data) {
        return "{\"result\":\"" + result + "\",\"errorMsg\":\"" + errorMsg + "\",\"resultData\":["
                + String.join(",", data) + "]}";
    }

    static String json(String... keysAndValues) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.add("\"" + keysAndValues[i] + "\":\"" + keysAndValues[i + 1] + "\"");
        }
        return "{" + String.join(",", fields) + "}";
    }
}
