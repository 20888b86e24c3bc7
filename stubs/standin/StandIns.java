// Stand-ins for the servers the app talks to: one HTTP proxy on loopback that answers each request
// by its host and path (the app reaches it through the JVM's http.proxyHost/http.proxyPort
// setting), and the IM socket server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.im.ImData;
import standin.im.ImFileServer;
import standin.im.ImServer;
import standin.oa.OaServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandIns {

    private final HttpServer proxy;
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();
    private ImServer im;

    private StandIns() throws IOException {
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestURI().getHost();
                if (host == null) {
                    host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                }
                HttpHandler handler = hosts.get(host);
                if (handler == null) {
                    reply(exchange, 404, "text/plain", "no stand-in for " + host);
                    return;
                }
                handler.handle(exchange);
            }
        });
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.start();
    }

    /** Starts the stand-ins on free loopback ports and points the JVM's HTTP proxy at them. */
    public static StandIns start() throws IOException {
        StandIns standIns = new StandIns();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIns.proxyPort()));
        return standIns;
    }

    /**
     * Starts every stand-in: the OA server, and the IM dispatcher, socket and file servers on the
     * host names of the app's resources.
     */
    public static StandIns startAll() throws IOException {
        StandIns standIns = start();
        OaServer.install(standIns);
        standIns.im = new ImServer(ImData.load());
        standIns.im.start();
        standIns.im.install(standIns, "im.ecloud.example");
        standIns.im.installWeb(standIns, "im.corp.example");
        new ImFileServer().install(standIns, "file.ecloud.example");
        return standIns;
    }

    public int proxyPort() {
        return proxy.getAddress().getPort();
    }

    /** Answers the requests for the given host name. */
    public void route(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    public void stop() {
        if (im != null) {
            im.stop();
        }
        proxy.stop(0);
    }

    public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
