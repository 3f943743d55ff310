/*
 * Shared constants: a url key, a payment app id and a nullable header map.
 */
package com.tallenia.seventeenlove.utils;

import java.util.Map;

public class Constant {
	public static final String URL = "url";

	public static final String PAY_APP_ID = "YOUR_WECHAT_APP_ID";

	public static Map<String, String> header = null;

}
