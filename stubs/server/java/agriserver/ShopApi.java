package agriserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's shop endpoints: product types, flash-sale goods, goods paged by type or name,
 * and one good's details.
 *
 * Tables of the "shop" area in seed.json:
 * <ul>
 * <li>types: {productTypeId, productTypeName, imgUrl}</li>
 * <li>goods: {commodityId, commodityName, productTypeId, price, marketPrice, score, unitName ("" for none: sent
 * without the key, which the app reads as no unit),
 * recommend ("1" in the flash sale, else "0"), details (HTML, "" for none), imgUrl (the first picture)}</li>
 * <li>images, the gallery of each good in order: {imgId, commodityId, imgUrl}</li>
 * </ul>
 */
class ShopApi {

	static void install(AgriServer s) {
		s.on("commodity/selectAllProductType.html", p -> AgriServer.ok(s.table("shop", "types")));
		s.on("commodity/selectRecommendCommodityList.html", p -> {
			int count = Integer.parseInt(p.getOrDefault("count", "10"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> good : s.table("shop", "goods")) {
				if ("1".equals(good.get("recommend")) && rows.size() < count) {
					rows.add(row(s, good));
				}
			}
			return AgriServer.ok(rows);
		});
		s.on("commodity/getCommodityInfoByPage.html", p -> {
			// The shop's shortcut tiles send no type ("null" or nothing): then every type is listed.
			String type = p.get("productTypeId");
			boolean anyType = type == null || type.isEmpty() || type.equals("null");
			String name = p.getOrDefault("commodityName", "");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> good : s.table("shop", "goods")) {
				if ((anyType || type.equals(good.get("productTypeId")))
						&& String.valueOf(good.get("commodityName")).contains(name)) {
					rows.add(row(s, good));
				}
			}
			return AgriServer.ok(AgriServer.page(rows, p));
		});
		s.on("commodity/selectCommodityInfoById.html", p -> {
			Map<String, Object> good = s.find("shop", "goods", "commodityId", p.get("commodityId"));
			if (good == null) {
				return AgriServer.fail("商品不存在");
			}
			Map<String, Object> one = row(s, good);
			one.put("details", good.get("details"));
			// Following a good is never called by the app, so nothing is followed.
			one.put("isAttention", "0");
			return AgriServer.ok(one);
		});
	}

	/** A good as the lists show it, with its gallery as imgList [{imgId, imgUrl}]. */
	private static Map<String, Object> row(AgriServer s, Map<String, Object> good) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (String key : new String[] { "commodityId", "commodityName", "productTypeId", "price", "marketPrice",
				"score", "unitName" }) {
			row.put(key, good.get(key));
		}
		if ("".equals(row.get("unitName"))) {
			row.remove("unitName");
		}
		List<Map<String, Object>> imgList = new ArrayList<>();
		for (Map<String, Object> img : s.table("shop", "images")) {
			if (img.get("commodityId").equals(good.get("commodityId"))) {
				Map<String, Object> one = new LinkedHashMap<>();
				one.put("imgId", img.get("imgId"));
				one.put("imgUrl", img.get("imgUrl"));
				imgList.add(one);
			}
		}
		row.put("imgList", imgList);
		return row;
	}
}
