package agriserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The replacement server's order endpoints: delivery addresses, submitting an order (priced here from the
 * shop's goods and the service points), the user's orders by type and state, cancelling an unpaid order,
 * the payment parameters of an unpaid order, and rating a service point.
 *
 * Tables of the "orders" area in seed.json:
 * <ul>
 * <li>addresses: {addressId, regUserId, receivingUserName, phone, receivingAddress ("region￥detail"),
 * isDefault ("1" for at most one address of a user, else "0")}</li>
 * <li>orders: {orderId, regUserId, receivingUserName, phone, receivingAddress, orderType ("0" goods, "1"
 * service), remark, starttime, totalPrice, stateId ("1" unpaid, "2" paid, "3" sent, "4" received, "5"
 * closed)}</li>
 * <li>orderCommodities, the lines of each order: {orderId, commodityId, commodityName, num, skuName, price,
 * imgUrl}</li>
 * <li>evaluations: {evaluateId, serviceComId (a service point's or a good's id), regUserId, content, score, starttime}</li>
 * </ul>
 * No call of the app moves an order past unpaid (payment is confirmed to the backend by the billing service,
 * which can't be had), so orders in the later states come from the seed.
 */
class OrderApi {

	private static final String[] STATES = { "", "待付款", "待发货", "已发货", "已收货", "已关闭" };

	static void install(AgriServer s) {
		s.on("orderApi/findReceivingAddressList.html", p -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> address : s.table("orders", "addresses")) {
				if (address.get("regUserId").equals(p.get("regUserId"))) {
					rows.add(address);
				}
			}
			return AgriServer.ok(rows);
		});
		s.on("orderApi/addReceivingAddressInfo.html", p -> {
			if (s.find("account", "users", "regUserId", p.get("regUserId")) == null) {
				return AgriServer.fail("请先登录");
			}
			if (!complete(p)) {
				return AgriServer.fail("地址信息不完整");
			}
			Map<String, Object> address = new LinkedHashMap<>();
			address.put("addressId", s.newId());
			address.put("regUserId", p.get("regUserId"));
			fill(address, p);
			address.put("isDefault", "0");
			s.table("orders", "addresses").add(address);
			if ("1".equals(p.get("isDefault"))) {
				makeDefault(s, address);
			}
			return AgriServer.ok(address);
		});
		// The app always sends isDefault "0" here, so an edit keeps the address's default flag.
		s.on("orderApi/modiReceivingAddressInfo.html", p -> {
			Map<String, Object> address = s.find("orders", "addresses", "addressId", p.get("addressId"));
			if (address == null) {
				return AgriServer.fail("地址不存在");
			}
			if (!complete(p)) {
				return AgriServer.fail("地址信息不完整");
			}
			fill(address, p);
			return AgriServer.ok(address);
		});
		s.on("orderApi/delReceivingAddressInfo.html", p -> {
			Map<String, Object> address = s.find("orders", "addresses", "addressId", p.get("addressId"));
			if (address == null) {
				return AgriServer.fail("地址不存在");
			}
			s.table("orders", "addresses").remove(address);
			return AgriServer.ok(null);
		});
		s.on("orderApi/setDefaultAddress.html", p -> {
			Map<String, Object> address = s.find("orders", "addresses", "addressId", p.get("addressId"));
			if (address == null) {
				return AgriServer.fail("地址不存在");
			}
			makeDefault(s, address);
			return AgriServer.ok(null);
		});
		s.on("orderApi/orderSubmit.html", p -> submit(s, JsonParser.parseString(p.get("orderJson")).getAsJsonObject()));
		s.on("orderApi/getOrderInfoByPage.html", p -> {
			String states = p.get("stateId");
			List<String> wanted = states == null || states.isEmpty() ? null : Arrays.asList(states.split(","));
			List<Map<String, Object>> orders = new ArrayList<>(s.table("orders", "orders"));
			// Newest first; of two orders made in the same second, the one made later.
			Collections.reverse(orders);
			orders.sort(Comparator.comparing((Map<String, Object> o) -> (String) o.get("starttime")).reversed());
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> order : orders) {
				if (order.get("regUserId").equals(p.get("regUserId")) && order.get("orderType").equals(p.get("orderType"))
						&& (wanted == null || wanted.contains(order.get("stateId")))) {
					rows.add(row(s, order));
				}
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		s.on("orderApi/updateOrderCancel.html", p -> {
			Map<String, Object> order = s.find("orders", "orders", "orderId", p.get("orderId"));
			if (order == null) {
				return AgriServer.fail("订单不存在");
			}
			if (!"1".equals(order.get("stateId"))) {
				return AgriServer.fail("只能取消未付款的订单");
			}
			order.put("stateId", "5");
			return AgriServer.ok(null);
		});
		// The billing service's order string for an unpaid order, handed back in msg.
		s.on("createAlipayParams.html", p -> {
			Map<String, Object> order = s.find("orders", "orders", "orderId", p.get("orderId"));
			if (order == null) {
				return AgriServer.fail("订单不存在");
			}
			if (!"1".equals(order.get("stateId"))) {
				return AgriServer.fail("该订单无需付款");
			}
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("state", "0");
			reply.put("msg", "service=\"mobile.securitypay.pay\"&out_trade_no=\"" + order.get("orderId")
					+ "\"&subject=\"农业订单" + order.get("orderId") + "\"&total_fee=\"" + order.get("totalPrice")
					+ "\"&payment_type=\"1\"&_input_charset=\"utf-8\"&notify_url=\"" + s.url() + "alipayNotify.html\"");
			return reply;
		});
		s.on("service/addServiceOrderEvaluate.html", p -> {
			if (s.find("account", "users", "regUserId", p.get("regUserId")) == null) {
				return AgriServer.fail("请先登录");
			}
			// The goods tab rates a received order with its good's id.
			if (s.find("serve", "serviceComs", "serviceComId", p.get("serviceComId")) == null
					&& s.find("shop", "goods", "commodityId", p.get("serviceComId")) == null) {
				return AgriServer.fail("该服务不存在");
			}
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				return AgriServer.fail("请输入评价内容");
			}
			int score;
			try {
				score = Integer.parseInt(p.get("score"));
			} catch (NumberFormatException e) {
				score = -1;
			}
			if (score < 0 || score > 5) {
				return AgriServer.fail("评分不正确");
			}
			Map<String, Object> evaluation = new LinkedHashMap<>();
			evaluation.put("evaluateId", s.newId());
			evaluation.put("serviceComId", p.get("serviceComId"));
			evaluation.put("regUserId", p.get("regUserId"));
			evaluation.put("content", content);
			evaluation.put("score", String.valueOf(score));
			evaluation.put("starttime", AgriServer.now());
			s.table("orders", "evaluations").add(evaluation);
			return AgriServer.ok(null);
		});
	}

	/** A new unpaid order; each line is priced from the good (orderType 0) or service point (1) it names. */
	private static Object submit(AgriServer s, JsonObject json) {
		String regUserId = text(json, "regUserId");
		if (s.find("account", "users", "regUserId", regUserId) == null) {
			return AgriServer.fail("请先登录");
		}
		if (text(json, "receivingUserName").isEmpty() || text(json, "phone").isEmpty()
				|| text(json, "receivingAddress").isEmpty()) {
			return AgriServer.fail("地址信息不完整");
		}
		String orderType = text(json, "orderType");
		if (!orderType.equals("0") && !orderType.equals("1")) {
			return AgriServer.fail("订单类型不正确");
		}
		if (!json.has("orderCommodityList") || json.getAsJsonArray("orderCommodityList").isEmpty()) {
			return AgriServer.fail("没有要购买的商品");
		}
		String orderId = s.newId();
		List<Map<String, Object>> lines = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonElement element : json.getAsJsonArray("orderCommodityList")) {
			JsonObject item = element.getAsJsonObject();
			int num = item.get("num").getAsInt();
			if (num < 1) {
				return AgriServer.fail("购买数量不正确");
			}
			Map<String, Object> line = new LinkedHashMap<>();
			line.put("orderId", orderId);
			line.put("commodityId", text(item, "commodityId"));
			if (orderType.equals("0")) {
				Map<String, Object> good = s.find("shop", "goods", "commodityId", text(item, "commodityId"));
				if (good == null) {
					return AgriServer.fail("商品不存在");
				}
				line.put("commodityName", good.get("commodityName"));
				line.put("price", good.get("price"));
				line.put("imgUrl", good.get("imgUrl"));
			} else {
				Map<String, Object> point = s.find("serve", "serviceComs", "serviceComId", text(item, "commodityId"));
				if (point == null) {
					return AgriServer.fail("服务不存在");
				}
				line.put("commodityName", point.get("serviceComName"));
				line.put("price", point.get("price"));
				line.put("imgUrl", point.get("serviceComImg"));
			}
			line.put("num", String.valueOf(num));
			line.put("skuName", text(item, "skuName"));
			total = total.add(new BigDecimal((String) line.get("price")).multiply(BigDecimal.valueOf(num)));
			lines.add(line);
		}
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("orderId", orderId);
		order.put("regUserId", regUserId);
		order.put("receivingUserName", text(json, "receivingUserName"));
		order.put("phone", text(json, "phone"));
		order.put("receivingAddress", text(json, "receivingAddress"));
		order.put("orderType", orderType);
		order.put("remark", text(json, "remark"));
		order.put("starttime", AgriServer.now());
		order.put("totalPrice", total.toPlainString());
		order.put("stateId", "1");
		s.table("orders", "orders").add(order);
		s.table("orders", "orderCommodities").addAll(lines);
		return AgriServer.ok(order);
	}

	/** An order as the lists show it: with mateOrderState {stateName} and its lines. */
	private static Map<String, Object> row(AgriServer s, Map<String, Object> order) {
		Map<String, Object> row = new LinkedHashMap<>(order);
		Map<String, Object> state = new LinkedHashMap<>();
		state.put("stateName", STATES[Integer.parseInt((String) order.get("stateId"))]);
		row.put("mateOrderState", state);
		List<Map<String, Object>> lines = new ArrayList<>();
		for (Map<String, Object> line : s.table("orders", "orderCommodities")) {
			if (line.get("orderId").equals(order.get("orderId"))) {
				lines.add(line);
			}
		}
		row.put("orderCommodityList", lines);
		return row;
	}

	/** Name, phone and an address of a region and a detail joined by ￥ are all there. */
	private static boolean complete(Map<String, String> p) {
		String address = p.getOrDefault("receivingAddress", "");
		int mark = address.indexOf('￥');
		return !p.getOrDefault("receivingUserName", "").trim().isEmpty() && !p.getOrDefault("phone", "").trim().isEmpty()
				&& mark > 0 && mark < address.length() - 1;
	}

	private static void fill(Map<String, Object> address, Map<String, String> p) {
		address.put("receivingUserName", p.get("receivingUserName"));
		address.put("phone", p.get("phone"));
		address.put("receivingAddress", p.get("receivingAddress"));
	}

	/** The address becomes its user's one default. */
	private static void makeDefault(AgriServer s, Map<String, Object> address) {
		for (Map<String, Object> other : s.table("orders", "addresses")) {
			if (other.get("regUserId").equals(address.get("regUserId"))) {
				other.put("isDefault", "0");
			}
		}
		address.put("isDefault", "1");
	}

	private static String text(JsonObject json, String key) {
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}
}
