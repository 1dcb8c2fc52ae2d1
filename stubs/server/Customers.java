package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Req;
import server.StandInServer.User;

import static server.StandInServer.DAY;
import static server.StandInServer.copy;
import static server.StandInServer.dayStart;
import static server.StandInServer.find;
import static server.StandInServer.fmt;
import static server.StandInServer.obj;

/**
 * Stand-in for the app's server, customer side: customers (add, batch add, edit, info, list,
 * suggestions, base data, phone list, reminders, overdue list and its setting), focus buildings and
 * projects, follow records, SMS templates and the send log.
 */
class Customers {
	/** Option groups of the customer attributes: key, title, then the labels of codes 1, 2, ... (0 is 不限). */
	static final String[][] OPTIONS = {
			{ "buyArea", "意向区域", "市中心", "城区", "近郊", "远郊" },
			{ "buyHouseType", "户型", "一居", "二居", "三居", "四居", "五居及以上" },
			{ "buyBudget", "购房预算", "100万以下", "100-200万", "200-300万", "300-500万", "500万以上" },
			{ "motivation", "置业动机", "首次置业", "改善住房", "投资", "养老", "子女教育" },
			{ "urgent", "急迫程度", "非常急迫", "比较急迫", "一般", "不急" },
			{ "decision", "能否决策", "能决策", "需商量", "不能决策" },
			{ "intentionLevel", "意向等级", "A级", "B级", "C级" },
			{ "intentionType", "购房意向类型", "二手房", "现房", "期房" },
			{ "payType", "支付方式", "一次性付款", "商业贷款", "公积金贷款", "组合贷款" },
			{ "livePeople", "居住情况", "单身", "两口之家", "三口之家", "三代同堂" },
			{ "emphasis", "决策重点", "价格", "地段", "户型", "交通", "学区", "配套" } };
	/** The groups customer/saixuanList offers; their keys are the customer/list filter parameters. */
	private static final List<String> FILTERS = Arrays.asList("intentionLevel", "intentionType", "buyBudget", "buyHouseType");
	/** Sort fields customer/list takes as orderFiled: reminder, follow-up time and total price (the budget). */
	private static final List<String> SORTS = Arrays.asList("remindTime", "followTime", "buyBudget");
	private static final String[] TEXTS = { "name", "phone", "headImg", "liveAddress", "liveAdd_longitude", "liveAdd_latitude",
			"workAddress", "workAdd_longitude", "workAdd_latitude", "remark", "birthday" };
	private static final String[] INTS = { "sex", "status", "available", "buyCityId", "buyArea", "buyHouseType", "buyBudget",
			"motivation", "urgent", "decision", "intentionLevel", "intentionType", "payType", "livePeople", "emphasis" };

	private final StandInServer s;

	Customers(StandInServer s) {
		this.s = s;
	}

	static JSONObject customer(User u, String id) throws Fail {
		JSONObject c = u.customers.get(id);
		if (c == null) {
			throw new Fail(400, "客户不存在");
		}
		return c;
	}

	private static JSONObject byPhone(User u, String phone) {
		for (JSONObject c : u.customers.values()) {
			if (c.getString("phone").equals(phone)) {
				return c;
			}
		}
		return null;
	}

	private JSONObject create(User u, String name, String phone) {
		String id = "" + s.nextId();
		JSONObject c = obj("id", id);
		for (String key : TEXTS) {
			c.put(key, "");
		}
		for (String key : INTS) {
			c.put(key, 0);
		}
		c.putAll(obj("name", name, "phone", phone, "status", 1, "available", 1, "remindType", 0, "remindTime", "",
				"remindRemark", 0, "addTime", fmt(s.now()), "followTime", ""));
		u.customers.put(id, c);
		u.event("customer");
		return c;
	}

