// Stand-in for the pin site, which can't be reached from here; not part of the app's build.
// Run: java stubs/PinSite.java <folder> <port>. For each file in the folder it serves a pin page
// at /pin/<file name>: an .mp4 file's page holds its .mp4 address, any other file's page an
// og:image meta; both point at /media/<file name>, which serves the file's bytes. Else 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PinSite {
    public static void main(String[] args) throws IOException {
        final File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                int slash = path.indexOf('/', 1);
                String name = slash < 0 ? "" : path.substring(slash + 1);
                String[] files = folder.list();
                byte[] body = "Not found".getBytes(StandardCharsets.UTF_8);
                int status = 404;
                if (files != null && Arrays.asList(files).contains(name)) {
                    String media = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + name;
                    if (path.startsWith("/pin/")) {
                        status = 200;
                        body = ("<html><head>" + (name.endsWith(".mp4")
                                ? "</head><body><video src=\"" + media + "\"></video>"
                                : "<meta property=\"og:image\" content=\"" + media + "\"></head><body>")
                                + "<h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                    } else if (path.startsWith("/media/")) {
                        status = 200;
                        body = Files.readAllBytes(new File(folder, name).toPath());
                    }
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.out.println("Pin site on http://127.0.0.1:" + args[1] + "/pin/<file name>, serving " + folder);
    }
}
