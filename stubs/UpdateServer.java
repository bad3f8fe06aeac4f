// A local replacement of the update server, for trying the library here: it answers
// /IntegratorWeb/update/configuration/get?key=KEY with the settings kept for KEY in a
// properties file (KEY.androidVersion=N, KEY.iosVersion=M), and 404 for an unknown key.
// Run: java stubs/UpdateServer.java stubs/apps.properties 8080
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.StringJoiner;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        Properties apps = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            apps.load(reader);
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1]));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/IntegratorWeb/update/configuration/get", exchange -> {
            String key = null;
            String query = exchange.getRequestURI().getQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("key=")) {
                    key = parameter.substring(4);
                }
            }
            StringJoiner json = new StringJoiner(",", "{", "}");
            for (String field : new String[] {"androidVersion", "iosVersion"}) {
                String value = apps.getProperty(key + "." + field);
                if (value != null) {
                    json.add("\"" + field + "\":" + value);
                }
            }
            if (json.length() == 2) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Update server on port " + args[1]);
    }
}
