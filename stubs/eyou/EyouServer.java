/*
 * Stand-in for the game publisher's server, which can't be had here: answers the SDK's GETs on
 * localhost from the request and stubs/eyou-server.properties. Alone: java stubs/eyou/EyouServer.java 8090
 */
package eyou;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class EyouServer implements HttpHandler {

	public final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, String> uids = new HashMap<>();

	private final Properties data = new Properties();

	private final HttpServer server;

	public EyouServer(int port) throws IOException {
		try (Reader in = new FileReader("stubs/eyou-server.properties")) {
			data.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> query = new LinkedHashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		String answer;
		switch (path) {
		case "login":
			answer = uids.computeIfAbsent(query.get("device"), device -> UUID.randomUUID().toString());
			break;
		case "role":
		case "googlepay":
			recorded.add(path + " " + query);
			answer = "ok";
			break;
		case "morePay":
		case "fbEffect":
			answer = data.getProperty(path, "false");
			break;
		case "fb":
			answer = data.getProperty("fb." + query.get("serverId") + "." + query.get("roleId"), "0");
			break;
		case "pay":
		case "gift":
			answer = path + " page " + query;
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		System.out.println(path + " " + query + " -> " + answer);
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new EyouServer(Integer.parseInt(args[0]));
	}
}
