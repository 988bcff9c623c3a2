/*
 * Stand-in for the operator's servers, which cannot be had here: the data centre, the payment (user
 * registration area) servers, the car data centre, the car park and toll station servers, the
 * month-card service, the SMS gateway, the app's download site and UnionPay's TN server.
 * One HTTP server on 127.0.0.1 that the app reaches through the standard proxy setting
 * (http.proxyHost / http.proxyPort): each request arrives with its full URL and is routed by its path.
 * State is kept in memory; car parks, toll stations, month-card rules and month cards come from
 * seed.txt beside this file. Replies use the forms the app's callers parse.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class StandInServer {

	/** The registration area servers the data centre hands out; their port is the app's URL port. */
	static final String AREA = "0,pay1.example,pay2.example,9577";
	static final String SEARCH_CARPARK = "0,park1.example,park2.example,9600";
	/** The servers it plays: those the app's code names, and those the data centre hands out. */
	static final List<String> HOSTS = Arrays.asList("info.example", "reg.example", "192.168.1.111", "203.0.113.10",
			"203.0.113.178", "www.parkpay.example", "www.carpark-service.example", "www.payment-server.example",
			"www.jianzhou.sh.cn", "unionpay.example", "pay1.example", "pay2.example", "park1.example", "park2.example");
	static final int MAX_CARS = 5;
	static final int MAX_FAMILY = 5;
	/** A car park or toll station is near when both coordinates lie within this many millionths of a degree. */
	static final long NEAR = 2000;
	/** The window the app searches toll stations in, around the phone. */
	static final long NEAR_TOLL = 90;

	static class User {
		String uid, alias, paypwd, mobile, email, uuid, imsi;
		long balance;
		boolean locked;
		final List<String> cars = new ArrayList<String>(); // "plate|type", the current car first
		final Map<String, Long> parked = new HashMap<String, Long>(); // car park uid -> entry time in ms
		String tollEntered; // toll station entered, until the exit
		final Map<User, String> family = new LinkedHashMap<User, String>(); // member -> date the link was made
		final List<User> familyRequests = new ArrayList<User>(); // who asked to be my family
		final List<User> vouchedBy = new ArrayList<User>(); // family who proved I changed phones
	}

	/** A user's request to use a car another user owns. */
	static class BindRequest {
		User owner, requester;
		String plate, carType, ip1, ip2, port;
	}

	static class Place {
		String uid, name, standard;
		long lat, lon, latExit, lonExit;
		long feePerHour;
	}

	/** A UnionPay payment: its amount in fen, whether it was paid, and whether the account got it. */
	static class Payment {
		long amount;
		boolean paid, credited;
	}

	private final HttpServer http;
	/** Milliseconds each answer waits, as on a slow mobile network. */
	public volatile long answerDelay;
	private final Map<String, Function<Map<String, String>, String>> routes = new HashMap<String, Function<Map<String, String>, String>>();
	final List<User> users = new ArrayList<User>();
	final Map<String, Place> carparks = new LinkedHashMap<String, Place>();
	final Map<String, Place> tollstations = new LinkedHashMap<String, Place>();
	final Map<String, String[]> rules = new HashMap<String, String[]>();
	final List<String[]> cards = new ArrayList<String[]>();
	final List<BindRequest> bindRequests = new ArrayList<BindRequest>();
	private final List<String[]> sms = new ArrayList<String[]>();
	private final Map<String, Payment> payments = new HashMap<String, Payment>(); // by TN
	/** The amounts, in fen, of the recharges the app announced before paying (RechargePServlet). */
	public final List<String> rechargesAnnounced = new java.util.Vector<String>();
	private final Map<String, String> nextReplies = new HashMap<String, String>(); // by servlet name
	private String appVersion;
	private byte[] appPackage = new byte[0];
	/** Replies a test gives, by servlet name, in place of what the stand-in would answer. */
	public final Map<String, String> replies = new ConcurrentHashMap<String, String>();

	public StandInServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/standin/seed.txt"), StandardCharsets.UTF_8)) {
			seed(line);
		}
		String data = "/usersjzx/servlet/", area = "/paymentserver/servlet/", dc = "/service/servlet/",
				park = "/carparkpassagewaysjzx/servlet/";
		routes.put(dc + "GetUserRegUrl", p -> AREA);
		routes.put(dc + "GetSearchCarparkUrl", p -> SEARCH_CARPARK);
		routes.put(data + "GetMyInfoByUUIDServlet", this::myInfoByUuid);
		routes.put(data + "SearchMyselfByMobileServlet", this::accountByMobile);
		routes.put(area + "RegServlet", this::register);
		routes.put(area + "LoginServlet", this::login);
		routes.put(area + "SearchMyselfByMobileServlet", this::searchMyself);
		routes.put(area + "FindMyseltByMobileServlet", p -> moveToThisPhone(p, "1,73"));
		routes.put(area + "ChangeMobileServlet", p -> moveToThisPhone(p, "1,5046"));
		routes.put(area + "GetMyCarServlet", this::myCars);
		routes.put(area + "AddCarServlet", this::addCar);
		routes.put(area + "SetCurrentCarServlet", this::setCurrentCar);
		routes.put(area + "DeleteCarServlet", this::deleteCar);
		routes.put("/carsjzx/servlet/GetBindRequestInfoServlet", p -> bindRequestsFor(user(p.get("uid"))));
		routes.put("/carsjzx/servlet/AcceptBindRequestServlet", this::acceptBindRequest);
		routes.put(area + "GetCarparkChargeStandardServlet", this::chargeStandard);
		routes.put(park + "SearchCarParkServlet", this::searchCarpark);
		routes.put(park + "EnterCarParkServlet", this::enterCarpark);
		routes.put(park + "ExitCarParkServlet", this::exitCarpark);
		routes.put(area + "SearchTollStationServlet", this::searchTollStation);
		routes.put(area + "EnterTollStationServlet", this::enterTollStation);
		routes.put(area + "ExitTollStationServlet", this::exitTollStation);
		routes.put("/SelCarparkByCoordinatesServlet", this::carparksWithin);
		routes.put("/GetMemberAndCardByCarNoServlet", this::monthCards);
		routes.put("/GetSystemConfigInfoServlet", this::monthCardRule);
		routes.put("/CardRenewServlet", this::renewMonthCard);
		routes.put("/JianzhouSMSWSServer/http/sendBatchMessage", this::sendSms);
		routes.put(area + "SearchFamilyByMobileAndIpServlet", this::searchFamily);
		routes.put(area + "RequestFamilyServlet", this::requestFamily);
		routes.put(area + "GetFamilyRequestServlet", p -> familyRequestsOf(user(p.get("uid"))));
		routes.put(area + "AcceptFamilyRequestServlet", p -> answerFamilyRequest(p, true));
		routes.put(area + "RefuseFamilyRequestServlet", p -> answerFamilyRequest(p, false));
		routes.put(area + "GetMyFamilyServlet", this::myFamily);
		routes.put(area + "LockServlet", p -> forFamily(p, member -> member.locked = true));
		routes.put(area + "UnlockServlet", p -> forFamily(p, member -> member.locked = false));
		routes.put(area + "ChangeMobileThirdPartyServlet", p -> forFamily(p, member -> member.vouchedBy.add(user(p.get("uid")))));
		routes.put(area + "ExcessPaymentServlet", p -> forFamily(p, member -> {
		}));
		routes.put(area + "DeleteFamilyServlet", this::deleteFamily);
		routes.put(area + "GetPersonalAccountInfoServlet", this::balance);
		routes.put(area + "RechargeServlet", this::recharge);
		routes.put(area + "RechargePServlet", p -> {
			rechargesAnnounced.add(p.get("account"));
			return user(p.get("uid")) == null ? "1,00" : "0";
		});
		routes.put(area + "WithdrawServlet", this::withdraw);
		routes.put("/sim/gettn", this::newPayment);
		routes.put("/pay", this::pay);
		routes.put("/app/AppConfig.txt", p -> "Version: " + appVersion);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Puts a new version of the app, and its package, on the download site. */
	public synchronized void publish(String version, byte[] apk) {
		appVersion = version;
		appPackage = apk;
	}

	/** The next request to this servlet (e.g. "AddCarServlet") gets this reply instead. */
	public synchronized void answerNext(String servlet, String reply) {
		nextReplies.put(servlet, reply);
	}

	/** The texts the SMS gateway was asked to send to this mobile, oldest first. */
	public synchronized List<String> messagesTo(String mobile) {
		List<String> out = new ArrayList<String>();
		for (String[] m : sms) {
			if (m[0].equals(mobile)) {
				out.add(m[1]);
			}
		}
		return out;
	}

	private void seed(String line) {
		String[] f = line.split("\\|");
		if (line.startsWith("carpark|")) {
			Place c = place(f);
			c.feePerHour = Long.parseLong(f[5]);
			c.standard = f[6];
			carparks.put(c.uid, c);
		} else if (line.startsWith("tollstation|")) {
			Place t = place(f);
			t.latExit = Long.parseLong(f[5]);
			t.lonExit = Long.parseLong(f[6]);
			tollstations.put(t.uid, t);
		} else if (line.startsWith("rule|")) {
			rules.put(f[1], f);
		} else if (line.startsWith("card|")) {
			cards.add(f);
		} else if (line.startsWith("app|")) {
			appVersion = f[1];
		}
	}

	private static Place place(String[] f) {
		Place p = new Place();
		p.uid = f[1];
		p.name = f[2];
		p.lat = Long.parseLong(f[3]);
		p.lon = Long.parseLong(f[4]);
		return p;
	}

	private void exchange(HttpExchange ex) throws IOException {
		String host = ex.getRequestURI().getHost();
		if (!HOSTS.contains(host == null ? ex.getRequestHeaders().getFirst("Host").split(":")[0] : host)) {
			System.out.println("[stand-in] no such server: " + ex.getRequestURI());
			ex.close(); // as an unreachable host: no answer
			return;
		}
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), params);
		try (InputStream in = ex.getRequestBody()) {
			form(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		byte[] body;
		int status = 200;
		Function<Map<String, String>, String> route = routes.get(path);
		if (path.equals("/app/yilutong-android.apk")) {
			body = appPackage;
		} else if (route == null) {
			status = 404;
			body = new byte[0];
		} else {
			synchronized (this) {
				String servlet = path.substring(path.lastIndexOf('/') + 1);
				String given = nextReplies.containsKey(servlet) ? nextReplies.remove(servlet) : replies.get(servlet);
				body = (given != null ? given : route.apply(params)).getBytes(StandardCharsets.UTF_8);
			}
		}
		System.out.println("[stand-in] " + ex.getRequestURI() + " " + params + " -> " + new String(body, StandardCharsets.UTF_8));
		try {
			Thread.sleep(answerDelay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void form(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	User user(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	User userBy(String field, String value) {
		for (User u : users) {
			if (value != null && value.equals("mobile".equals(field) ? u.mobile : u.uuid)) {
				return u;
			}
		}
		return null;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static boolean near(long a, String b, long window) {
		return Math.abs(a - Long.parseLong(b)) <= window;
	}

	// ---------------------------------------------------------------- accounts

	private String myInfoByUuid(Map<String, String> p) {
		User u = userBy("uuid", p.get("uuid"));
		return u == null ? "1" : "0," + u.uid + "," + u.alias + "," + u.uuid + "," + u.imsi + "," + u.mobile + ","
				+ u.email + "," + AREA.substring(2);
	}

	private String register(Map<String, String> p) {
		if (userBy("mobile", p.get("mobile")) != null) {
			return "1,5003";
		}
		if (userBy("uuid", p.get("imei")) != null) {
			return "1,5009";
		}
		User u = new User();
		u.uid = String.valueOf(1000001 + users.size());
		u.alias = p.get("alias");
		u.paypwd = p.get("paypwd");
		u.mobile = p.get("mobile");
		u.email = p.get("email");
		u.uuid = p.get("imei");
		u.imsi = p.get("imsi");
		users.add(u);
		return "0," + u.uid;
	}

	private String login(Map<String, String> p) {
		User u = user(p.get("uid"));
		if (u == null) {
			return "1";
		}
		if (!u.uuid.equals(p.get("imei"))) {
			return "1,1001";
		}
		return u.locked ? "1,02" : "0";
	}

	private String searchMyself(Map<String, String> p) {
		User u = userBy("mobile", p.get("mobile"));
		String[] area = AREA.split(",");
		return u == null ? "0" : "n," + u.uid + "|" + u.alias + "|" + area[1] + "|" + area[3];
	}

	private String accountByMobile(Map<String, String> p) {
		User u = userBy("mobile", p.get("mobile"));
		return u == null ? "0" : "n," + u.uid + "," + u.alias + "," + u.uuid + "," + u.imsi + "," + u.mobile + ","
				+ u.email + "," + AREA.substring(2);
	}

	/**
	 * Moves the account onto the asking phone once its transaction password is right and, when it has
	 * family, one of them has proved the change.
	 */
	private String moveToThisPhone(Map<String, String> p, String phoneTaken) {
		User u = user(p.get("myselfUid"));
		if (u == null || !u.mobile.equals(p.get("mobile"))) {
			return "1,00";
		}
		if (!u.paypwd.equals(p.get("paypwd"))) {
			return "1,01";
		}
		User other = userBy("uuid", p.get("imei"));
		if (other != null && other != u) {
			return phoneTaken;
		}
		if (!u.family.isEmpty() && u.vouchedBy.isEmpty()) {
			return "1,02"; // a family member must first prove the phone changed
		}
		u.vouchedBy.clear();
		u.uuid = p.get("imei");
		u.imsi = p.get("imsi");
		return "0," + u.uid + "," + u.uuid + "," + u.imsi + "," + u.alias + "," + u.mobile + "," + u.email;
	}

	// ---------------------------------------------------------------- family

	private String searchFamily(Map<String, String> p) {
		User u = userBy("mobile", p.get("mobile"));
		return u == null ? "0" : "n," + u.uid + "|" + u.alias;
	}

	/** "0" sent, "1" the other's family is full, "2" already asked, "3" already family. */
	private String requestFamily(Map<String, String> p) {
		User u = user(p.get("uid")), other = user(p.get("familyUid"));
		if (u == null || other == null || u == other) {
			return "1,00";
		}
		if (u.family.containsKey(other)) {
			return "3";
		}
		if (other.familyRequests.contains(u)) {
			return "2";
		}
		if (other.family.size() >= MAX_FAMILY) {
			return "1";
		}
		other.familyRequests.add(u);
		return "0";
	}

	private static String familyRequestsOf(User u) {
		StringBuilder out = new StringBuilder("n");
		for (User r : u.familyRequests) {
			out.append(',').append(r.uid).append('|').append(r.alias);
		}
		return out.length() == 1 ? "0" : out.toString();
	}

	/** Accepts (the two become family) or refuses a request; replies with the requests left. */
	private String answerFamilyRequest(Map<String, String> p, boolean accept) {
		User u = user(p.get("uid")), other = user(p.get("familyUid"));
		if (u == null || !u.familyRequests.remove(other)) {
			return "1,00";
		}
		if (accept) {
			String today = java.time.LocalDate.now().toString();
			u.family.put(other, today);
			other.family.put(u, today);
		}
		return familyRequestsOf(u);
	}

	private String myFamily(Map<String, String> p) {
		User u = user(p.get("uid"));
		StringBuilder out = new StringBuilder("n");
		for (Map.Entry<User, String> m : u.family.entrySet()) {
			out.append(',').append(String.join("|", m.getKey().uid, m.getKey().alias, m.getKey().mobile, m.getValue()));
		}
		return out.length() == 1 ? "0" : out.toString();
	}

	/** An operation on a family member, with my transaction password: "1,00" not family, "1,01" wrong password. */
	private String forFamily(Map<String, String> p, java.util.function.Consumer<User> operation) {
		User u = user(p.get("uid")), member = user(p.get("familyUid"));
		if (u == null || !u.family.containsKey(member)) {
			return "1,00";
		}
		if (!u.paypwd.equals(p.get("paypwd"))) {
			return "1,01";
		}
		operation.accept(member);
		return "0";
	}

	private String deleteFamily(Map<String, String> p) {
		User u = user(p.get("uid")), member = user(p.get("familyUid"));
		String checked = forFamily(p, m -> m.family.remove(u));
		if ("0".equals(checked)) {
			u.family.remove(member);
		}
		return checked;
	}

	// ---------------------------------------------------------------- accounts

	private String balance(Map<String, String> p) {
		User u = user(p.get("uid"));
		return u == null ? "1,00" : String.valueOf(u.balance);
	}

	/** Takes the amount, in fen, out of the balance; more than the balance is refused. */
	private String withdraw(Map<String, String> p) {
		User u = user(p.get("uid"));
		long amount = Long.parseLong(p.get("account"));
		if (u == null || amount <= 0 || amount > u.balance) {
			return "1,01";
		}
		u.balance -= amount;
		return "0";
	}

	// ---------------------------------------------------------------- recharge through UnionPay

	/** UnionPay's TN server hands out a TN for an order of this amount. */
	private String newPayment(Map<String, String> p) {
		String tn = String.valueOf(201612120000000000L + payments.size());
		Payment payment = new Payment();
		payment.amount = Long.parseLong(p.get("txnAmt"));
		payments.put(tn, payment);
		return tn;
	}

	/** The payment plugin reports a paid TN. */
	private String pay(Map<String, String> p) {
		Payment payment = payments.get(p.get("tn"));
		if (payment == null) {
			return "1";
		}
		payment.paid = true;
		return "0";
	}

	/** The status of a recharge: "0" paid (credited once), "1" not paid. */
	private String recharge(Map<String, String> p) {
		User u = user(p.get("uid"));
		Payment payment = payments.get(p.get("tn"));
		if (u == null || payment == null) {
			return "1,00";
		}
		if (!payment.paid) {
			return "0,1";
		}
		if (!payment.credited) {
			payment.credited = true;
			u.balance += payment.amount;
		}
		return "0,0";
	}

	// ---------------------------------------------------------------- cars

	private String myCars(Map<String, String> p) {
		User u = user(p.get("uid"));
		return u == null || u.cars.isEmpty() ? "0" : "n," + String.join(",", u.cars);
	}

	private String addCar(Map<String, String> p) {
		User u = user(p.get("uid"));
		String plate = p.get("licenseplatenumber");
		if (u == null) {
			return "1,00";
		}
		for (User other : users) {
			for (String car : other.cars) {
				if (car.startsWith(plate + "|")) {
					if (other == u) {
						return "1,84";
					}
					BindRequest r = new BindRequest();
					r.owner = other;
					r.requester = u;
					r.plate = plate;
					r.carType = p.get("cartype");
					r.ip1 = p.get("userRegAreaIP1");
					r.ip2 = p.get("userRegAreaIP2");
					r.port = p.get("userRegAreaPort");
					bindRequests.add(r);
					return "1,93," + other.uid + "," + plate + "," + other.alias;
				}
			}
		}
		if (u.cars.size() >= MAX_CARS) {
			return "1,75";
		}
		u.cars.add(plate + "|" + p.get("cartype"));
		return "0";
	}

	/** Makes the first car of the list sent the current one. */
	private String setCurrentCar(Map<String, String> p) {
		User u = user(p.get("uid"));
		String current = p.get("carinfolist").split(",")[0];
		if (u == null || !u.cars.remove(current)) {
			return "1,00";
		}
		u.cars.add(0, current);
		return myCars(p);
	}

	private String deleteCar(Map<String, String> p) {
		User u = user(p.get("uid"));
		if (u == null || !u.paypwd.equals(p.get("paypwd"))) {
			return "1,01";
		}
		u.cars.removeIf(car -> car.startsWith(p.get("licenseplatenumber") + "|"));
		return "0";
	}

	private String bindRequestsFor(User owner) {
		StringBuilder out = new StringBuilder("n");
		for (BindRequest r : bindRequests) {
			if (r.owner == owner) {
				User q = r.requester;
				out.append(',').append(String.join("|", q.uid, q.alias, q.uuid, q.imsi, r.plate, r.carType, r.ip1, r.ip2,
						r.port));
			}
		}
		return out.length() == 1 ? "0" : out.toString();
	}

	/** The owner lets the requester use the car too; replies with the requests left. */
	private String acceptBindRequest(Map<String, String> p) {
		User owner = user(p.get("ownerUid"));
		for (BindRequest r : bindRequests) {
			if (r.owner == owner && r.requester.uid.equals(p.get("uid")) && r.plate.equals(p.get("licenseplatenumber"))) {
				bindRequests.remove(r);
				r.requester.cars.add(r.plate + "|" + r.carType);
				break;
			}
		}
		return bindRequestsFor(owner);
	}

	// ---------------------------------------------------------------- car parks

	private String searchCarpark(Map<String, String> p) {
		StringBuilder found = new StringBuilder("n");
		for (Place c : carparks.values()) {
			if (near(c.lat, p.get("latitude"), NEAR) && near(c.lon, p.get("longitude"), NEAR)) {
				found.append(',').append(c.uid).append('|').append(c.name);
			}
		}
		return found.length() == 1 ? "0" : found.toString();
	}

	private String enterCarpark(Map<String, String> p) {
		User u = user(p.get("uid"));
		Place c = carparks.get(p.get("carparkuid"));
		if (u == null || c == null) {
			return "1,00";
		}
		if (!u.parked.isEmpty()) {
			return "1,31";
		}
		long now = System.currentTimeMillis();
		u.parked.put(c.uid, now);
		return "0," + time(now);
	}

	/** Leaves the car park and pays its fee, every started hour counted, from the balance. */
	private String exitCarpark(Map<String, String> p) {
		User u = user(p.get("uid"));
		Place c = carparks.get(p.get("carparkuid"));
		Long entered = u == null || c == null ? null : u.parked.remove(c.uid);
		if (entered == null) {
			return "1,32";
		}
		long now = System.currentTimeMillis(), minutes = (now - entered) / 60000;
		long fee = Math.max(1, (minutes + 59) / 60) * c.feePerHour;
		u.balance -= fee;
		return "0," + time(now) + "," + fee;
	}

	private String chargeStandard(Map<String, String> p) {
		Place c = carparks.get(p.get("carparkuid"));
		return c == null ? "0" : "n," + c.standard;
	}

	/** The car parks within the distance, in metres, of the point, as the map's JSON. */
	private String carparksWithin(Map<String, String> p) {
		double lat = Long.parseLong(p.get("latitudeBaidu")) / 1e6, lon = Long.parseLong(p.get("longtitudeBaidu")) / 1e6;
		StringBuilder json = new StringBuilder();
		for (Place c : carparks.values()) {
			double north = (c.lat / 1e6 - lat) * 111195, east = (c.lon / 1e6 - lon) * 111195 * Math.cos(Math.toRadians(lat));
			if (Math.hypot(north, east) <= Double.parseDouble(p.get("distance"))) {
				json.append(json.length() == 0 ? "" : ",").append("{\"latitudeBaidu\":\"").append(c.lat)
						.append("\",\"longtitudeBaidu\":\"").append(c.lon).append("\",\"cpName\":\"").append(c.name)
						.append("\"}");
			}
		}
		return "[" + json + "]";
	}

	// ---------------------------------------------------------------- toll stations

	/** The stations whose entry or exit lies in the window around the phone. */
	private String searchTollStation(Map<String, String> p) {
		StringBuilder found = new StringBuilder("n");
		String lat = p.get("latitude"), lon = p.get("longitude");
		for (Place t : tollstations.values()) {
			if (near(t.lat, lat, NEAR_TOLL) && near(t.lon, lon, NEAR_TOLL)
					|| near(t.latExit, lat, NEAR_TOLL) && near(t.lonExit, lon, NEAR_TOLL)) {
				found.append(',').append(String.join("|", t.uid, t.name, String.valueOf(t.lat), String.valueOf(t.lon),
						String.valueOf(t.latExit), String.valueOf(t.lonExit)));
			}
		}
		return found.length() == 1 ? "0" : found.toString();
	}

	private String enterTollStation(Map<String, String> p) {
		User u = user(p.get("uid"));
		if (u == null || !tollstations.containsKey(p.get("tollstationuid")) || u.tollEntered != null) {
			return "EnterTollStationFail";
		}
		u.tollEntered = p.get("tollstationuid");
		return "EnterTollStationSuccess";
	}

	private String exitTollStation(Map<String, String> p) {
		User u = user(p.get("uid"));
		if (u == null || u.tollEntered == null || !tollstations.containsKey(p.get("tollstationuid"))) {
			return "ExitTollStationFail";
		}
		u.tollEntered = null;
		return "ExitTollStationSuccess";
	}

	// ---------------------------------------------------------------- month cards

	private String monthCards(Map<String, String> p) {
		StringBuilder json = new StringBuilder();
		for (String[] card : cards) {
			if (card[1].equals(p.get("carNo"))) {
				json.append(json.length() == 0 ? "" : ",").append("{\"carparkID\":\"").append(card[2])
						.append("\",\"carparkname\":\"").append(carparks.get(card[2]).name).append("\",\"Type\":\"")
						.append(card[3]).append("\",\"CarType\":\"").append(card[4]).append("\",\"BeginTime\":\"")
						.append(card[5]).append("\",\"EndTime\":\"").append(card[6]).append("\"}");
			}
		}
		return "0,[" + json + "]";
	}

	private String monthCardRule(Map<String, String> p) {
		String[] r = rules.get(p.get("carparkID"));
		return r == null ? "2" : "0,[{\"MonthlyFee\":\"" + r[2] + "\",\"MaxMonth\":\"" + r[3] + "\",\"YearFee\":\""
				+ r[4] + "\",\"MaxYear\":\"" + r[5] + "\",\"ISSelectionTime\":\"" + r[6] + "\"}]";
	}

	/** Renews the card from the chosen start date by the given months (type 0) or years (type 1). */
	private String renewMonthCard(Map<String, String> p) {
		User u = user(p.get("customerUid"));
		if (u == null || !u.paypwd.equals(p.get("password"))) {
			return "1,交易密码错误";
		}
		for (String[] card : cards) {
			if (card[1].equals(p.get("carNo")) && card[2].equals(p.get("carparkID"))) {
				int count = Integer.parseInt(p.get("time"));
				java.time.LocalDate begin = java.time.LocalDate.parse(p.get("beginTime"));
				card[6] = ("0".equals(card[3]) ? begin.plusMonths(count) : begin.plusYears(count)).toString();
				return "0,续费成功，有效期至" + card[6];
			}
		}
		return "1,没有该月卡";
	}

	// ---------------------------------------------------------------- SMS gateway

	private String sendSms(Map<String, String> p) {
		sms.add(new String[] { p.get("destmobile"), p.get("msgText") });
		return "1";
	}
}
