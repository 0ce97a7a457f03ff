package utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds query strings.
 */
public class URLUtils {

	/**
	 * Appends name=value to url, with "?" for the first parameter and "&" after that. The value is
	 * URL-encoded as UTF-8; a null value is sent as the text "null".
	 */
	public static String addParameter(String url, String name, String value) {
		String encoded;
		try {
			encoded = URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded = String.valueOf(value);
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + name + "=" + encoded;
		}
		return url + "&" + name + "=" + encoded;
	}

}
