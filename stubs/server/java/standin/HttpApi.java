/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app): the HTTP side, a small
 * com.sun.net.httpserver server with a registry path -> handler. For now it serves GET /rider, the
 * terms page DialogAgreeCheck shows; the JSON endpoints are registered here later.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpApi {

	/** What a handler answers. */
	public static class Reply {
		public final int status;
		public final String contentType;
		public final String body;

		public Reply(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply html(String body) {
			return new Reply(200, "text/html; charset=utf-8", body);
		}

		public static Reply json(String body) {
			return new Reply(200, "application/json; charset=utf-8", body);
		}
	}

	/** One endpoint: the request's method, path and decoded query parameters. */
	public interface Handler {
		Reply handle(String method, String path, Map<String, String> query, String body) throws Exception;
	}

	final DispatchServer srv;
	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private HttpServer http;

	HttpApi(DispatchServer srv) {
		this.srv = srv;
		register("/apw_RiderMonthStats", new MonthStats(srv.state()));
		register("/ie_Customer_BankListGet", new Handler() {
			public Reply handle(String method, String path, Map<String, String> q, String body) {
				return Reply.json(bankList(srv.state(), q.get("_COID")));
			}
		});
		new KakaoLocal(srv.state()).register(this);
		register(GoogleGeocode.PATH, new GoogleGeocode(srv.state()));
		register("/ie_App_Rider_GetRiderPos", new RiderPos(srv.state()));
		register("/rider", new Handler() {
			public Reply handle(String method, String path, Map<String, String> q, String body) {
				return Reply.html(termsPage());
			}
		});
		register("/INIRiderAppReqrealbill", new CardBill(srv));
	}

	/** Adds or replaces the handler of a path (exact match, or a prefix ending in '/'). */
	public synchronized void register(String path, Handler h) {
		handlers.put(path, h);
	}

	private synchronized Handler find(String path) {
		Handler h = handlers.get(path);
		if (h != null)
			return h;
		String best = null;
		for (String p : handlers.keySet())
			if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length()))
				best = p;
		return best == null ? null : handlers.get(best);
	}

	void start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		if (http != null)
			http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath();
		String rawQuery = ex.getRequestURI().getRawQuery();
		Reply reply;
		try {
			byte[] in = readAll(ex);
			Handler h = find(path);
			if (h == null) {
				reply = new Reply(404, "text/plain; charset=utf-8", "not found: " + path);
			} else {
				reply = h.handle(method, path, query(rawQuery), new String(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply = new Reply(500, "text/plain; charset=utf-8", "error: " + e);
		}
		srv.log("[http] " + method + " " + path + (rawQuery != null ? "?" + rawQuery : "") + " -> " + reply.status);
		byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = ex.getRequestBody().read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq < 0)
					q.put(URLDecoder.decode(pair, "UTF-8"), "");
				else
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				q.put(pair, "");
			}
		}
		return q;
	}

	/** ActivityBankOut's bank spinner: the banks of data.txt, in its order, for a known company. */
	static String bankList(State st, String coid) {
		StringBuilder b = new StringBuilder();
		boolean known = false;
		synchronized (st) {
			for (State.Company c : st.companies.values())
				known |= String.valueOf(c.id).equals(coid);
			for (State.Bank k : st.banks)
				if (known)
					b.append(b.length() == 0 ? "" : ",").append("{\"BankName\":\"").append(k.name.replace("\"", "\\\""))
							.append("\",\"SettleCD\":").append(k.code).append('}');
		}
		return "{\"result\":" + (known ? 1 : 0) + ",\"msg\":\"" + (known ? "" : "등록되지 않은 업체입니다.") + "\",\"data\":[" + b
				+ "]}";
	}

	static String termsPage() {
		return "<!DOCTYPE html>\n<html lang=\"ko\"><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>기사 이용약관</title></head>\n<body style=\"font-family:sans-serif;font-size:14px;margin:12px\">\n"
				+ "<h3>배차 기사 앱 이용약관</h3>\n"
				+ "<h4>제1조 (목적)</h4><p>이 약관은 센터가 제공하는 배차 서비스를 기사가 이용할 때의 조건과 절차, "
				+ "센터와 기사의 권리와 의무를 정합니다.</p>\n"
				+ "<h4>제2조 (위치정보의 수집과 이용)</h4><p>센터는 오더 배차와 거리 계산을 위하여 기사의 위치정보(GPS)를 "
				+ "출근 중에 수집합니다. 수집한 위치정보는 배차 목적 외에는 쓰지 않으며, 퇴근하면 수집을 멈춥니다.</p>\n"
				+ "<h4>제3조 (전화번호와 기기정보)</h4><p>로그인을 위하여 기사의 전화번호와 기기 모델명을 확인합니다.</p>\n"
				+ "<h4>제4조 (접수금과 정산)</h4><p>완료된 오더의 접수금은 기사의 잔액에서 차감되며, 입금요청과 출금은 "
				+ "센터가 정한 절차에 따릅니다.</p>\n"
				+ "<h4>제5조 (배차의 제한)</h4><p>잔액 부족, 업무정지, 재배차 패널티 등의 사유가 있으면 배차가 제한될 수 "
				+ "있습니다.</p>\n"
				+ "<p>위 내용에 동의하시면 [동의]를 눌러 주세요. 동의하지 않으면 앱을 사용할 수 없습니다.</p>\n"
				+ "</body></html>\n";
	}
}
