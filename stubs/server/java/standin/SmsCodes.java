/*
 * Stand-in for the SMS code service behind the HTTP API (not part of the app): issues a code for a
 * phone number, prints it on the server's console instead of sending an SMS, and checks it.
 * /ie_App_WelroLinRider_MobileAuthSMS?_user_phone_no=...           -> {"result": minutes valid, "msg"}
 * /ie_App_WelroLinRider_MobileAuthSMSCheck?_user_phone_no=&_rand_no= -> {"result": 1 matched / 0, "msg"}
 */
package standin;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SmsCodes {

	static final int VALID_MINUTES = 3;

	private final DispatchServer srv;
	private final Random random = new Random();
	/** phone -> {code, expiry ms} */
	private final Map<String, Object[]> issued = new ConcurrentHashMap<String, Object[]>();

	SmsCodes(DispatchServer srv) {
		this.srv = srv;
	}

	void register(HttpApi api) {
		api.register("/ie_App_WelroLinRider_MobileAuthSMS", new HttpApi.Handler() {
			public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
				return HttpApi.Reply.json(issue(q.get("_user_phone_no")));
			}
		});
		api.register("/ie_App_WelroLinRider_MobileAuthSMSCheck", new HttpApi.Handler() {
			public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
				return HttpApi.Reply.json(check(q.get("_user_phone_no"), q.get("_rand_no")));
			}
		});
	}

	/** The code last issued to this number, or null (what the rider reads in the SMS). */
	public String code(String phone) {
		Object[] c = issued.get(digits(phone));
		return c == null ? null : (String) c[0];
	}

	private String issue(String phone) {
		String p = digits(phone);
		if (!p.matches("01\\d{8,9}"))
			return reply(0, "휴대폰 번호를 확인해 주세요.");
		String code = String.format("%06d", random.nextInt(1000000));
		issued.put(p, new Object[] { code, System.currentTimeMillis() + VALID_MINUTES * 60000L });
		System.out.println("[SMS] " + p + " 인증번호: " + code);
		return reply(VALID_MINUTES, "인증번호를 발송했습니다.");
	}

	private String check(String phone, String code) {
		Object[] c = issued.get(digits(phone));
		if (c == null || System.currentTimeMillis() > (Long) c[1])
			return reply(0, "인증번호를 다시 요청해 주세요.");
		if (!c[0].equals(code))
			return reply(0, "인증번호가 일치하지 않습니다.");
		issued.remove(digits(phone));
		return reply(1, "인증되었습니다.");
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private static String reply(int result, String msg) {
		return "{\"result\":" + result + ",\"msg\":\"" + msg + "\"}";
	}
}
