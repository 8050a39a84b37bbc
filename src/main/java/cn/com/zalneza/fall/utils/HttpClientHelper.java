/*
 * Wraps Apache HttpClient so that each call sends one GET or POST and returns the response body as
 * a string. A caller gets an instance from create, sets the URL and either GET pairs or POST
 * params through chained setters, then calls sendGet or sendPost. Each send builds a new default
 * client, applies the three timeouts, executes the request, reads the result through
 * getResponseResult, and closes the client and response. POST params become a multipart body when
 * any value is a File and a URL-encoded form otherwise. Request state lives in instance fields and
 * the POST object is reused, so concurrent sends on one instance would share them.
 */
package cn.com.zalneza.fall.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.text.MessageFormat;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.Args;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpClientHelper (HttpClient封装工具)
 */
public class HttpClientHelper {
    private static final Logger logger = LoggerFactory.getLogger(HttpClientHelper.class);

    /**
     * Key used in every error string built by getResponseResult, so a caller can spot a failed
     * call by looking for it in the returned text.
     */
    public static final String JSON_KEY_ERROR = "error";

    /**
     * Charset name used to encode the GET query and the POST form or text parts, and to decode the
     * response body.
     */
    private String encode = "UTF-8";
    /**
     * 连接管理器中获取连接超时时间（s）
     */
    private int connectoinRequestTimeout = 10;
    /**
     * 连接超时时间（s）
     */
    private int connectionTimeout = 60;
    /**
     * Socket 读取超时时间（s）
     */
    private int socketTimeout = 60;
    /**
     * Tags that tell setTimeouts which of its two request arguments to configure.
     */
    private static final int METHOD_POST = 1;
    private static final int METHOD_GET = 2;
    /**
     * Set only through setRequestURL, which rejects null and blank values; sendPost checks it
     * again before building the request.
     */
    private String requestURL = null;
    /**
     * Created by the first sendPost and kept for later sends on the same instance.
     */
    private HttpPost httpPost = null;
    /**
     * Stored as given by setPostParams and read again on every sendPost.
     */
    private Map<String, Object> params = null;
    /**
     * Built by setGetParams; sendGet adds a query string only when CollectionUtils reports this
     * list as not empty.
     */
    private List<NameValuePair> getMethodNvps = null;

    /**
     * Private, so instances come only from create.
     */
    private HttpClientHelper() {

    }

    /**
     * Each call returns independent state with the default charset and timeouts.
     */
    public static HttpClientHelper create() {
        return new HttpClientHelper();
    }

    /**
     * Turns the map into name/value pairs for sendGet's query and replaces any earlier pairs. Null
     * or empty keys are skipped before trimming, so a key of only spaces trims to an empty name
     * and is still kept. Kept keys are trimmed and null values become empty strings; for example
     * {" a ": null} gives the pair a= with an empty value. A null map throws NullPointerException
     * at entrySet. Pair order follows the map's iteration order.
     */
    public HttpClientHelper setGetParams(Map<String, String> params) {
        List<NameValuePair> nvps = null;
        Iterator<Map.Entry<String, String>> iterator = null;
        Map.Entry<String, String> entry = null;
        String key = null;
        String val = null;
        try {
            nvps = new ArrayList<>();
            iterator = params.entrySet().iterator();
            while (iterator.hasNext()){
                entry = iterator.next();
                key = entry.getKey();
                if (key==null || "".equals(key)) continue;
                key = key.trim();
                val = entry.getValue();
                val =(val==null)?"":val;
                nvps.add(new BasicNameValuePair(key, val));
            }
            this.getMethodNvps = nvps;
            return this;
        } finally {
            val = null;
            key = null;
            entry = null;
            iterator = null;
            nvps = null;
        }
    }

