/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app). One program: the TCP
 * dispatch server the app logs in to (AppManager: port 9080) and the HTTP API (port 8001), with its
 * state in memory, seeded from data.txt.
 *
 * Run:   java -cp <classes> standin.DispatchServer [--host 127.0.0.1] [--tcp 9080] [--http 8001] [--data stubs/server/data.txt]
 *        (or the properties standin.host, standin.tcp, standin.http, standin.data; standin.quiet=true
 *        turns the frame log off)
 * Tests: DispatchServer srv = DispatchServer.start(0, 0); ... srv.tcpPort(); srv.state(); srv.stop();
 *        The office actions below push what the office would send to the riders.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.State.Notice;
import standin.State.Order;
import standin.State.Rider;

public class DispatchServer {

	public static final int DEFAULT_TCP = 9080;
	public static final int DEFAULT_HTTP = 8001;

	private final State state;
	private final Commands commands;
	private final HttpApi httpApi;
	private final SmsCodes sms;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final Map<String, Session> byPhone = new ConcurrentHashMap<String, Session>();
	private final Map<String, List<Integer>> received = new ConcurrentHashMap<String, List<Integer>>();
	private ServerSocket server;
	private Thread acceptThread;
	private volatile boolean running;
	private volatile boolean quiet = Boolean.getBoolean("standin.quiet");

	public DispatchServer(State state) {
		this.state = state;
		this.commands = new Commands(this, state);
		this.httpApi = new HttpApi(this);
		this.sms = new SmsCodes(this);
		sms.register(httpApi);
	}

	// ======================================================================== start, stop

