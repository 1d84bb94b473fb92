// Stand-in for FCM's legacy send endpoint (Google's server can't be had here): an HTTP server on
// 127.0.0.1 at a free port, which tests start and stop and point the app at through the system
// property collabo.fcm.url. It takes POST /fcm/send, keeps each request body, and answers
// {"success":1} when the body has a non-empty "to" and a "data" object, else {"success":0,"failure":1}.
package fcm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FcmSendServer
{
    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    public FcmSendServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                if (!"POST".equals(exchange.getRequestMethod()))
                {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                String body = read(exchange.getRequestBody());
                synchronized (requests)
                {
                    requests.add(body);
                }
                byte[] answer = (accepts(body) ? "{\"success\":1}" : "{\"success\":0,\"failure\":1}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    /** The base URL for Client.getClient, ending in '/'. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bodies of the requests taken so far, oldest first. */
    public List<String> requests()
    {
        synchronized (requests)
        {
            return new ArrayList<String>(requests);
        }
    }

    public void stop()
    {
        server.stop(0);
    }

    private static boolean accepts(String body)
    {
        try
        {
            JsonObject message = new JsonParser().parse(body).getAsJsonObject();
            JsonElement to = message.get("to");
            return to != null && to.isJsonPrimitive() && !to.getAsString().isEmpty()
                    && message.has("data") && message.get("data").isJsonObject();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
        {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
