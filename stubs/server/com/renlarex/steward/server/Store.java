/*
 * Keeps every list in memory, built from seed.json and changed only by requests and the test
 * hooks, so a new Store starts over from the seed and nothing a session does outlives it, unlike
 * the app's real backend, which keeps its data.
 */
package com.renlarex.steward.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * 服务器的状态和规则: 从 seed.json 载入, 全部在内存中. 每个回复都由状态和请求算出.
 */
class Store {
	private static final String EXPIRED = "登录已失效";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final List<Map<String, Object>> stewards, shops, customers, orders, pickups, pickupDetails,
			distributes, distributeDetails, delivers, messages, cities, stores, recommends;
	/** 营收: 每个送达的订单一行 (houserid, disnum, money, addtime) */
	private final List<Map<String, Object>> incomes = new ArrayList<>();
	private final Map<String, Object> version;
	/** id -> 城市/区/街道 (id, name, children) */
	private final Map<String, Map<String, Object>> places = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	/** 注册第一步: phone -> pass */
	private final Map<String, String> pending = new HashMap<>();
	/** 已发给管家的消息: houserid/id, message/list 每条只发一次 (app 自己保存, 删除和已读都在本地) */
	private final Set<String> sentMessages = new HashSet<>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<>(), complaints = new ArrayList<>(),
			checkdowns = new ArrayList<>();
	/** /files/ 下的文件 */
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private String base = "";
	private int uploads;

