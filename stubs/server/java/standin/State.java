/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app): the server's state, in
 * memory, seeded from data.txt (see the comment at the top of that file for its format).
 *
 * Every command handler and every office action runs while holding this object's monitor
 * (synchronized (state) { ... }), so the lists below can be read and changed without further locks.
 * Positions are grid ints as the app uses them: X = (lon - 125) x 1e6, Y = (lat - 33) x 1e6.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

	// ---------------------------------------------------------------- entities

	public static class Center {
		public int id;
		public String name = "";
		public String tel = "";
		/** 접수금(수수료) in percent of the fare, for orders registered by riders. */
		public int feeRate = 10;
	}

	public static class Company {
		public int id;
		public int center;
		public String name = "";
		public String tel = "";
	}

	public static class Rider {
		public String phone = "";
		public String name = "";
		public int center;
		public int company;
		public int grade = 1;
		/** 출근 (attended) and 퇴근 (off): at work = attended && !off, as 4001 carries them. */
		public boolean attended;
		public boolean off;
		public int balance;
		public String accName = "";
		public String bank = "";
		public String account = "";
		public String accountOwner = "";
		public boolean accountOk;
		public boolean vacc;
		public boolean caba;
		public boolean recall = true;
		public boolean onlyAuto; // 1032
		public boolean noCard; // 1033
		public boolean cost25; // 1034
		public boolean stopped;
		public int fakeGps;
		public String car = "";
		public String badge = "";
		// live state
		public int x, y, provider;
		public int sudongRadius, autoRadius;
		public boolean autoCall;
		public int viewCall;
		public String placeName = "";
		public boolean waiting;
		public String model = "";
		public int appFlags;
		public Set<Integer> detectedApps = new HashSet<Integer>();
		public String cabaStart = "", cabaEnd = "";
		public long lastAlive;
		public int logins;

		public boolean atWork() {
			return attended && !off;
		}
	}

	public static class Gu {
		public int id;
		public String name = "";
	}

	public static class Area {
		public int id;
		public int gu;
		public String name = "";
		public int x, y;
	}

	/** Order states as the app reads them: 2 open, 3 offered, 4 accepted, 5 waiting, 6 done, 7 cancelled. */
	public static final int OPEN = 2, OFFERED = 3, ACCEPTED = 4, WAITING = 5, DONE = 6, CANCELLED = 7;

	public static class Order {
		public int id;
		public int company;
		public int center;
		public int state = OPEN;
		/** Phone of the rider it is offered to / accepted by ("" = none). */
		public String rider = "";
		/** Phone of the rider who registered it (caba call, street call), "" for office orders. */
		public String owner = "";
		public boolean caba;
		public String smemo = "", dmemo = "";
		public int x, y, dx, dy;
		public int locate, locate2, dlocate;
		public int cost, receipts, costAdd, waitCost, waypointCost, waypoint, perCost;
		public int couponType, couponMoney, costType, ctype, credit, mileType, mileLack;
		public String cusName = "", cus1 = "", cus2 = "", firstRider = "", memoNum = "";
		public String remark = "", sremark = "", spre = "", callWhen = "즉시";
		public boolean stick;
		public Set<String> deny = new HashSet<String>();
		public long created, offered, accepted, done;
		public int reorders;
		public int reserveMin;
		public String cancelRequest = "";
		public int cancelType;
		public int evalFlag;
		public String evalText = "";
		public String arriveMemo = "";
		public boolean offerShown;
		public int offerLateSec;

		public int sum() {
			return cost + costAdd + waitCost + waypointCost;
		}
	}

	public static class Notice {
		public int id;
		public int type; // 0 일반, 1 카바, 2 보험
		public String title = "", body = "";
		public long date;
		/** "" for every rider, else one rider's phone. */
		public String to = "";
		/** Pushed (2003) to riders who have not read it yet. */
		public boolean push;
		public Set<String> readBy = new HashSet<String>();
	}

	public static class Board {
		public int id;
		public int type; // 5, 6 (BoardList's two tabs)
		public String author = "";
		public String title = "", body = "";
		public long created, expires;
	}

	public static class Price {
		public String start = "", dest = "";
		public int price;
	}

	public static class MoneyReq {
		public int id;
		public String phone = "";
		public int money;
		public boolean checked;
		public String name = "", memo = "";
		public long date;
	}

	public static class Pass {
		public String phone = "";
		public long date;
		public int amount;
		public String memo = "";
		public int balanceAfter;
	}

	public static class CardCall {
		public int id;
		public String phone = "";
		public long date;
		public int count, amount;
		public long payDate;
		public boolean paid;
	}

	public static class Score {
		public String phone = "";
		public long date;
		public String who = "", memo = "";
		public int add, sub;
	}

	public static class Memo {
		public String phone = "";
		public String title = "", body = "";
		public long date;
	}

	public static class Withdrawal {
		public String phone = "";
		public int cash;
		public String bank = "", account = "", owner = "", memo = "";
		public long date;
	}

	public static class Bank {
		public String name = "";
		public int code;
	}

	public static class Place {
		public String name = "", address = "", road = "";
		public double lat, lon;
		public int x, y;
	}

	public static class CancelType {
		public int id;
		public String name = "";
		/** The center approves a request of this type at once (4004 follows the 1025 answer). */
		public boolean approve;
	}

	public static class AppPackage {
		public int id, act;
		public String pkg = "";
	}

	// ---------------------------------------------------------------- state

	public final Map<String, String> settings = new LinkedHashMap<String, String>();
	public final Map<Integer, Center> centers = new LinkedHashMap<Integer, Center>();
	public final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
	public final Map<String, Rider> riders = new LinkedHashMap<String, Rider>();
	public final List<Gu> gus = new ArrayList<Gu>();
	public final List<Area> dongs = new ArrayList<Area>();
	public final List<Gu> cabaGus = new ArrayList<Gu>();
	public final List<Area> cabaAreas = new ArrayList<Area>();
	public final List<CancelType> cancelTypes = new ArrayList<CancelType>();
	public final List<AppPackage> appPackages = new ArrayList<AppPackage>();
	public final List<Integer> stopCompanies = new ArrayList<Integer>();
	public final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Board> boards = new ArrayList<Board>();
	public final List<Price> prices = new ArrayList<Price>();
	public final List<MoneyReq> moneyReqs = new ArrayList<MoneyReq>();
	public final List<Pass> passbook = new ArrayList<Pass>();
	public final List<CardCall> cardCalls = new ArrayList<CardCall>();
	public final List<Score> scores = new ArrayList<Score>();
	public final List<Memo> memos = new ArrayList<Memo>();
	public final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	public final List<Bank> banks = new ArrayList<Bank>();
	public final List<Place> places = new ArrayList<Place>();

	public int nextOrderId = 50001;
	public int nextNoticeId = 1;
	public int nextBoardId = 1;
	public int nextMoneyId = 1;

	// ---------------------------------------------------------------- settings

	public int setting(String key, int def) {
		String v = settings.get(key);
		if (v == null)
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The version 4001 announces (AppManager.VERSION for a normal start). */
	public int version() {
		return setting("version", Commands.APP_VERSION);
	}

	// ---------------------------------------------------------------- lookups

	public Rider rider(String phone) {
		return phone == null ? null : riders.get(phone);
	}

	public Order order(int id) {
		return orders.get(id);
	}

	public Center center(int id) {
		Center c = centers.get(id);
		if (c == null) {
			c = new Center();
			c.id = id;
		}
		return c;
	}

	public Company company(int id) {
		Company c = companies.get(id);
		if (c == null) {
			c = new Company();
			c.id = id;
		}
		return c;
	}

	public Area dong(int id) {
		for (Area a : dongs)
			if (a.id == id)
				return a;
		return null;
	}

	public Area nearest(List<Area> list, int x, int y) {
		Area best = null;
		int bestD = Integer.MAX_VALUE;
		for (Area a : list) {
			int d = distance(x, y, a.x, a.y);
			if (d < bestD) {
				bestD = d;
				best = a;
			}
		}
		return best;
	}

	public Place nearestPlace(int x, int y) {
		Place best = null;
		int bestD = Integer.MAX_VALUE;
		for (Place p : places) {
			int d = distance(x, y, p.x, p.y);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	/** A place whose name or address the text contains (or that contains the text). */
	public Place findPlace(String text) {
		if (text == null || text.trim().length() < 2)
			return null;
		String t = text.replace(" ", "");
		for (Place p : places)
			if (t.contains(p.name.replace(" ", "")) || p.name.replace(" ", "").contains(t))
				return p;
		for (Place p : places)
			if (p.address.replace(" ", "").contains(t) || p.road.replace(" ", "").contains(t))
				return p;
		return null;
	}

	/** Orders the rider has accepted and not finished (states 4, 5). */
	public int inProgress(String phone) {
		int n = 0;
		for (Order o : orders.values())
			if (phone.equals(o.rider) && (o.state == ACCEPTED || o.state == WAITING))
				n++;
		return n;
	}

	// ---------------------------------------------------------------- geometry and time

	public static int toX(double lon) {
		return (int) Math.round((lon - 125) * 1000000);
	}

	public static int toY(double lat) {
		return (int) Math.round((lat - 33) * 1000000);
	}

	public static double lon(int x) {
		return x / 1000000.0 + 125;
	}

	public static double lat(int y) {
		return y / 1000000.0 + 33;
	}

	/** Metres between two grid points (haversine); -1 when either point is unknown (0). */
	public static int distance(int x1, int y1, int x2, int y2) {
		if (x1 == 0 || y1 == 0 || x2 == 0 || y2 == 0)
			return -1;
		double la1 = Math.toRadians(lat(y1)), la2 = Math.toRadians(lat(y2));
		double dla = la2 - la1, dlo = Math.toRadians(lon(x2) - lon(x1));
		double a = Math.sin(dla / 2) * Math.sin(dla / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	public static String dateTime(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm:ss");
	}

	/** yyyyMMdd of a time, as the app packs dates. */
	public static int ymd(long t) {
		return Integer.parseInt(fmt(t, "yyyyMMdd"));
	}

	/** Start of a day given as yyyyMMdd. */
	public static long dayStart(int ymd) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(ymd / 10000, (ymd / 100) % 100 - 1, ymd % 100, 0, 0, 0);
		return c.getTimeInMillis();
	}

	public static long daysAgo(int days, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		int h = 10, m = 0;
		if (hhmm != null && hhmm.contains(":")) {
			h = Integer.parseInt(hhmm.split(":")[0].trim());
			m = Integer.parseInt(hhmm.split(":")[1].trim());
		}
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String money(int v) {
		return String.format("%,d원", v);
	}

	// ---------------------------------------------------------------- data.txt

	public static State load(Path file) throws IOException {
		State s = new State();
		int lineNo = 0;
		for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lineNo++;
			String line = raw.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|");
			Map<String, String> kv = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0)
					kv.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim().replace("\\n", "\n"));
			}
			try {
				s.add(parts[0].trim(), new Row(kv));
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + lineNo + ": " + e, e);
			}
		}
		return s;
	}

	/** One data.txt line's key=value fields. */
	static class Row {
		final Map<String, String> kv;

		Row(Map<String, String> kv) {
			this.kv = kv;
		}

		String s(String k) {
			String v = kv.get(k);
			return v == null ? "" : v;
		}

		int i(String k, int def) {
			String v = kv.get(k);
			return v == null || v.length() == 0 ? def : Integer.parseInt(v.replace(",", ""));
		}

		boolean b(String k) {
			return i(k, 0) != 0;
		}

		double d(String k) {
			String v = kv.get(k);
			return v == null || v.length() == 0 ? 0 : Double.parseDouble(v);
		}

		/** A time given as days=N (days ago) and time=HH:mm. */
		long day() {
			return daysAgo(i("days", 0), kv.get("time"));
		}
	}

	private void add(String kind, Row r) {
		if (kind.equals("set")) {
			settings.putAll(r.kv);
		} else if (kind.equals("center")) {
			Center c = new Center();
			c.id = r.i("id", 0);
			c.name = r.s("name");
			c.tel = r.s("tel");
			c.feeRate = r.i("fee", 10);
			centers.put(c.id, c);
		} else if (kind.equals("company")) {
			Company c = new Company();
			c.id = r.i("id", 0);
			c.center = r.i("center", 0);
			c.name = r.s("name");
			c.tel = r.s("tel");
			companies.put(c.id, c);
		} else if (kind.equals("rider")) {
			Rider d = new Rider();
			d.phone = r.s("phone");
			d.name = r.s("name");
			d.center = r.i("center", 0);
			d.company = r.i("company", 0);
			d.grade = r.i("grade", 1);
			d.attended = r.b("work");
			d.off = r.b("off");
			d.balance = r.i("balance", 0);
			d.accName = r.s("accname");
			d.bank = r.s("bank");
			d.account = r.s("account");
			d.accountOwner = r.s("owner");
			d.accountOk = r.b("account_ok");
			d.vacc = r.b("vacc");
			d.caba = r.b("caba");
			d.recall = r.i("recall", 1) != 0;
			d.onlyAuto = r.b("onlyauto");
			d.noCard = r.b("nocard");
			d.cost25 = r.b("cost25");
			d.stopped = r.b("stop");
			d.fakeGps = r.i("fakegps", 0);
			d.car = r.s("car");
			d.badge = r.s("badge");
			d.sudongRadius = r.i("radius", 0);
			d.autoRadius = r.i("auto_radius", 0);
			if (r.kv.containsKey("lat")) {
				d.x = toX(r.d("lon"));
				d.y = toY(r.d("lat"));
			}
			riders.put(d.phone, d);
		} else if (kind.equals("gu") || kind.equals("cabagu")) {
			Gu g = new Gu();
			g.id = r.i("id", 0);
			g.name = r.s("name");
			(kind.equals("gu") ? gus : cabaGus).add(g);
		} else if (kind.equals("dong") || kind.equals("cabaarea")) {
			Area a = new Area();
			a.id = r.i("id", 0);
			a.gu = r.i("gu", 0);
			a.name = r.s("name");
			a.x = toX(r.d("lon"));
			a.y = toY(r.d("lat"));
			(kind.equals("dong") ? dongs : cabaAreas).add(a);
		} else if (kind.equals("cancel")) {
			CancelType c = new CancelType();
			c.id = r.i("id", 0);
			c.name = r.s("name");
			c.approve = r.b("approve");
			cancelTypes.add(c);
		} else if (kind.equals("apppkg")) {
			AppPackage p = new AppPackage();
			p.id = r.i("id", 0);
			p.act = r.i("act", 0);
			p.pkg = r.s("package");
			appPackages.add(p);
		} else if (kind.equals("stopco")) {
			stopCompanies.add(r.i("id", 0));
		} else if (kind.equals("order")) {
			addOrder(r);
		} else if (kind.equals("notice")) {
			Notice n = new Notice();
			n.id = r.i("id", nextNoticeId);
			n.type = r.i("type", 0);
			n.title = r.s("title");
			n.body = r.s("body");
			n.date = r.day();
			n.to = r.s("to");
			n.push = r.b("push");
			for (String p : r.s("read").split(","))
				if (p.trim().length() > 0)
					n.readBy.add(p.trim());
			notices.add(n);
			nextNoticeId = Math.max(nextNoticeId, n.id + 1);
		} else if (kind.equals("board")) {
			Board b = new Board();
			b.id = r.i("id", nextBoardId);
			b.type = r.i("type", 5);
			b.author = r.s("author");
			b.title = r.s("title");
			b.body = r.s("body");
			b.created = r.day();
			b.expires = b.created + r.i("valid", 30) * 86400000L;
			boards.add(b);
			nextBoardId = Math.max(nextBoardId, b.id + 1);
		} else if (kind.equals("price")) {
			Price p = new Price();
			p.start = r.s("start");
			p.dest = r.s("dest");
			p.price = r.i("price", 0);
			prices.add(p);
		} else if (kind.equals("money")) {
			MoneyReq m = new MoneyReq();
			m.id = nextMoneyId++;
			m.phone = r.s("phone");
			m.money = r.i("money", 0);
			m.checked = r.b("checked");
			m.name = r.s("name");
			m.memo = r.kv.containsKey("memo") ? r.s("memo") : "입금요청";
			m.date = r.day();
			moneyReqs.add(m);
		} else if (kind.equals("pass")) {
			Pass p = new Pass();
			p.phone = r.s("phone");
			p.amount = r.i("amount", 0);
			p.memo = r.s("memo");
			p.date = r.day();
			p.balanceAfter = r.i("after", 0);
			passbook.add(p);
		} else if (kind.equals("cardcall")) {
			CardCall c = new CardCall();
			c.id = cardCalls.size() + 1;
			c.phone = r.s("phone");
			c.date = r.day();
			c.count = r.i("count", 0);
			c.amount = r.i("amount", 0);
			c.payDate = c.date + r.i("pay_after", 3) * 86400000L;
			c.paid = r.b("paid");
			cardCalls.add(c);
		} else if (kind.equals("score")) {
			Score c = new Score();
			c.phone = r.s("phone");
			c.date = r.day();
			c.who = r.s("who");
			c.memo = r.s("memo");
			c.add = r.i("add", 0);
			c.sub = r.i("sub", 0);
			scores.add(c);
		} else if (kind.equals("memo")) {
			Memo m = new Memo();
			m.phone = r.s("phone");
			m.title = r.s("title");
			m.body = r.s("body");
			m.date = r.day();
			memos.add(m);
		} else if (kind.equals("withdraw")) {
			Withdrawal w = new Withdrawal();
			w.phone = r.s("phone");
			w.cash = r.i("cash", 0);
			w.bank = r.s("bank");
			w.account = r.s("account");
			w.owner = r.s("owner");
			w.memo = r.s("memo");
			w.date = r.day();
			withdrawals.add(w);
		} else if (kind.equals("bank")) {
			Bank b = new Bank();
			b.name = r.s("name");
			b.code = r.i("code", 0);
			banks.add(b);
		} else if (kind.equals("place")) {
			Place p = new Place();
			p.name = r.s("name");
			p.address = r.s("address");
			p.road = r.s("road");
			p.lat = r.d("lat");
			p.lon = r.d("lon");
			p.x = toX(p.lon);
			p.y = toY(p.lat);
			places.add(p);
		} else {
			throw new IllegalArgumentException("unknown kind " + kind);
		}
	}

	private void addOrder(Row r) {
		Order o = new Order();
		o.id = r.i("id", nextOrderId);
		o.company = r.i("company", 0);
		o.center = company(o.company).center;
		o.state = r.i("state", OPEN);
		o.rider = r.s("rider");
		o.owner = r.s("owner");
		o.caba = r.b("caba");
		o.smemo = r.s("smemo");
		o.dmemo = r.s("dmemo");
		if (r.kv.containsKey("slat")) {
			o.x = toX(r.d("slon"));
			o.y = toY(r.d("slat"));
		}
		if (r.kv.containsKey("dlat")) {
			o.dx = toX(r.d("dlon"));
			o.dy = toY(r.d("dlat"));
		}
		Area sd = o.caba ? nearest(cabaAreas, o.x, o.y) : dong(r.i("sdong", 0));
		if (sd == null && !o.caba && o.x != 0)
			sd = nearest(dongs, o.x, o.y);
		if (sd != null) {
			o.locate = o.caba ? sd.id : sd.gu;
			o.locate2 = o.caba ? r.i("dest_area", 0) : sd.id;
		}
		Area dd = dong(r.i("ddong", 0));
		if (dd == null && o.dx != 0)
			dd = nearest(dongs, o.dx, o.dy);
		if (dd != null)
			o.dlocate = dd.id;
		o.cost = r.i("cost", 0);
		o.receipts = r.i("receipts", 0);
		o.costAdd = r.i("add", 0);
		o.waitCost = r.i("wait", 0);
		o.waypointCost = r.i("waypoint_cost", 0);
		o.waypoint = r.i("waypoint", 0);
		o.perCost = r.i("percost", 0);
		o.couponType = r.i("coupon", 0);
		o.couponMoney = r.i("coupon_money", 0);
		o.costType = r.i("cost_type", 0);
		o.ctype = r.i("ctype", 0);
		o.credit = r.i("credit", 0);
		o.mileType = r.i("mile_type", 0);
		o.mileLack = r.i("mile_lack", 0);
		o.cusName = r.s("cusname");
		o.cus1 = r.s("cus1");
		o.cus2 = r.s("cus2");
		o.firstRider = r.s("first_rider");
		o.memoNum = r.s("memo_num");
		o.remark = r.s("remark");
		o.sremark = r.s("sremark");
		o.spre = r.s("spre");
		if (r.kv.containsKey("when"))
			o.callWhen = r.s("when");
		o.stick = r.b("stick");
		for (String p : r.s("deny").split(","))
			if (p.trim().length() > 0)
				o.deny.add(p.trim());
		long ago = r.i("ago", 5) * 60000L;
		if (r.kv.containsKey("days"))
			o.created = r.day();
		else
			o.created = now() - ago;
		if (o.state >= ACCEPTED)
			o.accepted = o.created + 3 * 60000L;
		if (o.state == DONE || o.state == CANCELLED)
			o.done = o.created + 40 * 60000L;
		orders.put(o.id, o);
		nextOrderId = Math.max(nextOrderId, o.id + 1);
	}
}
