package agriserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's serve endpoints: service news, service types, the services of a type (nearest
 * first) and one service with its service points (table serve.serviceComs, whose price the order endpoints
 * charge for a booked point).
 */
class ServeApi {

	static void install(AgriServer s) {
		s.on("news/getServerNewsInfoByPage.html", p -> {
			String title = p.getOrDefault("title", "");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> news : s.table("serve", "news")) {
				if (String.valueOf(news.get("title")).contains(title)) {
					rows.add(news);
				}
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		s.on("app/serverNewsDetail.html", p -> {
			Map<String, Object> news = s.find("serve", "news", "serverNewsId", p.get("serverNewsId"));
			if (news == null) {
				return "<html><body><p>该服务资讯不存在</p></body></html>";
			}
			return "<html><head><meta charset=\"utf-8\"/></head><body><h3>" + news.get("title") + "</h3><p>"
					+ news.get("createTime") + "</p>" + news.get("content") + "</body></html>";
		});
		s.on("service/selectAllServiceType.html", p -> AgriServer.ok(s.table("serve", "types")));
		s.on("service/getServiceInfoByPage.html", p -> {
			String type = p.getOrDefault("serviceTypeId", "");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> service : s.table("serve", "services")) {
				if (type.isEmpty() || type.equals("null") || type.equals(service.get("serviceTypeId"))) {
					rows.add(service);
				}
			}
			Double lng = number(p.get("longitude"));
			Double lat = number(p.get("latitude"));
			if (lng != null && lat != null) {
				rows.sort(Comparator.comparingDouble(service -> distance(service, lng, lat)));
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		s.on("service/selectServiceInfoById.html", p -> {
			Map<String, Object> service = s.find("serve", "services", "serviceId", p.get("serviceId"));
			if (service == null) {
				return AgriServer.fail("服务不存在");
			}
			List<Map<String, Object>> points = new ArrayList<>();
			for (Map<String, Object> point : s.table("serve", "serviceComs")) {
				if (service.get("serviceId").equals(point.get("serviceId"))) {
					points.add(point);
				}
			}
			Map<String, Object> data = new LinkedHashMap<>(service);
			data.put("serviceComList", points);
			return AgriServer.ok(data);
		});
	}

	private static Double number(String text) {
		try {
			return Double.valueOf(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Kilometres from the sent location, on a sphere. */
	private static double distance(Map<String, Object> service, double lng, double lat) {
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(Double.parseDouble((String) service.get("latitude")));
		double dLng = Math.toRadians(Double.parseDouble((String) service.get("longitude")) - lng);
		return 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
	}
}
