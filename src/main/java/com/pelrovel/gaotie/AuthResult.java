package com.pelrovel.gaotie;

import java.util.Map;

/**
 * An authorisation result map: resultStatus, and the result_code and auth_code pairs of its
 * '&'-separated result text. Missing values are null.
 */
public class AuthResult {
	private String resultStatus;
	private String resultCode;
	private String authCode;

	/**
	 * With removeBrackets, the quotes and braces around each key and value are removed.
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		// A null map leaves all three values null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		if (result == null) {
			return;
		}
		// Example: with removeBrackets, result_code="200"&auth_code={"x"} gives resultCode 200 and
		// authCode x. Pairs without '=' are skipped, a later duplicate key wins, and only the
		// first '=' splits.
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			if (removeBrackets) {
				key = strip(key);
				value = strip(value);
			}
			if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("auth_code")) {
				authCode = value;
			}
		}
	}

	/**
	 * Only the ends are stripped: {"a"b"} gives a"b, and text made only of brackets becomes empty.
	 */
	private static String strip(String text) {
		int start = 0;
		int end = text.length();
		while (start < end && "\"{}".indexOf(text.charAt(start)) >= 0) {
			start++;
		}
		while (end > start && "\"{}".indexOf(text.charAt(end - 1)) >= 0) {
			end--;
		}
		return text.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