	public static void main(String[] args) throws Exception {
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2)
			a.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		String host = a.containsKey("host") ? a.get("host") : System.getProperty("standin.host", "127.0.0.1");
		int tcp = Integer.parseInt(a.containsKey("tcp") ? a.get("tcp") : System.getProperty("standin.tcp", "" + DEFAULT_TCP));
		int http = Integer.parseInt(a.containsKey("http") ? a.get("http") : System.getProperty("standin.http", "" + DEFAULT_HTTP));
		Path data = a.containsKey("data") ? Paths.get(a.get("data")) : dataFile();
		DispatchServer srv = new DispatchServer(State.load(data));
		srv.listen(host, tcp, http);
		srv.log("data " + data.toAbsolutePath() + ": " + srv.state.riders.size() + " riders, " + srv.state.orders.size()
				+ " orders, " + srv.state.notices.size() + " notices");
		srv.log("TCP " + host + ":" + srv.tcpPort() + ", HTTP http://" + host + ":" + srv.httpPort() + "/rider");
	}

	/** Starts a server on 127.0.0.1 with the default data file (port 0 = any free port). */
	public static DispatchServer start(int tcpPort, int httpPort) throws IOException {
		return start(tcpPort, httpPort, dataFile());
	}

	public static DispatchServer start(int tcpPort, int httpPort, Path data) throws IOException {
		DispatchServer srv = new DispatchServer(State.load(data));
		srv.listen(System.getProperty("standin.host", "127.0.0.1"), tcpPort, httpPort);
		return srv;
	}

	/** standin.data, else stubs/server/data.txt found from the working directory upwards. */
	public static Path dataFile() {
		String p = System.getProperty("standin.data");
		if (p != null)
			return Paths.get(p);
		File dir = new File("").getAbsoluteFile();
		while (dir != null) {
			File f = new File(dir, "stubs/server/data.txt");
			if (f.isFile())
				return f.toPath();
			dir = dir.getParentFile();
		}
		return Paths.get("stubs/server/data.txt");
	}

	public void listen(String host, int tcpPort, int httpPort) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(host), tcpPort));
		httpApi.start(host, httpPort);
		running = true;
		acceptThread = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "standin-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				Session session = new Session(this, s);
				sessions.add(session);
				log("[" + s.getRemoteSocketAddress() + "] connected");
				Thread t = new Thread(session, "standin-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running)
					log("accept: " + e.getMessage());
			}
		}
	}

	public void stop() {
		running = false;
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : sessions)
			s.close();
		httpApi.stop();
	}

	public int tcpPort() {
		return server.getLocalPort();
	}

	public int httpPort() {
		return httpApi.port();
	}

	/** The state; read or change it inside synchronized (srv.state()) { ... }. */
	public State state() {
		return state;
	}

	public SmsCodes sms() {
		return sms;
	}

	public HttpApi http() {
		return httpApi;
	}

	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	// ======================================================================== sessions

	void received(Session s, int cmd, byte[] body) {
		synchronized (state) {
			commands.handle(s, cmd, body);
			if (s.phone != null) {
				List<Integer> l = received.get(s.phone);
				if (l == null) {
					l = Collections.synchronizedList(new ArrayList<Integer>());
					received.put(s.phone, l);
				}
				l.add(cmd);
			}
		}
	}

	void bind(String phone, Session s) {
		byPhone.put(phone, s);
	}

	void gone(Session s) {
		sessions.remove(s);
		if (s.phone != null)
			byPhone.remove(s.phone, s);
	}

	List<Session> sessionsSnapshot() {
		List<Session> l = new ArrayList<Session>();
		for (Session s : sessions)
			if (s.phone != null && !s.isClosed() && byPhone.get(s.phone) == s)
				l.add(s);
		return l;
	}

	/** Sends a frame to one rider's connection; false when the rider is not connected. */
	boolean push(String phone, byte[] frame) {
		Session s = phone == null ? null : byPhone.get(phone);
		if (s == null || s.isClosed())
			return false;
		s.send(frame);
		return true;
	}

	/** Sends a frame to every logged-in rider but one (null / "" = all). */
	void pushOthers(String except, byte[] frame) {
		for (Session s : sessionsSnapshot())
			if (!s.phone.equals(except))
				s.send(frame);
	}

	/** Whether a rider is connected and logged in. */
	public boolean isConnected(String phone) {
		Session s = byPhone.get(phone);
		return s != null && !s.isClosed();
	}

	/** The commands received from a rider so far, in order (for test assertions). */
	public List<Integer> receivedCommands(String phone) {
		List<Integer> l = received.get(phone);
		if (l == null)
			return new ArrayList<Integer>();
		synchronized (l) {
			return new ArrayList<Integer>(l);
		}
	}

	public void clearReceived() {
		received.clear();
	}

	void log(String msg) {
		if (!quiet)
			System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " standin " + msg);
	}

	// ======================================================================== office actions

	/** Places a new open order (its id is set if 0) and pushes it as 2001 to the riders at work. */
	public int placeOrder(Order o) {
		synchronized (state) {
			if (o.id == 0)
				o.id = state.nextOrderId++;
			else
				state.nextOrderId = Math.max(state.nextOrderId, o.id + 1);
			if (o.created == 0)
				o.created = State.now();
			if (o.center == 0)
				o.center = state.company(o.company).center;
			if (o.locate == 0 && o.x != 0 && !o.caba) {
				State.Area a = state.nearest(state.dongs, o.x, o.y);
				if (a != null) {
					o.locate = a.gu;
					o.locate2 = a.id;
				}
			}
			if (o.dlocate == 0 && o.dx != 0) {
				State.Area a = state.nearest(state.dongs, o.dx, o.dy);
				if (a != null)
					o.dlocate = a.id;
			}
			o.state = State.OPEN;
			state.orders.put(o.id, o);
			log("office: order " + o.id + " placed (" + o.smemo + " -> " + o.dmemo + ")");
			commands.pushNewOrder(o, null);
			return o.id;
		}
	}

	/** Places an open order of a company from a start and a destination (lat / lon in degrees). */
	public int placeOrder(int company, String smemo, double slat, double slon, String dmemo, double dlat, double dlon,
			int cost, int receipts) {
		Order o = new Order();
		o.company = company;
		o.smemo = smemo;
		o.dmemo = dmemo;
		o.x = State.toX(slon);
		o.y = State.toY(slat);
		o.dx = dlon == 0 ? 0 : State.toX(dlon);
		o.dy = dlat == 0 ? 0 : State.toY(dlat);
		o.cost = cost;
		o.receipts = receipts;
		o.cus1 = "01055550000";
		return placeOrder(o);
	}

	/** A notice from the office (2003 to every connected rider, or to one rider when phone is set). */
	public int sendNotice(String phone, int type, String title, String body) {
		synchronized (state) {
			Notice n = new Notice();
			n.id = state.nextNoticeId++;
			n.type = type;
			n.title = title;
			n.body = body;
			n.date = State.now();
			n.to = phone == null ? "" : phone;
			n.push = true;
			state.notices.add(n);
			byte[] f = Replies.noticeMsg(n);
			if (phone == null)
				pushOthers(null, f);
			else
				push(phone, f);
			return n.id;
		}
	}

	/** An admin message (8572); exit = the app ends after the alert. phone null = every rider. */
	public void adminMessage(String phone, String title, String msg, boolean exit) {
		synchronized (state) {
			byte[] f = Replies.adminMessage(exit, title, msg);
			if (phone == null)
				pushOthers(null, f);
			else
				push(phone, f);
		}
	}

	/** A lock message (4100): the alert, and the rider's wait state ends. */
	public void lockMessage(String phone, String title, String msg) {
		synchronized (state) {
			Rider r = state.rider(phone);
			if (r != null)
				r.waiting = false;
			push(phone, Replies.lockMsg(title, msg));
		}
	}

	/** A failed automatic dispatch (5005) with its code (1, 3..6, 100..109, see RecvAutoOrderFail). */
	public void autoDispatchFail(String phone, int code, String title, String msg) {
		synchronized (state) {
			push(phone, Replies.autoOrderFail(code, title, msg));
		}
	}

	/** The center cancels an order (4004 to its rider, with the penalty flag). */
	public boolean centerCancel(int orderId, int penalty) {
		synchronized (state) {
			Order o = state.order(orderId);
			if (o == null || o.state == State.DONE || o.state == State.CANCELLED)
				return false;
			commands.centerCancel(o, penalty);
			return true;
		}
	}

	/**
	 * The office re-dispatches an order: it is open again, its rider gets 4007 (it was accepted) or
	 * 4005 (it was only offered) with the penalty points, and the others get it as 2001.
	 */
	public boolean reOrder(int orderId, int point) {
		synchronized (state) {
			Order o = state.order(orderId);
			if (o == null || o.rider.length() == 0 || o.state < State.OFFERED || o.state > State.WAITING)
				return false;
			String rider = o.rider;
			int cmd = o.state == State.OFFERED ? 4005 : 4007;
			commands.reopen(o);
			if (point > 0)
				commands.addScore(rider, "센터", "재배차 #" + orderId, 0, -point);
			push(rider, Replies.reOrder(cmd, orderId, point, state.setting("reorder_time", 60)));
			commands.pushNewOrder(o, rider);
			return true;
		}
	}

	/** The office changes an accepted order's state: 5 (wait, 5009) or 6 (done, 5011). */
	public boolean changeState(int orderId, int newState) {
		synchronized (state) {
			Order o = state.order(orderId);
			if (o == null || o.rider.length() == 0)
				return false;
			if (newState == State.DONE) {
				commands.finish(o, state.rider(o.rider));
				push(o.rider, Replies.orderStatePc(5011, orderId, State.DONE));
			} else {
				o.state = newState;
				push(o.rider, Replies.orderStatePc(5009, orderId, newState));
			}
			return true;
		}
	}

	/**
	 * Another rider takes an order: it is theirs (accepted) and leaves the others' lists (4002); the
	 * rider who registered a caba call gets its detail (5) instead.
	 */
	public boolean takeByOther(int orderId, String otherPhone) {
		synchronized (state) {
			Order o = state.order(orderId);
			if (o == null || (o.state != State.OPEN && o.state != State.OFFERED))
				return false;
			String offeredTo = o.rider;
			o.state = State.ACCEPTED;
			o.rider = otherPhone == null ? "" : otherPhone;
			o.accepted = State.now();
			for (Session s : sessionsSnapshot())
				if (!s.phone.equals(otherPhone))
					s.send(o.caba && s.phone.equals(o.owner) ? Replies.orderDetail(o, state, 1) : Replies.orderDel(orderId, 0));
			if (offeredTo.length() > 0 && !offeredTo.equals(otherPhone))
				log("office: order " + orderId + " was offered to " + offeredTo);
			return true;
		}
	}

	/**
	 * The center answers a cancel request later (1025 to the order's rider, or to the rider who
	 * registered the caba call): result 1 = refused, the order goes on (the app then reports its
	 * completion as after a cancel request).
	 */
	public boolean answerCancelRequest(int orderId, int result, String text) {
		synchronized (state) {
			Order o = state.order(orderId);
			if (o == null || o.state < State.OPEN || o.state > State.WAITING)
				return false;
			o.cancelRequest = text;
			return push(o.rider.length() > 0 && !o.caba ? o.rider : o.owner, Replies.cancelRequest(result, text));
		}
	}

	/** A deposit request is confirmed: the balance grows and the passbook shows it. */
	public boolean confirmMoney(int requestId) {
		synchronized (state) {
			for (State.MoneyReq m : state.moneyReqs)
				if (m.id == requestId && !m.checked) {
					m.checked = true;
					Rider r = state.rider(m.phone);
					if (r != null) {
						r.balance += m.money;
						commands.addPass(r, m.money, "입금 (" + m.name + ")");
					}
					return true;
				}
			return false;
		}
	}

	/** A memo (쪽지) for a rider, read through 5020. */
	public void setMemo(String phone, String title, String body) {
		synchronized (state) {
			State.Memo m = new State.Memo();
			m.phone = phone;
			m.title = title;
			m.body = body;
			m.date = State.now();
			state.memos.add(m);
		}
	}

	/** The version 4001 announces (AppManager.VERSION 203 for a normal start). */
	public void setVersion(int version) {
		synchronized (state) {
			state.settings.put("version", "" + version);
		}
	}

	/** Drops a rider's connection (the app then reconnects and logs in again). */
	public boolean dropConnection(String phone) {
		Session s = byPhone.get(phone);
		if (s == null)
			return false;
		log("office: dropping " + phone);
		s.close();
		return true;
	}

	/** Drops every connection. */
	public void dropAll() {
		for (Session s : sessions)
			s.close();
	}
}
