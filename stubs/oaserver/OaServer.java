/*
 * Stand-in for the OA web service DBHelperOra.asmx, which can't be had here. It takes the app's
 * SOAP 1.1 POSTs for Move_GetDate and Move_Update on 127.0.0.1 (the app reaches it through the
 * http.proxyHost/http.proxyPort settings) and answers every Code of ../shared/protocol.md from an
 * H2 database in memory, loaded from a SQL script (sample.sql beside this file, or one of a test's).
 */
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OaServer {

	public static final String SAMPLE = "classpath:/oaserver/sample.sql";

	private static final Pattern METHOD = Pattern.compile("<(?:\\w+:)?(Move_GetDate|Move_Update)\\b");

	private static final Pattern PARAM = Pattern.compile("<(Code|Info|SNum|ipdz|yhnm)>(.*?)</\\1>", Pattern.DOTALL);

	private static final String TASK_STATE = "CASE WHEN t.CLA='0' OR t.CLB='0' THEN '待处理' WHEN t.TJ='0' THEN '待提交'"
			+ " WHEN t.YDBJ='0' THEN '待查阅' ELSE '已办理' END";

	private final HttpServer http;

	private final Connection db;

	/** Starts a server on a free port of 127.0.0.1 with a new database loaded from script. */
	public OaServer(String script) throws IOException, SQLException {
		db = DriverManager.getConnection("jdbc:h2:mem:");
		db.createStatement().execute("RUNSCRIPT FROM '" + script.replace("'", "''") + "' CHARSET 'UTF-8'");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/WebServer/Service/DBHelperOra.asmx", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() throws SQLException {
		http.stop(0);
		db.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		Matcher method = METHOD.matcher(request);
		Map<String, String> params = new HashMap<String, String>();
		for (Matcher param = PARAM.matcher(request); param.find();) {
			params.put(param.group(1), unescape(param.group(2)));
		}
		String answer;
		int status = 200;
		try {
			if (!method.find()) {
				throw new IllegalArgumentException("no Move_GetDate or Move_Update in the request");
			}
			JSONObject info = new JSONObject(params.get("Info")).getJSONArray("root").getJSONObject(0);
			boolean base64 = true;
			for (Iterator<String> keys = info.keys(); keys.hasNext();) {
				base64 &= isBase64(info.getString(keys.next()));
			}
			Map<String, String> in = new HashMap<String, String>();
			for (Iterator<String> keys = info.keys(); keys.hasNext();) {
				String key = keys.next();
				in.put(key, base64 ? decode(info.getString(key)) : info.getString(key));
			}
			JSONArray root = new JSONArray();
			synchronized (db) {
				for (Map<String, Object> row : answer(params.get("Code"), in, params.get("yhnm"), base64)) {
					JSONObject item = new JSONObject();
					for (Map.Entry<String, Object> cell : row.entrySet()) {
						item.put(cell.getKey(), base64 ? encode(cell.getValue()) : String.valueOf(cell.getValue()));
					}
					root.put(item);
				}
			}
			String result = escape(new JSONObject().put("root", root).toString());
			answer = "<" + method.group(1) + "Response xmlns=\"http://tempuri.org/\"><" + method.group(1) + "Result>"
					+ result + "</" + method.group(1) + "Result></" + method.group(1) + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The rows that answer one call; user is the caller's code (the SOAP parameter yhnm). */
	private List<Map<String, Object>> answer(String code, Map<String, String> in, String user, boolean base64)
			throws SQLException {
		switch (code) {
		case "0001":
			return query("SELECT YHNM NBBM, YHXM FROM USERS WHERE YHDM=? AND YHMM=?", in.get("yhdm"), in.get("yhmm"));
		case "0008":
			return query("SELECT YHNM NBBM, YHXM, BMMC, LXDH, YDHM, BGDD, EMAIL FROM USERS WHERE YHNM=?", in.get("YHNM"));
		case "0102":
			return query("SELECT * FROM (SELECT t.NBBM, r.WJBT, t.DJSJ, s.HJMC, r.S_NBBM JLNM, r.BMMC, r.S_NBBM DXNM, "
					+ TASK_STATE + " ZTBJ, r.S_WDBJ WDBJ FROM TASKS t JOIN RECORDS r ON r.S_NBBM=t.JLNM"
					+ " JOIN STEPS s ON s.HJNM=t.HJNM WHERE t.YHNM=? AND r.BMMC=COALESCE(CAST(? AS VARCHAR), r.BMMC))"
					+ " WHERE (ZTBJ='已办理')=?" + orderAndPage(in, "DJSJ DESC"), user, in.get("TableName"),
					"02".equals(in.get("dbfl")));
		case "0105":
			return result(update("UPDATE TASKS SET YDBJ='1' WHERE JLNM=? AND YHNM=?", in.get("jlnm"), user) > 0);
		case "0106":
			return deal(in, user);
		case "0107":
			return submit(in, user);
		case "0111":
			List<Map<String, Object>> tasks = query("SELECT CLA, CLB, TJ FROM TASKS WHERE JLNM=? AND YHNM=?"
					+ " ORDER BY TJ, DJSJ DESC LIMIT 1", in.get("jlnm"), user);
			if (!base64) {
				for (Map<String, Object> task : tasks) {
					String anyc = "0".equals(task.get("CLA")) || "0".equals(task.get("CLB")) ? "0011"
							: "0".equals(task.get("TJ")) ? "1100" : "0000";
					task.clear();
					task.put("ANYC", anyc);
				}
			}
			return tasks;
		case "0112":
			return query("SELECT HJNM, HJMC FROM STEPS WHERE BMMC=? AND XH>(SELECT MAX(s.XH) FROM TASKS t"
					+ " JOIN STEPS s ON s.HJNM=t.HJNM WHERE t.JLNM=? AND t.YHNM=? AND t.TJ='0') ORDER BY XH",
					in.get("TableName"), in.get("jlnm"), user);
		case "0113":
			return query("SELECT u.YHNM, u.YHXM FROM STEP_USERS su JOIN STEPS s ON s.HJNM=su.HJNM"
					+ " JOIN USERS u ON u.YHNM=su.YHNM WHERE su.HJNM=? AND s.BMMC=? ORDER BY u.YHBM",
					in.get("HJNM"), in.get("TableName"));
		case "0124":
			return query("SELECT FZNM, FZMC, FZBM, FJNM FROM GROUPS WHERE QZFL=?" + orderAndPage(in, "FZBM"),
					in.get("QZFL"));
		case "0126":
			return query("SELECT YHNM, YHXM, YHBM FROM USERS WHERE FZNM=? ORDER BY YHBM", in.get("fznm"));
		case "0201":
			return query("SELECT * FROM RECORDS WHERE BMMC=? AND S_NBBM=?", in.get("TableName"), in.get("jlnm"));
		case "0202":
			return query("SELECT HJMC, YHXM, CLYJ, CLSJ FROM PROGRESS WHERE JLNM=? ORDER BY CLSJ, XH", in.get("jlnm"));
		case "0203":
			return query("SELECT FJNM, FJMC, OCTET_LENGTH(FJNR) || ' 字节' FJDX FROM ATTACHMENTS WHERE JLNM=?"
					+ " ORDER BY FJMC", in.get("jlnm"));
		case "0204":
			return query("SELECT FJMC, FJNR FROM ATTACHMENTS WHERE FJNM=?", in.get("FJNM"));
		case "0205":
			return query("SELECT * FROM (SELECT S_NBBM, WJBT, S_DJSJ, S_WDBJ, S_YHMC, APRQ, APXM FROM RECORDS"
					+ " WHERE BMMC=?)" + orderAndPage(in, "S_DJSJ DESC"), in.get("TableName"));
		case "0209":
			return query("SELECT * FROM (SELECT r.WJBT, f.DJSJ, m.BMMS, r.S_NBBM JLNM, r.BMMC, f.SCNM NBBM,"
					+ " r.S_WDBJ HJMC FROM FAVS f JOIN RECORDS r ON r.S_NBBM=f.JLNM JOIN MODULES m ON m.BMMC=r.BMMC"
					+ " WHERE f.YHNM=?)" + orderAndPage(in, "DJSJ DESC"), user);
		case "0211":
			return query("SELECT JLNM, WJBT, DJSJ, BMMS, BMMC FROM (SELECT r.S_NBBM JLNM, r.WJBT, r.S_DJSJ DJSJ,"
					+ " m.BMMS, r.BMMC, r.WJNR SYNR FROM RECORDS r JOIN MODULES m ON m.BMMC=r.BMMC)"
					+ " WHERE (" + in.get("cxtj") + ")" + orderAndPage(in, "DJSJ DESC"));
		case "0301":
			return query("SELECT m.YJNM, m.YJBT, u.YHXM FJRXM, m.FSSJ, m.YJNR FROM MAIL m JOIN USERS u"
					+ " ON u.YHNM=m.FJRNM WHERE m.SJRNM=?" + orderAndPage(in, "FSSJ DESC"), user);
		case "0302":
			List<Map<String, Object>> to = query("SELECT YHNM FROM USERS WHERE YHDM=?", in.get("SJR"));
			return result(!to.isEmpty() && update("INSERT INTO MAIL (SJRNM, FJRNM, YJBT, YJNR, FSSJ) VALUES (?, ?, ?, ?, ?)",
					to.get(0).get("YHNM"), user, in.get("YJBT"), in.get("YJNR"), now()) > 0);
		default:
			throw new IllegalArgumentException("unknown Code " + code);
		}
	}

	/** 0106: the caller handles their task on the record, and the handling is logged. */
	private List<Map<String, Object>> deal(Map<String, String> in, String user) throws SQLException {
		List<Map<String, Object>> tasks = query("SELECT t.NBBM, s.HJMC, u.YHXM FROM TASKS t JOIN STEPS s ON s.HJNM=t.HJNM"
				+ " JOIN USERS u ON u.YHNM=t.YHNM WHERE t.JLNM=? AND t.YHNM=? AND s.BMMC=? AND (t.CLA='0' OR t.CLB='0')",
				in.get("jlnm"), user, in.get("TableName"));
		if (tasks.isEmpty()) {
			return result(false);
		}
		Map<String, Object> task = tasks.get(0);
		String comment = in.get("clnr") == null ? "" : in.get("clnr").trim();
		update("UPDATE TASKS SET CLA='1', CLB='1' WHERE NBBM=?", task.get("NBBM"));
		update("INSERT INTO PROGRESS (JLNM, HJMC, YHXM, CLYJ, CLSJ) VALUES (?, ?, ?, ?, ?)", in.get("jlnm"),
				task.get("HJMC"), task.get("YHXM"), in.get("clyj") + (comment.isEmpty() ? "" : "：" + comment), now());
		return result(true);
	}

	/**
	 * 0107: the caller's handled task is submitted and each chosen handler of the step gets a task
	 * there; at the end step the record is finished (办结) and their tasks are only to be read.
	 */
	private List<Map<String, Object>> submit(Map<String, String> in, String user) throws SQLException {
		List<Map<String, Object>> step = query("SELECT JSBJ FROM STEPS WHERE HJNM=? AND BMMC=?", in.get("HJNM"),
				in.get("TableName"));
		db.setAutoCommit(false);
		try {
			int submitted = update("UPDATE TASKS SET TJ='1' WHERE JLNM=? AND YHNM=? AND TJ='0' AND CLA='1' AND CLB='1'",
					in.get("jlnm"), user);
			int given = 0;
			if (!step.isEmpty() && submitted > 0) {
				String flag = "1".equals(step.get(0).get("JSBJ")) ? "1" : "0";
				for (String handler : in.get("yhnm").split(",")) {
					if (!query("SELECT YHNM FROM STEP_USERS WHERE HJNM=? AND YHNM=?", in.get("HJNM"), handler.trim()).isEmpty()) {
						given += update("INSERT INTO TASKS (JLNM, YHNM, HJNM, DJSJ, CLA, CLB, TJ) VALUES (?, ?, ?, ?, ?, ?, ?)",
								in.get("jlnm"), handler.trim(), in.get("HJNM"), now(), flag, flag, flag);
					}
				}
				if ("1".equals(flag)) {
					update("UPDATE RECORDS SET S_WDBJ='办结' WHERE S_NBBM=?", in.get("jlnm"));
				}
			}
			if (given > 0) {
				db.commit();
			} else {
				db.rollback();
			}
			return result(given > 0);
		} finally {
			db.setAutoCommit(true);
		}
	}

	/** The app's ORDER BY fragment used as given (or the default), then the page dqys of myhs rows. */
	private static String orderAndPage(Map<String, String> in, String defaultOrder) {
		String order = in.get("OrderBy") == null || in.get("OrderBy").trim().isEmpty() ? defaultOrder : in.get("OrderBy");
		int size = in.get("myhs") == null ? Integer.MAX_VALUE : Integer.parseInt(in.get("myhs").trim());
		int page = in.get("dqys") == null ? 1 : Integer.parseInt(in.get("dqys").trim());
		return " ORDER BY " + order + " LIMIT " + size + " OFFSET " + (long) (page - 1) * size;
	}

	private List<Map<String, Object>> query(String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = prepare(sql, values); ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					if (value != null) {
						row.put(meta.getColumnLabel(i), value instanceof byte[] ? value : String.valueOf(value));
					}
				}
				rows.add(row);
			}
			return rows;
		}
	}

	private int update(String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = prepare(sql, values)) {
			return statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}

	private static List<Map<String, Object>> result(boolean ok) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("Result", ok ? "1" : "0");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		return rows;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	/** Base64 only when it decodes to UTF-8 text that encodes back to the same string. */
	private static boolean isBase64(String value) {
		try {
			CharBuffer text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(Base64.getDecoder().decode(value)));
			return Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8)).equals(value);
		} catch (IllegalArgumentException | CharacterCodingException e) {
			return false;
		}
	}

	private static String decode(String value) {
		return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}

	private static String encode(Object value) {
		byte[] bytes = value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
