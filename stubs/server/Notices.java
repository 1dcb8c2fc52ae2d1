package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import server.StandInServer.Fail;
import server.StandInServer.Req;
import server.StandInServer.User;

import static server.StandInServer.DAY;
import static server.StandInServer.day;
import static server.StandInServer.dayStart;
import static server.StandInServer.find;
import static server.StandInServer.fmt;
import static server.StandInServer.obj;

/**
 * Stand-in for the app's server, notices side: work reports made at the times of the user's
 * settings, and messages (type 1 system: reports ready, flags 4 and 5; type 2 reminders: overdue
 * customer 1, birthday 2, due reminder 3) with read flags and the unread count. Both are made when
 * due, the next time the user asks for them.
 */
class Notices {
	private static final Pattern MONTH_DAY = Pattern.compile("(\\d{1,2})-(\\d{1,2})$");

	private final StandInServer s;

	Notices(StandInServer s) {
		this.s = s;
	}

	/** The latest time at or before now at hh:mm, on the given day of the week (1 = Sunday) or any day (0). */
	private static long latest(long now, int dayOfWeek, String time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.getTimeInMillis() > now || dayOfWeek > 0 && c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return c.getTimeInMillis();
	}

	/** Makes the reports and messages that have come due and were not made yet. */
	private void refresh(User u) {
		long now = s.now();
		JSONObject setting = u.setting;
		long at = latest(now, 0, setting.getString("dayReportTime"));
		if (u.generated.add("day:" + day(at))) {
			report(u, 1, day(at) + " 工作日报", dayStart(at), dayStart(at) + DAY, at, "今日");
			message(u, 1, 4, "", "您" + day(at) + "的工作日报已生成，请查看并填写明日计划", at);
		}
		at = latest(now, setting.getIntValue("weekReportDate"), setting.getString("weekReportTime"));
		if (u.generated.add("week:" + day(at))) {
			long to = dayStart(at) + DAY;
			report(u, 2, day(to - 7 * DAY) + "至" + day(at) + " 工作周报", to - 7 * DAY, to, at, "本周");
			message(u, 1, 5, "", "您" + day(at) + "的工作周报已生成，请查看并填写下周计划", at);
		}
		for (JSONObject c : u.customers.values()) {
			String id = c.getString("id");
			String name = c.getString("name");
			long remind = StandInServer.parse(c.getString("remindTime"), false);
			if (c.getIntValue("remindType") == 1 && remind >= 0 && remind <= now
					&& u.generated.add("remind:" + id + ":" + c.getString("remindTime"))) {
				message(u, 2, 3, id, "提醒：" + (c.getIntValue("remindRemark") == 2 ? "约见面" : "打电话") + "，客户" + name, remind);
			}
			int days = Customers.overdueDays(u, c, now);
			if (days >= 0 && u.generated.add("overdue:" + id + ":" + c.getString("followTime"))) {
				message(u, 2, 1, id, "客户" + name + "已" + days + "天未跟进，请及时联系", now);
			}
			Matcher m = MONTH_DAY.matcher(c.getString("birthday"));
			if (setting.getIntValue("birthdayRemind") == 2 && m.find()) {
				Calendar next = Calendar.getInstance();
				next.setTimeInMillis(dayStart(now));
				next.set(Calendar.MONTH, Integer.parseInt(m.group(1)) - 1);
				next.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
				if (next.getTimeInMillis() < dayStart(now)) {
					next.add(Calendar.YEAR, 1);
				}
				long until = Math.round((next.getTimeInMillis() - dayStart(now)) / (double) DAY);
				if (until <= setting.getIntValue("birthdayRemindDay") && u.generated.add("birthday:" + id + ":" + day(next.getTimeInMillis()))) {
					message(u, 2, 2, id, "客户" + name + "将于" + (next.get(Calendar.MONTH) + 1) + "月" + next.get(Calendar.DAY_OF_MONTH)
							+ "日过生日，送上一份祝福吧", now);
				}
			}
		}
	}

	private void report(User u, int type, String title, long from, long to, long at, String period) {
		String content = period + "新增客户" + u.count("customer", from, to) + "个，跟进" + u.count("follow", from, to) + "次，带看"
				+ u.count("daikan", from, to) + "次，预约" + u.count("yuyue", from, to) + "次，签约" + u.count("qianyue", from, to) + "次。";
		u.reports.add(obj("id", s.nextId(), "type", type, "title", title, "todayContent", content, "tomorrowContent", "",
				"addTime", fmt(at)));
	}

	private void message(User u, int type, int flag, String customerId, String content, long at) {
		u.messages.add(obj("id", s.nextId(), "type", type, "flag", flag, "customerId", customerId, "readStatus", 1,
				"content", content, "addTime", fmt(at)));
	}

	/** The reports or messages of one type, newest first. */
	private static List<JSONObject> ofType(List<JSONObject> all, int type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all) {
			if (o.getIntValue("type") == type) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int d = b.getString("addTime").compareTo(a.getString("addTime"));
				return d != 0 ? d : Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
			}
		});
		return list;
	}

	private static int unread(List<JSONObject> messages) {
		int n = 0;
		for (JSONObject m : messages) {
			if (m.getIntValue("readStatus") == 1) {
				n++;
			}
		}
		return n;
	}

	Object reports(Req r) throws Fail {
		refresh(r.user);
		return r.pageData(ofType(r.user.reports, Accounts.inRange(r, "type", 1, 2)));
	}

	Object editReport(Req r) throws Fail {
		JSONObject report = find(r.user.reports, r.need("id", "缺少报告"), "报告不存在");
		String title = r.need("title", "请输入标题内容");
		if (title.length() > 30) {
			throw new Fail(400, "标题不能超过30个字");
		}
		report.putAll(obj("title", title, "todayContent", r.need("todayContent", "请填写今日所做工作"),
				"tomorrowContent", r.str("tomorrowContent")));
		return report;
	}

	/** One tab's messages (type 1 system, 2 reminders), newest first, with the unread counts of both tabs. */
	Object messages(Req r) throws Fail {
		refresh(r.user);
		JSONObject data = r.pageData(ofType(r.user.messages, Accounts.inRange(r, "type", 1, 2)));
		data.put("sysNotReadCount", unread(ofType(r.user.messages, 1)));
		data.put("remindNotReadCount", unread(ofType(r.user.messages, 2)));
		return data;
	}

	Object read(Req r) throws Fail {
		find(r.user.messages, r.need("id", "缺少消息"), "消息不存在").put("readStatus", 2);
		return "已读";
	}

	Object unreadCount(Req r) {
		refresh(r.user);
		return unread(r.user.messages);
	}
}
