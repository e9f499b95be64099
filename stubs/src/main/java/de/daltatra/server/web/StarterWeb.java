package de.daltatra.server.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * STAND-IN, not the real service: the web side channel that program A's launcher (base.Starter)
 * asks before it starts the client. It answers only the login check
 * "GET /LOG&lt;urlencoded name;md5(password);nation&gt;": a name is accepted as the game server
 * stand-in accepts any login, an empty one is refused. Everything else (MOTD, updates) is not
 * served (404), which the launcher handles as an absent service.
 * Start: java de.daltatra.server.web.StarterWeb [port, default 5001]; it listens on loopback.
 */
public class StarterWeb {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StarterWeb::answer);
		server.start();
		System.err.println("StarterWeb (stand-in) listening on " + port);
	}

	static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		System.err.println("StarterWeb: " + path);
		String body = null;
		if (path.startsWith("/LOG")) {
			String[] login = URLDecoder.decode(path.substring(4), "UTF-8").split(";", -1);
			String name = login[0].trim();
			body = (name.length() > 0 ? "Login " + name + " okay." : "Login refused.") + "\n" + name + "\n";
		}
		byte[] b = body == null ? new byte[0] : body.getBytes("ISO-8859-1");
		ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
