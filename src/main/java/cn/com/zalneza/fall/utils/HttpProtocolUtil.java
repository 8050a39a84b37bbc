/*
 * Sends form-encoded HTTP POST requests and returns the response body as a string. requestPost
 * runs each call in four steps. setHttpPostEntity turns the parameter map into a URL-encoded body,
 * and setTimeouts converts second-based timeouts into a RequestConfig. A new client then executes
 * the request, and getRequestResult reads the body before the response and client are closed. A
 * null response, non-200 status, missing entity or empty body comes back as a JSON-style error
 * string, while transport or encoding failures are logged and rethrown.
 */
package cn.com.zalneza.fall.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http处理类
 * 
 */

public class HttpProtocolUtil {

	static final Logger logger = LoggerFactory.getLogger(HttpProtocolUtil.class);

	/**
	 * 默认字符集
	 */
	private static final String DEFAULT_ENCODE = "UTF-8";

	/** 超时时间设置的键(单位：秒) */
	public static final String CONNECTION_REQUEST_TIMEOUT = "connreqtimeout";
	/**
	 * Key for the connect timeout in the timeouts map; like the connection-request and socket
	 * keys, its value is in whole seconds and is multiplied by 1000 in setTimeouts.
	 */
	public static final String CONNECTION_TIMEOUT = "conntimeout";
	public static final String SOCKET_TIMEOUT = "sockettimeout";