	/** Copies the fields sent into the customer once all of them are checked. */
	private static void apply(Req r, User u, JSONObject c) throws Fail {
		if (r.has("name")) {
			r.need("name", "请输入客户姓名");
		}
		if (r.has("phone")) {
			JSONObject other = byPhone(u, r.need("phone", "请输入手机号码"));
			if (other != null && other != c) {
				throw new Fail(400, "该号码已是您的客户");
			}
		}
		JSONObject next = copy(c);
		for (String key : TEXTS) {
			if (r.has(key)) {
				next.put(key, r.str(key));
			}
		}
		for (String key : INTS) {
			if (r.has(key)) {
				next.put(key, r.num(key, 0));
			}
		}
		c.putAll(next);
	}

	/** A customer as the lists and the detail read it: with the project of its latest focus building. */
	private static JSONObject view(User u, JSONObject c) {
		JSONObject v = copy(c);
		v.put("projectId", "");
		v.put("projectName", "");
		for (JSONObject b : u.buildings) {
			if (b.getString("customerId").equals(c.getString("id"))) {
				v.put("projectId", b.getString("projectId"));
				v.put("projectName", b.getString("projectName"));
			}
		}
		return v;
	}

	Object add(Req r) throws Fail {
		User u = r.user;
		String name = r.need("name", "请输入客户姓名");
		String phone = r.need("phone", "请输入手机号码");
		if (byPhone(u, phone) != null) {
			throw new Fail(400, "该号码已是您的客户");
		}
		JSONObject c = create(u, name, phone);
		apply(r, u, c);
		return view(u, c);
	}