    /**
     * Builds a GET from requestURL plus any pairs and returns getResponseResult's text. A non-200
     * status therefore comes back as an error string, not an exception. URI, connection and
     * timeout failures are logged and rethrown, and the finally block closes the client and
     * response in every case.
     */
    public String sendGet() throws Exception {
        logger.debug("sendGet in");
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            HttpGet httpGet = new HttpGet(requestURL);
            if (CollectionUtils.isNotEmpty(getMethodNvps)) {
                // The pairs are form-encoded with encode and appended after "?", or after "&" when
                // the URL already has a query. For example, a=1 and b="x y" become ?a=1&b=x+y.
                String urlParams = EntityUtils.toString(new UrlEncodedFormEntity(getMethodNvps, encode));
                // Building the new URI can throw URISyntaxException, which the catch below logs
                // and rethrows.
                httpGet.setURI(new URI(httpGet.getURI().toString() + (httpGet.getURI().getRawQuery() == null ? "?" : "&") + urlParams));
            }
            logger.debug("sendGet:[{}]", httpGet.getURI().toString());
            // Timeouts are set on each request, so changes made through the timeout setters apply
            // from the next send.
            setTimeouts(null, httpGet, METHOD_GET);
            // A new client is created per call and closed in finally, so no connection is carried
            // over between sends.
            httpClient = HttpClients.createDefault();
            response = httpClient.execute(httpGet);
            String result = this.getResponseResult(response);
            logger.debug("response result:[{}]", result);
            return result;
        } catch (Exception ex) {
            logger.error("sendGet occur exception: {}", ex.getMessage(), ex);
            throw ex;
        } finally {
            this.close(httpClient, response);
            response = null;
            httpClient = null;
            logger.debug("sendGet out");
        }
    }

    /**
     * Either argument may be null when the send failed before it was assigned. An IOException
     * thrown here leaves the send method through its finally block.
     */
    private void close(CloseableHttpClient httpClient, CloseableHttpResponse response) throws IOException {
        if (httpClient != null) {
            httpClient.close();
        }
        if (response != null) {
            response.close();
        }
    }

    /**
     * Rejects null or whitespace-only URLs with IllegalArgumentException, but stores the value
     * untrimmed.
     */
    public HttpClientHelper setRequestURL(String requestURL) {
        if (requestURL == null || "".equals(requestURL.trim())) {
            throw new IllegalArgumentException("requestURL must not be null or blank.");
        }
        this.requestURL = requestURL;
        return this;
    }

    /**
     * Stores the map by reference without checking it. Bad values surface only in sendPost: a null
     * value, or a type such as a List, throws there.
     */
    public HttpClientHelper setPostParams(Map<String, Object> params) throws Exception {
        this.params = params;
        return this;
    }

    /**
     * Checks the URL, fills the reused HttpPost, sends it and returns getResponseResult's text. It
     * handles errors the same way as sendGet.
     */
    public String sendPost() throws Exception {
        logger.debug("sendPost in");
        if (requestURL == null || "".equals(requestURL.trim())) {
            throw new Exception("requestURL must not be null or blank.");
        }
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            // The HttpPost is kept on this instance and reused by later sendPost calls. Its URI and
            // body are reset each time.
            this.httpPost = (this.httpPost!=null)? httpPost : new HttpPost();
            this.httpPost.setURI(URI.create(requestURL));
            // setHttpPostEntity sets no body when params is null or empty, so without this reset a
            // later send would repeat the previous body.
            this.httpPost.setEntity(null);
            // parseParams builds its string on every send, whatever the log level, because it is
            // evaluated as an argument.
            logger.debug("send POST: {}, params: {}", requestURL, parseParams(params));
            setHttpPostEntity(httpPost, params);
            setTimeouts(httpPost, null, METHOD_POST);
            httpClient = HttpClients.createDefault();
            response = httpClient.execute(httpPost);
            String result = getResponseResult(response);
            logger.debug("response result:[{}]", result);
            return result;
        } catch (Exception ex) {
            logger.error("sendPost occur exception: {}", ex.getMessage(), ex);
            throw ex;
        } finally {
            this.close(httpClient, response);
            response = null;
            httpClient = null;
            logger.debug("sendPost out");
        }
    }

    /**
     * Maps a response to text: the body decoded with encode when the status is 200, or an error
     * string otherwise. Every other status, including 201 or 204, takes the error path. For
     * example, 404 gives {"error":"get information failed,statusCode is [404]"}.
     */
    private String getResponseResult(CloseableHttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        logger.debug("response status code: [{}]", statusCode);
        if (statusCode != HttpStatus.SC_OK) {
            logger.debug("get information failed,statusCode is [{}]", statusCode);
            // In MessageFormat, quoted '{' and '}' are literal braces, which gives the JSON-like
            // shape. {0} is JSON_KEY_ERROR and {1} is the status, passed as a String so it is
            // inserted as is.
            return MessageFormat.format("'{'\"{0}\":\"get information failed,statusCode is [{1}]\"'}'", JSON_KEY_ERROR, String.valueOf(statusCode));
        }
        HttpEntity responseEntity = response.getEntity();
        if (responseEntity == null) {
            return MessageFormat.format("'{'\"{0}\":\"[HttpClientHelper][getResponseResult] responseEntity is null\"'}'", JSON_KEY_ERROR);
        }
        String jsonResult = null;
        try {
            jsonResult = EntityUtils.toString(responseEntity, encode);
            // toString has already read the stream; consume then makes sure the entity's content
            // is fully released.
            EntityUtils.consume(responseEntity);
            return jsonResult;
        } catch (IOException ioex) {
            logger.debug("Get response result occur exception:{}", ioex.getMessage(), ioex);
            // Read failures become an error string, so no IOException from reading the body
            // reaches the caller.
            return MessageFormat.format("'{'\"{0}\":\"[HttpClientHelper][getResponseResult] Get response result occur exception: {1}\"'}'", JSON_KEY_ERROR, ioex.getMessage());
        }
    }


    /**
     * A null or empty map leaves the request with no body. Otherwise haveFile chooses between the
     * multipart and the URL-encoded form builders.
     */
    private void setHttpPostEntity(HttpPost httpPost, Map<String, Object> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return;
        }
        if (httpPost == null) {
            throw new IllegalArgumentException("httpPort must not be null.");
        }
        if (this.haveFile(params)) {
            setHttpPostEntityWithFile(httpPost, params);
        } else {
            setHttpPostEntityNoFile(httpPost, params);
        }
    }

    /**
     * Builds a multipart body. File values become binary parts carrying the file's name, and
     * String and boxed primitive values become text/plain parts in encode. Null or empty keys are
     * skipped and the rest are trimmed, while String values are sent untrimmed. The first null or
     * unsupported value throws before any entity is set, even if earlier parts were added.
     */
    private void setHttpPostEntityWithFile(HttpPost httpPost, Map<String, Object> params) throws Exception {
        MultipartEntityBuilder builder = null;
        Iterator<Map.Entry<String, Object>> iterator = null;
        Map.Entry<String, Object> entry = null;
        String key = null;
        Object val = null;
        File valFile = null;
        try {
            builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            iterator = params.entrySet().iterator();
            while (iterator.hasNext()){
                entry = iterator.next();
                key = entry.getKey();
                if (key==null || "".equals(key)) continue;
                key = key.trim();
                val = entry.getValue();
                if (val instanceof File) {
                    valFile = (File) val;
                    builder.addBinaryBody(key, valFile, ContentType.DEFAULT_BINARY, valFile.getName());
                }
                else if (val instanceof String) { builder.addTextBody(key, (String) val, ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Short) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Byte) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Integer) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Float) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Double) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Boolean) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Long) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else if (val instanceof Character) { builder.addTextBody(key, String.valueOf(val), ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), encode)); }
                else {
                    if (null == val) { throw new Exception("params value must not be null."); }
                    throw new Exception("params value no support:"+val.getClass().getName());
                }
            }
            // build creates the entity from the builder's current settings, so the charset has to
            // be set before it.
            builder.setCharset(Charset.forName(encode));
            httpPost.setEntity(builder.build());
        } finally {
            valFile = null;
            val = null;
            key = null;
            entry = null;
            iterator = null;
            builder = null;
        }
    }

    /**
     * Renders params for the debug log as {k=v,...} in map order. Files appear as absolute paths,
     * nulls as null, and other types by class name, so no value makes it throw. Keys are neither
     * skipped nor trimmed here, so the logged keys can differ from those sent. A null or empty map
     * returns null.
     */
    private String parseParams(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        Iterator<Map.Entry<String, Object>> iterator = null;
        Map.Entry<String, Object> entry = null;
        String key = null;
        Object val = null;
        File valFile = null;
        boolean isFirst = true;
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        iterator = params.entrySet().iterator();
        while (iterator.hasNext()){
            entry = iterator.next();
            key = entry.getKey();
            val = entry.getValue();
            // The flag puts commas only between entries, so two entries give {a=1,b=x}.
            if (!isFirst) {
                sb.append(",");
            } else {
                isFirst = false;
            }
            if (val instanceof String) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Short) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Byte) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Integer) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Float) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Double) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Boolean) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Long) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof Character) { sb.append(key).append("=").append(String.valueOf(val)); }
            else if (val instanceof File) { valFile = (File) val; sb.append(key).append("=").append(valFile.getAbsolutePath()); }
            else if (val == null) { sb.append(key).append("=null"); }
            else { sb.append(key).append("=").append("this value no support:").append(val.getClass().getName()); }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds a URL-encoded form. String values are trimmed and boxed primitives go through
     * String.valueOf, so {"k": " v ", "n": 3} becomes k=v&n=3, in map order. A null or other value
     * type throws before any entity is set. A File never reaches this method, because haveFile
     * routes such maps to the multipart builder.
     */
    private void setHttpPostEntityNoFile(HttpPost httpPost, Map<String, Object> params) throws Exception {
        List<NameValuePair> nvps = null;
        Iterator<Map.Entry<String, Object>> iterator = null;
        Map.Entry<String, Object> entry = null;
        String key = null;
        Object val = null;
        UrlEncodedFormEntity entity = null;
        try {
            nvps = new ArrayList<>();
            iterator = params.entrySet().iterator();
            while (iterator.hasNext()){
                entry = iterator.next();
                key = entry.getKey();
                if (key==null || "".equals(key)) continue;
                key = key.trim();
                val = entry.getValue();
                if (val instanceof String) { nvps.add(new BasicNameValuePair(key, ((String) val).trim())); }
                else if (val instanceof Integer) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else if (val instanceof Long) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else if (val instanceof Float) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else if (val instanceof Double) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else if (val instanceof Boolean) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else if (val instanceof Character) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else if (val instanceof Short) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else if (val instanceof Byte) { nvps.add(new BasicNameValuePair(key, String.valueOf(val))); }
                else {
                    if (null == val) { throw new Exception("params value must not be null."); }
                    throw new Exception("params value no support:"+val.getClass().getName());
                }
            }
            entity = new UrlEncodedFormEntity(nvps, encode);
            httpPost.setEntity(entity);
        } finally {
            entity = null;
            val = null;
            key = null;
            entry = null;
            iterator = null;
            nvps = null;
        }
    }

    /**
     * Returns true at the first File value. It only decides the body format; where the File sits
     * in the map makes no difference.
     */
    private boolean haveFile(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return false;
        }
        for (Object val : params.values()) {
            if (val instanceof File) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a RequestConfig from the three second-based fields times 1000 and sets it on the
     * request selected by type; the other argument is ignored and may be null. The defaults 10, 60
     * and 60 give 10000, 60000 and 60000 ms. Args.notNull throws IllegalArgumentException if the
     * selected request is null. Values above 2147483 seconds overflow the int product.
     */
    private void setTimeouts(HttpPost httpPost, HttpGet httpGet, int type) {
        if (type == METHOD_POST) {
            httpPost = Args.notNull(httpPost, "httpPort");
        } else if (type == METHOD_GET) {
            httpGet = Args.notNull(httpGet, "httpGet");
        } else {
            throw new IllegalArgumentException("unknown type[{}]" + type);
        }
        RequestConfig.Builder builder = RequestConfig.custom();
        builder.setConnectionRequestTimeout(connectoinRequestTimeout * 1000);
        builder.setConnectTimeout(connectionTimeout * 1000);
        builder.setSocketTimeout(socketTimeout * 1000);
        if (type == METHOD_POST) {
            httpPost.setConfig(builder.build());
        } else if (type == METHOD_GET) {
            httpGet.setConfig(builder.build());
        }
    }

    public String getEncode() {
        return encode;
    }

    /**
     * Takes effect on the next send; an unknown charset name fails there, when an entity is built
     * or the body is decoded.
     */
    public HttpClientHelper setEncode(String encode) {
        this.encode = encode;
        return this;
    }

    public int getConnectoinRequestTimeout() {
        return connectoinRequestTimeout;
    }

    /**
     * Value in seconds, multiplied to milliseconds by setTimeouts on the next send; zero becomes 0
     * ms, which HttpClient treats as no timeout.
     */
    public HttpClientHelper setConnectoinRequestTimeout(int connectoinRequestTimeout) {
        this.connectoinRequestTimeout = connectoinRequestTimeout;
        return this;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public HttpClientHelper setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public HttpClientHelper setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append("encode='").append(encode).append('\'');
        sb.append(", connectoinRequestTimeout=").append(connectoinRequestTimeout);
        sb.append(", connectionTimeout=").append(connectionTimeout);
        sb.append(", socketTimeout=").append(socketTimeout);
        sb.append(", requestURL='").append(requestURL).append('\'');
        sb.append(']');
        return sb.toString();
    }

    /**
     * Demo that posts a single string param and prints either the response text or the exception
     * message. Since the map holds no File, it takes the URL-encoded form path.
     */
    public static void main(String[] args) {
        String result = null;
        try {
            String url = "http://saas.example:8380/saas/saasComm/avatar";
            Map<String, Object> params = new HashMap<>();
            params.put("phone", "13800000000");
            result = HttpClientHelper.create().setRequestURL(url).setPostParams(params).sendPost();
        } catch (Exception ex) {
            result = ex.getMessage();
        }
        System.out.println(result);


    }

}