	public static void main(String[] args) {
		try {
			String postURL = "http://localhost:1122/saas/almsinterface/almsreqvalidate";
			Map<String, String> params = new HashMap<String, String>();
			params.put("checkstatus", "1");
			postURL = "http://localhost:28080/pets_admin/petsAdminLoginAjax/login";
			params.put("username", "admin");
			params.put("password", "test");
			requestPostWithUTF8(postURL, params, null);
			System.out.println(postURL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 分组参数
	public static String splitParams(Map<String, String> params, String delim) {

		// Joins entries as key=value pairs in the map's iteration order, appending keys and values
		// as they are; for {a=1, b=2} and a blank delimiter the result is a=1&b=2. A null or empty
		// map yields null, not an empty string.
		Iterator<Map.Entry<String, String>> iterator = null;

		Map.Entry<String, String> entry = null;

		StringBuffer sb = null;

		Boolean isFirst = null;

		try {

			if (params == null || params.isEmpty()) {
				return null;
			}

			if (delim == null || "".equals(delim)) {
				delim = "&";
			}

			sb = new StringBuffer();

			isFirst = true;

			iterator = params.entrySet().iterator();

			while (iterator.hasNext()) {

				entry = iterator.next();

				if (!isFirst) {

					sb.append(delim).append(entry.getKey()).append("=").append(entry.getValue());

				} else {

					sb.append(entry.getKey()).append("=").append(entry.getValue());

					isFirst = false;

				}

			}

			return sb.toString();

		} finally {

			isFirst = null;

			sb = null;

			entry = null;

			iterator = null;

		}

	}

	/**
	 * post请求
	 * 
	 * @param postURL
	 *            请求地址
	 * @param params
	 *            参数集合
	 * @param timeouts
	 *            超时时间
	 * @param encode
	 *            编码
	 * @return String
	 * @throws Exception
	 */

	public synchronized static String requestPost(String postURL, Map<String, String> params, Map<String, Integer> timeouts, String encode)

	throws Exception {

		// A fresh client is created and closed on every call, so no connection state is shared
		// between requests; concurrent callers wait on the class lock, which requestPostWithUTF8
		// also holds and re-enters here.
		logger.debug("in");
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;

		try {

			// 只记录参数名，避免参数值(如密码)写入日志
			logger.info("postURL={},params={}", postURL, params == null ? null : params.keySet());

			HttpPost post = new HttpPost(postURL);

			// The body is set before the timeouts; with a null or empty map no entity is attached
			// and the POST is sent without a body.
			setHttpPostEntity(post, params, encode);

			setTimeouts(post, timeouts);

			httpClient = HttpClients.createDefault();
			response = httpClient.execute(post);

			// The body must be read here, inside try, because finally closes the response and its
			// stream right after.
			return getRequestResult(response, encode);

		} catch (Exception ex) {

			logger.error("occur exception", ex);

			// The exception is rethrown after logging, so callers see the original failure; only
			// HTTP-level outcomes are turned into error strings by getRequestResult.
			throw ex;

		} finally {

			if (response != null) {

				response.close();

			}

			if (httpClient != null) {

				httpClient.close();
			}

			response = null;

			httpClient = null;
			logger.debug("out");
		}

	}

	/**
	 * post请求(使用UTF-8编码)
	 * 
	 * @param postURL
	 *            请求地址
	 * @param params
	 *            参数集合
	 * @param timeouts
	 *            超时时间
	 * @return String
	 * @throws Exception
	 */

	public synchronized static String requestPostWithUTF8(String postURL, Map<String, String> params, Map<String, Integer> timeouts)
			throws Exception {
		logger.debug("in");
		try {
			// Delegates with UTF-8 used for both the form body and the response decoding.
			return requestPost(postURL, params, timeouts, DEFAULT_ENCODE);

		} finally {
			logger.debug("out");
		}

	}

	/**
	 * 读取响应结果
	 * 
	 * @param response
	 * @return String
	 */

	private static String getRequestResult(CloseableHttpResponse response, String resultEncode) throws Exception {

		// A null response, non-200 status, missing entity and empty body each return a JSON-shaped
		// error text instead of throwing, so callers must inspect the string to tell success from
		// failure.
		if (response == null) {

			return "{\"error\":\"[HttpProtocolUtil][getRequestResult]response is null\"}";

		}

		String result = null;

		HttpEntity httpEntity = null;

		InputStream is = null;

		InputStreamReader isr = null;

		BufferedReader br = null;

		String line = null;

		StringBuffer sbuff = null;

		int statusCode;
		try {

			// 验证返回码

			statusCode = response.getStatusLine().getStatusCode();

			// Only 200 counts as success; a 201 or 204 also yields the error text, e.g. one ending
			// in statusCode is [204].
			if (statusCode != HttpStatus.SC_OK) {

				result = "{\"error\":\"get information failed,statusCode is [" + statusCode + "]\"}";

				return result;
			}

			httpEntity = response.getEntity();

			if (httpEntity == null) {

				return "{\"error\":\"[HttpProtocolUtil][getRequestResult] httpEntity is null\"}";

			}

			is = httpEntity.getContent();

			// A blank encoding falls back to UTF-8, as it does for the request entity.
			resultEncode = (resultEncode == null || "".equals(resultEncode)) ? DEFAULT_ENCODE : resultEncode.trim();
			isr = new InputStreamReader(is, resultEncode);

			br = new BufferedReader(isr);

			line = br.readLine();

			if (line == null) {

				result = "{\"error\":\"get information failed,May be requested server exception occurs or The request did not return a value.\"}";

				return result;
			}

			// readLine drops line terminators, so lines are concatenated without separators: a
			// body of a, newline, b becomes ab.
			sbuff = new StringBuffer("");

			while (line != null) {

				sbuff.append(line);

				line = br.readLine();
			}

			result = sbuff.toString();

			return result;

		} catch (Exception ex) {

			throw ex;

		} finally {

			if (br != null) {

				br.close();

			}

			if (isr != null) {

				isr.close();

			}

			if (is != null) {

				is.close();

			}

			sbuff = null;

			line = null;

			br = null;

			isr = null;

			is = null;

			httpEntity = null;

			result = null;

		}

	}

	/**
	 * 设置超时时间(秒转换为毫秒)
	 * 
	 * @param httpPost
	 * @param timeouts
	 */

	private static void setTimeouts(HttpPost httpPost, Map<String, Integer> timeouts) {

		RequestConfig.Builder builder = null;
		Integer connReqTimeout = null;
		Integer connTimeout = null;
		Integer socketTimeout = null;
		RequestConfig requestConfig = null;

		try {

			// A null or empty map leaves the request without its own RequestConfig, so the
			// client's defaults apply.
			if (httpPost == null || timeouts == null || timeouts.isEmpty()) {

				return;

			}

			// Each timeout is applied only when present and positive; a value of 5 becomes 5000
			// ms, while 0, negatives or absent keys leave that builder setting unchanged.
			builder = RequestConfig.custom();

			// 从连接池获取连接的超时时间

			connReqTimeout = timeouts.get(CONNECTION_REQUEST_TIMEOUT);

			if (connReqTimeout != null && connReqTimeout > 0) {

				builder = builder.setConnectionRequestTimeout(connReqTimeout * 1000);

			}

			// 连接超时时间
			connTimeout = timeouts.get(CONNECTION_TIMEOUT);
			if (connTimeout != null && connTimeout > 0) {

				builder = builder.setConnectTimeout(connTimeout * 1000);

			}

			socketTimeout = timeouts.get(SOCKET_TIMEOUT);

			if (socketTimeout != null && socketTimeout > 0) {

				builder = builder.setSocketTimeout(socketTimeout * 1000);

			}

			// A non-empty map whose keys match none of the three constants still installs a config
			// built purely from builder defaults.
			requestConfig = builder.build();

			httpPost.setConfig(requestConfig);

		} finally {

			builder = null;

			connReqTimeout = null;

			connTimeout = null;

			socketTimeout = null;

			requestConfig = null;

		}

	}

	/**
	 * 为HttpPost设置参数
	 * 
	 * @param httpPost
	 * @param params
	 * @throws Exception
	 */

	private static void setHttpPostEntity(HttpPost httpPost, Map<String, String> params) throws Exception {

		setHttpPostEntity(httpPost, params, DEFAULT_ENCODE);
	}

	/**
	 * 为HttpPost设置参数
	 * 
	 * @param httpPost
	 * @param params
	 * @param paramEncode
	 * @throws Exception
	 */

	private static void setHttpPostEntity(HttpPost httpPost, Map<String, String> params, String paramEncode) throws Exception {

		List<NameValuePair> nvps = null;

		Iterator<Map.Entry<String, String>> iterator = null;

		Map.Entry<String, String> entry = null;

		String key = null;

		String val = null;

		UrlEncodedFormEntity entity = null;

		try {

			if (httpPost == null || params == null || params.isEmpty()) {

				return;

			}

			nvps = new ArrayList<NameValuePair>();

			iterator = params.entrySet().iterator();

			while (iterator.hasNext()) {

				entry = iterator.next();

				key = entry.getKey();

				// Entries with a null or empty key are dropped; remaining keys and values are
				// trimmed and a null value is sent as empty, so " name " mapped to " bob " and x
				// mapped to null encode as name=bob and x=.
				if (key == null || "".equals(key)) {

					continue;

				}

				key = key.trim();

				val = entry.getValue();

				if (val == null || "".equals(val)) {

					val = "";

				} else {

					val = val.trim();

				}

				nvps.add(new BasicNameValuePair(key, val));

			}

			// A blank encoding falls back to UTF-8; an unsupported name makes the
			// UrlEncodedFormEntity constructor throw, which is logged and rethrown.
			paramEncode = (paramEncode == null || "".equals(paramEncode)) ? DEFAULT_ENCODE : paramEncode.trim();

			entity = new UrlEncodedFormEntity(nvps, paramEncode);

			httpPost.setEntity(entity);

		} catch (Exception ex) {

			logger.error("occur exception", ex);

			throw ex;

		} finally {

			entity = null;

			val = null;

			key = null;

			entry = null;

			iterator = null;

			nvps = null;

		}
	}

}
