package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Req;
import server.StandInServer.User;

import static server.StandInServer.DAY;
import static server.StandInServer.dayStart;
import static server.StandInServer.obj;

/**
 * Stand-in for the app's server, account side: codes, register, login, password reset, profile,
 * settings, cities, firm and store names, feedback, sign-in, liveness, the user's customer data and
 * share links.
 */
class Accounts {
	/** Liveness rules: what counts, its name and the points per time (sign-in counts once a day). */
	private static final String[] LIVENESS_KINDS = { "call", "sms", "customer", "signin" };
	private static final String[] LIVENESS_NAMES = { "打电话", "发短信", "新增客户", "签到" };
	private static final int[] LIVENESS_POINTS = { 1, 1, 2, 5 };

	private final StandInServer s;

	Accounts(StandInServer s) {
		this.s = s;
	}

	private String phone(Req r) throws Fail {
		String phone = r.need("phone", "请输入手机号");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(400, "手机号格式不正确");
		}
		return phone;
	}

	private String password(Req r) throws Fail {
		String password = r.need("password", "请输入密码");
		if (!password.matches("[A-Za-z0-9]{6,12}")) {
			throw new Fail(400, "密码为6-12位字母或数字");
		}
		return password;
	}

	private User registered(String phone) throws Fail {
		User u = s.users.get(phone);
		if (u == null) {
			throw new Fail(400, "该手机号未注册");
		}
		return u;
	}

	Object sendRegCode(Req r) throws Fail {
		String phone = phone(r);
		if (s.users.containsKey(phone)) {
			throw new Fail(400, "该手机号已注册");
		}
		s.sendCode("reg", phone);
		return "验证码已发送";
	}

	Object register(Req r) throws Fail {
		String phone = phone(r);
		String password = password(r);
		String code = r.need("code", "请输入验证码");
		if (s.users.containsKey(phone)) {
			throw new Fail(400, "该手机号已注册");
		}
		if (!s.takeCode("reg", phone, code)) {
			throw new Fail(400, "验证码错误");
		}
		return s.loginReply(r, s.newUser(phone, password));
	}

	Object login(Req r) throws Fail {
		User u = registered(r.need("phone", "请输入手机号"));
		if (!u.password.equals(r.need("password", "请输入密码"))) {
			throw new Fail(400, "密码错误");
		}
		return s.loginReply(r, u);
	}

	/** Type 1 is the SMS, type 2 the voice call; the code goes to the phone only and reset checks it. */
	Object sendResetCode(Req r) throws Fail {
		String phone = phone(r);
		registered(phone);
		s.sendCode("reset", phone);
		return "2".equals(r.str("type")) ? "语音验证码已发送" : "验证码已发送";
	}

	Object reset(Req r) throws Fail {
		User u = registered(phone(r));
		String password = password(r);
		if (!s.takeCode("reset", u.phone, r.need("code", "请输入验证码"))) {
			throw new Fail(400, "验证码错误");
		}
		u.password = password;
		return s.loginReply(r, u);
	}

	Object editPassword(Req r) throws Fail {
		if (!r.user.password.equals(r.need("oldPassword", "请输入原密码"))) {
			throw new Fail(400, "原密码错误");
		}
		r.user.password = password(r);
		return "密码修改成功";
	}

	/** Changes only the fields sent: name, firmName, storeName, cityId. */
	Object editUser(Req r) throws Fail {
		User u = r.user;
		if (r.has("cityId") && s.city(r.num("cityId", 0)) == null) {
			throw new Fail(400, "城市不存在");
		}
		if (r.has("name")) {
			u.name = r.need("name", "名字不能为空");
		}
		if (r.has("firmName")) {
			u.firmName = r.str("firmName");
			remember(s.firms, u.firmName);
		}
		if (r.has("storeName")) {
			u.storeName = r.str("storeName");
			remember(s.stores, u.storeName);
		}
		if (r.has("cityId")) {
			u.cityId = r.num("cityId", 0);
		}
		return "修改成功";
	}

	private static void remember(Set<String> names, String name) {
		if (!name.isEmpty()) {
			names.add(name);
		}
	}

	Object headImage(Req r) throws Fail {
		byte[] image = r.files.get("headImg");
		if (image == null || image.length == 0) {
			throw new Fail(400, "请选择头像图片");
		}
		r.user.headImg = s.saveFile(image, r.fileTypes.get("headImg"));
		return obj("imageUrl", r.base + r.user.headImg);
	}

	Object myData(Req r) {
		User u = r.user;
		long today = dayStart(s.now());
		int[] slices = liveness(u, today);
		int liveness = sum(slices);
		return obj("headImg", u.headImg.isEmpty() ? "" : r.base + u.headImg, "name", u.name, "firmName", u.firmName,
				"storeName", u.storeName, "todayDate", StandInServer.day(today),
				"customerNum", u.count("customer", today, today + DAY), "daikanNum", u.count("daikan", today, today + DAY),
				"yuyueNum", u.count("yuyue", today, today + DAY), "qianyueNum", u.count("qianyue", today, today + DAY),
				"liveness", liveness, "defeat", defeat(u, liveness, today), "callPhoneLiveness", slices[0],
				"sendMessageLiveness", slices[1], "customerLiveness", slices[2], "qiandaoLiveness", slices[3]);
	}

	Object myCustomerData(Req r) {
		User u = r.user;
		long today = dayStart(s.now());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(today);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		long week = c.getTimeInMillis();
		c.setTimeInMillis(today);
		c.set(Calendar.DAY_OF_MONTH, 1);
		long month = c.getTimeInMillis();
		c.add(Calendar.MONTH, 1);
		long nextMonth = c.getTimeInMillis();
		c.add(Calendar.MONTH, -2);
		long lastMonth = c.getTimeInMillis();
		int signed = 0;
		for (JSONObject b : u.buildings) {
			if (b.getIntValue("status") == 6) {
				signed++;
			}
		}
		JSONObject data = obj("totalCustomer", u.customers.size(), "totalQianyue", signed);
		String[] kinds = { "customer", "daikan", "yuyue", "qianyue" };
		String[] names = { "CustomerNum", "DaikanNum", "YuyueNum", "QianyueNum" };
		for (int i = 0; i < kinds.length; i++) {
			data.put("today" + names[i], u.count(kinds[i], today, today + DAY));
			data.put("week" + names[i], u.count(kinds[i], week, week + 7 * DAY));
			data.put("month" + names[i], u.count(kinds[i], month, nextMonth));
			data.put("lastMonth" + names[i], u.count(kinds[i], lastMonth, month));
		}
		data.put("today", StandInServer.day(today));
		data.put("currentWeekDate", StandInServer.day(week) + "至" + StandInServer.day(week + 6 * DAY));
		data.put("currentMonthDate", new SimpleDateFormat("yyyy年M月").format(month));
		return data;
	}

	Object userActive(Req r) {
		User u = r.user;
		long today = dayStart(s.now());
		int[] slices = liveness(u, today);
		List<JSONObject> history = new ArrayList<JSONObject>();
		int week = 0;
		for (int i = 6; i >= 0; i--) {
			int day = sum(liveness(u, dayStart(today - i * DAY + DAY / 2)));
			week += day;
			history.add(obj("liveness", day, "day", StandInServer.day(today - i * DAY + DAY / 2)));
		}
		int todayLiveness = sum(slices);
		return obj("todayLiveness", todayLiveness, "callPhoneLiveness", slices[0], "sendMessageLiveness", slices[1],
				"customerLiveness", slices[2], "qiandaoLiveness", slices[3], "weekAvg", week / 7,
				"defeat", defeat(u, todayLiveness, today), "historyLiveness", history);
	}

	Object livenessRules(Req r) {
		List<JSONObject> rules = new ArrayList<JSONObject>();
		for (int i = 0; i < LIVENESS_KINDS.length; i++) {
			rules.add(obj("name", LIVENESS_NAMES[i], "score", LIVENESS_POINTS[i],
					"desc", LIVENESS_NAMES[i] + (i == 3 ? "每天一次" : "每次") + "+" + LIVENESS_POINTS[i] + "分"));
		}
		return rules;
	}

	/** The points of one day by rule (call, SMS, new customer, sign-in). */
	private int[] liveness(User u, long day) {
		int[] points = new int[LIVENESS_KINDS.length];
		for (int i = 0; i < points.length; i++) {
			int n = u.count(LIVENESS_KINDS[i], day, day + DAY);
			points[i] = (i == 3 ? Math.min(n, 1) : n) * LIVENESS_POINTS[i];
		}
		return points;
	}

	private static int sum(int[] values) {
		int n = 0;
		for (int v : values) {
			n += v;
		}
		return n;
	}

	/** Percent of the other users whose liveness today is lower. */
	private int defeat(User u, int liveness, long today) {
		int lower = 0;
		for (User other : s.users.values()) {
			if (other != u && sum(liveness(other, today)) < liveness) {
				lower++;
			}
		}
		return s.users.size() > 1 ? lower * 100 / (s.users.size() - 1) : 0;
	}

	Object addCallPhone(Req r) throws Fail {
		if (!r.user.customers.containsKey(r.need("customerId", "缺少客户"))) {
			throw new Fail(400, "客户不存在");
		}
		r.user.event("call");
		return "记录成功";
	}

	Object mySetting(Req r) {
		return r.user.setting;
	}

	/** Changes only the settings sent. */
	Object editSetting(Req r) throws Fail {
		JSONObject setting = StandInServer.copy(r.user.setting);
		for (String key : new String[] { "dayReportTime", "weekReportTime" }) {
			if (r.has(key)) {
				if (!r.str(key).matches("([01]\\d|2[0-3]):[0-5]\\d")) {
					throw new Fail(400, "时间格式不正确");
				}
				setting.put(key, r.str(key));
			}
		}
		if (r.has("weekReportDate")) {
			setting.put("weekReportDate", inRange(r, "weekReportDate", 1, 7));
		}
		if (r.has("birthdayRemind")) {
			setting.put("birthdayRemind", inRange(r, "birthdayRemind", 1, 2));
		}
		if (r.has("birthdayRemindDay")) {
			setting.put("birthdayRemindDay", inRange(r, "birthdayRemindDay", 0, 365));
		}
		r.user.setting = setting;
		return "修改成功";
	}

	static int inRange(Req r, String key, int min, int max) throws Fail {
		int v = r.num(key, min - 1);
		if (v < min || v > max) {
			throw new Fail(400, key + "超出范围");
		}
		return v;
	}

	Object cityList(Req r) {
		List<JSONObject> hot = new ArrayList<JSONObject>();
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : s.cities) {
			JSONObject city = obj("id", c.getIntValue("id"), "name", c.getString("name"), "letter", c.getString("letter"));
			all.add(city);
			if (c.getBooleanValue("hot")) {
				hot.add(city);
			}
		}
		return obj("hotCityList", hot, "cityList", all);
	}

	/** The id of a city by name, with or without the trailing 市. */
	Object cityByName(Req r) throws Fail {
		String name = r.need("cityName", "请提供城市名称").replaceAll("市$", "");
		for (JSONObject c : s.cities) {
			if (c.getString("name").replaceAll("市$", "").equals(name)) {
				return c.getIntValue("id");
			}
		}
		throw new Fail(400, "暂未开通该城市");
	}

	Object firms(Req r) {
		return names(s.firms, r.str("name"));
	}

	Object stores(Req r) {
		return names(s.stores, r.str("name"));
	}

	private static List<JSONObject> names(Set<String> names, String part) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String name : names) {
			if (name.contains(part)) {
				list.add(obj("name", name));
			}
		}
		return list;
	}

	Object addFeedback(Req r) throws Fail {
		User u = r.user;
		JSONObject f = obj("id", s.nextId(), "name", u.name, "content", r.need("content", "请输入反馈内容"),
				"addTime", StandInServer.fmt(s.now()), "reply", "", "headImg", u.headImg);
		u.feedback.add(0, f);
		return f;
	}

	Object feedbackList(Req r) throws Fail {
		return r.pageData(r.user.feedback);
	}

	Object signIn(Req r) {
		User u = r.user;
		JSONObject sign = obj("name", u.name, "date", StandInServer.fmt(s.now()), "address", r.str("address"),
				"lontitude", r.str("lontitude"), "latitude", r.str("latitude"));
		u.signIns.add(sign);
		u.event("signin");
		return sign;
	}

	/** The sign-ins on a date (yyyy-MM-dd). */
	Object daySignIns(Req r) throws Fail {
		String date = r.str("date");
		if (StandInServer.parse(date, true) < 0) {
			throw new Fail(400, "日期格式不正确");
		}
		return signIns(r.user, date);
	}

	Object monthSignIns(Req r) {
		return signIns(r.user, new SimpleDateFormat("yyyy-MM-").format(s.now()));
	}

	private static List<JSONObject> signIns(User u, String prefix) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject sign : u.signIns) {
			if (sign.getString("date").startsWith(prefix)) {
				list.add(sign);
			}
		}
		return list;
	}

	Object share(Req r) throws Fail {
		return share(r, inRange(r, "flag", 1, 3));
	}

	/** A page to share: 1 the sign-ins of a date, 2 the liveness of today, 3 the user's customer data. */
	Object share(Req r, int flag) throws Fail {
		User u = r.user;
		List<String> lines = new ArrayList<String>();
		String title;
		if (flag == 1) {
			String date = r.has("date") ? r.str("date") : StandInServer.day(s.now());
			if (StandInServer.parse(date, true) < 0) {
				throw new Fail(400, "日期格式不正确");
			}
			title = u.name + " " + date + " 签到记录";
			for (JSONObject sign : signIns(u, date)) {
				lines.add(sign.getString("date") + "  " + sign.getString("address"));
			}
		} else if (flag == 2) {
			JSONObject data = (JSONObject) myData(r);
			title = u.name + " 今日活跃度";
			lines.add("活跃度 " + data.get("liveness") + " 分，击败 " + data.get("defeat") + "% 的经纪人");
			lines.add("打电话 +" + data.get("callPhoneLiveness") + "，发短信 +" + data.get("sendMessageLiveness")
					+ "，新增客户 +" + data.get("customerLiveness") + "，签到 +" + data.get("qiandaoLiveness"));
		} else {
			JSONObject data = (JSONObject) myCustomerData(r);
			title = u.name + " 客户数据";
			lines.add("客户总数 " + data.get("totalCustomer") + "，签约总数 " + data.get("totalQianyue"));
			String[] periods = { "today", "week", "month" };
			String[] labels = { "今日", "本周", "本月" };
			for (int i = 0; i < periods.length; i++) {
				String period = periods[i];
				lines.add(labels[i] + "：新增 " + data.get(period + "CustomerNum") + "，带看 " + data.get(period + "DaikanNum")
						+ "，预约 " + data.get(period + "YuyueNum") + "，签约 " + data.get(period + "QianyueNum"));
			}
		}
		return obj("url", r.base + s.savePage(title, lines));
	}
}
