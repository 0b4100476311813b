/*
 * Stand-in for the maker's HTTP tunnel gateway, which cannot be had. For each session it opens
 * the TCP connection to the host:port the client asks for, writes what the client posts and
 * returns what arrived when the client polls. It speaks the protocol of
 * com.connection.HttpTunnelTransport:
 *
 * POST /open?host=H&port=P   200, body: the session id (502: the gateway could not connect)
 * POST /send?id=S  body: UTF-8 data for the server   200 (404: no such session)
 * GET  /poll?id=S   200, body: what the server sent since the last poll, empty after 10 s
 *                   without data (404: the server closed the session)
 * POST /close?id=S  200
 *
 * java stubs/TunnelGateway.java PORT   (listens on 127.0.0.1:PORT)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class TunnelGateway {
    /** One TCP connection to the server and what it sent that no poll has taken yet. */
    static class Session implements Runnable {
        final Socket socket;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        boolean closed;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            byte[] buffer = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (this) {
                        pending.write(buffer, 0, n);
                        notifyAll();
                    }
                }
            } catch (IOException e) {
            }
            synchronized (this) {
                closed = true;
                notifyAll();
            }
        }

        /** What arrived, waiting up to 10 s for something; null once the server has closed. */
        synchronized byte[] take() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (pending.size() == 0 && !closed && System.currentTimeMillis() < end)
                wait(Math.max(1, end - System.currentTimeMillis()));
            if (pending.size() == 0 && closed)
                return null;
            byte[] data = pending.toByteArray();
            pending.reset();
            return data;
        }
    }

    static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", TunnelGateway::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Tunnel gateway on 127.0.0.1:" + args[0]);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return result;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String verb = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Session session = q.containsKey("id") ? sessions.get(q.get("id")) : null;
        byte[] reply = new byte[0];
        int code = 200;
        try {
            if (verb.equals("open")) {
                session = new Session(new Socket(q.get("host"), Integer.parseInt(q.get("port"))));
                String id = UUID.randomUUID().toString();
                sessions.put(id, session);
                new Thread(session, "Tunnel " + id).start();
                reply = id.getBytes(StandardCharsets.UTF_8);
            } else if (session == null) {
                code = 404;
            } else if (verb.equals("send")) {
                OutputStream out = session.socket.getOutputStream();
                out.write(body);
                out.flush();
            } else if (verb.equals("poll")) {
                reply = session.take();
                if (reply == null) {
                    sessions.remove(q.get("id"));
                    code = 404;
                    reply = new byte[0];
                }
            } else if (verb.equals("close")) {
                sessions.remove(q.get("id"));
                session.socket.close();
            } else {
                code = 404;
            }
        } catch (IOException | InterruptedException e) {
            code = 502;
            reply = new byte[0];
        }
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0)
            exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
