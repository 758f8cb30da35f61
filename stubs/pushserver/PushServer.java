/*
 * Stand-in for the game's push server, on loopback over HTTPS (its key from javax.net.ssl.keyStore):
 * answers TorlenorPushServiceOnline's signed queryInfo post with the push list it is given, or with
 * errorCode 1 when the sig does not match.
 * Run: java -Djavax.net.ssl.keyStore=<file> -Djavax.net.ssl.keyStorePassword=<password>
 *   -cp target/classes:<httpclient, commons-codec> pushserver.PushServer <port> <signKey> <list.json>
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.cocos2dx.lua.TorlenorUtils;
import org.json.JSONObject;

public class PushServer implements HttpHandler {
	private final HttpsServer server;
	private final String signKey;
	private final String list;

	public PushServer(int port, String signKey, String list) throws IOException, NoSuchAlgorithmException {
		this.signKey = signKey;
		this.list = list;
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/gundam/player/push/queryInfo", this);
		server.start();
	}

	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer;
		if (TorlenorUtils.getSig(params, signKey).equals(params.get("sig"))) {
			answer = "{\"errorCode\":0,\"result\":" + JSONObject.quote("{\"playerPushInfoOutList\":" + list + "}") + "}";
		} else {
			answer = "{\"errorCode\":1,\"result\":\"\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException, NoSuchAlgorithmException {
		PushServer server = new PushServer(Integer.parseInt(args[0]), args[1], new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
		System.out.println("push server on " + server.address());
	}
}
