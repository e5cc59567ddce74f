// Stand-in for the app's API server, which can't be had: a small working replacement that answers the calls
// the app and the common library make (SPEC.md, "API server protocol") from a JSON data file and from what
// earlier calls stored. Plain JDK HttpServer + Gson.
//
// Data file (JSON object):
//   users:    [{userid, account, password (plain), usertype "teacher"|"parent"|"student", realname,
//               credits (String), iconfile,
//               babys: [studentid...]                                   (parents)
//               classes: [{classname, graduated, laoshiquan, students: [studentid...]}]}]   (teachers)
//   students: [{studentid, userid (the student's own user), realname, headfile, schoolid, gradeid, gradename,
//               classid, classname}]
//   schools:  [{schoolid, schoolname, features: [{showstyle, weburl, iconfile, type}]}]
//   version:  {appvercode, appvername, description, file (a name in files/)}
// Served files live in files/ beside the data file; uploads go to a temp dir. Answers: {code, description, data}.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler
{
	private static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;

	private final Gson m_gson = new GsonBuilder().serializeNulls().create();
	private final JsonObject m_data;
	private final File m_filesdir;
	private final File m_uploaddir;
	private final Map<String, Long> m_tokens = new HashMap<String, Long>();
	private final Map<String, String> m_nonces = new HashMap<String, String>();
	private final JsonObject m_state = new JsonObject();
	private HttpServer m_server;
	private ExecutorService m_executor;

	/** Thrown by the handlers to answer {code, description}. */
	private static class Fail extends RuntimeException
	{
		final int code;

		Fail(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	private ApiServer(File dataFile) throws IOException
	{
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8))
		{
			m_data = new JsonParser().parse(in).getAsJsonObject();
		}
		m_filesdir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		m_uploaddir = Files.createTempDirectory("apiserver-uploads").toFile();
		for (String k : new String[] { "feedback", "orders", "uploads", "iconchanges", "loggedout" })
			m_state.add(k, new JsonArray());
		m_state.add("clientids", new JsonObject());
	}

	public static void main(String[] args) throws Exception
	{
		ApiServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(server.url());
		Thread.currentThread().join();
	}

	public static ApiServer start(File dataFile, int port) throws IOException
	{
		ApiServer s = new ApiServer(dataFile);
		s.m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.m_server.createContext("/", s);
		s.m_executor = Executors.newCachedThreadPool();
		s.m_server.setExecutor(s.m_executor);
		s.m_server.start();
		return s;
	}

	public String url()
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
		m_executor.shutdownNow();
	}

	/** What calls stored: feedback, orders, clientids (userid -> clientid), uploads, iconchanges, loggedout. */
	public synchronized JsonObject state()
	{
		return m_state.deepCopy();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		JsonObject answer;
		int status = 200;
		try
		{
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/"))
			{
				File f = servedFile(path.substring(7));
				if (f != null)
				{
					String type = URLConnection.guessContentTypeFromName(f.getName());
					send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
					return;
				}
				status = 404;
				answer = result(1, "文件不存在", null);
			}
			else
			{
				answer = answer(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body,
						ex.getRequestHeaders().getFirst("accesstoken"));
				if (answer == null)
				{
					status = 404;
					answer = result(1, "接口不存在", null);
				}
			}
		}
		catch (Fail f)
		{
			answer = result(f.code, f.getMessage(), null);
		}
		catch (Exception e)
		{
			status = 500;
			answer = result(1, "服务器错误: " + e, null);
		}
		send(ex, status, "application/json; charset=utf-8", m_gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized JsonObject answer(String method, String path, String query, byte[] body, String token)
			throws Exception
	{
		Matcher m = Pattern.compile("/(\\d+)").matcher(path);
		long id = m.find() ? Long.parseLong(m.group(1)) : 0;
		JsonObject p = params(query, method.equals("POST") && !path.equals("/file") ? body : null);
		switch (method + " " + path.replaceAll("/\\d+", "/#"))
		{
		case "GET /admin/state":
			return ok(state());
		case "GET /app/update/latest":
		{
			JsonObject v = m_data.getAsJsonObject("version");
			String file = v.get("file").getAsString();
			JsonObject d = obj("appvercode", v.get("appvercode"), "appvername", v.get("appvername"),
					"description", v.get("description"));
			d.addProperty("filemd5", md5(Files.readAllBytes(new File(m_filesdir, file).toPath())));
			d.addProperty("appurl", url() + "/files/" + file);
			return ok(d);
		}
		case "GET /account/dispatch":
			return ok(obj("account", account(p).get("account")));
		case "GET /account/authorize":
		{
			JsonObject u = account(p);
			String nonce = UUID.randomUUID().toString().replace("-", "");
			m_nonces.put(u.get("userid").getAsString(), nonce);
			return ok(obj("nonce", nonce));
		}
		case "POST /account/logon":
		{
			JsonObject u = find("users", "account", str(p, "account"), "usertype", str(p, "usertype"));
			String nonce = u == null ? null : m_nonces.remove(u.get("userid").getAsString());
			if (nonce == null || !nonce.equals(str(p, "nonce")) || !str(p, "sign").equals(md5(bytes(
					md5(bytes(u.get("password").getAsString())) + nonce))))
				throw new Fail(1, "账号或密码错误");
			if (!str(p, "clientid").isEmpty())
				m_state.getAsJsonObject("clientids").addProperty(u.get("userid").getAsString(), str(p, "clientid"));
			String t = newToken(u.get("userid").getAsLong());
			return ok(obj("accesstoken", t, "expiretime", System.currentTimeMillis() + TOKEN_LIFE,
					"needchgpass", false, "user", userJson(u)));
		}
		case "GET /nsm/schools/#/subfeatures":
			return ok(obj("items", need(find("schools", "schoolid", id), "学校不存在").get("features")));
		default:
			break;
		}
		// Everything below needs a known token.
		if (!path.matches("/account/(clientid|logout|users/\\d+|login/student/\\d+)|/file|/nsm/users/\\d+/(babys|students)"
				+ "|/app/reports/suggestions|/pay/(pingpluspluspay|pingpppay|pingpluspluspayresult)"))
			return null;
		Long uid = token == null ? null : m_tokens.get(token);
		if (uid == null)
			throw new Fail(1006, "token无效");
		JsonObject me = find("users", "userid", uid);
		switch (method + " " + path.replaceAll("/\\d+", "/#"))
		{
		case "POST /account/clientid":
			m_state.getAsJsonObject("clientids").addProperty(uid.toString(), str(p, "clientid"));
			return ok(null);
		case "POST /account/logout":
			m_tokens.remove(token);
			m_state.getAsJsonArray("loggedout").add(token);
			return ok(null);
		case "POST /file":
		{
			String orig = str(p, "filename");
			int dot = orig.lastIndexOf('.');
			String name = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? orig.substring(dot) : "");
			Files.write(new File(m_uploaddir, name).toPath(), body);
			m_state.getAsJsonArray("uploads").add(obj("userid", uid, "filename", orig, "name", name, "size", body.length));
			return ok(obj("filename", name));
		}
		case "GET /nsm/users/#/babys":
		{
			JsonArray babys = new JsonArray();
			for (JsonElement e : arr(need(find("users", "userid", id), "用户不存在"), "babys"))
			{
				JsonObject s = need(find("students", "studentid", e.getAsLong()), "学生不存在");
				babys.add(obj("studentid", s.get("studentid"), "headfile", s.get("headfile"), "babyname", s.get("realname")));
			}
			return ok(obj("babys", babys));
		}
		case "GET /nsm/users/#/students":
		{
			JsonArray classes = new JsonArray();
			for (JsonElement c : arr(need(find("users", "userid", id), "用户不存在"), "classes"))
			{
				JsonObject co = c.getAsJsonObject();
				JsonArray students = new JsonArray();
				for (JsonElement e : arr(co, "students"))
				{
					JsonObject s = need(find("students", "studentid", e.getAsLong()), "学生不存在");
					students.add(obj("studentid", s.get("studentid"), "realname", s.get("realname"), "headfile", s.get("headfile")));
				}
				classes.add(obj("classinfo", obj("classname", co.get("classname"), "graduated", co.get("graduated"),
						"laoshiquan", co.get("laoshiquan")), "students", students));
			}
			return ok(obj("classes", classes));
		}
		case "POST /account/login/student/#":
		{
			JsonObject s = need(find("students", "studentid", id), "学生不存在");
			if (!related(me, s))
				throw new Fail(1, "无权查看该学生");
			JsonObject school = find("schools", "schoolid", s.get("schoolid").getAsLong());
			long suid = s.get("userid").getAsLong();
			JsonObject info = obj("schoolid", s.get("schoolid"), "schoolname", school == null ? "" : school.get("schoolname"),
					"gradeid", s.get("gradeid"), "gradename", s.get("gradename"), "classid", s.get("classid"),
					"classname", s.get("classname"), "studentid", s.get("studentid"), "studentname", s.get("realname"),
					"headfile", s.get("headfile"));
			return ok(obj("userid", suid, "accesstoken", newToken(suid), "expiretime", System.currentTimeMillis() + TOKEN_LIFE,
					"studentinfo", info));
		}
		case "GET /account/users/#":
			return ok(userJson(need(find("users", "userid", id), "用户不存在")));
		case "POST /account/users/#":
		{
			JsonObject u = need(find("users", "userid", id), "用户不存在");
			if (id != uid)
				throw new Fail(1, "无权修改该用户");
			u.addProperty("iconfile", str(p, "iconfile"));
			if (!str(p, "nickname").isEmpty())
				u.addProperty("realname", str(p, "nickname"));
			for (JsonElement e : arr(m_data, "students"))
				if (e.getAsJsonObject().get("userid").getAsLong() == id)
					e.getAsJsonObject().addProperty("headfile", str(p, "iconfile"));
			m_state.getAsJsonArray("iconchanges").add(obj("userid", id, "iconfile", str(p, "iconfile"), "nickname", str(p, "nickname")));
			return ok(null);
		}
		case "POST /app/reports/suggestions":
			p.addProperty("userid", uid);
			m_state.getAsJsonArray("feedback").add(p);
			return ok(null);
		case "POST /pay/pingpluspluspay":
		case "POST /pay/pingpppay":
		{
			long amount = p.has("totalrmb") ? p.get("totalrmb").getAsLong() : 0;
			JsonObject prev = find("orders", "myorderno", str(p, "orderno"));
			if (prev != null)
				amount = prev.getAsJsonObject("charge").get("amount").getAsLong();
			String no = "E" + System.currentTimeMillis() + m_state.getAsJsonArray("orders").size();
			JsonObject charge = obj("id", "ch_" + UUID.randomUUID().toString().replace("-", ""), "orderno", no,
					"channel", str(p, "channel"), "amount", amount);
			JsonObject order = obj("myorderno", no, "userid", uid, "request", p, "charge", charge);
			m_state.getAsJsonArray("orders").add(order);
			return ok(obj("myorderno", no, "charge", charge));
		}
		case "POST /pay/pingpluspluspayresult":
		{
			JsonObject order = need(find("orders", "myorderno", str(p, "myorderno")), "订单不存在");
			order.add("result", obj("reason", p.get("reason"), "errmsg", str(p, "errmsg")));
			return ok(null);
		}
		default:
			return null;
		}
	}

	private File servedFile(String name)
	{
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
			return null;
		for (File dir : new File[] { m_uploaddir, m_filesdir })
		{
			File f = new File(dir, name);
			if (f.isFile())
				return f;
		}
		return null;
	}

	/** The user of the query's account and usertype, else code 1 "账号不存在". */
	private JsonObject account(JsonObject p)
	{
		return need(find("users", "account", str(p, "account"), "usertype", str(p, "usertype")), "账号不存在");
	}

	/** Whether the user may act for the student: the student itself, a parent of it, or a teacher of its class. */
	private boolean related(JsonObject me, JsonObject s)
	{
		long sid = s.get("studentid").getAsLong();
		if (me.get("userid").getAsLong() == s.get("userid").getAsLong())
			return true;
		for (JsonElement e : arr(me, "babys"))
			if (e.getAsLong() == sid)
				return true;
		for (JsonElement c : arr(me, "classes"))
			for (JsonElement e : arr(c.getAsJsonObject(), "students"))
				if (e.getAsLong() == sid)
					return true;
		return false;
	}

	private String newToken(long userid)
	{
		String t = UUID.randomUUID().toString().replace("-", "");
		m_tokens.put(t, userid);
		return t;
	}

	private JsonObject userJson(JsonObject u)
	{
		return obj("userid", u.get("userid"), "account", u.get("account"), "realname", u.get("realname"),
				"usertype", u.get("usertype"), "iconfile", u.get("iconfile"), "credits", u.get("credits"));
	}

	/** The first object of the data's (or, for "orders", the state's) array whose fields equal the values. */
	private JsonObject find(String array, Object... kv)
	{
		JsonObject holder = array.equals("orders") ? m_state : m_data;
		for (JsonElement e : arr(holder, array))
		{
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2)
			{
				JsonElement v = e.getAsJsonObject().get((String) kv[i]);
				all &= v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(kv[i + 1]));
			}
			if (all)
				return e.getAsJsonObject();
		}
		return null;
	}

	private static JsonObject need(JsonObject o, String msg)
	{
		if (o == null)
			throw new Fail(1, msg);
		return o;
	}

	private static JsonArray arr(JsonObject o, String key)
	{
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static String str(JsonObject p, String key)
	{
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The query string's pairs as strings, plus the fields of the JSON object body when there is one. */
	private static JsonObject params(String query, byte[] json) throws IOException
	{
		JsonObject p = new JsonObject();
		if (query != null)
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		String text = json == null ? "" : new String(json, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{"))
			for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet())
				p.add(e.getKey(), e.getValue());
		return p;
	}

	private JsonObject obj(Object... kv)
	{
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : m_gson.toJsonTree(kv[i + 1]));
		return o;
	}

	private JsonObject ok(JsonElement data)
	{
		return result(0, "成功", data);
	}

	private static JsonObject result(int code, String description, JsonElement data)
	{
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("description", description);
		o.add("data", data == null ? JsonNull.INSTANCE : data);
		return o;
	}

	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String md5(byte[] b) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b))
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
