// Stand-in for the ride-hailing backend (not available): the state behind the answers (drivers, orders, lines,
// money, captchas, files), loaded from the seed file and changed by the calls, and every endpoint's logic.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

final class State {
	/** Base of every image URL handed out (served by both ports). */
	static final String PUBLIC = "http://ride-api.example/xxxs/Public/";
	static final int PAGE = 10;

	/** A refusal: answered as {"ret":ret,"msg":msg}. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String ret;
		Fail(String ret, String msg) { super(msg); this.ret = ret; }
	}

	private final String seedPath;
	private final SecureRandom rnd = new SecureRandom();
	private Map<String, List<Map<String, String>>> t;   // records by kind: driver, order, circuit, ...
	private Map<String, byte[]> files;                   // served under /xxxs/Public/<path>
	private Map<String, String[]> captchas;              // phone -> {code, expiry millis}
	private Set<String> verified;                        // phones that passed verify (for reset type 2)
	private List<Map<String, String>> helps;             // voice uploads (meta); bytes kept in files
	private int seq;

	State(String seedPath) throws IOException {
		this.seedPath = seedPath;
		reset();
	}

	// ---------------------------------------------------------------- seed

	private static final Map<String, String> DEFAULTS = new HashMap<>();
	static {
		DEFAULTS.put("driver", "token= dcode= work=1 way=0 lispref=0 range=5 lisstartime= lisendtime= take_type= limit=4"
				+ " circuit= reversed=0 queued=0 bank_id= bcard= alipay= money=0.00 level=3 rate=100% ratem=100%"
				+ " old_counts=0 new_counts=0 old_amount=0.00 new_amount=0.00 lasttrip=0 nowtrip=0 lastrate=100%"
				+ " nowrate=100% ranking=1 cstatus=2 is_image=1 maptime=5 police_phone=110 com_id=1 head_img="
				+ " identity_img= driving_img= vehicle_img= identity= type_car= driving_license= certificate= lat= lon=");
		DEFAULTS.put("order", "o_type=1 chartered_bus=0 status=1 p_status=0 yy_status=0 driver= phone= number=1"
				+ " thank_tip=0.00 others=0 saymore= yytime= h_id=0.00 amount=0.00 payment=未支付 paid=0"
				+ " receiving_time= stime= etime= refused=");
	}

	/** Reloads everything from the seed file: drivers log out, captchas and uploads are dropped. */
	synchronized void reset() throws IOException {
		t = new HashMap<>();
		Map<String, String> r = null;
		for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				String kind = line.substring(1, line.length() - 1).trim();
				r = new LinkedHashMap<>();
				t.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
			} else if (r != null && line.indexOf('=') > 0) {
				r.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
		for (Map.Entry<String, String> k : DEFAULTS.entrySet())
			for (Map<String, String> rec : all(k.getKey()))
				for (String kv : k.getValue().split(" "))
					rec.putIfAbsent(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		files = new HashMap<>();
		captchas = new HashMap<>();
		verified = new HashSet<>();
		helps = new ArrayList<>();
		seq = 0;
		for (Map<String, String> d : all("driver"))
			for (String k : new String[] { "head_img", "identity_img", "driving_img", "vehicle_img" })
				if (!d.get(k).isEmpty()) files.put(d.get(k), png(d.get(k)));
		for (Map<String, String> b : all("banner")) files.put(b.get("url"), png(b.get("url")));
	}

	/** A small solid-colour PNG, its colour taken from the name. */
	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int c = 0x405060 + (name.hashCode() & 0x3f3f7f);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, c);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private List<Map<String, String>> all(String kind) {
		return t.getOrDefault(kind, Collections.emptyList());
	}

	private Map<String, String> find(String kind, String key, String value) {
		for (Map<String, String> r : all(kind))
			if (value != null && value.equals(r.get(key))) return r;
		return null;
	}

	private Map<String, String> cfg() {
		return all("config").isEmpty() ? new HashMap<>() : all("config").get(0);
	}

	private String text(String key) {
		return s(cfg(), key);
	}

	static String s(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static Map<String, String> rec(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	private static Map<String, Object> pick(Map<String, String> r, String... keys) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : keys) o.put(k, s(r, k));
		return o;
	}

	private static String ok(Object... kv) {
		Map<String, Object> r = m("ret", "200");
		r.putAll(m(kv));
		return Json.write(r);
	}

