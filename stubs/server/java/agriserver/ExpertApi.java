package agriserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's expert endpoints: areas and counties, expert lists and profiles, the Q&A threads
 * of an expert (asking, reading and replying) and the smart search over news, knowledge and field styles.
 *
 * Tables of the "experts" area in seed.json:
 * <ul>
 * <li>experts: {regUserId, regUserName (a mobile number, the chat id), nickName, photo, introduction,
 * expertClassId, areaId, countyId, latitude, longitude, score}</li>
 * <li>areas: {areaId, areaName}</li>
 * <li>counties: {countyId, countyName, areaId}</li>
 * </ul>
 * The threads are home.threads (see {@link HomeApi}); an expert's counts are computed from them.
 */
class ExpertApi {

	static void install(AgriServer s) {
		// A bare array, as the app reads it.
		s.on("expert/selectAllArea.html", p -> s.table("experts", "areas"));
		s.on("expert/selectCountyInfoByAreaId.html", p -> {
			List<Map<String, Object>> counties = new ArrayList<>();
			for (Map<String, Object> county : s.table("experts", "counties")) {
				if (county.get("areaId").equals(p.get("areaId"))) {
					counties.add(county);
				}
			}
			return AgriServer.ok(counties);
		});
		s.on("expert/getExpertUserByPage.html", p -> {
			boolean located = !p.getOrDefault("latitude", "").isEmpty() && !p.getOrDefault("longitude", "").isEmpty();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> expert : s.table("experts", "experts")) {
				if (matches(expert, p, "expertClassId") && matches(expert, p, "areaId") && matches(expert, p, "countyId")) {
					Map<String, Object> row = expertRow(s, expert);
					row.put("distance", located ? distance(expert, p) : "");
					rows.add(row);
				}
			}
			if (located) {
				rows.sort(Comparator.comparingDouble(row -> Double.parseDouble((String) row.get("distance"))));
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		// The latest askers of an expert, one row each, newest first.
		s.on("expert/selectNewConsulationUserList.html", p -> {
			List<Map<String, Object>> askers = new ArrayList<>();
			List<Object> seen = new ArrayList<>();
			int count = Integer.parseInt(p.getOrDefault("count", "4"));
			for (Map<String, Object> thread : threads(s, p.get("expertUserId"))) {
				if (askers.size() < count && !seen.contains(thread.get("regUserId"))) {
					seen.add(thread.get("regUserId"));
					Map<String, Object> user = s.find("account", "users", "regUserId", thread.get("regUserId"));
					Map<String, Object> asker = new LinkedHashMap<>();
					asker.put("regUserId", thread.get("regUserId"));
					asker.put("nickName", user == null ? "农友" : user.get("nickName"));
					asker.put("photo", user == null ? "" : user.get("photo"));
					askers.add(asker);
				}
			}
			return AgriServer.ok(askers);
		});
		s.on("expert/selectExpertInfoById.html", p -> {
			Map<String, Object> expert = s.find("experts", "experts", "regUserId", p.get("expertUserId"));
			return expert == null ? AgriServer.fail("没有这位专家") : AgriServer.ok(expertRow(s, expert));
		});
		s.on("userMsg/getExpertMessageByPage.html", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> thread : threads(s, p.get("expertUserId"))) {
				rows.add(HomeApi.threadRow(s, thread));
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		// A new question to an expert: a new thread, newest first.
		s.on("userMsg/addUserMessageFirst.html", p -> {
			Map<String, Object> expert = s.find("experts", "experts", "regUserId", p.get("expertUserId"));
			String content = p.getOrDefault("messageContent", "").trim();
			if (s.find("account", "users", "regUserId", p.get("regUserId")) == null) {
				return AgriServer.fail("请先登录");
			}
			if (expert == null) {
				return AgriServer.fail("没有这位专家");
			}
			if (content.isEmpty()) {
				return AgriServer.fail("咨询的问题不能为空");
			}
			Map<String, Object> thread = new LinkedHashMap<>();
			thread.put("messageMainId", s.newId());
			thread.put("regUserId", p.get("regUserId"));
			thread.put("expertUserId", expert.get("regUserId"));
			thread.put("expertClassId", expert.get("expertClassId"));
			thread.put("recommend", "0");
			thread.put("createTime", AgriServer.now());
			List<Object> messages = new ArrayList<>();
			messages.add(message(s, p.get("regUserId"), content));
			thread.put("messages", messages);
			s.table("home", "threads").add(0, thread);
			return AgriServer.ok(Map.of("messageMainId", thread.get("messageMainId")));
		});
		// One thread with its expert: the thread row plus expertUserInfo {regUserId, nickName, photo}.
		s.on("userMsg/selectUserMessageMainById.html", p -> {
			Map<String, Object> thread = s.find("home", "threads", "messageMainId", p.get("messageMainId"));
			if (thread == null) {
				return AgriServer.fail("没有这个问答");
			}
			Map<String, Object> row = HomeApi.threadRow(s, thread);
			Map<String, Object> expert = s.find("experts", "experts", "regUserId", thread.get("expertUserId"));
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("regUserId", thread.get("expertUserId"));
			info.put("nickName", expert == null ? "专家" : expert.get("nickName"));
			info.put("photo", expert == null ? "" : expert.get("photo"));
			row.put("expertUserInfo", info);
			return AgriServer.ok(row);
		});
		// A reply in a thread, by its asker or its expert.
		s.on("userMsg/addUserMessage.html", p -> {
			Map<String, Object> thread = s.find("home", "threads", "messageMainId", p.get("messageMainId"));
			String content = p.getOrDefault("messageContent", "").trim();
			if (thread == null) {
				return AgriServer.fail("没有这个问答");
			}
			if (!thread.get("regUserId").equals(p.get("regUserId")) && !thread.get("expertUserId").equals(p.get("regUserId"))) {
				return AgriServer.fail("只有提问人和专家可以回复");
			}
			if (content.isEmpty()) {
				return AgriServer.fail("回复内容不能为空");
			}
			@SuppressWarnings("unchecked")
			List<Object> messages = (List<Object>) thread.get("messages");
			Map<String, Object> message = message(s, p.get("regUserId"), content);
			messages.add(message);
			return AgriServer.ok(message);
		});
		// The smart search: a key found in the title or text of news, knowledge articles and field styles.
		s.on("field/getAllNewsByPage.html", p -> {
			String key = p.getOrDefault("key", "");
			List<Map<String, Object>> rows = new ArrayList<>();
			search(rows, s.table("home", "news"), key, "app/newsDetail.html?newsId=", "newsId", "新闻资讯");
			search(rows, s.table("knowledge", "articles"), key, "app/knowledgeInfo.html?knowledgeId=", "knowledgeId", "农业知识");
			search(rows, s.table("knowledge", "fieldStyles"), key, "app/fieldStyleDetail.html?styleId=", "styleId", "田园风采");
			return AgriServer.ok(AgriServer.page(rows, p));
		});
	}

	/** An empty or absent filter takes every expert. */
	private static boolean matches(Map<String, Object> expert, Map<String, String> p, String key) {
		return p.getOrDefault(key, "").isEmpty() || p.get(key).equals(expert.get(key));
	}

	/** Kilometres from the sent position, one decimal. */
	private static String distance(Map<String, Object> expert, Map<String, String> p) {
		double lat1 = Math.toRadians(Double.parseDouble(p.get("latitude")));
		double lat2 = Math.toRadians(Double.parseDouble((String) expert.get("latitude")));
		double dLng = Math.toRadians(Double.parseDouble((String) expert.get("longitude")) - Double.parseDouble(p.get("longitude")));
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return String.format(Locale.ROOT, "%.1f", 2 * 6371 * Math.asin(Math.sqrt(a)));
	}

	/** An expert as the lists and the profile read it, with the counts of its threads. */
	private static Map<String, Object> expertRow(AgriServer s, Map<String, Object> expert) {
		int all = 0;
		int waiting = 0;
		for (Map<String, Object> thread : threads(s, expert.get("regUserId"))) {
			List<?> messages = (List<?>) thread.get("messages");
			all++;
			// waiting for an answer: the last word is not the expert's
			if (!expert.get("regUserId").equals(((Map<?, ?>) messages.get(messages.size() - 1)).get("regUserId"))) {
				waiting++;
			}
		}
		Map<String, Object> row = new LinkedHashMap<>();
		for (String key : new String[] { "regUserId", "regUserName", "nickName", "introduction", "photo", "score" }) {
			row.put(key, expert.get(key));
		}
		row.put("noAnswerCount", String.valueOf(waiting));
		row.put("consulationCount", String.valueOf(all));
		return row;
	}

	private static List<Map<String, Object>> threads(AgriServer s, Object expertUserId) {
		List<Map<String, Object>> threads = new ArrayList<>();
		for (Map<String, Object> thread : s.table("home", "threads")) {
			if (thread.get("expertUserId").equals(expertUserId)) {
				threads.add(thread);
			}
		}
		return threads;
	}

	private static Map<String, Object> message(AgriServer s, String regUserId, String content) {
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("messageId", s.newId());
		message.put("regUserId", regUserId);
		message.put("messageContent", content);
		message.put("createTime", AgriServer.now());
		return message;
	}

	/** Adds the items whose title, details or description hold the key, as the search rows. */
	private static void search(List<Map<String, Object>> rows, List<Map<String, Object>> table, String key, String url,
			String id, String type) {
		for (Map<String, Object> item : table) {
			if ((item.get("title") + " " + item.getOrDefault("details", "") + " " + item.getOrDefault("desInfo", "")).contains(key)) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("IMG_URL", item.get("imgUrl"));
				row.put("URL", url + item.get(id));
				row.put("TITLE", item.get("title"));
				row.put("NEWS_TYPE", type);
				rows.add(row);
			}
		}
	}
}
