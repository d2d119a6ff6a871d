// A stand-in for the hospital's servers, for tests and the start command only; not packaged into the app.
// A SOCKS5 listener: port 6666 is the push socket, every other port is relayed to a local HttpServer.
package com.zaltavex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

public class HospitalServer {
	private static final Pattern MESSAGES = Pattern.compile("/smartmessage/smartmessages/my/(-?\\d+)");
	private static final Pattern ALTER = Pattern.compile("/smart-security/account/([^/]*)/password/alter");
	private static final Pattern FEEDBACK = Pattern.compile("/smart-security/feedback/([^/]*)/commit");
	private static final Pattern PAGE = Pattern.compile(".*/hospital/(.+)\\.html");

	private final JsonObject data;
	private final Path dir;
	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> feedback = new ConcurrentHashMap<String, String>();
	private final Map<String, List<String>> queues = new HashMap<String, List<String>>();
	private final Map<String, List<OutputStream>> pushers = new HashMap<String, List<OutputStream>>();
	private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "hospital-stub");
		t.setDaemon(true);
		return t;
	});
	private ServerSocket socks;
	private HttpServer http;
	private volatile String version;
	private volatile CountDownLatch gate = new CountDownLatch(0);

	private HospitalServer(Path dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
		dir = dataFile.toAbsolutePath().getParent();
		version = data.get("version").getAsString();
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			String uid = u.get("uid").getAsString();
			users.put(uid, u);
			List<String> q = new ArrayList<String>();
			if (u.has("push"))
				for (JsonElement l : u.getAsJsonArray("push"))
					q.add(l.getAsString());
			queues.put(uid, q);
			pushers.put(uid, new ArrayList<OutputStream>());
		}
	}

	public static HospitalServer start(int socksPort, Path dataFile) {
		try {
			HospitalServer s = new HospitalServer(dataFile != null ? dataFile : Paths.get("stubs/server/hospital-data.json"));
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(s.pool);
			s.http.start();
			s.socks = new ServerSocket(socksPort, 50, InetAddress.getLoopbackAddress());
			s.pool.execute(s::acceptLoop);
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		try {
			socks.close();
		} catch (IOException e) {
		}
		for (Socket s : sockets)
			close(s);
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last feedback content committed for this user id, or null. */
	public String feedbackOf(String uid) {
		return feedback.get(uid);
	}

	/** The user's current password (plain). */
	public String passwordOf(String uid) {
		synchronized (users) {
			return users.get(uid).get("password").getAsString();
		}
	}

	/** Queues a push line for the user; sent at once to a signed-in push socket, else at its next login. */
	public void push(String uid, String line) {
		synchronized (queues) {
			queues.get(uid).add(line);
			deliver(uid);
		}
	}

	public void setVersion(String v) {
		version = v;
	}

	/** Holds every HTTP answer until release(), as a slow network would. */
	public void hold() {
		gate = new CountDownLatch(1);
	}

	public void release() {
		gate.countDown();
	}

	private int httpPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("socksProxyPort"));
		start(port, args.length > 1 ? Paths.get(args[1]) : null);
		System.out.println("hospital stand-in: SOCKS5 on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	// ---- SOCKS5 ----

	private void acceptLoop() {
		while (!socks.isClosed()) {
			try {
				final Socket c = socks.accept();
				sockets.add(c);
				pool.execute(() -> serve(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket c) {
		try {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			// The version byte and the offered methods are read but not checked, and the reply
			// always picks method 0 (no authentication), where a SOCKS5 server answers 0xFF when
			// it accepts none of the offered methods.
			in.readUnsignedByte();
			in.readFully(new byte[in.readUnsignedByte()]);
			out.write(new byte[] { 5, 0 });
			// The version, command and reserved bytes are skipped, so every command is handled as
			// CONNECT.
			in.readUnsignedByte();
			in.readUnsignedByte();
			in.readUnsignedByte();
			int type = in.readUnsignedByte();
			// The destination address is read and then discarded; only the port decides where the
			// stream goes.
			in.readFully(new byte[type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte()]);
			int port = in.readUnsignedShort();
			byte[] reply = { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 };
			reply[8] = (byte) (c.getLocalPort() >> 8);
			reply[9] = (byte) c.getLocalPort();
			out.write(reply);
			out.flush();
			// Port 6666 on any host opens a push session; every other port, whatever the host, is
			// relayed to the local HTTP server.
			if (port == 6666)
				pushSession(c);
			else
				relay(c);
		} catch (IOException e) {
			close(c);
		}
	}

	private void relay(final Socket c) throws IOException {
		final Socket h = new Socket(Proxy.NO_PROXY);
		sockets.add(h);
		h.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort()));
		pool.execute(() -> copy(c, h));
		copy(h, c);
	}

	private void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) >= 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		}
		close(from);
		close(to);
	}

	private void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
		sockets.remove(s);
	}

	// ---- push socket (port 6666) ----

	private void pushSession(Socket c) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
		String uid = null;
		OutputStream out = c.getOutputStream();
		for (String line; (line = r.readLine()) != null;) {
			if (uid == null && line.startsWith("login token:")) {
				uid = tokens.get(line.substring("login token:".length()).trim());
				if (uid != null)
					synchronized (queues) {
						pushers.get(uid).add(out);
						deliver(uid);
					}
			}
		}
		if (uid != null)
			synchronized (queues) {
				pushers.get(uid).remove(out);
			}
		close(c);
	}

	private void deliver(String uid) {
		List<String> q = queues.get(uid);
		for (OutputStream out : new ArrayList<OutputStream>(pushers.get(uid))) {
			try {
				for (String line : q)
					out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				pushers.get(uid).remove(out);
				continue;
			}
			q.clear();
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			gate.await();
		} catch (InterruptedException e) {
			return;
		}
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		String uid = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
		Matcher m;
		if (path.endsWith("/auth-server/oauth/token")) {
			String who = null;
			synchronized (users) {
				for (JsonObject u : users.values())
					if (u.get("login").getAsString().equals(p.get("username"))
							&& new Md5PasswordEncoder().encodePassword(u.get("password").getAsString(), p.get("username")).equals(p.get("password")))
						who = u.get("uid").getAsString();
			}
			if (who == null) {
				send(ex, 400, json("error", "invalid_grant", "error_description", "Bad credentials"));
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, who);
			JsonObject o = json("access_token", token, "token_type", "bearer", "scope", "read write", "uid", who);
			o.addProperty("expires_in", 43199);
			send(ex, 200, o);
		} else if ((m = MESSAGES.matcher(path)).matches()) {
			if (uid == null) {
				send(ex, 401, json("error", "invalid_token", "error_description", "Invalid access token"));
				return;
			}
			long since = Long.parseLong(m.group(1));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : users.get(uid).getAsJsonArray("messages")) {
				JsonObject src = e.getAsJsonObject();
				if (Long.parseLong(src.get("createDateTime").getAsString()) > since) {
					JsonObject msg = json("createDateTime", src.get("createDateTime").getAsString(), "functionId", src.get("functionId").getAsString(),
							"smartData", src.get("smartData").toString());
					list.add(msg);
				}
			}
			list.sort((a, b) -> Long.compare(Long.parseLong(b.get("createDateTime").getAsString()), Long.parseLong(a.get("createDateTime").getAsString())));
			JsonArray arr = new JsonArray();
			for (JsonObject o : list)
				arr.add(o);
			JsonObject o = new JsonObject();
			o.add("messages", arr);
			send(ex, 200, o);
		} else if ((m = ALTER.matcher(path)).matches() || (m = FEEDBACK.matcher(path)).matches()) {
			if (uid == null || !uid.equals(m.group(1))) {
				send(ex, uid == null ? 401 : 403, json("message", "无权操作"));
				return;
			}
			if (path.endsWith("/commit")) {
				feedback.put(uid, String.valueOf(p.get("content")));
				send(ex, 200, json("message", "提交成功"));
				return;
			}
			synchronized (users) {
				JsonObject u = users.get(uid);
				if (!u.get("password").getAsString().equals(p.get("oldPassword")))
					send(ex, 200, json("message", "原密码错误"));
				else if (p.get("newPassword") == null || !p.get("newPassword").equals(p.get("confirmNewPassword")))
					send(ex, 200, json("message", "确认密码和新密码不统一"));
				else {
					u.addProperty("password", p.get("newPassword"));
					send(ex, 200, json("message", "密码修改成功"));
				}
			}
		} else if (path.endsWith("/smd/apk/version.json")) {
			send(ex, 200, json("version", version));
		} else if (path.endsWith("/smd/apk/download/zsyy.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(dir.resolve(data.get("apk").getAsString())));
		} else if ((m = PAGE.matcher(path)).matches() && data.getAsJsonObject("pages").has(m.group(1))) {
			send(ex, 200, "text/html; charset=UTF-8", data.getAsJsonObject("pages").get(m.group(1)).getAsString().getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/html; charset=UTF-8", "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = part.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static JsonObject json(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private static void send(HttpExchange ex, int code, JsonObject o) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// No keep-alive: the JDK retries a request that fails on a stale kept-alive connection
		// without the SOCKS proxy, which would reach the fixed address once this stand-in stopped.
		ex.getResponseHeaders().set("Connection", "close");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
