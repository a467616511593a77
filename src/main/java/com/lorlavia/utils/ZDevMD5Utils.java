/*
 * Builds request query strings and an MD5 signature from a parameter map. PJ keeps the map's own
 * iteration order and URL-encodes values, while getMd5 sorts by key and uses raw values, so the
 * two strings can differ for one map.
 */
package com.lorlavia.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数拼接和签名
 */
public class ZDevMD5Utils {

	/** 拼接成 k1=v1&k2=v2，值按 UTF-8 编码 */
	public static String PJ(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value becomes empty, e.g. a=null gives "a=".
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** 按参数名排序拼接原值，再接上密钥，取 MD5 */
	public static String getMd5(String key, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in natural String order, e.g. {b=2, a=1} with key K hashes
		// "a=1&b=2&key=K"; a null key throws NullPointerException.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
		}
		sb.append("key=").append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so %02x always writes two
				// lowercase digits, e.g. -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