	/** Adds phone-book contacts (customerJsonList: [{phone, name, ...}]); a phone already a customer keeps its customer. */
	Object batchAdd(Req r) throws Fail {
		User u = r.user;
		JSONArray contacts;
		try {
			contacts = JSON.parseArray(r.need("customerJsonList", "请选择要添加的客户"));
		} catch (RuntimeException e) {
			throw new Fail(400, "客户数据格式不正确");
		}
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (int i = 0; i < contacts.size(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			String phone = contact.getString("phone") == null ? "" : contact.getString("phone").replaceAll("[\\s-]", "");
			if (phone.isEmpty()) {
				continue;
			}
			String name = contact.getString("name") == null || contact.getString("name").trim().isEmpty() ? phone : contact.getString("name").trim();
			JSONObject c = byPhone(u, phone);
			if (c == null) {
				c = create(u, name, phone);
			}
			added.add(obj("id", c.getIntValue("id"), "name", c.getString("name"), "phone", phone));
		}
		return added;
	}

	/** Changes the fields sent (the editor sends them all, the list's valid/invalid action only available). */
	Object edit(Req r) throws Fail {
		JSONObject c = customer(r.user, r.need("id", "缺少客户"));
		apply(r, r.user, c);
		return view(r.user, c);
	}

	Object info(Req r) throws Fail {
		JSONObject v = view(r.user, customer(r.user, r.need("id", "缺少客户")));
		List<JSONObject> cities = new ArrayList<JSONObject>();
		for (JSONObject city : s.cities) {
			cities.add(obj("id", city.getString("id"), "name", city.getString("name")));
		}
		v.put("cityList", cities);
		return v;
	}

	/** Paged list with search (name or phone), projectId, the filters of saixuanList and a sort; newest first otherwise. */
	Object list(Req r) throws Fail {
		User u = r.user;
		String search = r.str("search");
		String projectId = r.str("projectId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : u.customers.values()) {
			boolean match = search.isEmpty() || c.getString("name").contains(search) || c.getString("phone").contains(search);
			for (String key : FILTERS) {
				int wanted = r.num(key, 0);
				match &= wanted == 0 || c.getIntValue(key) == wanted;
			}
			if (match && (projectId.isEmpty() || hasProject(u, c, projectId))) {
				rows.add(view(u, c));
			}
		}
		Comparator<JSONObject> order = newestFirst();
		final String field = r.str("orderFiled");
		if (!field.isEmpty()) {
			if (!SORTS.contains(field)) {
				throw new Fail(400, "排序字段不正确");
			}
			final boolean desc = "desc".equalsIgnoreCase(r.str("orderType"));
			if (!desc && !"asc".equalsIgnoreCase(r.str("orderType"))) {
				throw new Fail(400, "排序方式不正确");
			}
			order = new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					int d = field.equals("buyBudget") ? Integer.compare(a.getIntValue(field), b.getIntValue(field))
							: a.getString(field).compareTo(b.getString(field));
					return desc ? -d : d;
				}
			}.thenComparing(order);
		}
		Collections.sort(rows, order);
		return r.pageData(rows);
	}

	private static Comparator<JSONObject> newestFirst() {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
			}
		};
	}

	private static boolean hasProject(User u, JSONObject c, String projectId) {
		for (JSONObject b : u.buildings) {
			if (b.getString("customerId").equals(c.getString("id")) && b.getString("projectId").equals(projectId)) {
				return true;
			}
		}
		return false;
	}

	/** Suggestions while typing: the user's customers and the projects of their focus buildings that match. */
	Object suggest(Req r) throws Fail {
		User u = r.user;
		String search = r.str("search");
		List<JSONObject> customers = new ArrayList<JSONObject>();
		Map<String, JSONObject> projects = new LinkedHashMap<String, JSONObject>();
		if (!search.isEmpty()) {
			for (JSONObject c : u.customers.values()) {
				if (c.getString("name").contains(search) || c.getString("phone").contains(search)) {
					customers.add(obj("id", c.getString("id"), "name", c.getString("name"), "phone", c.getString("phone")));
				}
			}
			for (JSONObject b : u.buildings) {
				if (b.getString("projectName").contains(search)) {
					projects.put(b.getString("projectId"), obj("id", b.getString("projectId"), "name", b.getString("projectName")));
				}
			}
		}
		Collections.reverse(customers);
		return obj("customerList", r.page(customers), "projectList", r.page(new ArrayList<JSONObject>(projects.values())));
	}

	private static JSONObject group(String[] option, String selectedKey, int selected) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		items.add(obj("id", 0, "name", "不限"));
		for (int i = 2; i < option.length; i++) {
			items.add(obj("id", i - 1, "name", option[i]));
		}
		return obj("keyName", option[0], "title", option[1], selectedKey, selected, "items", items);
	}

	/** The filter groups of the customer list: id is the option chosen (0 = 不限), keyName the list parameter. */
	Object filters(Req r) {
		List<JSONObject> groups = new ArrayList<JSONObject>();
		for (String key : FILTERS) {
			for (String[] option : OPTIONS) {
				if (option[0].equals(key)) {
					groups.add(group(option, "id", 0));
				}
			}
		}
		return groups;
	}

	/** The 12 option groups of the customer editor (city, then OPTIONS in order), each with the customer's selectedId. */
	Object baseData(Req r) {
		JSONObject c = r.user.customers.get(r.str("customerId"));
		List<JSONObject> groups = new ArrayList<JSONObject>();
		JSONObject city = group(new String[] { "buyCityId", "意向城市" }, "selectedId", c == null ? 0 : c.getIntValue("buyCityId"));
		for (JSONObject each : s.cities) {
			city.getJSONArray("items").add(obj("id", each.getIntValue("id"), "name", each.getString("name")));
		}
		groups.add(city);
		for (String[] option : OPTIONS) {
			groups.add(group(option, "selectedId", c == null ? 0 : c.getIntValue(option[0])));
		}
		return groups;
	}

	Object phoneList(Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : r.user.customers.values()) {
			list.add(obj("id", c.getIntValue("id"), "name", c.getString("name"), "phone", c.getString("phone")));
		}
		return list;
	}

	/** Keeps the image; the editor sends its URL as headImg with the next customer/edit. */
	Object headImage(Req r) throws Fail {
		customer(r.user, r.need("id", "缺少客户"));
		byte[] image = r.files.get("headImg");
		if (image == null || image.length == 0) {
			throw new Fail(400, "请选择头像图片");
		}
		return obj("imageUrl", r.base + s.saveFile(image, r.fileTypes.get("headImg")));
	}

	/** remindType 1 is kept here (a reminder message when it is due), 2 is also a local alarm on the phone. */
	Object editRemind(Req r) throws Fail {
		JSONObject c = customer(r.user, r.need("id", "缺少客户"));
		int type = Accounts.inRange(r, "remindType", 1, 2);
		String time = r.need("remindTime", "请选择提醒时间");
		if (StandInServer.parse(time, false) < 0) {
			throw new Fail(400, "提醒时间格式不正确");
		}
		int remark = Accounts.inRange(r, "remindRemark", 1, 2);
		c.putAll(obj("remindType", type, "remindTime", time, "remindRemark", remark));
		return "提醒修改成功";
	}

	Object cancelRemind(Req r) throws Fail {
		customer(r.user, r.need("id", "缺少客户")).putAll(obj("remindType", 0, "remindTime", "", "remindRemark", 0));
		return "提醒已取消";
	}

	Object remindList(Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : r.user.customers.values()) {
			if (c.getIntValue("remindType") != 0) {
				list.add(view(r.user, c));
			}
		}
		return list;
	}

	/**
	 * Days since the customer was last followed (or added) when that reaches the setting of its
	 * intention level A, B or C with the switch on; -1 when it is not overdue.
	 */
	static int overdueDays(User u, JSONObject c, long now) {
		int level = c.getIntValue("intentionLevel");
		if (level < 1 || level > 3 || c.getIntValue("available") == 2) {
			return -1;
		}
		String k = "abc".substring(level - 1, level);
		String last = c.getString("followTime").isEmpty() ? c.getString("addTime") : c.getString("followTime");
		int days = (int) Math.round((dayStart(now) - dayStart(StandInServer.parse(last, false))) / (double) DAY);
		return u.timeout.getIntValue(k + "switch") == 1 && days >= u.timeout.getIntValue(k + "day") ? days : -1;
	}

	Object timeoutList(Req r) throws Fail {
		final long now = s.now();
		final User u = r.user;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : u.customers.values()) {
			if (overdueDays(u, c, now) >= 0) {
				rows.add(view(u, c));
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(overdueDays(u, b, now), overdueDays(u, a, now));
			}
		});
		return obj("timeoutDTO", r.pageData(rows));
	}

	Object getTimeoutSetting(Req r) {
		return r.user.timeout;
	}

	Object setTimeoutSetting(Req r) throws Fail {
		r.user.timeout = obj("aday", Accounts.inRange(r, "aday", 1, 365), "bday", Accounts.inRange(r, "bday", 3, 365),
				"cday", Accounts.inRange(r, "cday", 5, 365), "aswitch", Accounts.inRange(r, "aswitch", 0, 1),
				"bswitch", Accounts.inRange(r, "bswitch", 0, 1), "cswitch", Accounts.inRange(r, "cswitch", 0, 1));
		return "设置成功";
	}

	/** The customer's focus buildings in the order they were added; sort is the position ("关注" + sort). */
	Object buildings(Req r) throws Fail {
		String id = customer(r.user, r.need("customerId", "缺少客户")).getString("id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : r.user.buildings) {
			if (b.getString("customerId").equals(id)) {
				JSONObject v = copy(b);
				v.put("sort", list.size() + 1);
				list.add(v);
			}
		}
		return list;
	}

	Object addBuilding(Req r) throws Fail {
		JSONObject c = customer(r.user, r.need("customerId", "缺少客户"));
		JSONObject b = obj("id", s.nextId(), "customerId", c.getString("id"));
		fillBuilding(r, b, 0);
		r.user.buildings.add(b);
		return b;
	}

	Object editBuilding(Req r) throws Fail {
		JSONObject b = find(r.user.buildings, r.need("id", "缺少关注楼盘"), "关注楼盘不存在");
		fillBuilding(r, b, b.getIntValue("status"));
		return b;
	}

	/** Project name, status 1..6 (未带看 .. 已签约) and the optional signing fields; a new status counts for the user's data. */
	private void fillBuilding(Req r, JSONObject b, int before) throws Fail {
		String name = r.need("projectName", "请填写楼盘名称");
		if (!r.has("status")) {
			throw new Fail(400, "请选择客户状态");
		}
		int status = Accounts.inRange(r, "status", 1, 6);
		double area = decimal(r, "area", "面积为最多2位小数的数字");
		double price = decimal(r, "price", "价格为最多2位小数的数字");
		if (!r.str("commission").matches("\\d{0,15}")) {
			throw new Fail(400, "佣金为数字");
		}
		b.putAll(obj("projectId", s.project(name), "projectName", name, "status", status, "qianyueHouseNum", r.str("houseNum"),
				"qianyueHouseType", r.str("houseType"), "qianyueHouseArea", area, "qianyueHousePrice", price,
				"commission", r.str("commission").isEmpty() ? 0 : Long.parseLong(r.str("commission"))));
		String kind = status == 2 || status == 3 ? "daikan" : status == 4 ? "yuyue" : status == 6 ? "qianyue" : null;
		if (status != before && kind != null) {
			r.user.event(kind);
		}
	}

	private static double decimal(Req r, String key, String message) throws Fail {
		String v = r.str(key);
		if (!v.matches("(\\d+(\\.\\d{1,2})?)?")) {
			throw new Fail(400, message);
		}
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	Object findProjects(Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> p : s.projects.entrySet()) {
			if (p.getKey().contains(r.str("name"))) {
				list.add(obj("id", p.getValue(), "name", p.getKey()));
			}
		}
		return list;
	}

	Object records(Req r) throws Fail {
		String id = customer(r.user, r.need("customerId", "缺少客户")).getString("id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject record : r.user.records) {
			if (record.getString("customerId").equals(id)) {
				list.add(0, record);
			}
		}
		return obj("list", list);
	}

	/** Adds a follow record; the customer's followTime becomes its time. */
	Object addRecord(Req r) throws Fail {
		JSONObject c = customer(r.user, r.need("customerId", "缺少客户"));
		JSONObject record = obj("id", s.nextId(), "customerId", c.getString("id"), "remark", r.need("remark", "请输入跟进内容"),
				"addTime", fmt(s.now()));
		r.user.records.add(record);
		c.put("followTime", record.getString("addTime"));
		r.user.event("follow");
		return record;
	}

	/** SMS templates, stuck ones first (the latest stuck on top), then newest first. */
	Object templates(Req r) throws Fail {
		List<JSONObject> list = new ArrayList<JSONObject>(r.user.templates);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int d = Integer.compare(b.getIntValue("stick"), a.getIntValue("stick"));
				return d != 0 ? d : Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
			}
		});
		return r.pageData(list);
	}

	Object addTemplate(Req r) throws Fail {
		JSONObject t = obj("id", s.nextId(), "content", r.need("content", "请输入模板内容"), "stick", 0,
				"addTime", fmt(s.now()));
		r.user.templates.add(t);
		return t;
	}

	Object editTemplate(Req r) throws Fail {
		JSONObject t = find(r.user.templates, r.need("id", "缺少模板"), "模板不存在");
		t.put("content", r.need("content", "请输入模板内容"));
		return t;
	}

	Object deleteTemplate(Req r) throws Fail {
		r.user.templates.remove(find(r.user.templates, r.need("id", "缺少模板"), "模板不存在"));
		return "删除成功";
	}

	Object stickTemplate(Req r) throws Fail {
		find(r.user.templates, r.need("id", "缺少模板"), "模板不存在").put("stick", s.nextId());
		return "置顶成功";
	}

	/** Logs an SMS sent to customers (customerIds: ids joined by ","); each counts for the liveness. */
	Object logSms(Req r) throws Fail {
		String ids = r.need("customerIds", "请选择客户");
		String content = r.need("content", "请输入短信内容");
		for (String id : ids.split(",")) {
			customer(r.user, id.trim());
		}
		for (int i = ids.split(",").length; i > 0; i--) {
			r.user.event("sms");
		}
		JSONObject log = obj("id", s.nextId(), "customerIds", ids, "content", content, "addTime", fmt(s.now()));
		r.user.smsLog.add(log);
		return log;
	}
}
