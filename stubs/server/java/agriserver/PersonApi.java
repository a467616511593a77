package agriserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's person endpoints: change password, feedback, the user's points and their
 * history, and the online help page.
 *
 * Tables of the "person" area in seed.json:
 * <ul>
 * <li>integralLog: {integralLogId, regUserId, remark, integral (points gained), starttime}</li>
 * <li>feedback (built from requests): {afterFellId, regUserId, content, createTime}</li>
 * </ul>
 * Users and their points balance ("integral") are the rows of account.users.
 */
class PersonApi {

	static void install(AgriServer s) {
		s.on("regUser/modiUserPassword.html", p -> {
			Map<String, Object> user = s.find("account", "users", "regUserId", p.get("regUserId"));
			if (user == null) {
				return AgriServer.fail("用户不存在");
			}
			if (!user.get("password").equals(p.get("oldPassword"))) {
				return AgriServer.fail("原始密码错误");
			}
			user.put("password", p.get("password"));
			return AgriServer.ok("");
		});
		s.on("afterFell/addAfterFell.html", p -> {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("afterFellId", s.newId());
			row.put("regUserId", p.get("regUserId"));
			row.put("content", p.get("content"));
			row.put("createTime", AgriServer.now());
			s.table("person", "feedback").add(row);
			return AgriServer.ok("");
		});
		s.on("regUser/getRegUserInfoById.html", p -> {
			Map<String, Object> user = s.find("account", "users", "regUserId", p.get("regUserId"));
			if (user == null) {
				return AgriServer.fail("用户不存在");
			}
			Map<String, Object> data = new LinkedHashMap<>(user);
			data.remove("password");
			return AgriServer.ok(data);
		});
		s.on("integral/findIntegralLogByPage.html", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> row : s.table("person", "integralLog")) {
				if (row.get("regUserId").equals(p.get("regUserId"))) {
					rows.add(row);
				}
			}
			rows.sort(Comparator.comparing((Map<String, Object> row) -> (String) row.get("starttime")).reversed());
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		s.on("app/help.html", p -> "<html><head><meta charset=\"utf-8\"/><title>在线帮助</title></head><body>"
				+ "<h3>在线帮助</h3>"
				+ "<p>问专家：在“问专家”里选择专家分类或附近的专家，可以公开提问，也可以和专家在线聊天。</p>"
				+ "<p>农资商城：把商品加入购物车，确认订单后用支付宝付款，在“我的订单”里查看订单。</p>"
				+ "<p>农业服务：按服务类型查找附近的服务，预约后在“我的订单”的服务订单里查看。</p>"
				+ "<p>积分：提问、购物和评价都会获得积分，在“我的积分”里查看明细。</p>"
				+ "</body></html>");
	}
}
