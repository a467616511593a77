package agriserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The replacement server's knowledge endpoints: articles, field-style posts, their likes and pages. */
class KnowledgeApi {

	static void install(AgriServer s) {
		s.on("news/getKnowledgeInfoByPage.html", p -> {
			String word = p.getOrDefault("title", "");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> article : s.table("knowledge", "articles")) {
				if (!String.valueOf(article.get("title")).contains(word)) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("knowledgeId", article.get("knowledgeId"));
				row.put("title", article.get("title"));
				row.put("imgUrl", article.get("imgUrl"));
				row.put("createTime", article.get("createTime"));
				row.put("evaluateNum", article.get("evaluateNum"));
				row.put("thingNum", String.valueOf(likes(s, "knowledgeId", article.get("knowledgeId"))));
				row.put("isThing", like(s, "knowledgeId", article.get("knowledgeId"), p.get("regUserId")) == null ? "0" : "1");
				rows.add(row);
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		// A toggle: state "0" the like was added, "1" it was taken back.
		s.on("news/addKnowledgeThing.html", p -> {
			String id = p.getOrDefault("knowledgeId", "");
			String user = p.getOrDefault("regUserId", "");
			if (user.isEmpty()) {
				return refused("请先登录");
			}
			if (s.find("knowledge", "articles", "knowledgeId", id) == null) {
				return refused("没有这篇知识");
			}
			Map<String, Object> liked = like(s, "knowledgeId", id, user);
			if (liked != null) {
				s.table("knowledge", "likes").remove(liked);
				Map<String, Object> reply = AgriServer.fail("取消点赞");
				reply.put("data", String.valueOf(likes(s, "knowledgeId", id)));
				return reply;
			}
			s.table("knowledge", "likes").add(newLike("knowledgeId", id, user));
			return AgriServer.ok(String.valueOf(likes(s, "knowledgeId", id)));
		});
		s.on("field/selectFieldStyleList.html", p -> {
			List<Map<String, Object>> styles = s.table("knowledge", "fieldStyles");
			int top = Math.min(styles.size(), Integer.parseInt(p.getOrDefault("topValue", "4")));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> style : styles.subList(0, top)) {
				rows.add(styleRow(s, style));
			}
			return AgriServer.ok(rows);
		});
		s.on("field/getFieldStyleByPage.html", p -> {
			String word = p.getOrDefault("styleName", "");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> style : s.table("knowledge", "fieldStyles")) {
				if (String.valueOf(style.get("title")).contains(word)) {
					rows.add(styleRow(s, style));
				}
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		// One like per user and post.
		s.on("field/addFieldStyleThing.html", p -> {
			String id = p.getOrDefault("styleId", "");
			String user = p.getOrDefault("regUserId", "");
			if (user.isEmpty()) {
				return AgriServer.fail("请先登录");
			}
			if (s.find("knowledge", "fieldStyles", "styleId", id) == null) {
				return AgriServer.fail("没有这条风采");
			}
			if (like(s, "styleId", id, user) != null) {
				return AgriServer.fail("您已经赞过了");
			}
			s.table("knowledge", "likes").add(newLike("styleId", id, user));
			return AgriServer.ok(String.valueOf(likes(s, "styleId", id)));
		});
		s.on("app/knowledgeInfo.html", p -> {
			Map<String, Object> article = s.find("knowledge", "articles", "knowledgeId", p.get("knowledgeId"));
			if (article == null) {
				return page("农业知识", "<p>没有这篇知识</p>");
			}
			return page(article.get("title"), "<h3>" + article.get("title") + "</h3><p>" + article.get("createTime")
					+ "　点赞 " + likes(s, "knowledgeId", article.get("knowledgeId")) + "　评论 " + article.get("evaluateNum")
					+ "</p><p>" + article.get("details") + "</p>");
		});
		s.on("app/fieldStyleDetail.html", p -> {
			Map<String, Object> style = s.find("knowledge", "fieldStyles", "styleId", p.get("styleId"));
			if (style == null) {
				return page("田园风采", "<p>没有这条风采</p>");
			}
			return page(style.get("title"), "<h3>" + style.get("title") + "</h3><p>" + style.get("desInfo") + "</p><p>"
					+ style.get("details") + "</p><p>赞 " + likes(s, "styleId", style.get("styleId")) + "</p>"
					+ (String.valueOf(style.get("phone")).isEmpty() ? "" : "<p>联系电话：" + style.get("phone") + "</p>"));
		});
	}

	private static Map<String, Object> styleRow(AgriServer s, Map<String, Object> style) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (String key : new String[] { "styleId", "title", "desInfo", "details", "phone", "imgUrl", "createTime" }) {
			row.put(key, style.get(key));
		}
		row.put("thingNum", String.valueOf(likes(s, "styleId", style.get("styleId"))));
		return row;
	}

	/** The like of this user on the article or post (key knowledgeId or styleId), or null. */
	private static Map<String, Object> like(AgriServer s, String key, Object id, String user) {
		for (Map<String, Object> like : s.table("knowledge", "likes")) {
			if (String.valueOf(id).equals(like.get(key)) && user != null && user.equals(like.get("regUserId"))) {
				return like;
			}
		}
		return null;
	}

	private static int likes(AgriServer s, String key, Object id) {
		int count = 0;
		for (Map<String, Object> like : s.table("knowledge", "likes")) {
			if (String.valueOf(id).equals(like.get(key))) {
				count++;
			}
		}
		return count;
	}

	private static Map<String, Object> newLike(String key, String id, String user) {
		Map<String, Object> like = new LinkedHashMap<>();
		like.put(key, id);
		like.put("regUserId", user);
		like.put("createTime", AgriServer.now());
		return like;
	}

	/** A refusal of a knowledge like: "1" would read as a like taken back, so it is "2". */
	private static Map<String, Object> refused(String msg) {
		Map<String, Object> reply = AgriServer.fail(msg);
		reply.put("state", "2");
		return reply;
	}

	private static String page(Object title, String body) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"/><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}
}
