/*
 * Stand-in for the remote services the app calls: the tag platform (tag-platform.example), the
 * stats server (stats.example), the app portal (app-portal.example: login, password recovery), the
 * tap portal (tap-portal.example) and the tag portal (tagportal.example: countries, the "unknown
 * code" form, lead forms, files to download). One JDK HTTP server on 127.0.0.1:80; stubs/hosts maps
 * those names here. Every answer is worked out from the request and the plain files in stubs/data/
 * (read on each request, so edits apply at once): codes/<code>.txt, users.txt, countries.txt,
 * taps.txt, files/. What it is sent (stats headers, forms, leads, ...) is kept in memory for tests
 * and appended to target/stub-records.log for a person.
 */
package stubs;

import com.prilaro.lab.nfc.launcher.enumeration.EnumApplicationDef;
import com.prilaro.lab.nfc.launcher.enumeration.EnumPropDef;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {

	private static StubServer running;

	/** Properties the app reads as sent (not hex-decoded): lead form field flags and PROCESS_ON. */
	private static final List<EnumPropDef> SENT_AS_IS = Arrays.asList(EnumPropDef.NAME, EnumPropDef.AGE,
			EnumPropDef.GENDER, EnumPropDef.MAIL, EnumPropDef.PHONE, EnumPropDef.LEAD_ENGAGEMENT_ADDRESS,
			EnumPropDef.PROCESS_ON);
	/** Lead form fields the app posts hex-encoded (age and phone come as typed). */
	private static final List<String> LEAD_HEX_FIELDS = Arrays.asList("name", "mail", "address", "gender");

	private final HttpServer server;
	private final Path dataDir = Paths.get("stubs", "data");
	private final Path logFile = Paths.get("target", "stub-records.log");
	private final Map<String, List<Map<String, String>>> records = new HashMap<>();
	private final Set<String> dropped = new HashSet<>();

	/**
	 * The JDK server is kept in the system properties, so a test class run in another Robolectric
	 * sandbox (another class loader, a fresh StubServer) takes over the one bound port.
	 */
	private StubServer() throws IOException {
		String key = HttpServer.class.getName() + "@127.0.0.1:80";
		HttpServer shared = (HttpServer) System.getProperties().get(key);
		if (shared == null) {
			shared = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			shared.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			shared.start();
			System.getProperties().put(key, shared);
		}
		server = shared;
		handle("/", this::route);
	}

	/** Starts the server once (data from stubs/data under the working directory); returns the running one. */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			SocialEndpoints.register(running);
		}
		return running;
	}

	/** Adds a context for another stand-in (a longer path wins over this server's "/"). */
	public void handle(String path, HttpHandler h) {
		try {
			server.removeContext(path);
		} catch (IllegalArgumentException none) {
		}
		server.createContext(path, h);
	}

	public Path data(String name) {
		return dataDir.resolve(name);
	}

	/** What was recorded of this kind ("stats", "form", "lead", "platform", "login", "recover", "tap"). */
	public synchronized List<Map<String, String>> records(String kind) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : records.getOrDefault(kind, new ArrayList<>()))
			list.add(new LinkedHashMap<>(r));
		return list;
	}

	public synchronized void clear() {
		records.clear();
		dropped.clear();
	}

	/** Until clear(), requests to this path (such as "/nfclget/nfct") get no answer: their connection closes, as on a lost network. */
	public synchronized void drop(String path) {
		dropped.add(path);
	}

	private synchronized boolean dropped(String path) {
		return dropped.contains(path);
	}

	/** Keeps the fields (names lower-cased) and appends one readable line to target/stub-records.log. */
	public synchronized void record(String kind, Map<String, String> fields) {
		Map<String, String> r = new LinkedHashMap<>();
		fields.forEach((k, v) -> r.put(k.toLowerCase(), v));
		records.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
		try {
			Files.createDirectories(logFile.getParent());
			Files.write(logFile, (LocalDateTime.now() + " " + kind + " " + r + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println("stub-records.log: " + e);
		}
	}

	private void route(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
					.replaceFirst("^www\\.", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (dropped(path)) {
				ex.close();
				return;
			}
			switch (host + path) {
			case "tag-platform.example/nfclget/nfclgetv2":
				platform(ex);
				break;
			case "stats.example/api/rts":
				record("stats", headers(ex));
				send(ex, 200, "");
				break;
			case "app-portal.example/nfclget/nfcloginv2":
				login(ex, query);
				break;
			case "app-portal.example/nfclget/nfcrpass":
				record("recover", query);
				Map<String, String> user = users().get(query.get("l"));
				send(ex, 200, String.valueOf(user != null && user.get("email").equalsIgnoreCase(query.get("e"))));
				break;
			case "tap-portal.example/nfclget/nfclrts":
				tap(ex);
				break;
			case "tagportal.example/nfclget/nfcc":
				StringBuilder out = new StringBuilder();
				countries().forEach((id, name) -> out.append(id).append('|').append(hex(name)).append('\n'));
				send(ex, 200, out.toString());
				break;
			case "tagportal.example/nfclget/nfct":
				query.put("country", countries().get(query.get("co")));
				record("form", query);
				send(ex, 200, "");
				break;
			case "tagportal.example/lead":
				lead(ex);
				break;
			default:
				Path file = dataDir.resolve("files").resolve(path.substring(path.lastIndexOf('/') + 1));
				if (path.startsWith("/files/") && Files.isRegularFile(file)) {
					ex.getResponseHeaders().set("Content-Type", Files.probeContentType(file) == null ? "application/octet-stream" : Files.probeContentType(file));
					send(ex, 200, Files.readAllBytes(file));
				} else {
					send(ex, 404, "not found: " + host + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, e.toString());
		}
	}

	/** The lines for a known code: 0;N, 1;kind;id;prop;hex... per action, 2;minutes;hex(date), 3;codeId;code. */
	private void platform(HttpExchange ex) throws IOException {
		String code = ex.getRequestHeaders().getFirst("code");
		record("platform", headers(ex));
		Map<String, Object> c = code == null || !code.startsWith("!L_") ? null : codeFile(code.substring(3));
		if (c == null) {
			send(ex, 404, "unknown code " + code);
			return;
		}
		@SuppressWarnings("unchecked")
		List<Action> actions = (List<Action>) c.get("action");
		StringBuilder out = new StringBuilder("0;" + actions.size() + "\n");
		for (Action a : actions) {
			out.append("1;").append(a.kind.getId()).append(';').append(a.id);
			a.props.forEach((prop, value) -> {
				if (a.kind == EnumApplicationDef.POPUP_MESSAGE && prop == EnumPropDef.MESSAGE_TEXT)
					value = URLEncoder.encode(value, StandardCharsets.UTF_8); // the app URL-decodes the pop-up text
				out.append(';').append(prop.getId()).append(';').append(SENT_AS_IS.contains(prop) ? value : hex(value));
			});
			out.append('\n');
		}
		out.append("2;").append(c.getOrDefault("cache", "0")).append(';').append(hex((String) c.getOrDefault("expires", "null")))
				.append('\n');
		out.append("3;").append(c.get("code-id")).append(';').append(code).append('\n');
		send(ex, 200, out.toString());
	}

	/** TRUE; and one id;hex(name);hex(code) line per app (or hex of "no apps") when the SHA-256 matches, else FALSE;. */
	private void login(HttpExchange ex, Map<String, String> query) throws IOException {
		Map<String, String> user = users().get(query.get("u"));
		boolean ok = user != null && sha256(user.get("password")).equalsIgnoreCase(query.get("p"));
		Map<String, String> rec = headers(ex);
		rec.put("u", query.get("u"));
		rec.put("ok", String.valueOf(ok));
		record("login", rec);
		if (!ok) {
			send(ex, 200, "FALSE;");
			return;
		}
		StringBuilder out = new StringBuilder("TRUE;\n");
		for (String app : user.getOrDefault("apps", "").split("\n")) {
			if (app.isEmpty())
				continue;
			String[] f = app.split("\\|");
			out.append(f[0].trim()).append(';').append(hex(f[1].trim())).append(';').append(hex(f[2].trim())).append('\n');
		}
		if (out.indexOf("\n") == out.length() - 1)
			out.append(hex("no apps")).append('\n');
		send(ex, 200, out.toString());
	}

	/** true/false for the promo action's appId as taps.txt says (false when not listed). */
	private void tap(HttpExchange ex) throws IOException {
		Map<String, String> h = headers(ex);
		record("tap", h);
		String answer = "false";
		for (String line : lines("taps.txt")) {
			String[] f = line.split("\\s+");
			if (f[0].equals(h.get("appid")))
				answer = f[1];
		}
		send(ex, 200, answer);
	}

	/**
	 * Lead form post: true when the code's lead action with this appid has every mandatory ("1")
	 * field filled and no lead from the same e-mail was taken for it before.
	 */
	private void lead(HttpExchange ex) throws IOException {
		Map<String, String> f;
		try (InputStream in = ex.getRequestBody()) {
			f = form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (String k : LEAD_HEX_FIELDS)
			if (f.get(k) != null && f.get(k).matches("([0-9A-Fa-f]{2})*"))
				f.put(k, unhex(f.get(k)));
		boolean taken = false;
		for (Map<String, String> earlier : records("lead"))
			taken |= Objects.equals(earlier.get("appid"), f.get("appid")) && Objects.equals(earlier.get("mail"), f.get("mail"));
		record("lead", f);
		boolean ok = false;
		for (Path p : codeFiles()) {
			Map<String, Object> c = codeFile(p.getFileName().toString().replaceFirst("\\.txt$", ""));
			if (!String.valueOf(c.get("code-id")).equals(f.get("disid")))
				continue;
			@SuppressWarnings("unchecked")
			List<Action> actions = (List<Action>) c.get("action");
			for (Action a : actions) {
				if (a.kind != EnumApplicationDef.LEAD_ENGAGEMENT || !a.id.equals(f.get("appid")))
					continue;
				ok = true;
				for (Map.Entry<EnumPropDef, String> e : a.props.entrySet()) {
					String field = e.getKey() == EnumPropDef.LEAD_ENGAGEMENT_ADDRESS ? "address" : e.getKey().name().toLowerCase();
					if (SENT_AS_IS.contains(e.getKey()) && e.getValue().equals("1") && (f.get(field) == null || f.get(field).isEmpty()))
						ok = false;
				}
			}
		}
		send(ex, 200, String.valueOf(ok && !taken));
	}

	// ---- data files ----

	private List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		Path p = dataDir.resolve(name);
		if (Files.exists(p))
			for (String line : Files.readAllLines(p, StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
					out.add(line.trim());
		return out;
	}

	/** "key: value" lines; "action" lines are kept in order under "action". Null when there is no such file. */
	private Map<String, Object> codeFile(String name) throws IOException {
		if (!name.matches("[A-Za-z0-9]+") || !Files.isRegularFile(dataDir.resolve("codes/" + name + ".txt")))
			return null;
		Map<String, Object> c = new HashMap<>();
		List<Action> actions = new ArrayList<>();
		c.put("action", actions);
		for (String line : lines("codes/" + name + ".txt")) {
			String[] kv = line.split(":", 2);
			if (kv[0].trim().equals("action"))
				actions.add(action(kv[1].trim()));
			else
				c.put(kv[0].trim(), kv[1].trim());
		}
		return c;
	}

	private List<Path> codeFiles() throws IOException {
		List<Path> out = new ArrayList<>();
		try (var s = Files.list(dataDir.resolve("codes"))) {
			s.filter(p -> p.toString().endsWith(".txt")).forEach(out::add);
		}
		return out;
	}

	/** users.txt blocks: user:, password:, email:, then app: id | name | code lines (joined under "apps"). */
	private Map<String, Map<String, String>> users() throws IOException {
		Map<String, Map<String, String>> users = new HashMap<>();
		Map<String, String> u = null;
		for (String line : lines("users.txt")) {
			String[] kv = line.split(":", 2);
			String key = kv[0].trim(), value = kv[1].trim();
			if (key.equals("user"))
				users.put(value, u = new HashMap<>());
			else if (key.equals("app"))
				u.merge("apps", value, (a, b) -> a + "\n" + b);
			else
				u.put(key, value);
		}
		return users;
	}

	/** countries.txt: "id name" per line, in list order. */
	private Map<String, String> countries() throws IOException {
		Map<String, String> out = new LinkedHashMap<>();
		for (String line : lines("countries.txt")) {
			String[] f = line.split("\\s+", 2);
			out.put(f[0], f[1]);
		}
		return out;
	}

	// ---- helpers ----

	/** One action: kind and action id, then "| PROPERTY = value" pairs (names or ids of the app's enums). */
	private record Action(EnumApplicationDef kind, String id, Map<EnumPropDef, String> props) {
	}

	private static Action action(String line) {
		String[] parts = line.split("\\|");
		String[] head = parts[0].trim().split("\\s+");
		EnumApplicationDef kind = head[0].matches("\\d+") ? EnumApplicationDef.getById(Long.valueOf(head[0]))
				: EnumApplicationDef.valueOf(head[0].toUpperCase());
		Map<EnumPropDef, String> props = new LinkedHashMap<>();
		for (int i = 1; i < parts.length; i++) {
			String[] kv = parts[i].split("=", 2);
			String name = kv[0].trim();
			props.put(name.matches("\\d+") ? EnumPropDef.getById(Long.valueOf(name)) : EnumPropDef.valueOf(name.toUpperCase()),
					kv[1].trim());
		}
		return new Action(kind, head[1], props);
	}

	/** Two hex digits per character (the app turns each pair back into one char 0-255). */
	static String hex(String s) {
		StringBuilder out = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.ISO_8859_1))
			out.append(String.format("%02x", b & 0xff));
		return out.toString();
	}

	static String unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	/** As LoginPage sends it: SHA-256 of the ISO-8859-1 bytes, lower-case hex. */
	private static String sha256(String s) {
		StringBuilder out = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.ISO_8859_1)))
				out.append(String.format("%02x", b & 0xff));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	private static Map<String, String> headers(HttpExchange ex) {
		Map<String, String> h = new LinkedHashMap<>();
		ex.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(), String.join(",", v)));
		return h;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> out = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return out;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