	Store() {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IllegalStateException("seed.json not on the classpath");
		}
		Map<String, Object> seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
				new TypeToken<Map<String, Object>>() {}.getType());
		stewards = list(seed, "stewards");
		shops = list(seed, "shops");
		customers = list(seed, "customers");
		orders = list(seed, "orders");
		pickups = list(seed, "pickups");
		pickupDetails = list(seed, "pickupdetails");
		distributes = list(seed, "distributes");
		distributeDetails = list(seed, "distributedetails");
		delivers = list(seed, "delivers");
		messages = list(seed, "messages");
		cities = list(seed, "cities");
		stores = list(seed, "stores");
		recommends = list(seed, "recommends");
		version = map(seed.get("version"));
		Object text = seed.get("files");
		if (text != null) {
			for (Map.Entry<String, Object> e : map(text).entrySet()) {
				files.put(e.getKey(), String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8));
			}
		}
		indexPlaces(cities);
		// 订单: 起点取商家, 终点取客户; 未发生的时间为 "0"
		for (Map<String, Object> o : orders) {
			Map<String, Object> shop = find(shops, s(o, "shopsid"));
			Map<String, Object> cus = find(customers, s(o, "customerid"));
			o.put("shopsname", s(shop, "name"));
			o.put("shopsphone", s(shop, "phone"));
			o.put("shop_username", s(shop, "username"));
			o.put("startplace", s(shop, "address"));
			o.put("start_longitude", s(shop, "longitude"));
			o.put("start_latitude", s(shop, "latitude"));
			fillCustomer(o, cus);
			for (String k : new String[] {"receivetime", "getgoodstime", "overtime", "cancletime"}) {
				o.putIfAbsent(k, "0");
			}
			o.putIfAbsent("is_cancle", "0");
			o.put("myGoodsNum", "");
			BigDecimal goods = BigDecimal.ZERO;
			for (Map<String, Object> g : list(o, "goods_detail")) {
				goods = goods.add(new BigDecimal(s(g, "price")).multiply(new BigDecimal(s(g, "num"))));
			}
			o.put("goods_total_price", money(goods));
			o.put("total_money", money(goods.subtract(new BigDecimal(s(o, "coupon_total_price")))));
			if ("4".equals(s(o, "state"))) {
				addIncome(o);
			}
		}
		for (Map<String, Object> t : pickups) {
			Map<String, Object> shop = find(shops, s(t, "shopsid"));
			t.put("shopsname", s(shop, "name"));
			t.put("username", s(shop, "username"));
			t.put("address", s(shop, "address"));
			t.put("phone", s(shop, "phone"));
			t.putIfAbsent("is_second", "0");
			t.putIfAbsent("second_status", "0");
		}
		for (Map<String, Object> t : distributes) {
			Map<String, Object> cus = find(customers, s(t, "customerid"));
			t.put("finishplace", s(cus, "address"));
			t.put("finish_longitude", s(cus, "longitude"));
			t.put("finish_latitude", s(cus, "latitude"));
		}
		for (Map<String, Object> t : delivers) {
			fillCustomer(t, find(customers, s(t, "customerid")));
			BigDecimal total = BigDecimal.ZERO;
			for (Map<String, Object> g : list(t, "goodslist")) {
				g.put("houserid", s(t, "houserid"));
				g.put("getgoods_num", s(g, "num"));
				g.put("sendgoods_num", s(g, "num"));
				total = total.add(new BigDecimal(s(g, "price")).multiply(new BigDecimal(s(g, "num"))));
			}
			t.put("total_money", money(total));
			t.put("goods_total_price", money(total));
		}
		recount();
	}

	String apkName() {
		return s(version, "filepath");
	}

	void setBase(String base) {
		this.base = base;
	}

	// ------------------------------------------------------------------ 路由

	/** 回复的 JSON, 未知接口为 null */
	synchronized String answer(String route, Map<String, String> p, Map<String, byte[]> up) {
		Map<String, Object> reply = handle(route, p, up);
		return reply == null ? null : gson.toJson(reply);
	}

	private Map<String, Object> handle(String route, Map<String, String> p, Map<String, byte[]> up) {
		switch (route) {
		case "user/login":
			return login(p);
		case "user/getcaptcha":
			return getCaptcha(p);
		case "user/registerone":
			return registerOne(p);
		case "user/registertwo":
			return registerTwo(p, up);
		case "user/findpwd":
			return findPwd(p);
		case "user/getcity":
			return getCity(p);
		case "version/checkdown":
			return checkDown(p);
		default:
			break;
		}
		Map<String, Object> me = auth(p);
		if (me == null) {
			return fail(EXPIRED);
		}
		switch (route) {
		case "user/userstatus":
			return userInfo(ok(), me);
		case "user/getcid":
			me.put("clientid", p.getOrDefault("clientid", ""));
			return ok();
		case "user/changepwd":
			return changePwd(me, p);
		case "user/resubmit":
			return resubmit(me, p, up);
		case "user/setcircle":
		case "user/updatecircle":
			return setCircle(me, p);
		case "user/initcommunity":
			return initCommunity(p);
		case "sendorder/distributeorder":
			return orderList(me, p);
		case "sendorder/receiveorder":
			return moveOrder(me, p, "1", "2", "receivetime");
		case "sendorder/submitnumber":
			return moveOrder(me, p, "2", "3", "getgoodstime");
		case "sendorder/completeorder":
			return moveOrder(me, p, "3", "4", "overtime");
		case "sendorder/getstewards":
			return ownedOrder(me, p) == null ? fail("订单不存在") : otherStewards(me);
		case "sendorder/passon":
			return passOnOrder(me, p);
		case "sendorder/cancelorder":
			return paged(ok(), filter(orders, o -> mine(o, me) && "1".equals(s(o, "is_cancle"))), p, 20, false);
		case "sendorder/othersorder":
			return paged(ok(), othersOrders(me), p, 10, false);
		case "suborder/pickuplist":
			return counted(filter(pickups, t -> mine(t, me)), p);
		case "suborder/distributelist":
			return counted(filter(distributes, t -> mine(t, me)), p);
		case "suborder/deliverlist":
			return deliverList(me, p);
		case "suborder/taketask":
			return takeTask(me, p);
		case "suborder/getstewards":
			return owned(pickups, me, p) == null ? fail("任务不存在") : otherStewards(me);
		case "suborder/passon":
			return passOnTask(me, p);
		case "suborder/orderconfirm":
			return orderConfirm(me, p);
		case "suborder/pickupdetail":
			return owned(pickups, me, p) == null ? fail("任务不存在")
					: with(ok(), "list", filter(pickupDetails, d -> s(d, "taskid").equals(p.get("id"))));
		case "suborder/distributedetail":
			return owned(distributes, me, p) == null ? fail("任务不存在")
					: with(ok(), "list", filter(distributeDetails, d -> s(d, "taskid").equals(p.get("id"))));
		case "suborder/updatepickupdetail":
			return updateCounts(owned(pickups, me, p), pickupDetails, "getgoods_num", p);
		case "suborder/updatedistributedetail":
			return updateCounts(owned(distributes, me, p), distributeDetails, "sendgoods_num", p);
		case "mine/mine":
			return mineMenu(me);
		case "mine/incomelist":
			return paged(ok(), newest(filter(incomes, r -> mine(r, me)), "addtime"), p, 10, true);
		case "mine/getstore":
			return paged(ok(), filter(stores, r -> mine(r, me)), p, 10, true);
		case "mine/recommendlist":
			return recommendList(me, p);
		case "mine/myorders":
			return myOrders(me, p);
		case "ranking/rankinglist":
			return with(ok(), "list", ranking());
		case "feedback/feedback":
			return store(feedbacks, me, p, "content", "contact");
		case "complain/complain":
			return store(complaints, me, p, "content", "disnum", "complain_type");
		case "version/update":
			return versionUpdate(p);
		case "message/list":
			return messageList(me);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ 用户

	private Map<String, Object> auth(Map<String, String> p) {
		Map<String, Object> st = find(stewards, p.get("houserid"));
		if (st == null || p.get("token") == null || !p.get("token").equals(s(st, "token"))) {
			return null;
		}
		return st;
	}

	private Map<String, Object> byPhone(String phone) {
		for (Map<String, Object> st : stewards) {
			if (s(st, "phone").equals(phone)) {
				return st;
			}
		}
		return null;
	}

	private Map<String, Object> userInfo(Map<String, Object> reply, Map<String, Object> st) {
		Map<String, Object> u = new LinkedHashMap<>();
		for (String k : new String[] {"id", "check_state", "is_community", "check_state_content", "token", "name"}) {
			u.put(k, s(st, k));
		}
		u.put("logo", fileUrl(s(st, "logo")));
		reply.put("userinfo", u);
		return reply;
	}

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> st = byPhone(p.getOrDefault("phone", ""));
		if (st == null || !s(st, "password").equals(p.get("pass"))) {
			return fail("手机号或密码错误");
		}
		return userInfo(ok(), st);
	}

	private Map<String, Object> getCaptcha(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		boolean known = byPhone(phone) != null;
		if ("1".equals(p.get("type")) && known) {
			return fail("该手机号已注册");
		}
		if ("2".equals(p.get("type")) && !known) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, code);
		// The code is printed to standard output rather than sent to the phone as an SMS.
		System.out.println("[SMS] " + phone + " 验证码: " + code);
		return with(ok(), "msg", "发送成功");
	}

	private boolean captchaOk(Map<String, String> p) {
		String code = captchas.get(p.getOrDefault("phone", ""));
		return code != null && code.equals(p.get("recode"));
	}

	private Map<String, Object> registerOne(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (byPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (!captchaOk(p)) {
			return fail("验证码错误");
		}
		if (p.getOrDefault("pass", "").isEmpty()) {
			return fail("密码不能为空");
		}
		pending.put(phone, p.get("pass"));
		return ok();
	}

	private Map<String, Object> registerTwo(Map<String, String> p, Map<String, byte[]> up) {
		String phone = p.getOrDefault("phone", "");
		if (byPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (pending.get(phone) == null || !pending.get(phone).equals(p.get("pass"))) {
			return fail("请先完成第一步注册");
		}
		String missing = checkProfile(p, up);
		if (missing != null) {
			return fail(missing);
		}
		int max = 0;
		for (Map<String, Object> st : stewards) {
			max = Math.max(max, Integer.parseInt(s(st, "id")));
		}
		Map<String, Object> st = new LinkedHashMap<>();
		st.put("id", String.valueOf(max + 1));
		st.put("phone", phone);
		st.put("password", p.get("pass"));
		st.put("token", "tk" + Long.toHexString(random.nextLong() & 0xffffffffffL));
		st.put("check_state", "3");
		st.put("check_state_content", "");
		st.put("is_community", "0");
		st.put("communityid", "");
		st.put("points", "0");
		st.put("recode", String.valueOf(max + 1));
		saveProfile(st, p, up);
		stewards.add(st);
		pending.remove(phone);
		return userInfo(ok(), st);
	}

	private Map<String, Object> resubmit(Map<String, Object> me, Map<String, String> p, Map<String, byte[]> up) {
		String missing = checkProfile(p, up);
		if (missing != null) {
			return fail(missing);
		}
		saveProfile(me, p, up);
		me.put("check_state", "3");
		me.put("check_state_content", "");
		return ok();
	}

	private String checkProfile(Map<String, String> p, Map<String, byte[]> up) {
		if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("address", "").isEmpty()) {
			return "请填写姓名和地址";
		}
		for (String f : new String[] {"logo", "front", "reverse"}) {
			if (up.get(f) == null || up.get(f).length == 0) {
				return "请上传头像和身份证照片";
			}
		}
		return null;
	}

	private void saveProfile(Map<String, Object> st, Map<String, String> p, Map<String, byte[]> up) {
		for (String k : new String[] {"name", "address", "longitude", "latitude"}) {
			st.put(k, p.getOrDefault(k, ""));
		}
		for (String f : new String[] {"logo", "front", "reverse"}) {
			String name = "u" + s(st, "id") + "_" + f + "_" + (++uploads) + ".jpg";
			files.put(name, up.get(f));
			st.put(f, name);
		}
	}

	private Map<String, Object> findPwd(Map<String, String> p) {
		Map<String, Object> st = byPhone(p.getOrDefault("phone", ""));
		if (st == null) {
			return fail("该手机号未注册");
		}
		if (!captchaOk(p)) {
			return fail("验证码错误");
		}
		if (p.getOrDefault("newpass", "").isEmpty()) {
			return fail("密码不能为空");
		}
		st.put("password", p.get("newpass"));
		return with(ok(), "msg", "密码已重置");
	}

	private Map<String, Object> changePwd(Map<String, Object> me, Map<String, String> p) {
		if (!s(me, "password").equals(p.get("pass"))) {
			return fail("原密码错误");
		}
		if (p.getOrDefault("repass", "").isEmpty()) {
			return fail("新密码不能为空");
		}
		me.put("password", p.get("repass"));
		return ok();
	}

	// ------------------------------------------------------------------ 商圈

	private void indexPlaces(List<Map<String, Object>> level) {
		for (Map<String, Object> pl : level) {
			places.put(s(pl, "id"), pl);
			if (pl.get("children") != null) {
				indexPlaces(list(pl, "children"));
			}
		}
	}

	private Map<String, Object> getCity(Map<String, String> p) {
		Map<String, Object> reply = new LinkedHashMap<>();
		List<Map<String, Object>> level = null;
		if (auth(p) == null) {
			reply.put("res", "1");
			reply.put("msg", EXPIRED);
			return reply;
		}
		String parent = p.getOrDefault("parentid", "0");
		if ("0".equals(parent)) {
			level = cities;
		} else if (places.get(parent) != null && places.get(parent).get("children") != null) {
			level = list(places.get(parent), "children");
		}
		if (level == null) { // 有 children 但为空 (重庆) 时答 res "0" 和空的 data
			reply.put("res", "1");
			reply.put("msg", "暂无数据");
			return reply;
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> pl : level) {
			data.add(pick(pl, "id", "name"));
		}
		reply.put("res", "0");
		reply.put("msg", "");
		reply.put("data", data);
		return reply;
	}

	private Map<String, Object> initCommunity(Map<String, String> p) {
		double lon, lat;
		try {
			lon = Double.parseDouble(p.get("longitude"));
			lat = Double.parseDouble(p.get("latitude"));
		} catch (RuntimeException e) {
			return fail("定位信息有误");
		}
		Map<String, Object> best = null;
		double bestD = Double.MAX_VALUE;
		for (Map<String, Object> c : cities) {
			double dx = Double.parseDouble(s(c, "longitude")) - lon, dy = Double.parseDouble(s(c, "latitude")) - lat;
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = c;
			}
		}
		return with(ok(), "data", pick(best, "id", "name"));
	}

	private Map<String, Object> setCircle(Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> street = places.get(p.getOrDefault("communityid", ""));
		if (street == null || street.get("children") != null) {
			return fail("商圈不存在");
		}
		me.put("is_community", "1");
		me.put("communityid", s(street, "id"));
		return with(ok(), "msg", "设置成功");
	}

	// ------------------------------------------------------------------ 订单

	private boolean mine(Map<String, Object> row, Map<String, Object> me) {
		return s(row, "houserid").equals(s(me, "id"));
	}

	/** 管家未撤销的、处于 state 的订单, 新的在前 */
	private List<Map<String, Object>> inState(Map<String, Object> me, String state) {
		return newest(filter(orders, o -> mine(o, me) && !"1".equals(s(o, "is_cancle")) && state.equals(s(o, "state"))),
				"placetime");
	}

	private int countState(Map<String, Object> me, String state) {
		return inState(me, state).size();
	}

	private Map<String, Object> orderList(Map<String, Object> me, Map<String, String> p) {
		String state = p.getOrDefault("state", "1");
		Map<String, Object> reply = ok();
		reply.put("placenum", countState(me, "1"));
		reply.put("receivenum", countState(me, "2"));
		reply.put("getgoodsnum", countState(me, "3"));
		return paged(reply, inState(me, state), p, 20, false);
	}

	/** 审核中的页面: 别的管家的订单, 新的在前 */
	private List<Map<String, Object>> othersOrders(Map<String, Object> me) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> o : newest(filter(orders, o -> !mine(o, me)), "placetime")) {
			rows.add(pick(o, "id", "housername", "shopsname", "placetime"));
		}
		return rows;
	}

	private Map<String, Object> ownedOrder(Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> o = find(orders, p.get("id"));
		return o != null && mine(o, me) && !"1".equals(s(o, "is_cancle")) ? o : null;
	}

	private Map<String, Object> moveOrder(Map<String, Object> me, Map<String, String> p, String from, String to,
			String timeKey) {
		Map<String, Object> o = ownedOrder(me, p);
		if (o == null) {
			return fail("订单不存在或已撤销");
		}
		if (!from.equals(s(o, "state"))) {
			return fail("订单状态已改变");
		}
		if ("3".equals(to) && !s(o, "goodsnum").equals(p.get("goodsnum"))) {
			return fail("货号不正确");
		}
		o.put("state", to);
		o.put(timeKey, now());
		if ("4".equals(to)) {
			addIncome(o);
		}
		return ok();
	}

	private Map<String, Object> otherStewards(Map<String, Object> me) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> st : stewards) {
			if (st != me) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("second_houserid", s(st, "id"));
				row.put("name", s(st, "name"));
				list.add(row);
			}
		}
		return with(ok(), "list", list);
	}

	private Map<String, Object> other(Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> st = find(stewards, p.get("second_houserid"));
		return st == me ? null : st;
	}

	private Map<String, Object> passOnOrder(Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> o = ownedOrder(me, p);
		if (o == null) {
			return fail("订单不存在或已撤销");
		}
		if (!"1".equals(s(o, "state")) && !"2".equals(s(o, "state"))) {
			return fail("该订单不能转手");
		}
		Map<String, Object> st = other(me, p);
		if (st == null) {
			return fail("请选择其他管家");
		}
		o.put("houserid", s(st, "id"));
		return ok();
	}

	// ------------------------------------------------------------------ 早餐

	private Map<String, Object> owned(List<Map<String, Object>> tasks, Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> t = find(tasks, p.get("id"));
		return t != null && mine(t, me) ? t : null;
	}

	private Map<String, Object> counted(List<Map<String, Object>> rows, Map<String, String> p) {
		Map<String, Object> reply = paged(ok(), rows, p, 10, false);
		reply.put("count", rows.size());
		return reply;
	}

	private Map<String, Object> deliverList(Map<String, Object> me, Map<String, String> p) {
		String goodsnum = p.getOrDefault("goodsnum", "");
		List<Map<String, Object>> rows = filter(delivers, t -> mine(t, me) && !"5".equals(s(t, "state"))
				&& (goodsnum.isEmpty() || goodsnum.equals(s(t, "goodsnum"))));
		if (goodsnum.isEmpty()) {
			return counted(rows, p);
		}
		Map<String, Object> reply = with(ok(), "list", rows);
		reply.put("p", 1);
		reply.put("count", rows.size());
		return reply;
	}

	private Map<String, Object> takeTask(Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> t = owned(pickups, me, p);
		if (t == null) {
			return fail("任务不存在");
		}
		if (!"1".equals(s(t, "is_receive"))) {
			return fail("任务已领取");
		}
		t.put("is_receive", "2");
		return ok();
	}

	private Map<String, Object> passOnTask(Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> t = owned(pickups, me, p);
		if (t == null) {
			return fail("任务不存在");
		}
		Map<String, Object> st = other(me, p);
		if (st == null) {
			return fail("请选择其他管家");
		}
		t.put("houserid", s(st, "id"));
		return ok();
	}

	private Map<String, Object> orderConfirm(Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> t = owned(delivers, me, p);
		if (t == null || "5".equals(s(t, "state"))) {
			return fail("订单不存在或已确认");
		}
		t.put("state", "5");
		t.put("confirmtime", now());
		return ok();
	}

	/** goodsarr = {"goodsarr":[{"id":..,"num":"<新的累计数>"}]}; 累计数不能超过商品总数 */
	private Map<String, Object> updateCounts(Map<String, Object> task, List<Map<String, Object>> details,
			String countKey, Map<String, String> p) {
		if (task == null) {
			return fail("任务不存在");
		}
		JsonArray arr;
		try {
			JsonElement el = JsonParser.parseString(p.getOrDefault("goodsarr", ""));
			arr = el.isJsonArray() ? el.getAsJsonArray() : el.getAsJsonObject().getAsJsonArray("goodsarr");
		} catch (RuntimeException e) {
			arr = null;
		}
		if (arr == null || arr.size() == 0) {
			return fail("请输入数量");
		}
		Map<Map<String, Object>, Integer> changes = new IdentityHashMap<>();
		for (JsonElement el : arr) {
			JsonObject item = el.getAsJsonObject();
			Map<String, Object> good = null;
			for (Map<String, Object> d : details) {
				if (s(d, "taskid").equals(s(task, "id"))) {
					Map<String, Object> g = find(list(d, "goodslist"), item.get("id").getAsString());
					good = g != null ? g : good;
				}
			}
			if (good == null) {
				return fail("商品不存在");
			}
			int num;
			try {
				num = Integer.parseInt(item.get("num").getAsString().trim());
			} catch (RuntimeException e) {
				return fail("数量不正确");
			}
			if (num < 0 || num > Integer.parseInt(s(good, "nums"))) {
				return fail("数量不能大于总数");
			}
			changes.put(good, num);
		}
		for (Map.Entry<Map<String, Object>, Integer> e : changes.entrySet()) {
			e.getKey().put(countKey, String.valueOf(e.getValue()));
		}
		recount();
		return ok();
	}

	/** 早餐的各级合计: 商品 -> 板块 -> 任务 */
	private void recount() {
		for (Map<String, Object> t : pickups) {
			int[] sum = sumDetails(t, pickupDetails, "getgoods_num");
			t.put("total_num", String.valueOf(sum[0]));
			t.put("total_getgoods_num", String.valueOf(sum[1]));
			t.put("total_leftover_num", String.valueOf(sum[0] - sum[1]));
		}
		for (Map<String, Object> t : distributes) {
			int[] sum = sumDetails(t, distributeDetails, "sendgoods_num");
			t.put("total_num", String.valueOf(sum[0]));
			t.put("sendgoods_num", String.valueOf(sum[1]));
			t.put("leftover_nums", String.valueOf(sum[0] - sum[1]));
		}
	}

	private int[] sumDetails(Map<String, Object> task, List<Map<String, Object>> details, String countKey) {
		int total = 0, done = 0;
		BigDecimal money = BigDecimal.ZERO;
		for (Map<String, Object> d : details) {
			if (!s(d, "taskid").equals(s(task, "id"))) {
				continue;
			}
			int dTotal = 0, dDone = 0;
			BigDecimal dMoney = BigDecimal.ZERO;
			for (Map<String, Object> g : list(d, "goodslist")) {
				int n = Integer.parseInt(s(g, "nums")), c = Integer.parseInt(s(g, countKey));
				g.put("leftover_nums", String.valueOf(n - c));
				dTotal += n;
				dDone += c;
				dMoney = dMoney.add(new BigDecimal(s(g, "price")));
			}
			d.put("expect_date", s(task, "expect_date"));
			d.put("expect_time", s(task, "expect_time"));
			d.put("nums", String.valueOf(dTotal));
			d.put("price", money(dMoney));
			d.put(countKey, String.valueOf(dDone));
			if ("sendgoods_num".equals(countKey)) {
				d.put("getgoods_num", String.valueOf(dTotal));
			}
			d.put("leftover_nums", String.valueOf(dTotal - dDone));
			total += dTotal;
			done += dDone;
			money = money.add(dMoney);
		}
		task.put("total_money", money(money));
		return new int[] {total, done};
	}

	// ------------------------------------------------------------------ 我的

	/** 送达的订单记一行营收: 配送单号, 奖励, 送达时间 */
	private void addIncome(Map<String, Object> order) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", String.valueOf(incomes.size() + 1));
		row.put("houserid", s(order, "houserid"));
		row.put("disnum", s(order, "disnum"));
		row.put("money", s(order, "reward"));
		row.put("addtime", s(order, "overtime"));
		incomes.add(row);
	}

	private BigDecimal revenue(Map<String, Object> st) {
		BigDecimal revenue = BigDecimal.ZERO;
		for (Map<String, Object> r : filter(incomes, r -> mine(r, st))) {
			revenue = revenue.add(new BigDecimal(s(r, "money")));
		}
		return revenue;
	}

	/** 全部管家按总营收排名 */
	private List<Map<String, Object>> ranking() {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> st : stewards) {
			Map<String, Object> row = pick(st, "name");
			row.put("community_name", s(places.get(s(st, "communityid")), "name"));
			row.put("total_revenue", money(revenue(st)));
			row.put("total_order", String.valueOf(countState(st, "4")));
			row.put("phone", s(st, "phone"));
			rows.add(row);
		}
		rows.sort(Comparator.comparing((Map<String, Object> r) -> new BigDecimal(s(r, "total_revenue"))).reversed());
		return rows;
	}

	private Map<String, Object> mineMenu(Map<String, Object> me) {
		List<Map<String, Object>> ranking = ranking();
		int place = 0;
		while (!s(ranking.get(place), "phone").equals(s(me, "phone"))) {
			place++;
		}
		Map<String, Object> menu = new LinkedHashMap<>();
		menu.put("total_order", s(ranking.get(place), "total_order"));
		menu.put("total_revenue", s(ranking.get(place), "total_revenue"));
		menu.put("total_points", s(me, "points"));
		menu.put("city_ranking", String.valueOf(place + 1));
		menu.put("service_shops_count", String.valueOf(filter(stores, r -> mine(r, me)).size()));
		return with(ok(), "home_menu", menu);
	}

	private Map<String, Object> recommendList(Map<String, Object> me, Map<String, String> p) {
		String recode = p.getOrDefault("recode", "").isEmpty() ? s(me, "recode") : p.get("recode");
		String tag = p.getOrDefault("tag", "1");
		return paged(ok(), filter(recommends, r -> recode.equals(s(r, "recode")) && tag.equals(s(r, "tag"))), p, 10,
				true);
	}

	private Map<String, Object> myOrders(Map<String, Object> me, Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> o : inState(me, "4")) {
			Map<String, Object> row = pick(o, "shopsname", "reward", "placetime", "disnum", "shopsphone");
			List<Map<String, Object>> comments = copyAll(list(o, "comment"));
			for (Map<String, Object> c : comments) {
				c.put("headimage", fileUrl(s(c, "headimage")));
			}
			row.put("comment", comments);
			rows.add(row);
		}
		return paged(ok(), rows, p, 10, true);
	}

	private Map<String, Object> store(List<Map<String, Object>> to, Map<String, Object> me, Map<String, String> p,
			String... keys) {
		if (p.getOrDefault("content", "").trim().isEmpty()) {
			return fail("内容不能为空");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("houserid", s(me, "id"));
		for (String k : keys) {
			row.put(k, p.getOrDefault(k, ""));
		}
		row.put("addtime", now());
		to.add(row);
		return ok();
	}

	private Map<String, Object> versionUpdate(Map<String, String> p) {
		int code;
		try {
			code = Integer.parseInt(p.getOrDefault("code", "0").trim());
		} catch (NumberFormatException e) {
			code = 0;
		}
		if (code >= Integer.parseInt(s(version, "versioncode"))) {
			return fail("已是最新版本");
		}
		Map<String, Object> data = new LinkedHashMap<>(version);
		data.put("filepath", fileUrl(s(version, "filepath")));
		return with(ok(), "data", data);
	}

	private Map<String, Object> checkDown(Map<String, String> p) {
		Map<String, Object> reply = new LinkedHashMap<>();
		Map<String, Object> me = auth(p);
		if (me == null) {
			reply.put("res", "1");
			reply.put("msg", EXPIRED);
			return reply;
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("houserid", s(me, "id"));
		row.put("code", p.getOrDefault("code", ""));
		row.put("model", p.getOrDefault("model", ""));
		row.put("addtime", now());
		checkdowns.add(row);
		reply.put("res", "0");
		reply.put("msg", "");
		return reply;
	}

	private Map<String, Object> messageList(Map<String, Object> me) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> m : messages) {
			if (("0".equals(s(m, "houserid")) || mine(m, me)) && sentMessages.add(s(me, "id") + "/" + s(m, "id"))) {
				Map<String, Object> row = pick(m, "id", "title", "introduction", "addtime", "clickevent", "clickoperation",
						"content");
				row.put("is_read", "1");
				if (s(m, "clickoperation").startsWith("/")) {
					row.put("clickoperation", base + s(m, "clickoperation"));
				}
				rows.add(row);
			}
		}
		return with(ok(), "data", newest(rows, "addtime"));
	}

	// ------------------------------------------------------------------ 只读访问 (给测试用)

	synchronized String lastCaptcha(String phone) {
		return captchas.get(phone);
	}

	synchronized Map<String, Object> copyOf(String kind, String id) {
		Map<String, Object> row = find(list(seedView(), kind), id);
		return row == null ? null : copy(row);
	}

	private Map<String, Object> seedView() {
		Map<String, Object> all = new HashMap<>();
		all.put("orders", orders);
		all.put("stewards", stewards);
		all.put("pickups", pickups);
		all.put("distributes", distributes);
		all.put("delivers", delivers);
		return all;
	}

	synchronized List<Map<String, Object>> feedbacks() {
		return copyAll(feedbacks);
	}

	synchronized List<Map<String, Object>> complaints() {
		return copyAll(complaints);
	}

	synchronized List<Map<String, Object>> checkdowns() {
		return copyAll(checkdowns);
	}

	// ------------------------------------------------------------------ 顾客一方 (给测试用)

	synchronized void placeOrders(String id, int n) {
		Map<String, Object> like = find(orders, id);
		int max = 0;
		for (Map<String, Object> o : orders) {
			max = Math.max(max, Integer.parseInt(s(o, "id")));
		}
		for (int i = 0; i < n; i++) {
			Map<String, Object> o = copy(like);
			o.put("id", String.valueOf(++max));
			o.put("placetime", now());
			orders.add(o);
		}
	}

	synchronized void cancelOrder(String id) {
		Map<String, Object> o = find(orders, id);
		o.put("is_cancle", "1");
		o.put("cancletime", now());
	}

	synchronized void postMessages(String id, int n) {
		Map<String, Object> like = find(messages, id);
		for (int i = 0; i < n; i++) {
			Map<String, Object> m = copy(like);
			m.put("id", String.valueOf(messages.size() + 1));
			messages.add(m);
		}
	}

	// ------------------------------------------------------------------ 小工具

	String fileUrl(String name) {
		return name.isEmpty() || name.startsWith("http") ? name : base + "/files/" + name;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String money(BigDecimal v) {
		return v.stripTrailingZeros().toPlainString();
	}

	private static void fillCustomer(Map<String, Object> row, Map<String, Object> cus) {
		row.put("username", s(cus, "name"));
		row.put("userphone", s(cus, "phone"));
		row.put("finishplace", s(cus, "address"));
		row.put("finish_longitude", s(cus, "longitude"));
		row.put("finish_latitude", s(cus, "latitude"));
	}

	static String s(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (v == null) {
			v = new ArrayList<Map<String, Object>>();
			m.put(key, v);
		}
		return (List<Map<String, Object>>) v;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
		for (Map<String, Object> r : rows) {
			if (s(r, "id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Predicate<Map<String, Object>> f) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			if (f.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** 按时间 key (秒) 排序, 新的在前 */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String key) {
		rows.sort(Comparator.comparing((Map<String, Object> r) -> Long.parseLong(s(r, key))).reversed());
		return rows;
	}

	private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : keys) {
			out.put(k, s(m, k));
		}
		return out;
	}

	private Map<String, Object> copy(Map<String, Object> m) {
		return gson.fromJson(gson.toJson(m), new TypeToken<Map<String, Object>>() {}.getType());
	}

	private List<Map<String, Object>> copyAll(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			out.add(copy(r));
		}
		return out;
	}

	/** 按 p (从 1 开始) 分页; withSize 时也回 pagesize */
	private static Map<String, Object> paged(Map<String, Object> reply, List<Map<String, Object>> rows,
			Map<String, String> p, int size, boolean withSize) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(p.getOrDefault("p", "1").trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int from = Math.min(rows.size(), (page - 1) * size);
		reply.put("list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
		reply.put("p", page);
		if (withSize) {
			reply.put("pagesize", size);
		}
		return reply;
	}

	private static Map<String, Object> with(Map<String, Object> reply, String key, Object value) {
		reply.put(key, value);
		return reply;
	}

	static Map<String, Object> ok() {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", 0);
		r.put("msg", "");
		return r;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", 1);
		r.put("msg", msg);
		return r;
	}
}
