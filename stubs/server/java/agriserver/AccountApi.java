package agriserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** The replacement server's account endpoints: version, SMS codes, registration, login, password reset. */
class AccountApi {

	private static final Random RANDOM = new Random();

	static void install(AgriServer s) {
		s.on("sysUpdate/findSysUpdate.html", p -> {
			Map<String, Object> version = new LinkedHashMap<>(s.table("account", "version").get(0));
			version.put("fileurl", s.url() + version.get("fileurl"));
			return AgriServer.ok(version);
		});
		// This download answers the short text "agriculture 2", sent as HTML, where a real APK
		// download would be an installable Android package.
		s.on("apk/agriculture-2.apk", p -> "agriculture 2");
		// The SMS gateway: the code "sent" is kept per mobile number, where a test reads it.
		s.on("regUser/createRegCode.html", p -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("mobileNo", p.get("mobileNo"));
			row.put("code", code);
			s.table("account", "codes").removeIf(r -> r.get("mobileNo").equals(p.get("mobileNo")));
			s.table("account", "codes").add(row);
			return AgriServer.ok("");
		});
		s.on("regUser/regUser.html", p -> {
			if (!codeMatches(s, p)) {
				return AgriServer.fail("验证码错误");
			}
			if (s.find("account", "users", "mobileNo", p.get("mobileNo")) != null) {
				return AgriServer.fail("该手机号已注册");
			}
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("regUserId", s.newId());
			user.put("regUserName", p.get("mobileNo"));
			user.put("nickName", p.get("nickName"));
			user.put("mobileNo", p.get("mobileNo"));
			user.put("password", p.get("password"));
			user.put("photo", "");
			user.put("integral", "0");
			s.table("account", "users").add(user);
			return AgriServer.ok("");
		});
		s.on("regUser/login.html", p -> {
			Map<String, Object> user = s.find("account", "users", "mobileNo", p.get("mobileNo"));
			if (user == null || !user.get("password").equals(p.get("password"))) {
				return AgriServer.fail("用户名或密码错误");
			}
			Map<String, Object> data = new LinkedHashMap<>(user);
			data.remove("password");
			return AgriServer.ok(data);
		});
		s.on("regUser/resetUserPassword.html", p -> {
			Map<String, Object> user = s.find("account", "users", "mobileNo", p.get("mobileNo"));
			if (user == null) {
				return AgriServer.fail("该手机号未注册");
			}
			if (!codeMatches(s, p)) {
				return AgriServer.fail("验证码错误");
			}
			user.put("password", p.get("password"));
			return AgriServer.ok("");
		});
	}

	/** The last code sent to this mobile number, or null. */
	static String codeSentTo(AgriServer s, String mobileNo) {
		Map<String, Object> row = s.find("account", "codes", "mobileNo", mobileNo);
		return row == null ? null : (String) row.get("code");
	}

	private static boolean codeMatches(AgriServer s, Map<String, String> p) {
		String code = codeSentTo(s, p.get("mobileNo"));
		return code != null && code.equals(p.get("validateCode"));
	}
}