	private static double num(String v, double dflt) {
		try {
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String epoch() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static boolean cancelled(Map<String, String> o) {
		return o.get("status").equals("0") || o.get("status").equals("-1");
	}

	/** The driver that sed_id (or id) and token name; a missing or stale token is refused. */
	private Map<String, String> me(String id, String token) {
		Map<String, String> d = find("driver", "id", id);
		if (d == null || d.get("token").isEmpty() || !d.get("token").equals(token))
			throw new Fail("400", "登录已失效，请重新登录");
		return d;
	}

	private Map<String, String> order(String id) {
		Map<String, String> o = find("order", "id", id);
		if (o == null) throw new Fail("400", "订单不存在");
		return o;
	}

	/** An order this driver holds. */
	private Map<String, String> mine(Map<String, String> d, String id) {
		Map<String, String> o = order(id);
		if (!o.get("driver").equals(d.get("id"))) throw new Fail("400", "该订单不属于您");
		return o;
	}

	/** An order this driver holds whose passenger is on board or delivered. */
	private Map<String, String> boarded(Map<String, String> d, String id) {
		Map<String, String> o = mine(d, id);
		if (cancelled(o)) throw new Fail("400", "订单已取消");
		if (o.get("p_status").equals("0")) throw new Fail("400", "乘客还未上车");
		return o;
	}

	private String typeName(String oType) {
		return s(find("ordertype", "id", oType), "name");
	}

	/** An order as listMsg / orderlist answer it; listMsg gives o_type as the type's name (the screens show it as title). */
	private Map<String, Object> view(Map<String, String> o, boolean forDetail) {
		Map<String, Object> v = pick(o, "id", "receiving_time", "phone", "start_addr", "end_addr", "payment", "amount",
				"thank_tip", "status", "number", "saymore", "chartered_bus", "p_status", "others", "start_lonlat",
				"end_lonlat", "yytime", "o_type", "yy_status", "stime", "etime", "h_id");
		v.put("time", epoch());
		if (forDetail) v.put("o_type", typeName(o.get("o_type")));
		return v;
	}

	// ---------------------------------------------------------------- entry points

	/** Answers one API route (lower case, after xxxs/index.php/); null when the route is unknown. */
	synchronized String api(String route, Map<String, String> p, Map<String, byte[]> up) {
		try {
			return route(route, p, up);
		} catch (Fail f) {
			return Json.write(m("ret", f.ret, "msg", f.getMessage()));
		}
	}

	private String route(String r, Map<String, String> p, Map<String, byte[]> up) {
		String id = s(p, "id");
		switch (r) {
		case "sectiondr/index/login": return login(p);
		case "passenger_v_1_3/common/getversion": return version(p);
		case "sectiondr/index/verify": return verify(p);
		case "sectiondr/index/hot": return hot();
		case "sectionpa/index/helps": return helps(p, up);
		case "sectiondr/lonlat/lonlat": {
			Map<String, String> d = me(id, s(p, "token"));
			d.put("lat", s(p, "lat"));
			d.put("lon", s(p, "lon"));
			return ok("msg", "ok");
		}
		case "sectiondr/index/sendcaptcha":
			if (s(p, "type").equals("2")) {
				Map<String, String> d = find("driver", "phone", s(p, "phone"));
				if (d == null) throw new Fail("400", "该手机号未注册");
				return captcha(d.get("phone"));
			}
			return captcha(me(s(p, "sed_id"), s(p, "token")).get("phone"));
		case "sectiondr/index/modpassword":
			if (s(p, "type").equals("2")) return resetPassword(p);
			return changePassword(me(s(p, "sed_id"), s(p, "token")), p);
		}
		if (!ROUTES.contains(r)) return null;
		Map<String, String> d = me(s(p, "sed_id"), s(p, "token"));
		switch (r) {
		case "sectiondr/index/logout":
			d.put("token", "");
			d.put("work", "1");
			return ok("msg", "退出成功");
		case "sectiondr/index/status": return ok("data", m("cstatus", d.get("cstatus"), "dstatus", d.get("work")));
		case "sectiondr/index/driverinfo": {
			Map<String, Object> v = pick(d, "identity_img", "driving_img", "vehicle_img", "phone", "name", "identity",
					"licence", "type_car", "driving_license", "certificate");
			v.put("head_img", head(d));
			return ok("data", v);
		}
		case "sectiondr/index/set":
			d.put("lispref", s(p, "lisen"));
			d.put("range", s(p, "meter").isEmpty() ? "0" : s(p, "meter"));
			d.put("lisstartime", s(p, "starttime"));
			d.put("lisendtime", s(p, "endtime"));
			return ok("msg", "设置成功");
		case "sectiondr/index/getset": return ok("data", pick(d, "lispref", "range", "lisstartime", "lisendtime"));
		case "sectiondr/user/addshare":
			if (s(p, "msg").isEmpty()) throw new Fail("400", "分享内容不能为空");
			t.computeIfAbsent("share", k -> new ArrayList<>()).add(rec("driver", d.get("id"),
					"topic", s(p, "topic"), "msg", s(p, "msg"), "time", now()));
			try {   // sent on to the drivers of the topic as the app's own shares are
				Mqtt.publish(s(p, "topic"), Json.write(m("type", "12", "content", s(p, "msg"), "driver", d.get("allow_order"))));
			} catch (IOException e) {
				throw new Fail("500", "分享失败");
			}
			return ok("msg", "分享成功");
		case "sectiondr/user/showimage": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> b : all("banner"))
				list.add(m("url", PUBLIC + b.get("url"), "img_url", s(b, "img_url"), "title", s(b, "title")));
			return ok("data", list);
		}
		case "sectiondr/user/checkorder": {
			int n = 0;
			for (Map<String, String> o : all("order"))
				if (o.get("driver").equals(d.get("id")) && o.get("status").matches("[2345]")) n++;
			return ok("data", n == 0 ? "" : String.valueOf(n));
		}
		case "sectiondr/user/getorder": {
			if (d.get("circuit").isEmpty()) throw new Fail("500", "您还没有选择线路");
			List<Object> list = new ArrayList<>();
			for (Map<String, String> q : queue(d)) list.add(m("name", q.get("name")));
			return ok("data", list);
		}
		case "sectiondr/user/changed":
			d.put("dcode", s(p, "dcode"));
			return ok("msg", "ok");
		case "sectiondr/user/statusinfo": return statusInfo(d, p);
		case "sectiondr/user/info": return info(d, s(p, "msg"));
		case "sectiondr/user/head": {
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(s(p, "head_img"));
			} catch (IllegalArgumentException e) {
				img = new byte[0];
			}
			if (img.length == 0) return Json.write(m("status", "0", "url", ""));
			String url = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/h" + d.get("id") + "-" + (++seq) + ".png";
			files.put("upload/" + url, img);
			d.put("head_img", "upload/" + url);
			return Json.write(m("status", "1", "url", url));
		}
		case "sectiondr/order/rob": return rob(d, id);
		case "sectiondr/order/giveup": {
			Map<String, String> o = order(id);
			if (o.get("driver").equals(d.get("id")) && !o.get("p_status").equals("0"))
				throw new Fail("400", "行程已开始，不能放弃");
			o.put("refused", o.get("refused") + d.get("id") + ",");
			if (o.get("driver").equals(d.get("id")) && o.get("status").equals("2")) {
				o.put("driver", "");
				o.put("status", "1");
				o.put("receiving_time", "");
			}
			return ok("data", "1", "msg", "已放弃该订单");
		}
		case "sectiondr/order/listmsg": {
			Map<String, String> o = order(id);
			if (!o.get("driver").isEmpty() && !o.get("driver").equals(d.get("id")))
				throw new Fail("400", "该订单已被其他司机接走");
			return ok("data", List.of(view(o, true)));
		}
		case "sectiondr/order/orderlist": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> o : all("order"))
				if (o.get("driver").equals(d.get("id"))) list.add(o);
			newestFirst(list, "receiving_time");
			return ok("totalPage", pages(list.size()), "data", page(list, p, o -> view(o, false)));
		}
		case "sectiondr/order/arrive": {
			Map<String, String> o = mine(d, id);
			if (cancelled(o)) throw new Fail("400", "订单已取消");
			if (!o.get("p_status").equals("0")) throw new Fail("400", "乘客已上车");
			o.put("arrive", now());
			o.put("rtaddr", s(p, "rtaddr"));
			return ok("msg", "已通知乘客您已到达");
		}
		case "sectiondr/order/catchp": {
			Map<String, String> o = mine(d, id);
			if (cancelled(o)) throw new Fail("400", "订单已取消");
			if (!o.get("p_status").equals("0")) throw new Fail("400", "乘客已上车");
			if (!o.get("yytime").isEmpty() && o.get("yy_status").equals("0")) throw new Fail("400", "请先确定预约");
			o.put("p_status", "1");
			o.put("status", "3");
			o.put("stime", epoch());
			o.put("start_at", s(p, "lat_lon"));
			return ok("data", "1", "msg", "乘客已上车");
		}
		case "sectiondr/order/finishyy": {
			Map<String, String> o = mine(d, id);
			if (o.get("yytime").isEmpty()) return ok("data", "0", "msg", "该订单不是预约单");
			o.put("yy_status", "1");
			return ok("data", "1", "msg", "已确定预约");
		}
		case "sectiondr/order/dcancle": {
			Map<String, String> o = mine(d, id);
			if (cancelled(o)) throw new Fail("400", "订单已取消");
			if (!o.get("p_status").equals("0")) throw new Fail("400", "行程已开始，不能取消");
			o.put("status", "-1");
			o.put("cancel_msg", s(p, "message"));
			return ok("msg", "取消成功");
		}
		case "sectiondr/order/finish": {
			Map<String, String> o = boarded(d, id);
			o.put("p_status", "2");
			if (o.get("etime").isEmpty()) o.put("etime", epoch());
			o.put("end_at", s(p, "lat_lon"));
			if (o.get("paid").equals("1")) complete(o);
			else o.put("status", "5");
			return ok("data", "1", "msg", "行程结束");
		}
		case "sectiondr/order/taximoney": {
			Map<String, String> o = boarded(d, id);
			if (o.get("paid").equals("1")) throw new Fail("400", "该订单已收款");
			double fare = num(s(p, "money"), 0);
			if (fare <= 0) throw new Fail("400", "请输入正确的车费");
			o.put("amount", money(fare));
			boolean cash = s(p, "type").equals("2");
			if (cash) pay(o, "现金");
			else o.put("payment", "在线支付");
			if (o.get("p_status").equals("1")) o.put("status", "4");
			else if (cash) complete(o);
			return ok("msg", cash ? "收款成功" : "账单已发送给乘客");
		}
		case "sectiondr/order/zhuanmoney": {
			Map<String, String> o = boarded(d, id);
			if (!o.get("status").equals("4") && !o.get("status").equals("5")) throw new Fail("400", "请先结束计价");
			return cash(o);
		}
		case "sectiondr/order/sectionmoney": return cash(boarded(d, id));
		case "sectiondr/order/takeorder":
			d.put("take_type", s(p, "take_type"));
			return ok("msg", "设置成功");
		case "sectiondr/order/alloworder": {
			List<Object> list = new ArrayList<>();
			List<String> chosen = Arrays.asList(d.get("take_type").split(","));
			for (Map<String, String> ty : all("ordertype"))
				if (Arrays.asList(s(ty, "allow").split(",")).contains(d.get("allow_order")))
					list.add(m("id", ty.get("id"), "name", ty.get("name"), "is_choose", chosen.contains(ty.get("id")) ? "1" : "0"));
			return ok("data", list);
		}
		case "sectiondr/money/fee_rule":
			return ok("data", pick(fee(order(s(p, "oid"))), "start_price", "time_rate", "rate", "long_fee_rate", "long_fee"));
		case "sectiondr/money/compute": return compute(boarded(d, s(p, "oid")), p);
		case "sectiondr/bank/get_bank": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> b : all("bank")) list.add(pick(b, "id", "name"));
			return ok("data", list);
		}
		case "sectiondr/bank/balipay":
			if (s(p, "alipay").isEmpty()) return ok("data", "0", "msg", "支付宝账号不能为空");
			d.put("alipay", s(p, "alipay"));
			return ok("data", "1", "msg", "绑定成功");
		case "sectiondr/bank/bcard":
			if (find("bank", "id", s(p, "b_id")) == null) return ok("data", "0", "msg", "请选择银行");
			if (!s(p, "bcard").matches("\\d{12,19}")) return ok("data", "0", "msg", "银行卡号不正确");
			d.put("bank_id", s(p, "b_id"));
			d.put("bcard", s(p, "bcard"));
			return ok("data", "1", "msg", "绑定成功");
		case "sectiondr/bank/entrance": {
			String tixian = num(d.get("money"), 0) > 0 ? "1" : "0";
			if (s(p, "type").equals("1"))
				return ok("tixian", tixian, "data", d.get("alipay").isEmpty() ? "" : m("name", d.get("name"), "alipay", d.get("alipay")));
			return ok("tixian", tixian, "data", d.get("bcard").isEmpty() ? ""
					: m("bank", s(find("bank", "id", d.get("bank_id")), "name"), "bcard", d.get("bcard")));
		}
		case "sectiondr/bank/tixian": return cashOut(d, p);
		case "sectiondr/bank/moneyinfo": return moneyInfo(d, p);
		}
		return null;
	}

	/** The routes below the token check (the ones above it are answered first). */
	private static final Set<String> ROUTES = new HashSet<>(Arrays.asList("sectiondr/index/logout",
			"sectiondr/index/status", "sectiondr/index/driverinfo", "sectiondr/index/set", "sectiondr/index/getset",
			"sectiondr/user/addshare", "sectiondr/user/showimage", "sectiondr/user/checkorder", "sectiondr/user/getorder",
			"sectiondr/user/changed", "sectiondr/user/statusinfo", "sectiondr/user/info", "sectiondr/user/head",
			"sectiondr/order/rob", "sectiondr/order/giveup", "sectiondr/order/listmsg", "sectiondr/order/orderlist",
			"sectiondr/order/arrive", "sectiondr/order/catchp", "sectiondr/order/finishyy", "sectiondr/order/dcancle",
			"sectiondr/order/finish", "sectiondr/order/taximoney", "sectiondr/order/zhuanmoney",
			"sectiondr/order/sectionmoney", "sectiondr/order/takeorder", "sectiondr/order/alloworder",
			"sectiondr/money/fee_rule", "sectiondr/money/compute", "sectiondr/bank/get_bank", "sectiondr/bank/balipay",
			"sectiondr/bank/bcard", "sectiondr/bank/entrance", "sectiondr/bank/tixian", "sectiondr/bank/moneyinfo"));

	// ---------------------------------------------------------------- account

	private String login(Map<String, String> p) {
		Map<String, String> d = find("driver", "phone", s(p, "phone"));
		if (d == null) throw new Fail("400", "该手机号未注册");
		if (!d.get("pwd").equals(s(p, "pwd"))) throw new Fail("400", "密码错误");
		d.put("token", UUID.randomUUID().toString().replace("-", ""));
		d.put("dcode", s(p, "dcode"));
		return ok("msg", "登录成功", "data", pick(d, "com_id", "id", "token", "licence", "is_image", "police_phone",
				"allow_order", "maptime", "work"));
	}

	/** ret 500 = up to date; ret 200 = a newer version, with stop "停用" when the caller's is below min_version. */
	private String version(Map<String, String> p) {
		String mine = s(p, "version_number");
		if (compare(text("version_number"), mine) <= 0) return Json.write(m("ret", "500", "msg", "已是最新版本"));
		boolean stopped = !text("min_version").isEmpty() && compare(mine, text("min_version")) < 0;
		return ok("data", m("url_address", text("url_address"), "update_content", text("update_content"), "stop",
				stopped ? "停用" : ""));
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? (int) num(x[i], 0) : 0, i < y.length ? (int) num(y[i], 0) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	private String captcha(String phone) {
		String code = String.format("%04d", rnd.nextInt(10000));
		captchas.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000) });
		System.out.println("[stub] captcha for " + phone + ": " + code);
		return ok("msg", "验证码已发送");
	}

	/** True (and the code is used up) when code is the live captcha of phone. */
	private boolean useCaptcha(String phone, String code) {
		String[] c = captchas.get(phone);
		if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
		captchas.remove(phone);
		return true;
	}

	private String verify(Map<String, String> p) {
		if (!useCaptcha(s(p, "phone"), s(p, "valcode"))) throw new Fail("400", "验证码错误");
		verified.add(s(p, "phone"));
		return ok("msg", "验证成功");
	}

	private String resetPassword(Map<String, String> p) {
		Map<String, String> d = find("driver", "phone", s(p, "phone"));
		if (d == null) throw new Fail("400", "该手机号未注册");
		if (s(p, "xpassword").isEmpty()) throw new Fail("400", "新密码不能为空");
		if (!verified.remove(d.get("phone"))) throw new Fail("400", "请先验证手机号");
		d.put("pwd", s(p, "xpassword"));
		d.put("token", "");
		return ok("msg", "密码已重置，请重新登录");
	}

	private String changePassword(Map<String, String> d, Map<String, String> p) {
		if (!d.get("pwd").equals(s(p, "password"))) return ok("data", "0", "msg", "原密码错误");
		if (s(p, "xpassword").isEmpty()) return ok("data", "0", "msg", "新密码不能为空");
		if (!useCaptcha(d.get("phone"), s(p, "valcode"))) return ok("data", "0", "msg", "验证码错误");
		d.put("pwd", s(p, "xpassword"));
		d.put("token", "");
		return ok("data", "1", "msg", "修改成功，请重新登录");
	}

	private static String head(Map<String, String> d) {
		return d.get("head_img").isEmpty() ? "" : PUBLIC + d.get("head_img");
	}

	// ---------------------------------------------------------------- status, lines, queue

	private String statusInfo(Map<String, String> d, Map<String, String> p) {
		switch (s(p, "msg")) {
		case "way":
			if (!s(p, "way").matches("[01]")) throw new Fail("400", "参数错误");
			d.put("way", s(p, "way"));
			return ok("msg", s(p, "way").equals("1") ? "载客中" : "空车");
		case "work":
			if (!s(p, "workst").matches("[01]")) throw new Fail("400", "参数错误");
			d.put("work", s(p, "workst"));
			if (s(p, "workst").equals("0")) d.put("queued", String.valueOf(System.nanoTime()));
			return ok("msg", s(p, "workst").equals("0") ? "上班成功" : "下班成功");
		case "limit": {
			int n = (int) num(s(p, "licounts"), -1);
			if (n < 0 || n > 6) throw new Fail("400", "载客数应为0到6人");
			d.put("limit", String.valueOf(n));
			return ok("data", m("limitCounts", d.get("limit")));
		}
		case "switchover":
			if (find("circuit", "id", s(p, "circuit_id")) == null) throw new Fail("400", "线路不存在");
			d.put("circuit", s(p, "circuit_id"));
			d.put("reversed", "0");
			d.put("queued", String.valueOf(System.nanoTime()));
			return ok("msg", "切换成功");
		case "inversion": {
			Map<String, String> c = find("circuit", "id", d.get("circuit"));
			if (c == null) return ok("msg", "您还没有选择线路", "data", m("status", "2", "start_addr", "", "end_addr", ""));
			for (Map<String, String> o : all("order"))
				if (o.get("driver").equals(d.get("id")) && o.get("status").matches("[234]"))
					return ok("msg", "行程中不能换向", "data", m("status", "2", "start_addr", "", "end_addr", ""));
			d.put("reversed", d.get("reversed").equals("1") ? "0" : "1");
			d.put("queued", String.valueOf(System.nanoTime()));
			return ok("msg", "换向成功", "data", m("status", "1", "start_addr", from(d, c), "end_addr", to(d, c)));
		}
		}
		throw new Fail("400", "参数错误");
	}

	private static String from(Map<String, String> d, Map<String, String> c) {
		return c.get(d.get("reversed").equals("1") ? "end_addr" : "start_addr");
	}

	private static String to(Map<String, String> d, Map<String, String> c) {
		return c.get(d.get("reversed").equals("1") ? "start_addr" : "end_addr");
	}

	/** On-duty drivers on d's line in d's direction, first come first. */
	private List<Map<String, String>> queue(Map<String, String> d) {
		List<Map<String, String>> q = new ArrayList<>();
		for (Map<String, String> x : all("driver"))
			if (x.get("work").equals("0") && x.get("circuit").equals(d.get("circuit"))
					&& x.get("reversed").equals(d.get("reversed"))) q.add(x);
		q.sort(Comparator.comparingLong(x -> (long) num(x.get("queued"), 0)));
		return q;
	}

	private String info(Map<String, String> d, String what) {
		Map<String, String> c = find("circuit", "id", d.get("circuit"));
		switch (what) {
		case "circuit": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> x : all("circuit")) list.add(pick(x, "id", "start_addr", "end_addr"));
			return ok("data", m("circuit", list, "cirnow", m("id", d.get("circuit"))));
		}
		case "ciraddr": {
			String sort = "0";
			for (Map<String, String> o : all("order"))
				if (o.get("driver").equals(d.get("id")) && o.get("status").matches("[34]")) sort = "-1";
			List<Map<String, String>> q = queue(d);
			if (sort.equals("0") && q.contains(d)) sort = String.valueOf(q.indexOf(d));
			return ok("data", m("limit", d.get("limit"), "ciraddr", c == null
					? m("start_addr", "", "end_addr", "", "circuit_type", "", "sort", "", "count", "")
					: m("start_addr", from(d, c), "end_addr", to(d, c), "circuit_type", s(c, "circuit_type"), "sort", sort,
							"count", String.valueOf(q.size()))));
		}
		case "firstInfo": {
			Map<String, Object> v = pick(d, "level", "rate", "ratem", "money", "old_counts", "new_counts", "new_amount",
					"old_amount", "lasttrip", "nowtrip", "lastrate", "nowrate", "ranking");
			v.put("infodri", m("name", d.get("name"), "phone", d.get("phone"), "head_img", head(d)));
			return ok("data", v);
		}
		}
		throw new Fail("400", "参数错误");
	}

	// ---------------------------------------------------------------- orders and money

	private String rob(Map<String, String> d, String id) {
		Map<String, String> o = order(id);
		if (cancelled(o)) return ok("data", "0", "msg", "订单已取消");
		if (o.get("driver").equals(d.get("id"))) return ok("data", "1", "msg", "抢单成功");
		if (!o.get("driver").isEmpty() || !o.get("status").equals("1")) return ok("data", "0", "msg", "订单已被抢");
		o.put("driver", d.get("id"));
		o.put("status", "2");
		o.put("p_status", "0");
		o.put("receiving_time", now());
		return ok("data", "1", "msg", "抢单成功");
	}

	private Map<String, String> fee(Map<String, String> o) {
		Map<String, String> f = find("fee", "o_type", o.get("o_type"));
		return f != null ? f : all("fee").get(0);
	}

	/**
	 * The meter: meter is the distance driven in metres (the trace service's figure), the time runs from boarding
	 * (stime). money = start_price + (km over start_mileage) * rate + (km over long_fee) * long_fee_rate
	 * + minutes * time_rate. With end=1 the fare is fixed on the order (status 4).
	 */
	private String compute(Map<String, String> o, Map<String, String> p) {
		if (!o.get("p_status").equals("1")) throw new Fail("400", "行程已结束");
		double meter = num(s(p, "meter"), -1);
		if (meter < 0) throw new Fail("400", "里程数据错误");
		Map<String, String> f = fee(o);
		double km = meter / 1000, startKm = num(f.get("start_mileage"), 0), longKm = num(f.get("long_fee"), 0);
		long minutes = o.get("stime").isEmpty() ? 0 : Math.max(0, (System.currentTimeMillis() / 1000 - (long) num(o.get("stime"), 0)) / 60);
		double length = Math.max(0, km - startKm) * num(f.get("rate"), 0)
				+ (longKm > 0 ? Math.max(0, km - longKm) * num(f.get("long_fee_rate"), 0) : 0);
		double tmoney = minutes * num(f.get("time_rate"), 0);
		String total = money(num(f.get("start_price"), 0) + length + tmoney);
		if (s(p, "end").equals("1")) {
			o.put("amount", total);
			o.put("status", "4");
			o.put("etime", epoch());
		}
		return ok("data", m("money", total, "start_price", f.get("start_price"), "start_mileage", f.get("start_mileage"),
				"lmileage", String.format(Locale.ROOT, "%.2f", km), "lengthCosts", money(length), "time",
				String.valueOf(minutes), "tmoney", money(tmoney)));
	}

	/** Cash collected by the driver (express: zhuanMoney, car pooling: sectionMoney). */
	private String cash(Map<String, String> o) {
		if (o.get("paid").equals("1")) throw new Fail("400", "该订单已收款");
		pay(o, "现金");
		if (o.get("status").equals("5")) complete(o);
		return ok("msg", "收款成功");
	}

	private static void pay(Map<String, String> o, String how) {
		o.put("paid", "1");
		o.put("payment", how);
	}

	/** Paid and delivered: the order is done and the driver earns it (online money goes to the balance). */
	private void complete(Map<String, String> o) {
		if (o.get("status").equals("6")) return;
		o.put("status", "6");
		Map<String, String> d = find("driver", "id", o.get("driver"));
		double amount = num(o.get("amount"), 0) + num(o.get("thank_tip"), 0);
		t.computeIfAbsent("income", k -> new ArrayList<>()).add(rec("driver", o.get("driver"),
				"amount", money(amount), "time", now(), "phone", o.get("phone"), "pay_type", o.get("payment")));
		d.put("new_counts", String.valueOf((int) num(d.get("new_counts"), 0) + 1));
		d.put("nowtrip", String.valueOf((int) num(d.get("nowtrip"), 0) + 1));
		d.put("new_amount", money(num(d.get("new_amount"), 0) + amount));
		if (!o.get("payment").equals("现金")) d.put("money", money(num(d.get("money"), 0) + amount));
	}

	private String cashOut(Map<String, String> d, Map<String, String> p) {
		boolean alipay = s(p, "sort").equals("1");
		if (alipay ? d.get("alipay").isEmpty() : d.get("bcard").isEmpty())
			return ok("data", "0", "msg", alipay ? "请先绑定支付宝" : "请先绑定银行卡");
		double n = num(s(p, "num"), 0);
		if (n <= 0) return ok("data", "0", "msg", "请输入正确的提现金额");
		if (n > num(d.get("money"), 0)) return ok("data", "0", "msg", "余额不足");
		d.put("money", money(num(d.get("money"), 0) - n));
		t.computeIfAbsent("pay", k -> new ArrayList<>()).add(rec("driver", d.get("id"), "num",
				money(n), "edittime", now(), "sort", alipay ? "支付宝" : "银行卡", "status", "待审核"));
		return ok("data", "1", "msg", "提现申请已提交");
	}

	/** type 1: totals; 2 online income, 3 cash-outs, 4 both lists, 5 cash income; paged, totalPage at the top. */
	private String moneyInfo(Map<String, String> d, Map<String, String> p) {
		List<Map<String, String>> income = new ArrayList<>(), cashIn = new ArrayList<>(), online = new ArrayList<>(),
				pays = new ArrayList<>();
		for (Map<String, String> r : all("income"))
			if (r.get("driver").equals(d.get("id"))) income.add(r);
		newestFirst(income, "time");
		for (Map<String, String> r : income) (r.get("pay_type").equals("现金") ? cashIn : online).add(r);
		for (Map<String, String> r : all("pay"))
			if (r.get("driver").equals(d.get("id"))) pays.add(r);
		newestFirst(pays, "edittime");
		String type = s(p, "type");
		if (type.equals("1")) {
			double in = 0, out = 0, cash = 0;
			for (Map<String, String> r : income) in += num(r.get("amount"), 0);
			for (Map<String, String> r : cashIn) cash += num(r.get("amount"), 0);
			for (Map<String, String> r : pays) out += num(r.get("num"), 0);
			return ok("msg", text("withdraw_rule"), "data", m("totalincome", money(in), "totalpay", money(out), "leave",
					d.get("money"), "cash", money(cash)));
		}
		java.util.function.Function<Map<String, String>, Object> inView = r -> pick(r, "amount", "time", "phone", "pay_type");
		java.util.function.Function<Map<String, String>, Object> payView = r -> pick(r, "num", "edittime", "sort", "status");
		switch (type) {
		case "4":
			if (income.isEmpty() && pays.isEmpty()) break;
			return ok("totalPage", pages(Math.max(income.size(), pays.size())), "data",
					m("incomeList", page(income, p, inView), "payList", page(pays, p, payView)));
		case "2": case "5": {
			List<Map<String, String>> list = type.equals("2") ? online : cashIn;
			if (list.isEmpty()) break;
			return ok("totalPage", pages(list.size()), "data", page(list, p, inView));
		}
		case "3":
			if (pays.isEmpty()) break;
			return ok("totalPage", pages(pays.size()), "data", page(pays, p, payView));
		default:
			throw new Fail("400", "参数错误");
		}
		return Json.write(m("ret", "500", "msg", "暂无数据"));
	}

	/** Newest first by time (to the second); records of the same second, the last one added first. */
	private static void newestFirst(List<Map<String, String>> list, String timeKey) {
		Collections.reverse(list);
		list.sort(Comparator.comparing((Map<String, String> r) -> r.get(timeKey)).reversed());
	}

	private static String pages(int n) {
		return String.valueOf(Math.max(1, (n + PAGE - 1) / PAGE));
	}

	private static List<Object> page(List<Map<String, String>> list, Map<String, String> p,
			java.util.function.Function<Map<String, String>, Object> view) {
		int page = Math.max(1, (int) num(s(p, "page"), 1));
		List<Object> out = new ArrayList<>();
		for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) out.add(view.apply(list.get(i)));
		return out;
	}

	// ---------------------------------------------------------------- app-server.example

	/** Heat map points: the pickups of open orders and the seed's [heat] points, never empty. */
	private String hot() {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> o : all("order"))
			if (o.get("status").equals("1")) list.add(m("start_lonlat", o.get("start_lonlat")));
		for (Map<String, String> h : all("heat")) list.add(m("start_lonlat", h.get("lonlat")));
		if (list.isEmpty()) list.add(m("start_lonlat", "39.9042,116.4074"));
		return ok("data", list);
	}

	/** Help call: the voice file is kept in memory, and its metadata listed by /stub/helps. */
	private String helps(Map<String, String> p, Map<String, byte[]> up) {
		byte[] voice = up.get("voice");
		if (voice == null) return "{\"status\":0}";
		String path = "helps/" + (++seq) + "-" + s(p, "voice.filename");
		files.put(path, voice);
		helps.add(rec("d_id", s(p, "d_id"), "or_id", s(p, "or_id"), "lat_lon", s(p, "lat_lon"),
				"file", path, "size", String.valueOf(voice.length), "time", now()));
		return "{\"status\":1}";
	}

	// ---------------------------------------------------------------- files and test hooks

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	/**
	 * Test hooks under /stub/ (not part of the real backend): captcha?phone= (the live code), order?id=[&field=value...]
	 * (the order as stored, after setting the given fields; paid=1 on a delivered order completes it), driver?id=
	 * [&field=value...] (the driver as stored: work, way, lat, lon, range..., after setting the given fields), helps
	 * (uploads), config?[field=value...] (the [config] record after setting the given fields, e.g. version_number,
	 * min_version).
	 */
	synchronized String hook(String name, Map<String, String> p) {
		switch (name) {
		case "captcha": {
			String[] c = captchas.get(s(p, "phone"));
			return Json.write(m("phone", s(p, "phone"), "code", c == null ? "" : c[0]));
		}
		case "order": {
			Map<String, String> o = find("order", "id", s(p, "id"));
			if (o == null) return null;
			for (Map.Entry<String, String> e : p.entrySet())
				if (!e.getKey().equals("id")) o.put(e.getKey(), e.getValue());
			if (o.get("paid").equals("1") && o.get("status").equals("5")) complete(o);
			return Json.write(o);
		}
		case "driver": {
			Map<String, String> d = find("driver", "id", s(p, "id"));
			if (d == null) return null;
			for (Map.Entry<String, String> e : p.entrySet())
				if (!e.getKey().equals("id")) d.put(e.getKey(), e.getValue());
			return Json.write(d);
		}
		case "helps": return Json.write(helps);
		case "config":
			cfg().putAll(p);
			return Json.write(cfg());
		}
		return null;
	}
}
