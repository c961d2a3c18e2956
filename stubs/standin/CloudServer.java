// Stand-in for the XLink cloud that HttpManage talks to: a small HTTP server on 127.0.0.1 that registers
// accounts and logs them in. POST /register (uid, email, password) and POST /login (email, password), both
// form-encoded; /login answers user_id, authorize and access_token form-encoded. Accounts live in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudServer {
	static class Account {
		String uid, email, password, authorize;
		int userId;
	}

	private static final List<Account> accounts = new ArrayList<Account>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	/**
	 * The server binds only to the loopback address and speaks plain HTTP, so only clients on the
	 * same machine can reach it, unlike the remote cloud it stands in for.
	 */
	public static synchronized HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/register", CloudServer::register);
		server.createContext("/login", CloudServer::login);
		server.start();
		System.out.println("[cloud stand-in] listening on http://127.0.0.1:" + port);
		return server;
	}

	private static synchronized Account find(String name) {
		for (Account a : accounts) {
			if (name.equals(a.email) || name.equals(a.uid)) return a;
		}
		return null;
	}

	private static void register(HttpExchange ex) throws IOException {
		Map<String, String> f = form(ex);
		String email = f.get("email"), uid = f.get("uid"), password = f.get("password");
		Account a = new Account();
		synchronized (CloudServer.class) {
			if (email == null || password == null || find(email) != null || (uid != null && find(uid) != null)) {
				reply(ex, 409, "error=account exists or incomplete");
				return;
			}
			a.uid = uid;
			a.email = email;
			a.password = password;
			a.userId = 1000 + accounts.size();
			a.authorize = UUID.randomUUID().toString().replace("-", "");
			accounts.add(a);
		}
		System.out.println("[cloud stand-in] registered " + email);
		reply(ex, 200, "user_id=" + a.userId);
	}

	private static void login(HttpExchange ex) throws IOException {
		Map<String, String> f = form(ex);
		Account a = f.get("email") == null ? null : find(f.get("email"));
		if (a == null) {
			reply(ex, 404, "error=unknown account");
		} else if (!a.password.equals(f.get("password"))) {
			reply(ex, 401, "error=wrong password");
		} else {
			System.out.println("[cloud stand-in] logged in " + a.email);
			reply(ex, 200, "user_id=" + a.userId + "&authorize=" + a.authorize
					+ "&access_token=" + UUID.randomUUID().toString().replace("-", ""));
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
