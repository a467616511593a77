package agriserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's home endpoints: ads, notices, news, expert classes, recommended Q&A, weather
 * and the detail pages they open.
 *
 * Tables of the "home" area in seed.json:
 * <ul>
 * <li>ads: {adId, typeId ("1" home, "2" ask tab, "3" shop, "5" knowledge tab), title, imgUrl}</li>
 * <li>notices: {pushId, title, content (HTML), createTime}, newest first</li>
 * <li>news: {newsId, title, details, imgUrl ("" for none), createTime}, newest first</li>
 * <li>expertClasses: {expertClassId, expertClassName, imgUrl}; ids "1".."5" are 水稻/农机/种子/化肥/病虫害专家</li>
 * <li>threads, the Q&A threads, shared with the experts' endpoints (newest first):
 * {messageMainId, regUserId (the asker), expertUserId (the expert's regUserId), expertClassId (the
 * expert's class), recommend ("1" shown in the recommended Q&A, else "0"), createTime,
 * messages: [{messageId, regUserId (who wrote it), messageContent, createTime}, ...] in order, the first
 * being the question}. {@link #threadRow} gives the reply row the app reads.</li>
 * <li>weather: {city, tmp, txt, days: [{date, min, max, dir, txt_d}, ...] (today first, four days)}</li>
 * </ul>
 */
class HomeApi {

	static void install(AgriServer s) {
		s.on("ad/selectAdInfoListByTypeId.html", p -> {
			List<Map<String, Object>> ads = new ArrayList<>();
			for (Map<String, Object> ad : s.table("home", "ads")) {
				if (ad.get("typeId").equals(p.get("typeId"))) {
					ads.add(ad);
				}
			}
			return AgriServer.ok(ads);
		});
		s.on("push/getCommodityInfoByPage.html", p -> AgriServer.ok(AgriServer.page(s.table("home", "notices"), p)));
		s.on("news/getNewsInfoByPage.html", p -> AgriServer.ok(AgriServer.page(s.table("home", "news"), p)));
		s.on("expert/selectAllExpertClass.html", p -> AgriServer.ok(s.table("home", "expertClasses")));
		s.on("userMsg/getRecommendMessageByPage.html", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> thread : s.table("home", "threads")) {
				if ("1".equals(thread.get("recommend"))) {
					rows.add(threadRow(s, thread));
				}
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		s.on("heweather/pro/weather", p -> {
			Map<String, Object> city = s.find("home", "weather", "city", p.get("city"));
			Map<String, Object> one = new LinkedHashMap<>();
			if (city == null) {
				one.put("status", "unknown city");
			} else {
				one.put("status", "ok");
				one.put("now", Map.of("tmp", city.get("tmp"), "cond", Map.of("txt", city.get("txt"))));
				List<Object> daily = new ArrayList<>();
				for (Object o : (List<?>) city.get("days")) {
					Map<?, ?> day = (Map<?, ?>) o;
					daily.add(Map.of("date", day.get("date"), "tmp", Map.of("min", day.get("min"), "max", day.get("max")),
							"wind", Map.of("dir", day.get("dir")), "cond", Map.of("txt_d", day.get("txt_d"))));
				}
				one.put("daily_forecast", daily);
			}
			return Map.of("HeWeather data service 3.0", List.of(one));
		});
		s.on("app/newsDetail.html", p -> {
			Map<String, Object> news = s.find("home", "news", "newsId", p.get("newsId"));
			return news == null ? page("新闻", "没有这条新闻") : page((String) news.get("title"), (String) news.get("details"));
		});
		s.on("app/pushDetail.html", p -> {
			Map<String, Object> notice = s.find("home", "notices", "pushId", p.get("pushId"));
			return notice == null ? page("通知", "没有这条通知") : page((String) notice.get("title"), (String) notice.get("content"));
		});
		s.on("app/weatherNews.html", p -> {
			Map<String, Object> news = s.find("home", "news", "newsId", p.get("newsId"));
			return news == null ? page("农业气象", "没有这条气象信息") : page((String) news.get("title"), (String) news.get("details"));
		});
	}

	/**
	 * A thread as the Q&A lists read it: {messageMainId, regUserId, expertUserId, createTime,
	 * userMessageInfoList [{messageId, regUserId, messageContent, createTime}], regUserInfo {regUserId,
	 * nickName, photo of the asker, and expertClassId once the expert has answered}}.
	 */
	static Map<String, Object> threadRow(AgriServer s, Map<String, Object> thread) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("messageMainId", thread.get("messageMainId"));
		row.put("regUserId", thread.get("regUserId"));
		row.put("expertUserId", thread.get("expertUserId"));
		row.put("createTime", thread.get("createTime"));
		List<?> messages = (List<?>) thread.get("messages");
		row.put("userMessageInfoList", messages);
		Map<String, Object> asker = s.find("account", "users", "regUserId", thread.get("regUserId"));
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("regUserId", thread.get("regUserId"));
		info.put("nickName", asker == null ? "农友" : asker.get("nickName"));
		info.put("photo", asker == null ? "" : asker.get("photo"));
		for (Object m : messages) {
			if (thread.get("expertUserId").equals(((Map<?, ?>) m).get("regUserId"))) {
				info.put("expertClassId", thread.get("expertClassId"));
			}
		}
		row.put("regUserInfo", info);
		return row;
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><div>"
				+ body + "</div></body></html>";
	}
}
